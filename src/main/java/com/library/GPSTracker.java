package com.library;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS, else from the network. With no fix, or without
 * the location permission, latitude and longitude are 0.
 */
public class GPSTracker {
	double latitude = 0, longitude = 0;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (SecurityException e) {}
	}

	public double getLatitude() { return latitude; }

	public double getLongitude() { return longitude; }
}
