/*
 * Stand-in for the app's backend: the customer API at Pengaturan.base_url and the order API at
 * Pengaturan.order_url, which can't be had here. Own code written from the app's callers; it
 * holds its data in memory and answers each endpoint by its name in the path, the path parts
 * after it being its arguments. Run: java stubs/Backend.java PORT (listens on loopback).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
	/** Customers by notelp: nama, email, password, registerID (the device), foto, blokir, saldo. */
	static final Map<String, Map<String, String>> customers = new HashMap<>();
	static final List<Map<String, String>> couriers = new ArrayList<>();
	static final List<Map<String, String>> staff = new ArrayList<>();
	static final List<Map<String, String>> orders = new ArrayList<>();
	static final List<Map<String, String>> items = new ArrayList<>();
	static final List<Map<String, String>> chats = new ArrayList<>();
	static final List<Map<String, String>> slides = new ArrayList<>();
	/** The delivery tariff in rupiah per kilometre. */
	static final String TARIF = "2500";

	static Map<String, String> row(String... keyValues) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			row.put(keyValues[i], keyValues[i + 1]);
		return row;
	}

	static {
		couriers.add(row("id", "1", "nama", "Budi Santoso", "foto", ""));
		couriers.add(row("id", "2", "nama", "Rahmat Hidayat", "foto", ""));
		staff.add(row("user", "Sari", "status", "online"));
		staff.add(row("user", "Dewi", "status", "offline"));
		slides.add(row("judul", "Ojek Argo: antar jemput di Banjarmasin"));
		slides.add(row("judul", "Belanja dan Pesan Makanan diantar ke rumah"));
		customers.put("080000000001", row("nama", "Diblokir", "email", "", "password", "blokir",
				"registerID", "", "foto", "", "blokir", "1", "saldo", "0"));
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", Backend::handle);
		server.start();
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&"))
			if (pair.contains("="))
				form.put(decode(pair.substring(0, pair.indexOf('='))), decode(pair.substring(pair.indexOf('=') + 1)));
		String[] parts = exchange.getRequestURI().getRawPath().split("/");
		List<String> args = new ArrayList<>();
		String endpoint = "";
		for (String part : parts) {
			if (!endpoint.isEmpty())
				args.add(decode(part));
			else if (part.startsWith("fsa") || part.equals("cektarif"))
				endpoint = part;
		}
		String answer = answer(endpoint, args, form, exchange.getRequestMethod());
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(answer.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8");
		exchange.sendResponseHeaders(endpoint.isEmpty() ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The customer whose notelp and password were posted, or null. */
	static Map<String, String> customer(Map<String, String> form) {
		Map<String, String> c = customers.get(form.getOrDefault("notelp", ""));
		return c != null && c.get("password").equals(form.get("password")) ? c : null;
	}

	/** The customer's latest order that is not finished, or null. */
	static Map<String, String> openOrder(Map<String, String> form) {
		Map<String, String> open = null;
		for (Map<String, String> order : orders)
			if (order.get("notelp").equals(form.get("notelp")) && !order.get("status").equals("selesai"))
				open = order;
		return customer(form) == null ? null : open;
	}

	static String answer(String endpoint, List<String> args, Map<String, String> form, String method) {
		Map<String, String> c = customer(form), order = openOrder(form);
		String notelp = form.getOrDefault("notelp", "");
		List<Map<String, String>> rows = new ArrayList<>();
		switch (endpoint) {
		case "fsamendaftar":
			if (customers.containsKey(notelp))
				return "Notelp " + notelp + " sudah terdaftar.";
			customers.put(notelp, row("nama", form.get("nama"), "email", form.get("email"), "password",
					form.get("password"), "registerID", form.get("registerID"), "foto", "", "blokir", "0", "saldo", "0"));
			return "Pendaftaran " + form.get("nama") + " berhasil, silakan masuk.";
		case "fsamasuk":
			if (c == null)
				return "Notelp atau password salah.";
			c.put("registerID", form.getOrDefault("registerID", ""));
			return "1";
		case "fsalogin":
			if (c == null)
				return "0";
			if (!c.get("registerID").equals(form.getOrDefault("registerID", "")))
				return "3";
			return c.get("blokir").equals("1") ? "2" : "1";
		case "fsaprofil":
			if (c != null)
				rows.add(row("nama", c.get("nama"), "foto", c.get("foto")));
			return json(rows);
		case "fsaupload":
			Map<String, String> owner = customers.get(args.get(0));
			if (owner == null)
				return "<html><body>Notelp " + html(args.get(0)) + " belum terdaftar.</body></html>";
			if (method.equals("POST") && form.containsKey("foto")) {
				owner.put("foto", form.get("foto"));
				return "<html><body>Foto " + html(args.get(1)) + " tersimpan.</body></html>";
			}
			return "<html><body><h3>Foto " + html(args.get(1)) + "</h3>"
					+ "<form method=\"post\"><input type=\"file\" accept=\"image/*\" onchange=\"var r=new FileReader();"
					+ "r.onload=function(){foto.value=r.result;};r.readAsDataURL(this.files[0]);\">"
					+ "<input type=\"hidden\" name=\"foto\" id=\"foto\"><input type=\"submit\" value=\"Upload\">"
					+ "</form></body></html>";
		case "fsatransaksi":
			if (c == null)
				return "0";
			Map<String, String> stored = new LinkedHashMap<>(form);
			stored.remove("password");
			stored.remove("registerID");
			stored.put("id", Integer.toString(orders.size() + 1));
			stored.put("tanggal", now("yyyy-MM-dd HH:mm"));
			stored.put("id_kurir", couriers.get(orders.size() % couriers.size()).get("id"));
			stored.put("status", "Kurir menuju lokasi jemput");
			orders.add(stored);
			return stored.get("id");
		case "fsadetail":
			if (c == null)
				return "0";
			items.add(row("id_transaksi", form.get("id_transaksi"), "item", form.get("item"),
					"harga", form.get("harga"), "jumlah", form.get("jumlah")));
			return "1";
		case "fsacektransaksi":
			return order == null ? "0" : order.get("id");
		case "fsadetailtransaksi":
			if (order != null) {
				Map<String, String> detail = new LinkedHashMap<>(order);
				Map<String, String> courier = courier(order.get("id_kurir"));
				detail.put("nama", courier.get("nama"));
				detail.put("foto", courier.get("foto"));
				rows.add(detail);
			}
			return json(rows);
		case "fsadetailtransaksi2":
			for (Map<String, String> item : items)
				if (order != null && item.get("id_transaksi").equals(order.get("id")))
					rows.add(item);
			return json(rows);
		case "fsaprogres":
			return order == null ? "0" : order.get("status");
		case "fsaselesai":
			if (order == null)
				return "0";
			order.put("status", "selesai");
			return "1";
		case "fsaprofilkurir":
			Map<String, String> courier = courier(args.isEmpty() ? "" : args.get(0));
			if (courier != null)
				rows.add(courier);
			return json(rows);
		case "fsacs":
			return json(staff);
		case "fsakirimpesan":
			if (c == null)
				return "0";
			chats.add(row("id_chat", Integer.toString(chats.size() + 1), "notelp", notelp, "id_cs",
					form.get("id_cs"), "pesan", form.get("pesan"), "pengirim", "0", "waktu", now("HH:mm")));
			return "1";
		case "fsachat":
		case "fsachat2":
			int after = endpoint.equals("fsachat2") ? Integer.parseInt(args.get(1)) : 0;
			for (Map<String, String> chat : chats)
				if (c != null && chat.get("notelp").equals(notelp) && chat.get("id_cs").equals(args.get(0))
						&& Integer.parseInt(chat.get("id_chat")) > after)
					rows.add(chat);
			return json(rows);
		case "fsatopup":
			if (c == null)
				return "Notelp atau password salah.";
			long jumlah = Long.parseLong("0" + form.getOrDefault("jumlah", "").replaceAll("[^0-9]", ""));
			c.put("saldo", Long.toString(Long.parseLong(c.get("saldo")) + jumlah));
			return "Top up Rp." + jumlah + ",- dari " + form.get("nama") + " lewat " + form.get("bank")
					+ " tanggal " + form.get("tanggal") + " tercatat. Saldo Rp." + c.get("saldo") + ",-";
		case "fsadompetku":
			return c == null ? "0" : c.get("saldo");
		case "cektarif":
			return TARIF;
		case "fsaslide":
			return json(slides);
		default:
			return "";
		}
	}

	static Map<String, String> courier(String id) {
		for (Map<String, String> courier : couriers)
			if (courier.get("id").equals(id))
				return courier;
		return null;
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** {"json":[{...}, ...]}, the shape that MainActivity parses. */
	static String json(List<Map<String, String>> rows) {
		StringBuilder out = new StringBuilder("{\"json\":[");
		for (Map<String, String> row : rows) {
			out.append(out.charAt(out.length() - 1) == '[' ? "{" : ",{");
			String comma = "";
			for (Map.Entry<String, String> e : row.entrySet()) {
				out.append(comma).append(quote(e.getKey())).append(':').append(quote(e.getValue()));
				comma = ",";
			}
			out.append('}');
		}
		return out.append("]}").toString();
	}

	static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char ch : (s == null ? "" : s).toCharArray()) {
			if (ch == '"' || ch == '\\')
				out.append('\\').append(ch);
			else if (ch < 0x20)
				out.append(String.format("\\u%04x", (int) ch));
			else
				out.append(ch);
		}
		return out.append('"').toString();
	}
}
