/*
 * Checks MainActivity's UI side through Robolectric shadows. Covered: the WebView setup and
 * progress dialog, titles and the back key, toasts, position from the last known fix, distance and
 * range checks, logout, SOS by SMS, and the scanner intent with its result. Location comes from a
 * fix simulated on the shadow LocationManager. Dialog confirmations go through AppTest.yes().
 */
package com.jalsazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsHomeBehindProgressDialog() {
		// The activity's content view is the WebView itself.
		assertEquals(R.id.browser, shadowOf(activity).getContentView().getId());
		assertNotNull(bridge);
		assertEquals("file:///android_asset/home.html", shadowOf(browser).getLastLoadedUrl());
		assertTrue(browser.getSettings().getJavaScriptEnabled());
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Memuat halaman utama...", shadowOf(progress).getMessage().toString());
		// onPageFinished is called by hand because the shadow WebView loads nothing. The progress
		// dialog must close when it is called.
		shadowOf(browser).getWebViewClient().onPageFinished(browser, "file:///android_asset/home.html");
		assertFalse(progress.isShowing());
	}

	@Test
	public void titleAndBackKey() throws Exception {
		assertEquals("Kurir", call("ambilJudul", "kurir"));
		assertEquals("", call("ambilJudul", "tidakada"));
		// Leaving home first makes the next back press return to home.html instead of starting the
		// exit sequence.
		browser.loadUrl("about:blank");
		activity.onBackPressed();
		assertEquals("file:///android_asset/home.html", shadowOf(browser).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		// On home, the first press only toasts a warning and the second finishes the activity.
		activity.onBackPressed();
		assertEquals("Tekan 1 kali lagi untuk keluar.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noticeIsToasted() throws Exception {
		call("peringatan", "Isi lokasi 1 dan lokasi 2 (lat/lng).");
		assertEquals("Isi lokasi 1 dan lokasi 2 (lat/lng).", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void positionFromLastKnownLocation() throws Exception {
		// With no fix, both coordinates stay 0, formatted as "lat/lng".
		assertEquals("0.0/0.0", call("ambilPosisiSaya"));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-3.5);
		fix.setLongitude(114.0);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		assertEquals("-3.5/114.0", call("ambilPosisiSaya"));
	}

	@Test
	public void distanceAndServiceRange() throws Exception {
		Location a = new Location("a"), b = new Location("b");
		a.setLatitude(-3.3171351); a.setLongitude(114.5591931);
		b.setLatitude(-3.35); b.setLongitude(114.6);
		// ambilJarak takes two "lat/lng" strings and returns Location.distanceTo rounded up to
		// whole metres, about 5.8 km here. It also stores the value in Pengaturan.jarak.
		int metres = (Integer) call("ambilJarak", "-3.3171351/114.5591931", "-3.35/114.6");
		assertEquals((int) Math.ceil(a.distanceTo(b)), metres);
		assertEquals(metres, Pengaturan.jarak);

		assertEquals("ya", call("cekJarakMaks", "-3.3171351/114.5591931", "-3.35/114.6"));
		// A point roughly 900 km away is refused with a toast naming the 40 Km limit.
		assertEquals("tidak", call("cekJarakMaks", "-3.3171351/114.5591931", "-6.2/106.8"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("40 Km"));
	}

	@Test
	public void changeAccountClearsLogin() throws Exception {
		Pengaturan.notelp = "0811";
		// Seeds the saved login so the test can see keluar empty the whole "Data Pelanggan"
		// preferences file, not just the static field.
		activity.getSharedPreferences("Data Pelanggan", Context.MODE_PRIVATE).edit().putString("notelp", "0811").commit();
		call("keluar");
		yes();
		assertEquals("", Pengaturan.notelp);
		assertTrue(activity.getSharedPreferences("Data Pelanggan", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sosSendsPosition() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-3.5);
		fix.setLongitude(114.0);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The SMS goes out only after the dialog is confirmed. Its text must end with "lat,lng" of
		// the simulated fix. The recipient is not checked.
		call("konfirmasi", "Kirim SOS?");
		yes();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertTrue(sms.getText().endsWith("-3.5,114.0"));
		assertEquals("SOS berhasil dikirim !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scannerResultLoadsCourierProfile() throws Exception {
		call("ambilQR");
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// Feeds back a result carrying SCAN_RESULT "7". The activity is expected to open
		// rofilkurir.html with that value as the query string.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7"));
		assertEquals("file:///android_asset/rofilkurir.html?7", shadowOf(browser).getLastLoadedUrl());

		// With activity checking on, startActivity throws ActivityNotFoundException when nothing
		// resolves the scan intent. The activity must then show the dialog instead of crashing.
		shadowOf(activity.getApplication()).checkActivities(true);
		call("ambilQR");
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Scanner Found", shadowOf(none).getTitle().toString());
	}
}
