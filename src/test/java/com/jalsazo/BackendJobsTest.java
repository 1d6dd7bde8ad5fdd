/*
 * Drives the bridge's network jobs end to end against stubs/Backend.java: registration and login,
 * restoring a saved login, orders with their items, refusals, photo upload, courier profile, chat,
 * wallet top-up, tariff and slides. One backend process serves every test in the JVM and keeps its
 * data, so tests that need a clean account create one through login(). Most calls run their job
 * synchronously enough that the result is readable right after call(). The top-up test blocks the
 * jaringan looper on purpose to check the ordering.
 */
package com.jalsazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that post to the backend, run through the bridge against stubs/Backend.java. */
public class BackendJobsTest extends AppTest {
	/**
	 * Static, so the suffix keeps growing across every test class in the JVM.
	 */
	static int customers = 0;

	/** Registers a new customer and logs in as it; returns its notelp. */
	String login() throws Exception {
		// nanoTime modulo 100000000 gives up to eight digits, and the counter is appended. For
		// example, 12345678 with counter 0 gives 0812123456780.
		String notelp = "0812" + System.nanoTime() % 100000000 + customers++;
		call("daftar", notelp, "Ani", "ani@mail.example", "rahasia", "rahasia");
		assertEquals("1", call("masuk", notelp, "rahasia"));
		return notelp;
	}

	@Test
	public void register() throws Exception {
		// Expects an empty notelp to be refused with a toast.
		call("daftar", "", "Ani", "ani@mail.example", "a", "a");
		assertEquals("Notelp tidak boleh kosong.", ShadowToast.getTextOfLatestToast());
		// Mismatched passwords must not register anything, so the masuk at 231 fails.
		call("daftar", "0811777", "Ani", "ani@mail.example", "a", "b");
		assertEquals("Password dan Re:password tidak sama.", ShadowToast.getTextOfLatestToast());
		assertNotEquals("1", call("masuk", "0811777", "a"));

		call("daftar", "0811777", "Ani", "ani@mail.example", "a", "a");
		assertEquals("Pendaftaran Ani berhasil, silakan masuk.", ShadowToast.getTextOfLatestToast());
		// The duplicate registration is refused, and the first password still logs in at 237.
		call("daftar", "0811777", "Ana", "ana@mail.example", "c", "c");
		assertEquals("Notelp 0811777 sudah terdaftar.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", call("masuk", "0811777", "a"));
	}

	@Test
	public void loginIsKeptForTheNextStart() throws Exception {
		String notelp = login();
		// On failure, masuk returns the backend's message and also toasts it.
		assertEquals("Notelp atau password salah.", call("masuk", notelp, "salah"));
		assertEquals("Notelp atau password salah.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", call("masuk", notelp, "rahasia"));

		// Clears the in-memory login. A newly built activity is expected to restore notelp from
		// what the earlier masuk saved.
		Pengaturan.notelp = "";
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(notelp, Pengaturan.notelp);
		assertEquals("1", call("sudahLogin"));
	}

	@Test
	public void eachOrderIsStoredWithItsItems() throws Exception {
		login();
		// Each order is finished before the next one is placed, so cekTransaksi only ever sees the
		// current one.
		for (int kind = 1; kind <= 5; kind++) {
			String[] data = { "Pasar " + kind, "gerbang", "Rumah " + kind, "pagar hijau", "L", "08:00",
					"Tunai", "Toko " + kind, "Rp.3000,-", "Rp.45000,-" };
			call("kirim", kind, data);
			assertNotEquals("0", call("cekTransaksi"));
			assertEquals("Anda dalam order.", ShadowToast.getTextOfLatestToast());
			call("detailTransaksi");
			// Index 0 of the detail row holds the kind and index 2 the first data field. Index 4
			// holds the eighth field for kinds 2 and 3, and the third field otherwise.
			assertEquals(Integer.toString(kind), call("ambilData", 0));
			assertEquals("Pasar " + kind, call("ambilData", 2));
			assertEquals(kind == 2 || kind == 3 ? "Toko " + kind : "Rumah " + kind, call("ambilData", 4));
			assertFalse(((String) call("ambilData", 12)).isEmpty());
			if (kind == 2 || kind == 3 || kind == 5) {
				// 3000 + 45000 = 48000, the sum of the two amounts parsed from "Rp.3000,-" and
				// "Rp.45000,-", returned as a double's string.
				assertEquals("48000.0", call("ambilData", 9));
				// The three arrays are parallel: item i takes names[i], prices[i] and counts[i].
				// So ambilData2(1, 0) is the second name and ambilData2(1, 2) is its count.
				call("kirimDetail", kind, new String[] { "Beras", "Gula" }, new String[] { "12000", "15000" },
						new String[] { "1", "2" });
				assertEquals(2, call("detailTransaksi2"));
				assertEquals("Gula", call("ambilData2", 1, 0));
				assertEquals("2", call("ambilData2", 1, 2));
			}
			assertEquals("Kurir menuju lokasi jemput", call("progres"));
			// selesai only asks for confirmation. The order is closed once yes() runs the job,
			// after which cekTransaksi gives "0".
			call("selesai");
			yes();
			assertEquals("0", call("cekTransaksi"));
		}
		// A kind-5 order with nine fields and a non-numeric amount is expected to leave
		// kirimDetail failing with its toast.
		call("kirim", 5, new String[] { "a", "b", "c", "d", "L", "08:00", "Tunai", "Rp.3000,-", "gratis" });
		call("kirimDetail", 5, new String[] { "Beras" }, new String[] { "12000" }, new String[] { "1" });
		assertEquals("Transaksi gagal, item tidak dikirim.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderRefusedByLogin() throws Exception {
		String[] data = { "a", "b", "c", "d", "L", "08:00" };
		String notelp = login();
		// Three refusals in turn: a device id other than the one sent at login, a wrong password,
		// and the blocked account seeded in the backend. Each expects its own toast.
		Pengaturan.registerID = "perangkat lain";
		call("kirim", 1, data);
		assertEquals("Login menggunakan device berbeda, buka email anda untuk mengaktifkan.", ShadowToast.getTextOfLatestToast());
		Pengaturan.registerID = "";
		Pengaturan.password = "salah";
		call("kirim", 1, data);
		assertEquals("User atau password tidak valid", ShadowToast.getTextOfLatestToast());
		assertEquals("1", call("masuk", "080000000001", "blokir"));
		call("kirim", 1, data);
		assertEquals("User anda telah di blokir oleh pemilik asli.", ShadowToast.getTextOfLatestToast());
		// Logs back in as the real customer. "0" shows that none of the three refused orders was
		// stored.
		call("masuk", notelp, "rahasia");
		assertEquals("0", call("cekTransaksi"));
	}

	@Test
	public void profileAndPhotoUpload() throws Exception {
		// An empty notelp is toasted instead of opening the upload page.
		call("uploadFoto", "", "Ani");
		assertEquals("Notelp tidak boleh kosong.", ShadowToast.getTextOfLatestToast());
		String notelp = login();
		call("uploadFoto", notelp, "Ani");
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Pengaturan.base_url + "fsaupload/" + notelp + "/Ani", open.getDataString());

		// Posts the form field foto straight to the opened URL, URL-encoded, as the page's form
		// would. ambilProfil then reads the name at index 0 and the stored photo at index 1.
		HttpURLConnection upload = (HttpURLConnection) new URL(open.getDataString()).openConnection();
		upload.setDoOutput(true);
		try (OutputStream out = upload.getOutputStream()) {
			out.write(("foto=" + URLEncoder.encode("data:image/png;base64,iVBORw0KGgo=", "UTF-8")).getBytes());
		}
		assertEquals(200, upload.getResponseCode());
		call("ambilProfil");
		assertEquals("Ani", call("getData4", 0));
		assertEquals("data:image/png;base64,iVBORw0KGgo=", call("getData4", 1));
	}

	@Test
	public void courierProfile() throws Exception {
		call("profilKurir", "2");
		assertEquals("Rahmat Hidayat", call("ambilData3", 0));
		// An unknown courier id returns no rows, and the test expects the previously loaded
		// courier data to stay in place.
		call("profilKurir", "99");
		assertEquals("Rahmat Hidayat", call("ambilData3", 0));
	}

	@Test
	public void customerServiceChat() throws Exception {
		login();
		// cs returns the number of staff rows. ambilData5(row, 0) is the user and ambilData5(row,
		// 1) is the status.
		assertEquals("2", call("cs"));
		String cs = (String) call("ambilData5", 0, 0);
		assertEquals("online", call("ambilData5", 0, 1));
		// chat returns the message count, "0" here, and remembers the staff member so getIDCS
		// returns it.
		assertEquals("0", call("chat", cs));
		assertEquals(cs, call("getIDCS"));

		call("kirimpesan", "Halo", cs);
		// pesanMasuk gives "ada" while a message is unread and "" after pesanDibaca.
		assertEquals("ada", call("pesanMasuk"));
		call("pesanDibaca");
		assertEquals("", call("pesanMasuk"));
		assertEquals("1", call("chat", cs));
		assertEquals("Halo", call("ambilData6", 0, 0));
		assertEquals("0", call("ambilData6", 0, 1));
		// Index 3 is the chat id. chat2 fetches only messages with a larger id, so it finds just
		// the second message and ambilJumlah is "1".
		String first = (String) call("ambilData6", 0, 3);

		call("kirimpesan", "Kurir belum datang", cs);
		assertEquals("1", call("chat2", cs, first));
		assertEquals("1", call("ambilJumlah"));
		assertEquals("Kurir belum datang", call("ambilData6", 0, 0));
	}

	@Test
	public void walletTopUp() throws Exception {
		login();
		assertEquals("0", call("dompetku"));
		call("kirimSaldo", (Object) new String[] { "Ani", "2026-12-17", "BNI", "50000" });
		// while the network is slow, yes leaves the UI thread free and the top-up waits its turn
		CountDownLatch lambat = new CountDownLatch(1);
		// The posted runnable occupies the jaringan looper until the latch opens, so the top-up
		// job queues behind it.
		new Handler(activity.jaringan.getLooper()).post(() -> {
			try { lambat.await(); } catch (InterruptedException e) { }
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The balance is still "0" because the top-up has not run yet. Clicking yes did not block
		// the UI thread waiting for it.
		assertEquals("0", call("dompetku"));
		lambat.countDown();
		// Releasing the latch and idling the jaringan looper runs the queued top-up, whose toast
		// reports the new balance.
		shadowOf(activity.jaringan.getLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Saldo Rp.50000,-"));
		call("kirimSaldo", (Object) new String[] { "Ani", "2026-12-18", "BNI", "25000" });
		yes();
		// 50000 + 25000 = 75000: the second top-up adds to the stored balance rather than
		// replacing it.
		assertEquals("75000", call("dompetku"));
	}

	@Test
	public void tariffAndSlides() throws Exception {
		// biaya_antar returns the tariff as a plain string, and slide returns the backend's JSON
		// text unparsed.
		assertEquals("2500", call("biaya_antar"));
		assertTrue(((String) call("slide")).startsWith("{\"json\":[{\"judul\":"));
	}
}
