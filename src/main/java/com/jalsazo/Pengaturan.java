/*
 * Shared helpers for the screens: session values sit in static fields, so every instance reads and
 * writes the same phone number, password, register ID and message flag. Asset templates are read
 * into one string, their $-placeholders are swapped for HTML-escaped values, and the result is
 * returned as markup. The network methods send form-encoded POSTs to base_url plus an endpoint
 * name on the calling thread and return the raw response body, or an empty string after a toast
 * when anything throws. Location helpers build "latitude/longitude" strings and measure distances
 * in whole metres.
 */
package com.jalsazo;

import android.content.Context;
import android.location.Location;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import com.library.GPSTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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

public class Pengaturan {
    /**
     * Sent with every request below, so it must be set before any call to the server.
     */
    public static String registerID = "";
    public static String notelp = "";
    public static String nama = "";
    public static String email = "";
    public static String password = "";
    /**
     * Flag that kirimPesan sets to "ada" after a sent message, and that the pesanMasuk accessors
     * read and clear.
     */
    public static String pesanMasuk = "";

    /**
     * Last distance computed by ambilJarak, in metres, kept across all instances.
     */
    public static int jarak = 0;
    /**
     * Read once at class load from a system property, else the default; endpoint names are
     * appended directly, so the value must end in a slash.
     */
    public static final String base_url = System.getProperty("jalsazo.base_url", "https://www.ojekapp.example/api/");
    /** The order address that the com.braviren classes post to, ending with a slash too. */
    public static final String order_url = System.getProperty("jalsazo.order_url", "https://api.layanan.example/cikiprit/");
    /**
     * Replaced with a new tracker on every ambilPosisiSaya call.
     */
    GPSTracker gps;
    String idCS = "";

    /**
     * Reads a whole asset file as text; readLine drops line breaks, so lines are joined with no
     * separator. A missing asset or read error is swallowed and yields what was read so far,
     * usually "".
     */
    public String ambilFile(Context cntxt,String fl)
    {
        String hasil="";
        BufferedReader reader;

        try {
            reader = new BufferedReader(


                    new InputStreamReader(cntxt.getAssets().open(fl), "UTF-8"));

            String mLine;
            while ((mLine = reader.readLine()) != null) {

                hasil+=mLine;


            }
            reader.close();


        }
        catch(Exception ex)
        {

        }

        return hasil;
    }



    /**
     * Same read as ambilFile, then fills a contact template with an id, a status and a name, each
     * HTML-escaped. Failures show the exception as a toast and return the partial text.
     */
    public String ambilFile2(Context cntxt,String fl, String nm,String status, String id)
    {
        String hasil="";


        try {
            BufferedReader reader;

                reader = new BufferedReader(


                        new InputStreamReader(cntxt.getAssets().open(fl), "UTF-8"));

                String mLine;
                while ((mLine = reader.readLine()) != null) {

                    hasil+=mLine;


                }
                reader.close();

            // Spaces in the id become underscores before escaping, so "cs 12" is inserted as
            // "cs_12".
            hasil=hasil.replace("id_cs",TextUtils.htmlEncode(id.replace(" ","_")));
            // Replacement is literal and case-sensitive, so "Nama CS" and the already-replaced
            // "id_cs" are not hit by this trailing-space marker. It comes before the name, so a
            // name holding "cs " is kept.
            hasil=hasil.replace("cs ",TextUtils.htmlEncode(status));
            hasil=hasil.replace("Nama CS",TextUtils.htmlEncode(nm));

        }
        catch(Exception ex)
        {

            Toast.makeText(cntxt,ex.toString(),Toast.LENGTH_SHORT).show();

        }

        return hasil;
    }

    /**
     * Fills a chat-message template; posis "1" marks the message as received ("penerima"), and any
     * other value, including "", marks it as sent.
     */
    public String ambilFile3(Context cntxt,String fl, String pesan, String posis, String tgl, String id)
    {
        String hasil="";


        try {
            BufferedReader reader;

            reader = new BufferedReader(


                    new InputStreamReader(cntxt.getAssets().open(fl), "UTF-8"));

            String mLine;
            while ((mLine = reader.readLine()) != null) {

                hasil+=mLine;


            }
            reader.close();
            String pos="pengirim";
            if(posis.equals("1"))
            {
                pos="penerima";
            }

            hasil=hasil.replace("$pesan",TextUtils.htmlEncode(pesan));

            // The side name is one of two fixed words, so it is inserted without escaping.
            hasil=hasil.replace("$pengirim",pos);
            hasil=hasil.replace("$waktu",TextUtils.htmlEncode(tgl));


            hasil=hasil.replace("$id",TextUtils.htmlEncode(id));

        }
        catch(Exception ex)
        {

            Toast.makeText(cntxt,ex.toString(),Toast.LENGTH_SHORT).show();

        }

        return hasil;
    }

    /**
     * Overload that fills an order-summary template; jenis "1" to "5" picks a short type code and
     * an image name, e.g. "3" gives "pm" and "pesanmakanan". Unlike the other overload, errors
     * here are swallowed silently.
     */
    public String ambilFile3(Context cntxt,String fl, String dari, String ke, String id, String total ,String jenis)
    {
        String hasil="";
        BufferedReader reader;

        try {
            reader = new BufferedReader(


                    new InputStreamReader(cntxt.getAssets().open(fl), "UTF-8"));

            String mLine;
            while ((mLine = reader.readLine()) != null) {

                hasil+=mLine;


            }
            reader.close();

            hasil=hasil.replace("$dari",TextUtils.htmlEncode(dari));
            hasil=hasil.replace("$tujuan",TextUtils.htmlEncode(ke));
            hasil=hasil.replace("$id",TextUtils.htmlEncode(id));
            hasil=hasil.replace("$total",TextUtils.htmlEncode(total));

            String jn="";
            if(jenis.equals("1")) {
                jn = "oj";
            }
            else if(jenis.equals("2"))
            {
                jn="bl";
            }
            else if(jenis.equals("3"))
            {
                jn="pm";
            }
            else if(jenis.equals("4"))
            {
                jn="kk";
            }
            else if(jenis.equals("5"))
            {
                jn="tk";
            }
            // Any jenis outside "1" to "5" leaves jn empty, so the $jenis placeholder is removed
            // rather than kept.
            hasil=hasil.replace("$jenis",jn);

            String gambar="";

            if(jenis.equals("1")) {
                gambar = "ojekargo";
            }
            else if(jenis.equals("2"))
            {
                gambar="belanja";
            }
            else if(jenis.equals("3"))
            {
                gambar="pesanmakanan";
            }
            else if(jenis.equals("4"))
            {
                gambar="kurir";
            }
            else if(jenis.equals("5"))
            {
                gambar="tiketnonton";
            }


            // The image names match page keys that ambilJudul maps to titles.
            hasil=hasil.replace("$gambar",gambar);


        }
        catch(Exception ex)
        {

        }

        return hasil;
    }






    /**
     * Returns the current position as "latitude/longitude", the same format ambilJarak parses. The
     * defaults in latt and lngg are returned when the tracker throws.
     */
    public String ambilPosisiSaya(Context c)
    {
        gps = new GPSTracker(c);
        double latt = -3.347482, lngg=114.615248;
        try
        {
            latt = gps.getLatitude();
            lngg = gps.getLongitude();
        }catch (Exception ex)
        {
            // fall back to the default latitude when GPS fails
            latt = -3.347482;
        }
        gps.getLatitude();
        return Double.toString(latt)+"/"+Double.toString(lngg);


    }

    public void peringatan(Context c, String msg)
    {
        Toast.makeText(c,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a page key to its display title by exact, case-sensitive match; unknown keys give ""
     * and a null key throws NullPointerException.
     */
    public String ambilJudul(String tr)
    {

        String jd="";

        if(tr.equals("ojekargo"))
        {
            jd="Ojek Argo";
        }
        else if(tr.equals("customerservice"))
        {
            jd="Customer Service";
        }
        else if(tr.equals("belanja"))
        {
            jd="Belanja";
        }
        else if(tr.equals("foofcourt"))
        {
            jd="Food Court";
        }
        else if(tr.equals("kurir"))
        {
            jd="Kurir";
        }
        else if(tr.equals("pesanmakanan"))
        {
            jd="Pesan Makanan";
        }
        else if(tr.equals("tiketnonton"))
        {
            jd="Tiket";
        }
        else if(tr.equals("pijat"))
        {
            jd="Pijat";
        }
        else if(tr.equals("panicbutton"))
        {
            jd="Panic Button";
        }
        else if(tr.equals("proses"))
        {
            jd="Progress";
        }
        else if(tr.equals("beranda"))
        {
            jd="Home";
        }
        else if(tr.equals("dompet"))
        {
            jd="Dompet";
        }
        else if(tr.equals("tanyajawab"))
        {
            jd="Tanya Jawab";
        }
        else if(tr.equals("contact"))
        {
            jd="Contact";
        }

        return jd;
    }

    /**
     * Parses two "latitude/longitude" strings and returns the distance between them in metres,
     * rounded up, e.g. 1234.2 m becomes 1235. Bad numbers throw NumberFormatException to the
     * caller, since nothing here catches them.
     */
    public int ambilJarak(String l1, String l2)
    {
        Location locationA = new Location("Location A");
        Location locationB = new Location("Location B");



        // locations are given as "latitude/longitude"
        String[] lo=l1.split("/");
        locationA.setLatitude(Double.parseDouble(lo[0]));
        // A string without a slash is used for both coordinates, so "5" means latitude 5 and
        // longitude 5.
        locationA.setLongitude(Double.parseDouble( lo.length > 1 ? lo[1] : lo[0]));



         lo=l2.split("/");
        locationB.setLatitude(Double.parseDouble( lo[0]));
        locationB.setLongitude(Double.parseDouble( lo.length > 1 ? lo[1] : lo[0]));


        // Also stored in the static jarak, so the last result stays readable from any instance.
        jarak=(int)Math.ceil(locationA.distanceTo(locationB));

        return jarak;
    }

    /**
     * Fills a numbered location block; the replacements run even when reading failed, in which
     * case "" is returned.
     */
    public String ambilLokasi(Context cntxt,String fl, int i)
    {

        String hasil="";
        BufferedReader reader;

        try {
            reader = new BufferedReader(


                    new InputStreamReader(cntxt.getAssets().open(fl), "UTF-8"));

            String mLine;
            while ((mLine = reader.readLine()) != null) {

                hasil+=mLine;


            }
            reader.close();


        }
        catch(Exception ex)
        {

        }
        // $tmpl gets the number shifted down by six, so i = 8 inserts "2" while $judulke and $ke
        // get "8".
        hasil=hasil.replace("$tmpl",Integer.toString(i-6));
        hasil=hasil.replace("$judulke",Integer.toString(i));
        hasil=hasil.replace("$ke",Integer.toString(i));

        return hasil;    }

    /**
     * Fills a numbered item block: i goes into $judulke and j into $brg, e.g. i = 2, j = 5 fills
     * "2" and "5".
     */
    public String ambilBarang(Context cntxt,String fl, int i, int j)
    {

        String hasil="";
        BufferedReader reader;

        try {
            reader = new BufferedReader(


                    new InputStreamReader(cntxt.getAssets().open(fl), "UTF-8"));

            String mLine;
            while ((mLine = reader.readLine()) != null) {

                hasil+=mLine;


            }
            reader.close();


        }
        catch(Exception ex)
        {

        }
        hasil=hasil.replace("$judulke",Integer.toString(i));
        hasil=hasil.replace("$brg",Integer.toString(j));


        return hasil;    }

    /**
     * Posts the stored phone number, password and register ID to the named endpoint and returns
     * the body as sent by the server; setNotelp and setPass must run first.
     */
    public String authentikasi(Context c, String page)
    {
        // Above Gingerbread the thread policy is set to permit all, so the blocking request below
        // is allowed on whichever thread calls this.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        String hasil="";
        HttpClient hc = new DefaultHttpClient();
        HttpPost post = new HttpPost(base_url+page);
        try{

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("notelp", notelp));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("registerID", registerID));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = hc.execute(post);
            hasil= EntityUtils.toString(response.getEntity());



        }
        catch(Exception ex)
        {
            Toast.makeText(c,ex.toString(),Toast.LENGTH_LONG).show();
        }
        return hasil;
    }

    /**
     * Same request as authentikasi, but always to the fsacektransaksi endpoint.
     */
    public String cektransaksi(Context c)
    {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        String hasil="";
        HttpClient hc = new DefaultHttpClient();
        HttpPost post = new HttpPost(base_url+"fsacektransaksi");
        try{

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("notelp", notelp));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("registerID", registerID));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = hc.execute(post);
            hasil= EntityUtils.toString(response.getEntity());



        }
        catch(Exception ex)
        {
            Toast.makeText(c,ex.toString(),Toast.LENGTH_LONG).show();
        }
        return hasil;
    }

    /**
     * Same form as authentikasi, posted to the caller-chosen endpoint.
     */
    public String detailTransaksi(Context c, String page)
    {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        String hasil="";
        HttpClient hc = new DefaultHttpClient();
        HttpPost post = new HttpPost(base_url+page);
        try{

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("notelp", notelp));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("registerID", registerID));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = hc.execute(post);
            hasil= EntityUtils.toString(response.getEntity());



        }
        catch(Exception ex)
        {
            Toast.makeText(c,ex.toString(),Toast.LENGTH_LONG).show();
        }
        return hasil;
    }

    /**
     * Sends a message to the given cs id along with the session credentials; the phone number goes
     * under two keys, notelp_pelanggan and notelp.
     */
    public String kirimPesan(Context c, String pesan, String cs)
    {

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        String hasil="";
        HttpClient hc = new DefaultHttpClient();
        HttpPost post = new HttpPost(base_url+"fsakirimpesan");
        try{

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("notelp_pelanggan", notelp));
            nameValuePairs.add(new BasicNameValuePair("notelp", notelp));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("registerID", registerID));
            nameValuePairs.add(new BasicNameValuePair("pesan", pesan));
            nameValuePairs.add(new BasicNameValuePair("id_cs", cs));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = hc.execute(post);
            hasil= EntityUtils.toString(response.getEntity());
            // Reached only when the request and body read did not throw, so a failed send leaves
            // the flag unchanged.
            pesanMasuk="ada";

        }
        catch(Exception ex)
        {
            Toast.makeText(c,ex.toString(),Toast.LENGTH_LONG).show();
        }
        return hasil;
    }

    /**
     * Registers a new account; the parameters shadow the static fields, so the stored session
     * values are not updated, but the static registerID is still sent.
     */
    public String daftar(Context c, String notelp, String nama, String email, String password)
    {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        String hasil="";
        HttpClient hc = new DefaultHttpClient();
        HttpPost post = new HttpPost(base_url+"fsamendaftar");
        try{

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
            nameValuePairs.add(new BasicNameValuePair("notelp", notelp));
            nameValuePairs.add(new BasicNameValuePair("nama", nama));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("registerID", registerID));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = hc.execute(post);
            hasil= EntityUtils.toString(response.getEntity());


        }
        catch(Exception ex)
        {
            Toast.makeText(c,ex.toString(),Toast.LENGTH_LONG).show();
        }

        // Shown after the try block, so the response is toasted on success and an empty toast
        // follows an error toast on failure.
        Toast.makeText(c,hasil,Toast.LENGTH_LONG).show();
        return hasil;
    }

    /**
     * Posts a top-up with the session credentials; posting must hold name, date, bank and amount
     * at indexes 0 to 3. A shorter array throws inside the try and ends as an error toast and "".
     */
    public String kirimSaldo(Context c, String[] posting)
    {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        String hasil="";
        HttpClient hc = new DefaultHttpClient();
        HttpPost post = new HttpPost(base_url+"fsatopup");
        try{

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
            nameValuePairs.add(new BasicNameValuePair("notelp_pelanggan", notelp));
            nameValuePairs.add(new BasicNameValuePair("notelp", notelp));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("registerID", registerID));
            nameValuePairs.add(new BasicNameValuePair("nama", posting[0]));
            nameValuePairs.add(new BasicNameValuePair("tanggal", posting[1]));
            nameValuePairs.add(new BasicNameValuePair("bank", posting[2]));
            nameValuePairs.add(new BasicNameValuePair("jumlah", posting[3]));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = hc.execute(post);
            hasil= EntityUtils.toString(response.getEntity());



        }
        catch(Exception ex)
        {
            Toast.makeText(c,ex.toString(),Toast.LENGTH_LONG).show();
        }
        return hasil;
    }

    /**
     * Writes the static field, so the value is seen by every instance and by the next request.
     */
    public void setNotelp(String s)
    {
        notelp=s;
    }

    public void setPass(String s)
    {
        password=s;
    }



    public String getNotelp()
    {
        return notelp;
    }

    public  String getBaseUrl()
    {
        return base_url;
    }

    /**
     * Pass "" to clear the flag that kirimPesan sets.
     */
    public void setPesanMasuk(String s)
    {
        pesanMasuk=s;
    }

    public String getPesanMasuk()
    {
        return pesanMasuk;
    }


}
