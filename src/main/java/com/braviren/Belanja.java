/*
 * Sends a shopping order to the server as a form-encoded POST, then attaches items to that order.
 * transaksi posts the order with jenis_transaksi 2. It takes credentials and the base URL from
 * inherited Pengaturan fields and two rupiah amounts from the end of data, and keeps the response
 * body in the static idtransaksi. detail must be called after transaksi: it posts one item under
 * that stored id and sends nothing when the last transaksi came back empty. Both methods run the
 * request on the calling thread and report errors only through a Toast.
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

public class Belanja extends Pengaturan {
	/**
	 * Shared by every Belanja instance and separate from the ids kept by the other order classes.
	 * It starts as "0", so a detail call made before any transaksi sends id "0". Each transaksi
	 * call overwrites it, even with an empty result.
	 */
	static String idtransaksi = "0";
	/**
	 * data needs at least eight elements, since indices 0, 1 and 4 to 7 are read, plus two amount
	 * strings at its end. A shorter array or a non-numeric amount throws inside the try and ends
	 * in the catch.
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
			postSending.add(new BasicNameValuePair("jenis_transaksi", "2"));
			postSending.add(new BasicNameValuePair("dari", data[0]));
			postSending.add(new BasicNameValuePair("detaildari", data[1]));
			postSending.add(new BasicNameValuePair("tujuan", data[7]));
			postSending.add(new BasicNameValuePair("jenis_pembyaran", data[6]));
			postSending.add(new BasicNameValuePair("gender", data[4]));
			postSending.add(new BasicNameValuePair("waktu", data[5]));
			// The amounts are found by position from the end, not by a fixed index: in a
			// ten-element array they are data[8] and data[9].
			int indeksJarak = data.length - 2, indeksTotal = data.length - 1;
			{
				// strip the "Rp." prefix and ",-" suffix so the values parse as numbers
				data[indeksJarak] = data[indeksJarak].replace("Rp.", "");
				// The stripped strings are written back into the caller's array, so the caller
				// sees them changed afterwards. Stripping an already-stripped value changes
				// nothing.
				data[indeksJarak] = data[indeksJarak].replace(",-", "");
				
				data[indeksTotal] = data[indeksTotal].replace("Rp.", "");
				data[indeksTotal] = data[indeksTotal].replace(",-", "");
			}
			// Worked example: "Rp.1500,-" and "Rp.20000,-" become 1500 and 20000, so total is sent
			// as "21500.0".
			postSending.add(new BasicNameValuePair("total", Double.toString(Double.parseDouble(data[indeksJarak]) + Double.parseDouble(data[indeksTotal]))));
			// Continuing the example, 1500 / 1000 gives jarak "1.5".
			postSending.add(new BasicNameValuePair("jarak", Double.toString((Double.parseDouble(data[indeksJarak]) / 1000))));
			http.setEntity(new UrlEncodedFormEntity(postSending));
			// execute throws only on transport failures. A response with an HTTP error status
			// still has its body read and returned.
			HttpResponse response = httpClient.execute(http);
			respon = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e) 
		{
			// On any failure, respon stays empty.
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
		
		// This line also runs after the catch, so a failed request stores "" and blocks every
		// later detail call until a transaksi succeeds.
		idtransaksi = respon;
		
		return respon;
	}
	
	/**
	 * Posts one item (name, unit price, quantity) under the stored idtransaksi. Call it once per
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
			// Whatever body the last transaksi returned is sent unchanged as the transaction id.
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
	
		// Empty when the request threw; otherwise the server's response body.
		return respon;
	}
}
