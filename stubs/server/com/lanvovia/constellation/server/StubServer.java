/*
 * 服务器替身：应用的后台服务器（wdxzServer）无法取得，这是测试和启动示例用的小型替代品。
 * 用JDK自带的com.sun.net.httpserver在127.0.0.1的空闲端口上应答应用调用的接口：
 *   /wdxzServer/wapXZAction.jspx?method=...  星座数据，记录来自同目录的data.txt，按查询参数选取，
 *                                          应答 {"code":"0","objlist":[...]}，未知方法的code为"1"
 *   /wdxzServer/login.jspx、feedback.jspx   POST，应答小JSON（登录时设置会话cookie）
 *   /wdxzServer/checkUpdate.jspx            POST，应答同目录的checkUpdate.xml（UpdateManager.parseCheckUpdate读取）
 *   /wdxzServer/files/名称、download/名称    同目录的文件（图片、升级包），带Content-Length
 * pointApp() 把Variable中的服务器地址都指向这里。
 */
package com.lanvovia.constellation.server;

import com.lanvovia.constellation.fusion.Variable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {
	private static final String JSON = "application/json;charset=UTF-8";
	private static String base = null;
	// data.txt 的记录：方法名、选择参数、JSON对象文本
	private static final List<String[]> records = new ArrayList<String[]>();
	private static final Set<String> methods = new LinkedHashSet<String>();
	private static final AtomicInteger sessions = new AtomicInteger();

	private StubServer() {
	}

	/**
	 * 启动替身（每个JVM只启动一次），返回地址 "http://127.0.0.1:端口"
	 */
	public static synchronized String start() {
		if (base != null)
			return base;
		try {
			loadData();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/wdxzServer/wapXZAction.jspx", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					send(ex, 200, JSON, query(ex).getBytes("UTF-8"));
				}
			});
			server.createContext("/wdxzServer/login.jspx", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					readBody(ex);
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=wdxz" + sessions.incrementAndGet() + "; Path=/");
					send(ex, 200, JSON, "{\"code\":\"0\",\"msg\":\"登录成功\"}".getBytes("UTF-8"));
				}
			});
			server.createContext("/wdxzServer/feedback.jspx", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					readBody(ex);
					send(ex, 200, JSON, "{\"code\":\"0\",\"msg\":\"感谢您的反馈\"}".getBytes("UTF-8"));
				}
			});
			server.createContext("/wdxzServer/checkUpdate.jspx", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					readBody(ex);
					send(ex, 200, "text/xml;charset=UTF-8", resource("checkUpdate.xml"));
				}
			});
			HttpHandler files = new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					String path = ex.getRequestURI().getPath();
					String name = path.substring(path.lastIndexOf('/') + 1);
					byte[] data = name.endsWith(".png") || name.endsWith(".apk") ? resource(name) : null;
					if (data == null)
						send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
					else
						send(ex, 200, name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", data);
				}
			};
			server.createContext("/wdxzServer/files/", files);
			server.createContext("/wdxzServer/download/", files);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			return base;
		} catch (IOException e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	/**
	 * 启动替身，并把应用的服务器地址（Variable.SERVER_*_URL）指向它，保留各地址的路径和查询部分
	 */
	public static void pointApp() {
		String b = start();
		Variable.SERVER_LUCK_URL = local(Variable.SERVER_LUCK_URL);
		Variable.SERVER_UPDATE_URL = local(Variable.SERVER_UPDATE_URL);
		Variable.SERVER_MATCH_URL = local(Variable.SERVER_MATCH_URL);
		Variable.SERVER_BUGUAN_URL = local(Variable.SERVER_BUGUAN_URL);
		Variable.SERVER_WEEK_LUCK_URL = local(Variable.SERVER_WEEK_LUCK_URL);
		Variable.SERVER_BAGUA_URL = local(Variable.SERVER_BAGUA_URL);
		Variable.SERVER_LUCK_DAY_URL = local(Variable.SERVER_LUCK_DAY_URL);
		Variable.SERVER_PHOTO_URL = local(Variable.SERVER_PHOTO_URL);
		Variable.SERVER_THINK_URL = local(Variable.SERVER_THINK_URL);
		Variable.SERVER_TAOHUA_URL = local(Variable.SERVER_TAOHUA_URL);
		Variable.SERVER_LOGIN_URL = b + "/wdxzServer/login.jspx";
		Variable.SERVER_FEEDBACK_URL = b + "/wdxzServer/feedback.jspx";
		Variable.SERVER_CHECKUPDATE_URL = b + "/wdxzServer/checkUpdate.jspx";
		Variable.SERVER_SOFT_URL = b + "/wdxzServer/download/constellation.apk";
	}

	/* 把地址的 协议://主机:端口 换成替身的地址 */
	private static String local(String url) {
		URI uri = URI.create(url);
		return base + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
	}

	/* 按method和查询参数选取记录 */
	private static String query(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex.getRequestURI().getRawQuery());
		String method = params.get("method");
		if (method == null || !methods.contains(method))
			return "{\"code\":\"1\",\"msg\":\"unknown method\",\"objlist\":[]}";
		StringBuilder sb = new StringBuilder("{\"code\":\"0\",\"objlist\":[");
		boolean first = true;
		for (String[] r : records) {
			if (!r[0].equals(method) || !matches(params(r[1]), params))
				continue;
			if (!first)
				sb.append(',');
			sb.append(r[2].replace("{base}", base));
			first = false;
		}
		return sb.append("]}").toString();
	}

	private static boolean matches(Map<String, String> selector, Map<String, String> params) {
		for (Map.Entry<String, String> e : selector.entrySet()) {
			if (!e.getValue().equals(params.get(e.getKey())))
				return false;
		}
		return true;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.equals("-"))
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static void loadData() throws IOException {
		String text = new String(resource("data.txt"), "UTF-8");
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] r = line.split("\t", 3);
			records.add(r);
			methods.add(r[0]);
		}
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(name);
		if (in == null)
			return null;
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static String readBody(HttpExchange ex) throws IOException {
		return new String(readAll(ex.getRequestBody()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
