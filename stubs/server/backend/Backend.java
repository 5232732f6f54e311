package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server, which can't be had: one JDK HTTP server, data kept in memory.
 * It speaks the envelope the app's JSONDataForm reads: "result" ("01" for success), a "pd" object
 * (paging keys or one record) and "listdata" at the top level. Each part of the app adds its
 * endpoints in its own class (see the constructor); paths are the ones in the app's Config.
 */
public class Backend {

	/** One request: form or query fields, uploaded files by file name. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			return params.get(name);
		}

		/** The field, or def when it is absent or empty. */
		public String get(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	/** Answers one path: a reply map (sent as JSON), a String (HTML) or bytes (a file). */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** What a part adds to the home feed: its published items as feed rows. */
	public interface FeedSource {
		List<Map<String, Object>> feedRows();
	}

	private final HttpServer server;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	/** The routes the parts add, which reset takes back when a test has replaced one. */
	private final Map<String, Handler> given = new HashMap<String, Handler>();
	/** Tables of records, by name; a record is a plain map. */
	private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** Stored files (uploads, the APK), by path. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Server settings: "version" and "describe" of the app update, "apk" the APK's file path. */
	public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	public final List<FeedSource> feedSources = new ArrayList<FeedSource>();
	private int sequence;

	public Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.createContext("/", this::serve);
		reset();
		new UserApi(this);
		new FeedApi(this);
		new MineApi(this);
		new GeekApi(this);
		new FootprintApi(this);
		new EventApi(this);
		new GuideApi(this);
		given.putAll(routes);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base the app's Config.Http_URL takes, ending with '/'. */
	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Answers path with handler; a test may put one in place that fails (a null reply is a 404). */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Forgets every record and file, and takes the settings and routes back to their defaults. */
	public synchronized void reset() {
		routes.putAll(given);
		tables.clear();
		files.clear();
		settings.clear();
		settings.put("version", "1");
		settings.put("describe", "");
	}

	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of the table whose key holds value, or null. */
	public synchronized Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.toString().equals(String.valueOf(row.get(key)))) {
				return row;
			}
		}
		return null;
	}

	/** Every record of the table whose key holds value. */
	public synchronized List<Map<String, Object>> findAll(String table, String key, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.toString().equals(String.valueOf(row.get(key)))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The head picture of the user, or null. */
	public Object pichead(Object userId) {
		Map<String, Object> user = find("users", "USER_ID", userId);
		return user == null ? null : user.get("PICHEAD");
	}

	/** A new id, e.g. "USER_12". */
	public synchronized String newId(String prefix) {
		return prefix + (++sequence);
	}

	/** Keeps an uploaded file under uploadFiles/uploadShrinkage/ and gives its bare name. */
	public String saveUpload(String fileName, byte[] data) {
		int dot = fileName.lastIndexOf('.');
		String name = newId("IMG_") + (dot < 0 ? ".jpg" : fileName.substring(dot));
		files.put("uploadFiles/uploadShrinkage/" + name, data);
		return name;
	}

	/**
	 * Keeps each file uploaded with the request as a photo of the part partId (a guide's spot, a
	 * footprint's place, an event's paragraph): records PICTURES_ID, part_id, imgpath (its address).
	 */
	public List<Map<String, Object>> addPhotos(String partId, Request request) {
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
			Map<String, Object> photo = new LinkedHashMap<String, Object>();
			photo.put("PICTURES_ID", newId("PIC_"));
			photo.put("part_id", partId);
			photo.put("imgpath", imageUrl(saveUpload(file.getKey(), file.getValue())));
			added.add(photo);
		}
		synchronized (this) {
			table("photos").addAll(added);
		}
		return added;
	}

	/** Keeps the first file uploaded with the request (a cover, an avatar) and gives its address. */
	public String savePicture(Request request) {
		Map.Entry<String, byte[]> file = request.files.entrySet().iterator().next();
		return imageUrl(saveUpload(file.getKey(), file.getValue()));
	}

	/** The photos of the part partId, each with its id and address under the names its screen reads. */
	public List<Map<String, Object>> photos(Object partId, String idKey, String urlKey) {
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> photo : findAll("photos", "part_id", partId)) {
			Map<String, Object> pic = new LinkedHashMap<String, Object>();
			pic.put(idKey, photo.get("PICTURES_ID"));
			pic.put(urlKey, photo.get("imgpath"));
			pics.add(pic);
		}
		return pics;
	}

	/** The text as it may stand in a page: "" for none, markup characters escaped. */
	public static String html(Object text) {
		return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/** The address the app loads a stored upload from. */
	public String imageUrl(String name) {
		return baseUrl() + "file/img?path=uploadFiles/uploadShrinkage/" + name;
	}

	// ---- replies ----

	public static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("result", "01");
		return reply;
	}

	/** Success with one record as pd. */
	public static Map<String, Object> ok(Map<String, Object> pd) {
		Map<String, Object> reply = ok();
		reply.put("pd", pd);
		return reply;
	}

	public static Map<String, Object> fail(String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("result", "00");
		reply.put("message", message);
		return reply;
	}

	/** One page of rows (1-based currentPage) as listdata, with the paging keys in pd. */
	public static Map<String, Object> page(List<Map<String, Object>> rows, int currentPage, int showCount) {
		int total = rows.size();
		int totalPage = Math.max(1, (total + showCount - 1) / showCount);
		int from = Math.min(total, Math.max(0, (currentPage - 1) * showCount));
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("currentPage", currentPage);
		pd.put("totalPage", totalPage);
		pd.put("totalResult", total);
		Map<String, Object> reply = ok(pd);
		reply.put("listdata", new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(total, from + showCount))));
		return reply;
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Request request = new Request(path);
			readForm(exchange.getRequestURI().getRawQuery(), request.params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				readMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
			} else {
				readForm(new String(body, StandardCharsets.UTF_8), request.params);
			}
			Handler handler = routes.get(path);
			if (handler == null) {
				send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply = handler.handle(request);
			if (reply == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				send(exchange, 200, "application/octet-stream", (byte[]) reply);
			} else if (reply instanceof String) {
				send(exchange, 200, "text/html; charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8",
						JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void readForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts become params, file parts files. */
	private static void readMultipart(byte[] body, String boundary, Request into) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				return;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				into.files.put(fileName, content);
			} else if (name != null) {
				into.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		i += key.length() + 4;
		return headers.substring(i, headers.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Starts the stand-in on the port given (default 8080) and keeps it running. */
	public static void main(String[] args) throws IOException {
		Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		backend.start();
		System.out.println("backend stand-in at " + backend.baseUrl());
	}
}
