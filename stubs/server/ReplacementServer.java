/*
 * Replacement for the app's HTTP servers, which can't be had here. It reads its data (accounts,
 * channels, videos, apps, chat messages) from a JSON file at start, answers the paths the app calls,
 * keeps every change in memory, and serves any other path as a file from the data file's folder.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort: the URLs in the code stay.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is handled under the object's lock and dispatched on the last segment of its path,
 * so the folders before it are ignored. Query values are URL-decoded and matched against one field
 * of the loaded JSON by exact string comparison. Lists come back as {"data":{"item":[...]}}, and
 * only videos are paged. Counters, chats, balances and registrations change the in-memory JSON or
 * map, never the file. A JSON or runtime failure, such as a non-numeric number, answers 400 with
 * its message, and any other path is served as a file from inside the data folder.
 */
public class ReplacementServer {
	static final int PAGE_SIZE = 5;
	private static final String[] COUNTERS = {"total_download", "total_view", "total_like"};

	private final HttpServer http;
	private final Path folder;
	private final JSONObject data;
	private final Map<String, String> registrations = new HashMap<>();

	public ReplacementServer(File dataFile) throws IOException, JSONException {
		folder = dataFile.getAbsoluteFile().getParentFile().toPath().normalize();
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a server on the data file and points the JVM's HTTP proxy at it: every URL of the app reaches it. */
	public static ReplacementServer startAsProxy(File dataFile) throws IOException, JSONException {
		ReplacementServer server = new ReplacementServer(dataFile);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		try {
			switch (path.substring(path.lastIndexOf('/') + 1)) {
				case "lstv.mbn":
					send(exchange, 200, list(select("channels", "type", query.get("type")), 1, Integer.MAX_VALUE));
					break;
				case "lasthot.mbn":
					send(exchange, 200, list(select("videos", "category", query.get("id")), number(query.get("p")), PAGE_SIZE));
					break;
				case "getgame":
					send(exchange, 200, list(select("apps", "channel", query.get("channel")), 1, Integer.MAX_VALUE));
					break;
				case "getchat":
					send(exchange, 200, list(select("messages", "appcode", query.get("appcode")), 1, Integer.MAX_VALUE));
					break;
				case "udappgame":
					send(exchange, 200, count(query.get("appgameid"), number(query.get("type"))));
					break;
				case "addchat":
					send(exchange, 200, addChat(query.get("deviceid"), query.get("appcode"), query.get("noidung")));
					break;
				case "regxs.mbn":
					send(exchange, 200, register(query.get("regid"), query.get("deviceid")));
					break;
				case "getacc":
					send(exchange, 200, account(query.get("deviceid")));
					break;
				case "subacc":
					send(exchange, 200, subtract(query.get("deviceid"), number(query.get("money"))));
					break;
				default:
					sendFile(exchange, path);
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 400, String.valueOf(e.getMessage()));
		}
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static int number(String value) {
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	private JSONArray select(String kind, String field, String value) throws JSONException {
		JSONArray all = data.getJSONArray(kind);
		JSONArray selected = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString(field).equals(value)) {
				selected.put(all.getJSONObject(i));
			}
		}
		return selected;
	}

	/** Page {@code page} (from 1) of the items, {@code size} a page, as {"data":{"item":[...]}}. */
	private static String list(JSONArray items, int page, int size) throws JSONException {
		JSONArray item = new JSONArray();
		long from = (long) (page - 1) * size;
		for (long i = Math.max(from, 0); page > 0 && i < items.length() && i < from + size; i++) {
			item.put(items.get((int) i));
		}
		return new JSONObject().put("data", new JSONObject().put("item", item)).toString();
	}

	private JSONObject find(String kind, String field, String value) throws JSONException {
		JSONArray found = select(kind, field, value);
		return found.length() > 0 ? found.getJSONObject(0) : null;
	}

	/** Counts a download (0), view (1) or like (2) of an app. */
	private String count(String appId, int type) throws JSONException {
		JSONObject app = find("apps", "app_manager_id", appId);
		if (app == null || type < 0 || type >= COUNTERS.length) {
			return "error";
		}
		app.put(COUNTERS[type], app.getLong(COUNTERS[type]) + 1);
		return "ok";
	}

	private String addChat(String deviceId, String appCode, String text) throws JSONException {
		if (deviceId == null || appCode == null || text == null || text.isEmpty()) {
			return "error";
		}
		JSONObject account = find("accounts", "device_id", deviceId);
		data.getJSONArray("messages").put(new JSONObject()
				.put("acc_name", account == null ? "" : account.getString("acc_name"))
				.put("chat_content", text)
				.put("device_id", deviceId)
				.put("create_date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()))
				.put("appcode", appCode));
		return "ok";
	}

	private String register(String regId, String deviceId) {
		if (regId == null || regId.isEmpty() || deviceId == null || deviceId.isEmpty()) {
			return "error";
		}
		registrations.put(deviceId, regId);
		return "ok";
	}

	/** The account of a device; a device the server doesn't know has an empty one. */
	private String account(String deviceId) throws JSONException {
		JSONObject account = find("accounts", "device_id", deviceId);
		return account != null ? account.toString()
				: new JSONObject().put("acc_name", "").put("acc_money", 0).put("forcenap", "0").toString();
	}

	/** Deducts when the balance covers the sum and answers the new balance; else answers "-1". */
	private String subtract(String deviceId, long money) throws JSONException {
		JSONObject account = find("accounts", "device_id", deviceId);
		if (account == null || money < 0 || account.getLong("acc_money") < money) {
			return "-1";
		}
		account.put("acc_money", account.getLong("acc_money") - money);
		return String.valueOf(account.getLong("acc_money"));
	}

	private void sendFile(HttpExchange exchange, String path) throws IOException {
		Path file = folder.resolve(path.substring(1)).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
			send(exchange, 404, "not found");
			return;
		}
		byte[] body = Files.readAllBytes(file);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
