/*
 * Replacement of the hospital's web service (the real server can't be had here): a small HTTP server
 * on this machine that answers the methods the app calls, from the seed data beside it and the state
 * it keeps in memory. Not part of the app.
 *
 *   POST {WS_URL}<method>            form field <paramName>=<json>; the answer is the body
 *   GET  {PHONE_SERVER_URL}<action>   the phone pay server (appConsumeAction.do)
 *   POST /admin/reset                  reloads the seed data (used by the tests)
 *   GET  /images/<path>                the picture data/hospitalws/images/<path> (floor maps)
 */
package hospitalws;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class HospitalServer {

	/** One web-service method: the request's JSON (an empty object when none was sent) to the answer. */
	public interface Method {
		String answer(JsonObject request) throws Exception;
	}

	/** One feature's methods and seed data. */
	public interface Feature {
		/** Loads the feature's seed data (again, on reset) and registers its methods. */
		void register(HospitalServer server);
	}

	public static final Gson GSON = new Gson();

	private final Map<String, Method> methods = new LinkedHashMap<>();
	private final Map<String, Method> phoneActions = new LinkedHashMap<>();
	/** Every request received, "method json", for tests that check what reached the server. */
	public final List<String> received = new CopyOnWriteArrayList<>();
	private HttpServer http;

	/** The features, each in its own class with its own seed file data/hospitalws/<name>.json. */
	private static Feature[] features() {
		return new Feature[] { new Accounts(), new CommonPatients(), new SmartExam(), new MedicalEvaluation(),
				new Reports(), new Payments(), new Invoices(), new Appointments(), new Guide(), new Reminders() };
	}

	public synchronized void reset() {
		methods.clear();
		phoneActions.clear();
		received.clear();
		for (Feature feature : features()) {
			feature.register(this);
		}
	}

	public void on(String method, Method answer) {
		if (methods.put(method, answer) != null) {
			throw new IllegalStateException("method registered twice: " + method);
		}
	}

	public void onPhone(String action, Method answer) {
		if (phoneActions.put(action, answer) != null) {
			throw new IllegalStateException("phone action registered twice: " + action);
		}
	}

	public HospitalServer start(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/images/")) {
			sendImage(exchange, path);
			return;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		String answer;
		int status = 200;
		try {
			Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
			form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
			if (path.equals("/admin/reset")) {
				reset();
				answer = "ok";
			} else if (path.startsWith("/phone/")) {
				received.add(name + " " + GSON.toJson(form));
				answer = find(phoneActions, name).answer(GSON.toJsonTree(form).getAsJsonObject());
			} else {
				String json = form.isEmpty() ? "" : form.values().iterator().next();
				received.add(name + " " + json);
				JsonElement request = json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json);
				answer = find(methods, name).answer(request.isJsonObject() ? request.getAsJsonObject() : new JsonObject());
			}
		} catch (NoSuchMethodException e) {
			status = 404;
			answer = "no method " + name;
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A picture from the class path (hospitalws/images/...), 404 when there is none. */
	private static void sendImage(HttpExchange exchange, String path) throws IOException {
		InputStream in = path.contains("..") ? null : HospitalServer.class.getResourceAsStream("/hospitalws" + path);
		byte[] bytes = new byte[0];
		if (in != null) {
			try (in) {
				bytes = in.readAllBytes();
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private synchronized Method find(Map<String, Method> table, String name) throws NoSuchMethodException {
		Method method = table.get(name);
		if (method == null) {
			throw new NoSuchMethodException(name);
		}
		return method;
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	// ---- helpers for the features ----

	/** Reads data/hospitalws/<name>.json from the class path. */
	public static JsonObject seed(String name) {
		InputStream in = HospitalServer.class.getResourceAsStream("/hospitalws/" + name + ".json");
		if (in == null) {
			throw new IllegalStateException("no seed file " + name);
		}
		return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** {"flag":"0","data":data} */
	public static String ok(Object data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", "0");
		answer.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
		return answer.toString();
	}

	/** {"flag":"1","msg":msg} */
	public static String fail(String msg) {
		return refusal(msg).toString();
	}

	/** {"flag":"1","msg":msg} as an object, for a refusal that also carries data */
	public static JsonObject refusal(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", "1");
		answer.addProperty("msg", msg);
		return answer;
	}

	/** {"flag":"1","err":msg}: the refusals the screens show from "err" */
	public static String err(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", "1");
		answer.addProperty("err", msg);
		return answer.toString();
	}

	/** A string member, "" when missing or null. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The objects of an array whose member key equals value. */
	public static JsonArray where(JsonArray items, String key, String value) {
		JsonArray found = new JsonArray();
		for (JsonElement e : items) {
			if (value.equals(str(e.getAsJsonObject(), key))) {
				found.add(e);
			}
		}
		return found;
	}

	// ---- the one server of this machine (tests share it) ----

	private static HospitalServer shared;

	/** The port of WS_URL in hospital.properties. */
	public static int port() throws IOException {
		Properties p = new Properties();
		try (InputStream in = HospitalServer.class.getClassLoader().getResourceAsStream("hospital.properties")) {
			p.load(in);
		}
		return URI.create(System.getProperty("WS_URL", p.getProperty("WS_URL"))).getPort();
	}

	/**
	 * Starts the server on the configured port unless one already serves there, then reloads its seed
	 * data, so each test begins from the same state.
	 */
	public static synchronized void startOrReset() throws IOException {
		if (shared == null) {
			try {
				shared = new HospitalServer().start(port());
				return;
			} catch (BindException alreadyRunning) {
				shared = null;
			}
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1:" + port() + "/admin/reset").openConnection();
		c.setRequestMethod("POST");
		c.getResponseCode();
		c.disconnect();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
		new HospitalServer().start(port);
		System.out.println("hospital web service replacement on http://127.0.0.1:" + port + "/ws/");
	}
}
