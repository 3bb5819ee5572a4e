package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.NKWebServiceConifg;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (the PSS REST service, the NK SOAP web service, the file upload
 * service and the static file host), all on Constants.HOST (localhost:18080). Data: Db (H2 in memory).
 *
 * <pre>
 * API for the areas (one class stubserver.XxxArea each, with a static register() called from registerAreas() below):
 *
 * REST   StubServer.rest(PssUrlConstants.X, req -> result);
 *        The path (full URL or path; "{name}" segments match anything and land in req.params) gets the
 *        form fields, query fields and multipart text parts in req.params (req.p("name")), files in
 *        req.files. Reply: PssGenericResponse JSON {"dataType","dataContent"}:
 *          a String result  → STRING, dataContent = the text as is;
 *          other result     → JSON,   dataContent = JSON text of it (Map, List, Integer ...);
 *          null             → JSON,   dataContent null (getConcreteDataObject() gives null);
 *          new Plain(text)  → the text alone as the body (not wrapped);
 *          throw new Fail(id, message) (or any exception) → EXCEPTION, dataContent = {"ID":..,"MESSAGE":..}
 *          (not Base64), which GenericResponseHandler hands to LoadDatahandler.onFailure(ID, MESSAGE).
 *        req.user() = the pub_user row of the session in s_id / sid (Fail "会话已失效" if none).
 *
 * WS     StubServer.ws("200", params -> result);  params = the JSONObject the app sent to Webservice.request.
 *        Reply {DATA_TYPE, DATA_CONTENT = Base64(text)}: a String result → STRING with the text as is;
 *        another object → JSON with its JSON text; null → JSON with empty content; a Fail/exception →
 *        EXCEPTION with Base64 of {"ID":..,"MESSAGE":..} (ChangePasswordActivity, AttendanceDailyActivity
 *        and WebserviceResponse.getConcreteDataObject(Class) read this form).
 *
 * Generic table calls (no code needed, just tables in db/NN-area.sql; names match case-insensitively):
 *   RetrieveBindList / RetrieveBindItem (first row, {} if none) / RetrieveQueryData (all rows in
 *   PAGE_CONTENT): SELECT over the table or view with the ANDed conds (col op ?; "!=" "null" → IS NOT NULL)
 *   and the sorts. Keys come back as written in CREATE TABLE (DATABASE_TO_UPPER=FALSE), or as the app
 *   names them when it passes columns. SaveData: per row status New → INSERT; Modify → UPDATE by the
 *   primary key (INSERT if the key is missing or matches nothing); Delete → DELETE by the primary key;
 *   Normal → nothing. Keys that are no column are dropped (logged). Declare a PRIMARY KEY, and defaults for
 *   keys the app does not send. The flag/column arguments are ignored. Returns the saved rows.
 *   getKindergarten(ouid) → nursery row with secret_code = ouid → NKInfo {uniqueId}.
 *   StubServer.alias("AdRecruitPost", "ad_recruit_post"): another name of a table (views also work).
 *
 * Uploads: UPLOAD_IMG (file + baseurl) → plain body "baseurl/name"; UPLOAD_IMGS and UPLOAD_MEDIA (any
 *   number of file parts, optional baseurl) → REST JSON reply whose dataContent is a JSON array of the
 *   relative paths. Files go under target/stub-files. DOWNLOAD_IMG (/static/path) serves the stored files,
 *   then the classpath's static/ (stubs/server/resources/static/).
 *
 * Database: Db.query(sql, args...) → List<Map>, Db.one, Db.scalar, Db.update, Db.insert(table, map);
 *   values always as parameters. Db.newSession(userId) / Db.sessionUser(sid). Schema+seed: every
 *   db/*.sql in name order (H2 syntax; quote nothing but true reserved words).
 * Tests: TestSupport.start() (once per JVM; safe from every Robolectric sandbox).
 * Alone: mvn -B test -Dtest=StandAloneRun (StandAloneRun.java)
 * </pre>
 */
public class StubServer {

	/** the areas: one line each */
	private static void registerAreas() {
		BaseArea.register();
		StartArea.register();
		ProfileArea.register();
		PhoneBookArea.register();
		CircleArea.register();
		MsgArea.register();
		RecruitArea.register();
		AttendanceArea.register();
		DailyLifeArea.register();
		CourseArea.register();
		StoryArea.register();
		ClassArea.register();
	}

	/** a REST handler */
	public interface Rest {
		Object handle(Req req) throws Exception;
	}

	/** a web service request code handler */
	public interface Ws {
		Object handle(JSONObject params) throws Exception;
	}

	/** a refusal with the message the app shows */
	public static class Fail extends RuntimeException {
		final String id;

		public Fail(String id, String message) {
			super(message);
			this.id = id;
		}

		public Fail(String message) {
			this("-1", message);
		}
	}

	/** a REST body sent as it is */
	public static class Plain {
		final String text;

		public Plain(String text) {
			this.text = text;
		}
	}

	/** an uploaded file */
	public static class Part {
		public String field, filename;
		public byte[] data;
	}

	/** a REST request */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final List<Part> files = new ArrayList<Part>();

		Req(String path) {
			this.path = path;
		}

		public String p(String name) {
			return params.get(name);
		}

		public Map<String, Object> user() {
			return Db.sessionUser(params.containsKey("s_id") ? p("s_id") : p("sid"));
		}
	}

	static final String SOAP_PATH = "/services/GenericRequestWebService";

	static final File FILES = new File("target/stub-files");

	private static final String KEY = "stubserver.server";

	private static final Map<String, Rest> REST = new LinkedHashMap<String, Rest>();

	private static final Map<String, Ws> WS = new HashMap<String, Ws>();

	public static void rest(String url, Rest handler) {
		REST.put(norm(url), handler);
	}

	public static void ws(String code, Ws handler) {
		WS.put(code, handler);
	}

	public static void alias(String name, String table) {
		Db.alias(name, table);
	}

	private static String norm(String url) {
		if (url.startsWith(Constants.HOST))
			url = url.substring(Constants.HOST.length());
		return url.replaceAll("/+", "/");
	}

	/** starts the server once per JVM (whatever class loader asks) */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(KEY) != null)
				return;
			Db.dataSource();
			registerAreas();
			builtins();
			try {
				HttpServer server = bind(new InetSocketAddress("localhost", URI.create(Constants.HOST).getPort()));
				server.createContext("/", StubServer::serve);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				System.getProperties().put(KEY, server);
			} catch (IOException e) {
				throw new IllegalStateException("stubserver: cannot listen on " + Constants.HOST, e);
			}
		}
	}

	/** another JVM (a test run in another worktree) may hold the one port: wait for it, up to 10 minutes */
	private static HttpServer bind(InetSocketAddress addr) throws IOException {
		long end = System.currentTimeMillis() + 600000;
		while (true) {
			try {
				return HttpServer.create(addr, 50);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				System.err.println("stubserver: port " + addr.getPort() + " busy, waiting");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	// ---- built in: uploads and the generic web service calls ----

	private static void builtins() {
		rest("/res/uploadFile", req -> new Plain(store(req, req.files.get(0))));
		Rest many = req -> {
			List<String> paths = new ArrayList<String>();
			for (Part part : req.files)
				paths.add(store(req, part));
			return paths;
		};
		rest("/file/uploadFileList", many);
		rest("/streamingmedia/uploadmedialist", many);
	}

	/** stores an uploaded file under baseurl; its relative path */
	private static String store(Req req, Part part) throws IOException {
		String base = req.p("baseurl") == null ? "client/" : req.p("baseurl").replace("..", "");
		if (!base.isEmpty() && !base.endsWith("/"))
			base += "/";
		String name = part.filename == null ? "" : new File(part.filename).getName();
		if (name.isEmpty() || new File(FILES, base + name).exists())
			name = UUID.randomUUID() + name.substring(Math.max(0, name.lastIndexOf('.')));
		File f = new File(FILES, base + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), part.data);
		return base + name;
	}

	private static Object generic(String method, Map<String, String> a) {
		switch (method) {
		case "RetrieveBindList":
			return Db.select(a.get("table"), a.get("columns"), JSON.parseArray(a.get("conds")),
					JSON.parseArray(a.get("sorts")));
		case "RetrieveBindItem": {
			List<Map<String, Object>> rows = Db.select(a.get("table"), a.get("columns"),
					JSON.parseArray(a.get("conds")), null);
			return rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
		}
		case "RetrieveQueryData": {
			JSONObject query = JSON.parseObject(a.get("query"));
			List<Map<String, Object>> rows = Db.select(query.getString("TABLE"), null,
					query.getJSONArray("CONDS"), query.getJSONArray("SORTS"));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("PAGE_CONTENT", rows);
			data.put("TOTAL_ELEMENTS", rows.size());
			data.put("NUMBER_OF_ELEMENTS", rows.size());
			data.put("SIZE", rows.size());
			data.put("TOTAL_PAGES", 1);
			data.put("NUMBER", 0);
			data.put("FIRST_PAGE", true);
			data.put("LAST_PAGE", true);
			return data;
		}
		case "SaveData":
			return Db.save(a.get("table"), JSON.parseArray(a.get("rows")), JSON.parseArray(a.get("rowstatus")));
		case "getKindergarten": {
			Map<String, Object> nk = Db.one("SELECT unique_id, name FROM nursery WHERE secret_code = ?", a.get("ouid"));
			if (nk == null)
				throw new Fail("未找到幼儿园");
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("uniqueId", nk.get("unique_id"));
			info.put("name", nk.get("name"));
			return info;
		}
		case "request":
			return request(a.get("code"), a.get("params"));
		default:
			throw new Fail("未知的操作:" + method);
		}
	}

	/** Webservice.request: {DATA_TYPE, DATA_CONTENT (Base64)} */
	private static Map<String, Object> request(String code, String params) {
		Map<String, Object> resp = new LinkedHashMap<String, Object>();
		String type, text;
		try {
			Ws ws = WS.get(code);
			if (ws == null)
				throw new Fail("未知的请求代码:" + code);
			Object result = ws.handle(params == null ? new JSONObject() : JSON.parseObject(params));
			type = result instanceof String ? "STRING" : "JSON";
			text = result == null ? "" : result instanceof String ? (String) result : JSON.toJSONString(result);
		} catch (Exception e) {
			type = "EXCEPTION";
			text = JSON.toJSONString(error(e));
		}
		resp.put("DATA_TYPE", type);
		resp.put("DATA_CONTENT", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
		return resp;
	}

	private static Map<String, Object> error(Exception e) {
		if (!(e instanceof Fail))
			e.printStackTrace();
		Map<String, Object> err = new LinkedHashMap<String, Object>();
		err.put("ID", e instanceof Fail ? ((Fail) e).id : "-1");
		err.put("MESSAGE", e.getMessage() == null ? e.toString() : e.getMessage());
		return err;
	}

	// ---- HTTP ----

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = norm(ex.getRequestURI().getPath());
			byte[] body = readAll(ex.getRequestBody());
			if (path.equals(SOAP_PATH)) {
				soap(ex, body);
			} else if (path.startsWith("/static/")) {
				file(ex, path.substring("/static/".length()));
			} else {
				rest(ex, path, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void soap(HttpExchange ex, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Element op = first(first(env));
		Map<String, String> args = new HashMap<String, String>();
		for (Element e = first(op); e != null; e = next(e))
			args.put(e.getLocalName(), e.getTextContent());
		String method = op.getLocalName();
		StringBuilder xml = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		int status = 200;
		try {
			Object result = generic(method, args);
			xml.append("<ns:").append(method).append("Response xmlns:ns=\"").append(NKWebServiceConifg.NAMESPACE)
					.append("\"><return>").append(esc(JSON.toJSONString(result))).append("</return></ns:")
					.append(method).append("Response>");
		} catch (Exception e) {
			if (!(e instanceof Fail))
				e.printStackTrace();
			status = 500;
			xml.append("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>").append(esc(String.valueOf(e.getMessage())))
					.append("</faultstring></soap:Fault>");
		}
		xml.append("</soap:Body></soap:Envelope>");
		send(ex, status, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Element first(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	private static Element next(Node n) {
		for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void rest(HttpExchange ex, String path, byte[] body) throws IOException {
		Req req = new Req(path);
		Rest handler = match(path, req.params);
		if (handler == null) {
			send(ex, 404, "text/plain", ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		form(ex.getRequestURI().getRawQuery(), req.params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(body, type.substring(type.indexOf("boundary=") + 9), req);
		else
			form(new String(body, StandardCharsets.UTF_8), req.params);
		Map<String, Object> resp = new LinkedHashMap<String, Object>();
		try {
			Object result = handler.handle(req);
			if (result instanceof Plain) {
				send(ex, 200, "text/plain; charset=utf-8", ((Plain) result).text.getBytes(StandardCharsets.UTF_8));
				return;
			}
			resp.put("dataType", result instanceof String ? "STRING" : "JSON");
			resp.put("dataContent", result == null || result instanceof String ? result : JSON.toJSONString(result));
		} catch (Exception e) {
			resp.put("dataType", "EXCEPTION");
			resp.put("dataContent", JSON.toJSONString(error(e)));
		}
		send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(resp).getBytes(StandardCharsets.UTF_8));
	}

	/** the handler of a path; {name} segments go into params */
	private static Rest match(String path, Map<String, String> params) {
		if (REST.containsKey(path))
			return REST.get(path);
		String[] got = path.split("/");
		for (Map.Entry<String, Rest> e : REST.entrySet()) {
			String[] want = e.getKey().split("/");
			if (want.length != got.length || !e.getKey().contains("{"))
				continue;
			Map<String, String> vars = new HashMap<String, String>();
			boolean ok = true;
			for (int i = 0; i < want.length && ok; i++) {
				if (want[i].startsWith("{") && want[i].endsWith("}"))
					vars.put(want[i].substring(1, want[i].length() - 1), got[i]);
				else
					ok = want[i].equals(got[i]);
			}
			if (ok) {
				params.putAll(vars);
				return e.getValue();
			}
		}
		return null;
	}

	private static void form(String s, Map<String, String> params) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Req req) {
		if (boundary.startsWith("\""))
			boundary = boundary.substring(1, boundary.length() - 1);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int end = indexOf(body, delim, start);
			if (end < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end - 2);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename == null && !head.toLowerCase().contains("content-type: application/octet-stream")) {
				req.params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Part p = new Part();
				p.field = name;
				p.filename = filename;
				p.data = data;
				req.files.add(p);
			}
			pos = end;
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0)
			i = head.indexOf(";" + name + "=\"");
		if (i < 0)
			return null;
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void file(HttpExchange ex, String rel) throws IOException {
		rel = URLDecoder.decode(rel, "UTF-8").replace("..", "");
		File f = new File(FILES, rel);
		byte[] data = null;
		if (f.isFile()) {
			data = Files.readAllBytes(f.toPath());
		} else {
			InputStream in = StubServer.class.getResourceAsStream("/static/" + rel);
			if (in != null)
				data = readAll(in);
		}
		if (data == null) {
			send(ex, 404, "text/plain", ("not found: " + rel).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(rel);
		send(ex, 200, type == null ? "application/octet-stream" : type, data);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
