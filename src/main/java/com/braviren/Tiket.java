/*
 * Books a ticket order as a form-encoded POST and then attaches items to it. transaksi posts
 * jenis_transaksi 5 with credentials and base URL from inherited Pengaturan fields, route and time
 * fields from data, and two rupiah amounts from the end of data. It shows the response in a Toast
 * and stores it in the static idtransaksi. detail must come after transaksi: it posts one item
 * under that id and refuses when the stored id is empty. Both methods run on the calling thread
 * and report exceptions by Toast.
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

public class Tiket extends Pengaturan {
	/**
	 * Static and per class, so it is shared by all Tiket instances. It starts as "0", which detail
	 * sends if called before any transaksi.
	 */
	static String idtransaksi = "0";
	/**
	 * Reads data at indices 0 to 6, so it needs at least seven elements, with the two amounts in
	 * the last two positions. A short array or a non-numeric amount throws into the catch.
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
			postSending.add(new BasicNameValuePair("jenis_transaksi", "5"));
			postSending.add(new BasicNameValuePair("dari", data[0]));
			postSending.add(new BasicNameValuePair("detaildari", data[1]));
			postSending.add(new BasicNameValuePair("tujuan", data[2]));
			postSending.add(new BasicNameValuePair("detailtujuan", data[3]));
			postSending.add(new BasicNameValuePair("jenis_pembyaran", data[6]));
			postSending.add(new BasicNameValuePair("gender", data[4]));
			postSending.add(new BasicNameValuePair("waktu", data[5]));
			// Counted from the end: in a ten-element array the amounts are data[8] and data[9].
			int indeksJarak = data.length - 2, indeksTotal = data.length - 1;
			{
				// strip the "Rp." prefix and ",-" suffix so the values parse as numbers
				data[indeksJarak] = data[indeksJarak].replace("Rp.", "");
				// These assignments change the caller's array, not a copy. Repeating the strip is
				// harmless.
				data[indeksJarak] = data[indeksJarak].replace(",-", "");
				
				data[indeksTotal] = data[indeksTotal].replace("Rp.", "");
				data[indeksTotal] = data[indeksTotal].replace(",-", "");
			}
			// Worked example: "Rp.3000,-" and "Rp.150000,-" strip to 3000 and 150000, so total is
			// "153000.0".
			postSending.add(new BasicNameValuePair("total", Double.toString(Double.parseDouble(data[indeksJarak]) + Double.parseDouble(data[indeksTotal]))));
			// Continuing the example, 3000 / 1000 sends jarak "3.0".
			postSending.add(new BasicNameValuePair("jarak", Double.toString((Double.parseDouble(data[indeksJarak]) / 1000))));
			http.setEntity(new UrlEncodedFormEntity(postSending));
			HttpResponse response = httpClient.execute(http);
			// An HTTP error status does not throw here, so its body is what gets returned and
			// stored.
			respon = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e) 
		{
			// After any exception, respon stays empty.
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
		// Shown on every call, so after a failure this Toast is empty and follows the exception
		// Toast.
		Toast.makeText(context, respon, Toast.LENGTH_LONG).show();
		// Stores "" after a failure, which makes detail refuse until a later transaksi succeeds.
		idtransaksi = respon;
		return respon;
	}
	
	/**
	 * Posts one item (name, unit price, quantity) for the stored ticket order. Call it once per
	 * item after transaksi.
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
			// Sends the body of the last transaksi response unchanged as the id.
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
	
		// Empty if the request threw; otherwise the server's response body.
		return respon;
	}
}
