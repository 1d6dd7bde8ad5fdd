/*
 * Reads assets through the activity's AssetManager and checks the bridge's template methods. They
 * must fill placeholders, HTML-escape values, and return "" with a toast for a missing asset. The
 * tests also check that tos copies the PDF into the files directory and opens a viewer, and that
 * every asset name and title key used by home.html and rofilkurir.html resolves.
 */
package com.jalsazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pages and pieces that ship in src/main/assets, as the bridge fills them. */
public class AssetsTest extends AppTest {

	/**
	 * Throws if the asset is missing, which is how the loop at 181 proves each named asset ships.
	 */
	String asset(String name) throws Exception {
		try (InputStream in = activity.getAssets().open(name)) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void templatesAreFilled() throws Exception {
		// The expected output escapes < and > in the name. The id argument "cs 1" comes back as
		// cs_1, with the space turned into an underscore.
		String staff = (String) call("ambilFile2", "cs.html", "Sari <CS>", "online", "cs 1");
		assertEquals("<div class=\"baris\" onclick=\"bukaChat('cs_1')\"><b>Sari &lt;CS&gt;</b> <span class=\"status\">online</span></div>", staff);
		// A missing template gives an empty string, and the toast carries the exception's class
		// name.
		assertEquals("", call("ambilFile2", "tidakada.html", "Sari", "online", "Sari"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));

		// The message has &, < and > escaped. The flag "1" selects class penerima, "0" selects
		// pengirim, and the last argument becomes the element id, here chat5.
		String bubble = (String) call("ambilFile3", "chat.html", "Halo & <selamat>", "1", "10:00", "5");
		assertEquals("<div class=\"penerima\" id=\"chat5\">Halo &amp; &lt;selamat&gt;<br><small>10:00</small></div>", bubble);
		assertTrue(((String) call("ambilFile3", "chat.html", "Hai", "0", "10:01", "6")).startsWith("<div class=\"pengirim\""));

		String row = (String) call("ambilLokasi", "lokasi.html", 8);
		assertTrue(row.contains("<b>Lokasi 2</b>") && row.contains("id=\"lokasi8\"") && row.contains("id=\"detail8\""));
		assertEquals("", call("ambilLokasi", "tidakada.html", 8));
		String item = (String) call("ambilBarang", "barang.html", 1, 3);
		assertTrue(item.contains("id=\"barang1-3\"") && item.contains("<b>Barang 3</b>"));
		// After filling, no template placeholder text may remain in any of the four results.
		for (String filled : new String[] { staff, bubble, row, item })
			assertFalse(filled, filled.contains("$") || filled.contains("id_cs") || filled.contains("Nama CS"));

		// ambilFile must return the asset unchanged except that its newlines are removed.
		assertEquals(asset("tanyajawab.html").replace("\n", ""), call("ambilFile", "tanyajawab.html"));
	}

	@Test
	public void termsOpenInPdfViewer() throws Exception {
		call("tos");
		File copy = new File(activity.getFilesDir(), "tos.pdf");
		try (InputStream shipped = activity.getAssets().open("tos.pdf")) {
			assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
		assertTrue(asset("tos.pdf").startsWith("%PDF-"));
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("file://" + copy.getPath(), viewer.getDataString());
	}

	@Test
	public void pagesNameShippedAssetsAndKnownTitles() throws Exception {
		String pages = asset("home.html") + asset("rofilkurir.html");
		// Captures the first string argument of calls to Android.ambilFile, ambilFile followed by
		// one digit, ambilLokasi or ambilBarang. For example, Android.ambilLokasi("lokasi.html"
		// yields lokasi.html.
		Matcher named = Pattern.compile("Android\\.ambil(?:File\\d?|Lokasi|Barang)\\(\"([\\w.]+)\"").matcher(pages);
		int assets = 0;
		for (; named.find(); assets++)
			asset(named.group(1));
		assertTrue(assets > 0);
		// Captures title keys from buka('x'), pesan(1, 'x') and ambilJudul("x"). For pesan(2,
		// 'kurir'), the literal pesan(2, matches, \s* takes the space, and kurir is captured.
		Matcher keys = Pattern.compile("(?:buka|pesan\\(\\d,|ambilJudul)\\(?\\s*['\"](\\w+)['\"]").matcher(pages);
		int titles = 0;
		for (; keys.find(); titles++)
			assertNotEquals(keys.group(1), "", call("ambilJudul", keys.group(1)));
		assertTrue(titles > 0);
	}
}
