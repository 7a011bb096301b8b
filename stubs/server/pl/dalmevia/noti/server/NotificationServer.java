/*
 * Stand-in for the notification server (stubs/, not the maker's service). It listens on 127.0.0.1
 * and speaks the protocol that pl.dalmevia.android.noti uses: each POST body and each answer is
 * JSON, Base64-encoded, encrypted with DESede under the shared 24-byte key and Base64-encoded
 * again. It answers from the notifications it is given and keeps every request it decrypts.
 * Used by the tests and the start command only; it is not part of the app.
 */
package pl.dalmevia.noti.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationServer {
	/** The pattern of the library's DATE_FORMATER. */
	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS zzz";
	private static final String[] CONFIGURATION_KEYS = {"notificationId", "showDate", "validityDate", "silentTime"};

	private final HttpServer server;
	private final javax.crypto.SecretKey key;
	private final Map<Long, JSONObject> notifications = new LinkedHashMap<Long, JSONObject>();
	private final Map<String, List<JSONObject>> received = new LinkedHashMap<String, List<JSONObject>>();
	private long nextClientId = 1000;
	/** The status that addTags and the two reports answer. */
	public volatile String status = "OK";

	public NotificationServer(String sharedKey) throws Exception {
		key = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(sharedKey.getBytes(StandardCharsets.UTF_8)));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/noti/", this::handle);
		server.start();
	}

	/** What the library's main_url is set to. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/noti/";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Gives the server a notification: the configuration keys (notificationId, showDate,
	 * validityDate, silentTime) and the content keys that getContent answers.
	 */
	public synchronized void addNotification(JSONObject notification) throws Exception {
		notifications.put(notification.getLong("notificationId"), notification);
	}

	public synchronized void removeNotification(long notificationId) {
		notifications.remove(notificationId);
	}

	/** The decrypted requests that reached an endpoint, in order. */
	public synchronized List<JSONObject> received(String endpoint) {
		List<JSONObject> list = received.get(endpoint);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	public static String formatDate(long millis) {
		return new SimpleDateFormat(DATE_PATTERN).format(new Date(millis));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String endpoint = exchange.getRequestURI().getPath().substring("/noti/".length());
		int code = 200;
		String answer;
		try {
			JSONObject request = new JSONObject(decrypt(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII)));
			answer = answer(endpoint, request).toString();
		} catch (Exception e) {
			code = 403;
			answer = "{\"status\":\"ERROR\"}";
		}
		byte[] body;
		try {
			body = encrypt(answer).getBytes(StandardCharsets.US_ASCII);
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject answer(String endpoint, JSONObject request) throws Exception {
		if (!received.containsKey(endpoint)) {
			received.put(endpoint, new ArrayList<JSONObject>());
		}
		received.get(endpoint).add(request);
		switch (endpoint) {
		case "register":
			return new JSONObject().put("clientId", String.valueOf(nextClientId++));
		case "getConfiguration":
			JSONArray list = new JSONArray();
			for (JSONObject notification : notifications.values()) {
				JSONObject entry = new JSONObject();
				for (String name : CONFIGURATION_KEYS) {
					entry.put(name, notification.get(name));
				}
				list.put(entry);
			}
			return new JSONObject()
					.put("nextRequestDate", formatDate(System.currentTimeMillis() + 60L * 60 * 1000))
					.put("additionalStats", 1)
					.put("notifications", list);
		case "getContent":
			JSONObject notification = notifications.get(request.getLong("notificationId"));
			if (notification == null) {
				throw new IllegalArgumentException("no such notification");
			}
			return notification;
		case "addTags":
		case "reportNotificationStats":
		case "reportAdditionalStats":
			return new JSONObject().put("status", status);
		default:
			throw new IllegalArgumentException("unknown endpoint " + endpoint);
		}
	}

	private String encrypt(String json) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] plain = Base64.getMimeEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
		return Base64.getMimeEncoder().encodeToString(cipher.doFinal(plain));
	}

	private String decrypt(String body) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(body));
		return new String(Base64.getMimeDecoder().decode(plain), StandardCharsets.UTF_8);
	}
}
