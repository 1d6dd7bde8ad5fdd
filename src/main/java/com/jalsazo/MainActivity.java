/*
 * Hosts a WebView that loads a local home page and exposes a Java object to its JavaScript under
 * the name "Android". Through that object the page logs in, sends orders, chats and fetches lists.
 * Most fetch calls pass a path string to Pengaturan and either return its reply or parse a
 * {"json": [...]} reply into a field of the bridge object. The page then reads that field cell by
 * cell with an indexed getter, so each fetch must run before its getter. Confirmations, the SOS
 * text, the terms PDF and the QR scan go through dialogs and intents on the activity, and two of
 * the dialogs post their work to the jaringan thread. A back press returns to the home page once
 * ambilJudul has been called; otherwise the second press closes the activity.
 */
package com.jalsazo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.SmsManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.braviren.Belanja;
import com.braviren.Kurir;
import com.braviren.OjekArgo;
import com.braviren.PesanMakanan;
import com.braviren.Tiket;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {

	/**
	 * jumlahChat holds the row count of the last chat or chat2 fetch, so that ambilJumlah can
	 * report it later without fetching again.
	 */
	WebView browser; Pengaturan pengaturan; ProgressDialog progress; String[] dataDompet; int jumlahChat = 0;
	/**
	 * kembali is set to 1 by ambilJudul and cleared by onBackPressed, and it decides what a back
	 * press does; tekan counts back presses made while kembali is 0.
	 */
	static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN"; int kembali = 0, tekan = 0;
	/** Runs the posts that a dialog's yes starts off the UI thread, as the bridge's calls are. */
	HandlerThread jaringan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		
		// Pengaturan starts with the phone number and password saved by a past successful masuk,
		// so sudahLogin and authentikasi see the stored account without a new login.
		pengaturan = new Pengaturan();
		SharedPreferences login = getSharedPreferences("Data Pelanggan", Context.MODE_PRIVATE);
		pengaturan.setNotelp(login.getString("notelp", ""));
		pengaturan.setPass(login.getString("password", ""));
		// If no registerID was saved, the current static value is kept, because it is passed as
		// the default.
		Pengaturan.registerID = login.getString("registerID", Pengaturan.registerID);
		// Started before any dialog can post to it; konfirmasiSelesai and konfirmasiDompet build a
		// Handler on its looper, and onDestroy quits it.
		jaringan = new HandlerThread("jaringan");
		jaringan.start();
		// Shown until the first page finishes loading, when the WebViewClient below dismisses it.
		progress = new ProgressDialog(this);
		progress.setTitle("Loading");
        progress.setMessage("Memuat halaman utama...");
        progress.show();
		
		browser = findViewById(R.id.browser);
		browser.setWebChromeClient(new WebChromeClient());
		browser.setWebViewClient(new WebViewClient(){
	        public void onPageFinished(WebView view, String url) {
	        	progress.dismiss();
	        }
	    });
		
		// Cache and history are wiped at each start, so the local pages and their scripts load
		// fresh.
		browser.clearCache(true);
		browser.clearHistory();
		
		browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The object is registered before loadUrl so that home.html can call window.Android while
        // it loads; the fields declared inside it hold the parsed replies between a fetch and its
        // getters.
        browser.addJavascriptInterface(new Object(){
        	
        	// Returns the reply for the "fsaslide" path unparsed and leaves parsing to the page.
        	@JavascriptInterface public String slide(){
        		return pengaturan.detailTransaksi(getApplicationContext(), "fsaslide");
        	}
        	
        	@JavascriptInterface public String ambilFile(String namaFile) {
        		return pengaturan.ambilFile(getApplicationContext(), namaFile); 
        	}
        	
        	@JavascriptInterface public String ambilFile2(String namaFile, String nama, String status, String id) { 
        		return pengaturan.ambilFile2(getApplicationContext(), namaFile, nama, status, id); 
        	}
        	
        	@JavascriptInterface public String ambilFile3(String namaFile, String pesan, String pengirim, String waktu, String id) { 
        		return pengaturan.ambilFile3(getApplicationContext(), namaFile, pesan, pengirim, waktu, id); 
        	}
        	
        	@JavascriptInterface public String ambilPosisiSaya(){  		
        		return pengaturan.ambilPosisiSaya(getApplicationContext());
        	}
        	
        	@JavascriptInterface public void peringatan(String isiPeringatan){
        		pengaturan.peringatan(getApplicationContext(), isiPeringatan);
        	}
        	
        	// Authenticates first and sends only when the result is "1". The codes "0", "2" and
        	// "3" each show their own toast, and any other reply shows a generic error. transaksi
        	// 1 to 5 picks the order type; any other number sends nothing and shows nothing.
        	@JavascriptInterface public void kirim(int transaksi, String data[]){
        		String auth = pengaturan.authentikasi(getApplicationContext(), "fsalogin");
        		
        		if(auth.equals("0"))
        			Toast.makeText(getApplicationContext(), "User atau password tidak valid", Toast.LENGTH_SHORT).show();
        		else if(auth.equals("1")){
        			if(transaksi == 1){
            			OjekArgo ojekArgo = new OjekArgo();
            			ojekArgo.transaksi(getApplicationContext(), "fsatransaksi", data);
            		}else if(transaksi == 2){
            			Belanja belanja = new Belanja();
            			belanja.transaksi(getApplicationContext(), "fsatransaksi", data);
            		}else if(transaksi == 3){
            			PesanMakanan pesanMakanan = new PesanMakanan();
            			pesanMakanan.transaksi(getApplicationContext(), "fsatransaksi", data);
            		}else if(transaksi == 4){
            			Kurir kurir = new Kurir();
            			kurir.transaksi(getApplicationContext(), "fsatransaksi", data);
            		}else if(transaksi == 5){
            			Tiket tiket = new Tiket();
            			tiket.transaksi(getApplicationContext(), "fsatransaksi", data);
            		}
        		}else if(auth.equals("2"))
        			Toast.makeText(getApplicationContext(), "User anda telah di blokir oleh pemilik asli.", Toast.LENGTH_SHORT).show();
        		else if(auth.equals("3"))
        			Toast.makeText(getApplicationContext(), "Login menggunakan device berbeda, buka email anda untuk mengaktifkan.", Toast.LENGTH_SHORT).show();
        		else
        			Toast.makeText(getApplicationContext(), "Terjadi kesalahan. Restart apliaksi.", Toast.LENGTH_SHORT).show();
        		
        	}
        	
        	// item, harga and jumlah are read in parallel by the same index, so harga and jumlah
        	// must be at least as long as item. Only types 2, 3 and 5 have detail rows, so any
        	// other number sends nothing.
        	@JavascriptInterface public void kirimDetail(int transaksi, String item[], String harga[], String jumlah[]){
        		
        		if(transaksi == 2){
        			Belanja belanja = new Belanja();
        			for(int x=0; x < item.length; x++)
        				belanja.detail(getApplicationContext(), "fsadetail", item[x], harga[x], jumlah[x]);
        		}else if(transaksi == 3){
        			PesanMakanan pesanMakanan = new PesanMakanan();
        			for(int x=0; x < item.length; x++)
        				pesanMakanan.detail(getApplicationContext(), "fsadetail", item[x], harga[x], jumlah[x]);
        		}else if(transaksi == 5){
        			Tiket tiket = new Tiket();
        			for(int x=0; x < item.length; x++)
        				tiket.detail(getApplicationContext(), "fsadetail", item[x], harga[x], jumlah[x]);
        		}
        		
        	}
        	
        	@JavascriptInterface public String ambilJudul(String judul){ 
        		// Marks that the page has left home, so the next back press reloads home.html
        		// instead of counting toward closing.
        		kembali = 1;
        		return pengaturan.ambilJudul(judul);
        	}
        
        	@JavascriptInterface public int ambilJarak(String lokasi1, String lokasi2){
        		return pengaturan.ambilJarak(lokasi1, lokasi2);
        	}
        	
        	@JavascriptInterface public String ambilLokasi(String namaFile, int angka){
        		return pengaturan.ambilLokasi(getApplicationContext(), namaFile, angka);
        	}
        	
        	@JavascriptInterface public String ambilBarang(String namaFile, int tujuan, int angka){
        		return pengaturan.ambilBarang(getApplicationContext(), namaFile, tujuan, angka);
        	}
        	
        	@JavascriptInterface public void konfirmasi (String pesan){
        		konfirmasiPesan(pesan);
        	}
        	
        	// CopyReadAssets throws when no app can show a PDF, and this catch turns that into a
        	// toast.
        	@JavascriptInterface public void tos (){
        		try{
        			CopyReadAssets();
        		}catch(Exception e){
        			Toast.makeText(getApplicationContext(), "Install pembaca PDF untuk melihat.", Toast.LENGTH_SHORT).show();
        		}
        	}
        	
        	@JavascriptInterface public void	ambilQR(){
        		QR();
        	}
        	
        	/*
        	 *  Riwayat Transaksi
        	 */
        	
        	@JavascriptInterface public String cekTransaksi(){
        		// Because of the short-circuit &&, sudahLogin and its "not logged in" toast run
        		// only when the reply is not "0". Any reply that fails the test is reported to the
        		// page as "0".
        		String hasil = pengaturan.cektransaksi(getApplicationContext());           		
        		if( !hasil.equals("0") && sudahLogin().equals("1"))
        			Toast.makeText(getApplicationContext(), "Anda dalam order.", Toast.LENGTH_SHORT).show();
        		else
        			hasil = "0";
        		return hasil;
        	}
        	
        	@JavascriptInterface public void detailTransaksi(){
        		// Fills data from the first row of the reply, so ambilData must be called
        		// afterward. If the array is empty, getJSONObject(0) throws, the catch logs it,
        		// and data keeps its previous values, which are null before the first success.
        		String s = pengaturan.detailTransaksi(getApplicationContext(), "fsadetailtransaksi");
        		
        		try {
        			JSONArray json = new JSONObject(s).optJSONArray("json");
        			JSONObject jsonObj = json.getJSONObject(0);
        			data[0] = jsonObj.optString("jenis_transaksi").toString();
        			data[1] = jsonObj.optString("waktu").toString();
        			data[2] = jsonObj.optString("dari").toString();
        			data[3] = jsonObj.optString("detaildari").toString();
        			data[4] = jsonObj.optString("tujuan").toString();
        			data[5] = jsonObj.optString("detailtujuan").toString();
        			data[6] = jsonObj.optString("keterangan").toString();
        			data[7] = jsonObj.optString("jenis_pembyaran").toString();
        			data[8] = jsonObj.optString("jarak").toString();
        			data[9] = jsonObj.optString("total").toString();
        			data[10] = jsonObj.optString("tanggal").toString();
        			data[11] = jsonObj.optString("foto").toString();
        			data[12] = jsonObj.optString("nama").toString();
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
        	
        	// Holds one transaction's 13 fields in the order set above; ambilData(i) reads index i
        	// from 0 to 12.
        	String[] data = new String[13];
        	
        	@JavascriptInterface public String ambilData(int i){ return data[i]; }
        	    
        	@JavascriptInterface public int detailTransaksi2(){
        		// Rebuilds itemTransaksi with one row of item, price and quantity per element and
        		// returns the row count. For example, a two-element reply returns 2, and
        		// ambilData2(1, 0) then gives the second item name.
        		String s = pengaturan.detailTransaksi(getApplicationContext(), "fsadetailtransaksi2");
        		int jumlah = 0;
        		
				try {
					JSONArray json = new JSONObject(s).optJSONArray("json");
					itemTransaksi = new String[json.length()][3];
					jumlah = json.length();
        			for(int x=0; x < jumlah; x++){
        				JSONObject jsonObj = json.getJSONObject(x);
        				itemTransaksi[x][0] = jsonObj.optString("item").toString();
        				itemTransaksi[x][1] = jsonObj.optString("harga").toString();
        				itemTransaksi[x][2] = jsonObj.optString("jumlah").toString();
        			}        			
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				return jumlah;
			}
        	
        	// Null until detailTransaksi2 succeeds once, so ambilData2 must not be called before
        	// it.
        	String[][] itemTransaksi;
        	
        	@JavascriptInterface public String ambilData2(int i, int j){ return itemTransaksi[i][j]; }
        	
        	@JavascriptInterface public void profilKurir(String id){
        		// The courier id is appended to the path; index 0 of dataKurir receives the name
        		// and index 1 the photo.
        		String s = pengaturan.detailTransaksi(getApplicationContext(), "fsaprofilkurir/"+id);
        		try {
        			JSONArray json = new JSONObject(s).optJSONArray("json");
        			JSONObject jsonObj = json.getJSONObject(0);
        			dataKurir[0] = jsonObj.optString("nama").toString();
        			dataKurir[1] = jsonObj.optString("foto").toString();
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
        	
        	String[] dataKurir = new String[2];
        	
        	@JavascriptInterface public String ambilData3(int i){
				// Shows the value as a toast as well as returning it to the page.
				Toast.makeText(getApplicationContext(), dataKurir[i], Toast.LENGTH_SHORT).show();
        		return dataKurir[i];
        	}
        	
        	@JavascriptInterface public String masuk(String notelp, String password){
        		
        		// Pengaturan reads the credentials when it authenticates, so they are set before
        		// authentikasi is called.
        		pengaturan.setNotelp(notelp);
        		pengaturan.setPass(password);
        		
        		String hasil = pengaturan.authentikasi(getApplicationContext(), "fsamasuk");
        		            		
        		// Only a "1" result is written to "Data Pelanggan", under the same keys that
        		// onCreate reads at the next start. Any other result is shown to the user as it
        		// is.
        		if(hasil.equals("1")){
        			SharedPreferences login = getApplicationContext().
        					getSharedPreferences("Data Pelanggan", Context.MODE_PRIVATE);
        			SharedPreferences.Editor editor = login.edit();
        			editor.putString("notelp", notelp);
        			editor.putString("password", password);
        			// Saving registerID as well lets onCreate restore it together with the
        			// account.
        			editor.putString("registerID", Pengaturan.registerID);
        			editor.commit();
               	}else
        			Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_SHORT).show();
        		
        		return hasil;
        	}
        	
        	String[] dataProfil = new String[2];
        	
        	// Fills dataProfil with the first row's name and photo; getData4(0) and getData4(1)
        	// read them back.
        	@JavascriptInterface public void ambilProfil(){
        		String s = pengaturan.detailTransaksi(getApplicationContext(), "fsaprofil");
        		try {
        			JSONArray json = new JSONObject(s).optJSONArray("json");
        			JSONObject jsonObj = json.getJSONObject(0);
        			dataProfil[0] = jsonObj.optString("nama").toString();
        			dataProfil[1] = jsonObj.optString("foto").toString();
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
        	
        	@JavascriptInterface public String getData4(int i){ return dataProfil[i]; }
        	        	
        	@JavascriptInterface public String sudahLogin(){
        		
        		// Login state rests only on a non-empty phone number in pengaturan, not on a fresh
        		// server check.
        		if(!pengaturan.getNotelp().equals(""))
        			return "1";
        		else{
        			Toast.makeText(getApplicationContext(), "Anda belum login.", Toast.LENGTH_SHORT).show();
        			return "0";
        		}
        		
        	}
        	
        	@JavascriptInterface public void keluar(){
        		konfirmasiKeluar();
        	}
        	
        	@JavascriptInterface public void daftar(String notelp, String nama, String email, 
        											String password, String repassword){
        		
        		// Fields are checked in this order and only the first empty one is reported. The
        		// passwords are compared only after all four fields are non-empty.
        		if(notelp.equals(""))
        			Toast.makeText(getApplicationContext(), "Notelp tidak boleh kosong.", Toast.LENGTH_SHORT).show();
        		else if(nama.equals(""))
        			Toast.makeText(getApplicationContext(), "Nama tidak boleh kosong.", Toast.LENGTH_SHORT).show();
        		else if(email.equals(""))
        			Toast.makeText(getApplicationContext(), "Email tidak boleh kosong.", Toast.LENGTH_SHORT).show();
        		else if(password.equals(""))
        			Toast.makeText(getApplicationContext(), "Password tidak boleh kosong.", Toast.LENGTH_SHORT).show();
        		else if(password.equals(repassword))
        			pengaturan.daftar(getApplicationContext(), notelp, nama, email, password);
        		else
        			Toast.makeText(getApplicationContext(), 
        					"Password dan Re:password tidak sama.", Toast.LENGTH_SHORT).show();
        	}
        	
        	@JavascriptInterface public void uploadFoto(String notelp, String nama){
        		
        		if(notelp.equals(""))
        			Toast.makeText(getApplicationContext(), "Notelp tidak boleh kosong.", Toast.LENGTH_SHORT).show();
        		else if(nama.equals(""))
        			Toast.makeText(getApplicationContext(), "Nama tidak boleh kosong.", Toast.LENGTH_SHORT).show();
        		else{
        			// notelp and nama are joined into the path as given and opened in an outside
        			// browser app.
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
        					(pengaturan.getBaseUrl()+"fsaupload/"+notelp+"/"+nama));
        			startActivity(browserIntent);
        		}
        	}
        	
        	@JavascriptInterface public void selesai(){
        		konfirmasiSelesai();
        	}
        	
        	@JavascriptInterface public String progres(){
        		return pengaturan.detailTransaksi(getApplicationContext(), "fsaprogres");
        	}
        	
        	/*
        	 * 		Hubungi CS
        	 */
        	
        	String[][] daftarCS;
        	
        	@JavascriptInterface public String cs(){
        		// Fills daftarCS with a user and status pair per row and returns the count as a
        		// string. On a parse error it returns "0", and daftarCS keeps its older contents
        		// or stays null.
        		String s = pengaturan.detailTransaksi(getApplicationContext(), "fsacs");
        		int jml = 0;
        		try {
        			JSONArray json = new JSONObject(s).optJSONArray("json");
        			daftarCS = new String[json.length()][2];
        			jml = json.length();
					for(int x=0; x < jml; x++){
						JSONObject jsonObj = json.getJSONObject(x);
						daftarCS[x][0] = jsonObj.optString("user").toString();
						daftarCS[x][1] = jsonObj.optString("status").toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return Integer.toString(jml);
        	}
        	
        	@JavascriptInterface public String ambilData5(int i, int j){ return daftarCS[i][j]; }
        	
        	// idCS is the agent id stored by the last chat call.
        	@JavascriptInterface public String getIDCS(){ return pengaturan.idCS; }
        	
        	String[][] pesanChat;
        	
        	// Stores the agent id in pengaturan before fetching so that getIDCS can return it
        	// later. The reply's rows replace pesanChat as message, sender, time and chat id
        	// columns.
        	@JavascriptInterface public String chat(String id_cs){
        		
        		pengaturan.idCS = id_cs;
        		
        		String s = pengaturan.detailTransaksi(getApplicationContext(), "fsachat/"+id_cs);
        		int jml = 0;
        		try {
        			JSONArray json = new JSONObject(s).optJSONArray("json");
        			pesanChat = new String[json.length()][4];
        			jml = json.length();
					for(int x=0; x < jml; x++){
						JSONObject jsonObj = json.getJSONObject(x);
						pesanChat[x][0] = jsonObj.optString("pesan").toString();
						pesanChat[x][1] = jsonObj.optString("pengirim").toString();
						pesanChat[x][2] = jsonObj.optString("waktu").toString();
						pesanChat[x][3] = jsonObj.optString("id_chat").toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				jumlahChat = jml;
				return Integer.toString(jml);
        	}
        	
        	@JavascriptInterface public String chat2(String id_cs, String pertama){
        		
        		// Like chat, but the path also carries pertama, and idCS is left unchanged. Both
        		// methods overwrite the same pesanChat and jumlahChat, so ambilData6 reads
        		// whichever of them ran last.
        		String s = pengaturan.detailTransaksi(getApplicationContext(), "fsachat2/"+id_cs+"/"+pertama);
        		int jml = 0;
        		try {
        			JSONArray json = new JSONObject(s).optJSONArray("json");
        			pesanChat = new String[json.length()][4];
        			jml = json.length();
					for(int x=0; x < jml; x++){
						JSONObject jsonObj = json.getJSONObject(x);
						pesanChat[x][0] = jsonObj.optString("pesan").toString();
						pesanChat[x][1] = jsonObj.optString("pengirim").toString();
						pesanChat[x][2] = jsonObj.optString("waktu").toString();
						pesanChat[x][3] = jsonObj.optString("id_chat").toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				jumlahChat = jml;
				return Integer.toString(jml);
        		
        	}
        	
        	@JavascriptInterface public String ambilJumlah(){ return Integer.toString(jumlahChat); }
        	
        	@JavascriptInterface public String ambilData6(int i, int j){ return pesanChat[i][j]; }  	
        	
        	@JavascriptInterface public String pesanMasuk(){ 
        		return pengaturan.getPesanMasuk(); 
        	}
        	
        	@JavascriptInterface public void pesanDibaca(){
        		// Sets the incoming message to an empty string, so pesanMasuk returns "" until
        		// Pengaturan records a new one.
        		pengaturan.setPesanMasuk("");
        	}
        	
        	@JavascriptInterface public void kirimpesan(String pesan, String dari){
        		pengaturan.kirimPesan(getApplicationContext(), pesan, dari);
        	}
        	
        	/*
        	 * 		Dompetku
        	 */
        	
        	@JavascriptInterface public String dompetku(){
        		return pengaturan.detailTransaksi(getApplicationContext(), "fsadompetku");
        	}
        	
        	// The send waits for the user's yes in konfirmasiDompet.
        	@JavascriptInterface public void kirimSaldo(String data[]){
        		konfirmasiDompet(data);
        	}
        	
        	/*
        	 * 		Cek ongkir
        	 */
        	
        	@JavascriptInterface public String biaya_antar() {
        		return pengaturan.detailTransaksi(getApplicationContext(), "cektarif");
        	}
        	
        	@JavascriptInterface public String cekJarakMaks(String lokasiPengguna, String lokasiAntaran) {
        		
        		// Both arguments are expected as "latitude/longitude". Only the destination's
        		// parse is guarded, so a bad user location throws out of this method.
        		String[] pisah1 = lokasiPengguna.split("/");
        		String[] pisah2 = lokasiAntaran.split("/");
        		double lat_asal, long_asal, lat_antar, long_antar, lat_bjm, long_bjm;
        		
        		Location A = new Location("Lokasi Pengguna");
				Location B = new Location("Lokasi Antaran");
				Location C = new Location("Lokasi Banjarmasin");
				
				lat_asal = Double.parseDouble(pisah1[0]);
				long_asal = Double.parseDouble(pisah1[1]);
				
				// The fixed coordinates for C, against which both distances are measured.
				lat_bjm = -3.3171351;
				long_bjm = 114.5591931;
				
				A.setLatitude(lat_asal);
				A.setLongitude(long_asal);
				
				C.setLatitude(lat_bjm);
				C.setLongitude(long_bjm);
				
				double jarak = 0.0;
				
				try{
					
					lat_antar = Double.parseDouble(pisah2[0]);
					long_antar = Double.parseDouble(pisah2[1]);				
					
					B.setLatitude(lat_antar);
					B.setLongitude(long_antar);
					
					// If the destination cannot be parsed, jarak stays 0.0, and only the user's
					// own distance from C is tested.
					jarak = B.distanceTo(C);
					
				}catch(Exception e){}
				
				// distanceTo gives meters
				String boleh = "ya";
				// Either distance above 41000 m refuses the request. For example, a user 30 km
				// from C with a destination 45 km from C gets "tidak", while both at 40 km give
				// "ya".
				if(A.distanceTo(C) > 41000 || jarak > 41000){
					Toast.makeText(getApplicationContext(), 
						"Maaf untuk saat ini kami belum memiliki akses untuk jarak lebih dari 40 Km.", Toast.LENGTH_LONG).show();
					boleh = "tidak";
				}				
        		return boleh;
        	}
        	
        }, "Android");
		
		// Loads the bundled home page, which is also where onBackPressed returns.
		browser.loadUrl("file:///android_asset/home.html");
		
	}
	
	/**
	 * The SMS is sent only when the user taps yes; pesan is used only as the dialog text.
	 */
	public void konfirmasiPesan (String pesan){

		new AlertDialog.Builder(this).setTitle("Peringatan").setMessage(pesan)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {		
		// The "lat/long" position becomes "lat,long" so that it fits the map link appended to the
		// message.
		String posisiPengguna = pengaturan.ambilPosisiSaya(getApplicationContext()).replace("/", ",");
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage("+6280000000000", null, 
				"Darurat ! posisi saya ada di : "
				+ "https://www.google.co.id/maps/place/"+posisiPengguna, null, null);
		Toast.makeText(getApplicationContext(), "SOS berhasil dikirim !", Toast.LENGTH_LONG).show();
		}
		}).setNegativeButton(android.R.string.no, null).show();

	}
	
	/**
	 * On yes, the account is cleared from memory and the whole preference file is emptied,
	 * registerID included, before the activity closes.
	 */
	public void konfirmasiKeluar (){
        new AlertDialog.Builder(this).setTitle("Peringatan").setMessage("Apakah Anda ingin mengganti akun?")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	
        	pengaturan.setNotelp("");
        	pengaturan.setPass("");
			
			SharedPreferences login = getApplicationContext().
					getSharedPreferences("Data Pelanggan", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = login.edit();        		
			editor.clear();
			editor.commit();
			finish(); 
        }
        }).setNegativeButton(android.R.string.no, null).show();
	}
	
	public void konfirmasiSelesai (){
        new AlertDialog.Builder(this).setTitle("Peringatan").setMessage("Apakah Anda ingin mengubah status selesai pada transaksi ini?")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	// The call goes to the jaringan thread instead of running in the click handler on the
        	// UI thread; its reply is not used.
        	new Handler(jaringan.getLooper()).post(new Runnable() {
        	public void run() {
        	pengaturan.detailTransaksi(getApplicationContext(), "fsaselesai"); 
        	}
        	});
        }
        }).setNegativeButton(android.R.string.no, null).show();
	}
	
	public void konfirmasiDompet(String data[]) {
		
		// Kept in a field because the runnable reads dataDompet only when it runs. A later
		// konfirmasiDompet call before the post runs changes what gets sent.
		dataDompet = data;
		
		new AlertDialog.Builder(this).setTitle("Peringatan").setMessage("Apakah data sudah benar?")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	new Handler(jaringan.getLooper()).post(new Runnable() {
        	public void run() {
        	// The reply string from kirimSaldo is shown to the user through peringatan.
        	String hasil = pengaturan.kirimSaldo(getApplicationContext(), dataDompet);
        	pengaturan.peringatan(getApplicationContext(), hasil);
        	}
        	});
        }
        }).setNegativeButton(android.R.string.no, null).show();
	}
	
	@SuppressLint("WorldReadableFiles") 
	public void CopyReadAssets()
	{
	    AssetManager assetManager = getAssets();


	    // The PDF is copied from the assets into app storage, so that a viewer app can open it by
	    // a file path.
	    File file = new File( getFilesDir(), "tos.pdf");
	    try
	    {
	        InputStream in = assetManager.open("tos.pdf");
	        OutputStream out = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE );

	        copyFile(in, out);
	        in.close();
	        out.flush();
	        out.close();
	    }
	    catch(Exception e)
	    {
	        // A failed copy is only logged; the viewer is still launched, with whatever file
	        // exists.
	        Log.e("tag", e.getMessage());
	    }

	    Intent intent = new Intent(Intent.ACTION_VIEW);

	    intent.setDataAndType( Uri.parse( "file://" + getFilesDir() + "/tos.pdf")  , "application/pdf");

	    // Throws when no app handles application/pdf, and the caller tos catches that.
	    startActivity(intent);   
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException
	{
	    byte[] buffer = new byte[1024];

	    int read;

	    // Writes only the count returned by each read, so the last, partly filled buffer adds no
	    // stale bytes; read returns -1 at the end.
	    while((read = in.read(buffer)) != -1)
	    {
	        out.write(buffer, 0, read);
	    }
	}

	
	public void QR() {
		try {
			// Request code 0 is what onActivityResult checks for. If no activity handles the scan
			// action, startActivityForResult throws, and the catch offers a store search instead.
			Intent intent = new Intent(ACTION_SCAN);
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			showDialog(this, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();
		}
	}

	/**
	 * Static, and it takes the activity so that the yes button can start the store search. A
	 * missing store app is ignored on purpose, and the no button only closes the dialog.
	 */
	private static AlertDialog showDialog(final Activity act, CharSequence title, CharSequence message, 
			CharSequence buttonYes, CharSequence buttonNo) {
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
		downloadDialog.setTitle(title);
		downloadDialog.setMessage(message);
		downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				Uri uri = Uri.parse("market://search?q=pname:" + "com.google.zxing.client.android");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					act.startActivity(intent);
				} catch (Exception e) {}
			}
		});
		downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {}
		});
		return downloadDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful scan with request code 0 is handled; a cancel or any other code leaves
		// the page as it is.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				
				String contents = intent.getStringExtra("SCAN_RESULT");
				// The scanned text is appended as the page's query string.
				browser.loadUrl("file:///android_asset/rofilkurir.html?"+contents);
				
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Quitting stops the looper and drops any post still waiting, such as an unsent
		// confirmation.
		jaringan.quit();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// After ambilJudul, one press returns home and clears kembali. Otherwise the first press
		// only warns, and any later press closes the activity, because tekan is not reset here.
		if(kembali == 0){
			tekan++;
			if(tekan == 1)
				Toast.makeText(this, "Tekan 1 kali lagi untuk keluar.", Toast.LENGTH_SHORT).show();
			else
				finish();
		}else{
			kembali = 0;
			browser.loadUrl("file:///android_asset/home.html");
		}
		
	}	

}
