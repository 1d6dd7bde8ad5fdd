/*
 * Posts a metered ride order, jenis_transaksi 1, as a form-encoded request and returns the
 * server's response body. Credentials and the base URL come from inherited Pengaturan fields, and
 * data supplies pickup, destination, gender and time at indices 0 to 5. The distance is always
 * sent as "0". Nothing is stored between calls, so each call stands alone.
 */
package com.braviren;

import android.content.Context;
import android.os.StrictMode;
import android.widget.Toast;

import com.jalsazo.Pengaturan;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OjekArgo extends Pengaturan {
	/**
	 * data needs at least six elements. A shorter array throws inside the try and leaves the
	 * result empty. Only the first six elements are read.
	 */
	public String transaksi(Context context, String url, String[] data){
		// allow the request to run on the calling thread
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String respon = "";
		HttpClient httpClient = new DefaultHttpClient();
		// The endpoint is order_url followed directly by url.
		HttpPost http = new HttpPost(order_url + url);
		
		try 
		{
			List<NameValuePair> postSending = new ArrayList<NameValuePair>(11);
			postSending.add(new BasicNameValuePair("notelp", notelp));
			postSending.add(new BasicNameValuePair("password", password));
			postSending.add(new BasicNameValuePair("registerID", registerID));
			postSending.add(new BasicNameValuePair("jenis_transaksi", "1"));
			postSending.add(new BasicNameValuePair("dari", data[0]));
			postSending.add(new BasicNameValuePair("detaildari", data[1]));
			postSending.add(new BasicNameValuePair("tujuan", data[2]));
			postSending.add(new BasicNameValuePair("detailtujuan", data[3]));
			postSending.add(new BasicNameValuePair("gender", data[4]));
			postSending.add(new BasicNameValuePair("waktu", data[5]));
			// Fixed at "0" on every call, whatever data holds.
			postSending.add(new BasicNameValuePair("jarak", "0"));
			http.setEntity(new UrlEncodedFormEntity(postSending));
			HttpResponse response = httpClient.execute(http);
			// The body is read in full as a string. HTTP error statuses do not throw, so their
			// body is returned as well.
			respon = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e) 
		{
			// After any failure, the method returns an empty string.
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
		
		return respon;
	}
}
