/*
 * Sends a food order to the server as a form-encoded POST, then attaches ordered items to it.
 * transaksi posts the order with jenis_transaksi 3, credentials and base URL from inherited
 * Pengaturan fields, and two rupiah amounts from the end of data. It stores the response body in
 * the static idtransaksi. detail must follow transaksi: it posts one item under that id and does
 * nothing when the last transaksi returned empty. Requests run on the calling thread, and errors
 * appear only as a Toast.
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

public class PesanMakanan extends Pengaturan {
	/**
	 * Static, so it is shared by all PesanMakanan instances but kept apart from the other classes'
	 * ids. The initial "0" is what detail sends if no transaksi has run yet.
	 */
	static String idtransaksi = "0";
	/**
	 * data needs at least eight elements, since indices 0, 1 and 4 to 7 are read, with the amounts
	 * in its last two positions. A missing element or a non-numeric amount throws and is caught
	 * below.
	 */
	public String transaksi(Context context, String url, String[] data){
		// allow the request to run on the calling thread
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String respon = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost http = new HttpPost(order_url + url);
		
		try 
		{
			List<NameValuePair> postSending = new ArrayList<NameValuePair>(12);
			postSending.add(new BasicNameValuePair("notelp", notelp));
			postSending.add(new BasicNameValuePair("password", password));
			postSending.add(new BasicNameValuePair("registerID", registerID));
			postSending.add(new BasicNameValuePair("jenis_transaksi", "3"));
			postSending.add(new BasicNameValuePair("dari", data[0]));
			postSending.add(new BasicNameValuePair("detaildari", data[1]));
			postSending.add(new BasicNameValuePair("tujuan", data[7]));
			postSending.add(new BasicNameValuePair("jenis_pembyaran", data[6]));
			postSending.add(new BasicNameValuePair("gender", data[4]));
			postSending.add(new BasicNameValuePair("waktu", data[5]));
			// Indexed from the end, so the amounts move with the array length: in a nine-element
			// array they are data[7] and data[8].
			int indeksJarak = data.length - 2, indeksTotal = data.length - 1;
			{
				// strip the "Rp." prefix and ",-" suffix so the values parse as numbers
				data[indeksJarak] = data[indeksJarak].replace("Rp.", "");
				// The stripped values replace the caller's array entries. Stripping them a second
				// time has no effect.
				data[indeksJarak] = data[indeksJarak].replace(",-", "");
				
				data[indeksTotal] = data[indeksTotal].replace("Rp.", "");
				data[indeksTotal] = data[indeksTotal].replace(",-", "");
			}
			// Worked example: "Rp.2000,-" and "Rp.35000,-" strip to 2000 and 35000, which sum to
			// "37000.0".
			postSending.add(new BasicNameValuePair("total", Double.toString(Double.parseDouble(data[indeksJarak]) + Double.parseDouble(data[indeksTotal]))));
			// Continuing the example, 2000 / 1000 gives jarak "2.0".
			postSending.add(new BasicNameValuePair("jarak", Double.toString((Double.parseDouble(data[indeksJarak]) / 1000))));
			http.setEntity(new UrlEncodedFormEntity(postSending));
			HttpResponse response = httpClient.execute(http);
			// Only transport errors throw here. A reply with an HTTP error status still provides
			// the returned body.
			respon = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e) 
		{
			// After any exception, respon is still empty.
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
		
		// Also reached after a failure, so "" is stored and every later detail call is refused
		// until a transaksi succeeds.
		idtransaksi = respon;
		
		return respon;
	}
	
	/**
	 * Adds a single item (name, unit price, quantity) to the order stored in idtransaksi. Call it
	 * once per item after transaksi.
	 */
	public String detail(Context context, String url, String item, String hargasat, String jumlah) 
	{
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// An empty id means the last transaksi failed, so there is no transaction for the item.
		if (idtransaksi.equals(""))
		{
			Toast.makeText(context, "Transaksi gagal, item tidak dikirim.", Toast.LENGTH_LONG).show();
			return "";
		}
		String respon = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost http = new HttpPost(order_url + url);

		try 
		{
			List<NameValuePair> postSending = new ArrayList<NameValuePair>(7);
			postSending.add(new BasicNameValuePair("notelp", notelp));
			postSending.add(new BasicNameValuePair("password", password));
			postSending.add(new BasicNameValuePair("registerID", registerID));
			// The last transaksi response body is sent as the id exactly as received.
			postSending.add(new BasicNameValuePair("id_transaksi", idtransaksi));
			postSending.add(new BasicNameValuePair("item", item));
			postSending.add(new BasicNameValuePair("harga", hargasat));
			postSending.add(new BasicNameValuePair("jumlah", jumlah));
			
			http.setEntity(new UrlEncodedFormEntity(postSending));
			HttpResponse response = httpClient.execute(http);
			respon = EntityUtils.toString(response.getEntity());
		} 
		catch(Exception e) 
		{
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	
		// "" if the request threw; otherwise the server's reply body.
		return respon;
	}
}
