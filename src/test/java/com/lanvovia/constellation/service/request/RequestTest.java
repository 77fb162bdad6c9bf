/*
 * Sends requests through Request and ConnectionTask to StubServer and to a second HttpServer
 * started once in setUp. /slow answers after 1.5 seconds, and /echo returns the Cookie header it
 * received. Replies reach a main-looper Handler that copies each message into got, and awaitOne
 * polls until the first one is there. Screen exposes EcmcActivity's requestList, cancel and
 * initCookie so tests can check registration, cancellation and the WebView cookie handoff.
 */
package com.lanvovia.constellation.service.request;

import static org.junit.Assert.*;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.activity.EcmcActivity;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.server.StubServer;
import com.lanvovia.constellation.service.http.ConnectionLogic;
import com.lanvovia.constellation.service.http.ConnectionTask;
import com.lanvovia.constellation.service.http.IHttpListener;
import com.lanvovia.constellation.util.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 请求经Request、ConnectionTask、线程池到服务器替身（及本测试的慢速/回显服务器），应答回到handler
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	/** 最小的页面：只为登记请求 */
	public static class Screen extends EcmcActivity {
		boolean has(int id) {
			// requestList is keyed by the request id as a String, so the int is turned into text
			// first.
			return requestList.containsKey("" + id);
		}

		int pending() {
			return requestList.size();
		}

		void cancelAll() {
			cancel();
		}

		void copyCookies(String url) {
			initCookie(url);
		}
	}

	/**
	 * own is static, so later tests reuse the server the first setUp started instead of opening
	 * another port.
	 */
	private static String own;
	private Screen screen;
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		// pointApp runs before each test because it rewrites the Variable URLs that the request
		// classes read.
		StubServer.pointApp();
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		if (own == null) {
			// 慢速应答（1.5秒）与回显请求cookie的服务器
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.createContext("/slow", ex -> {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				answer(ex, "{\"code\":\"0\"}");
			});
			s.createContext("/echo", ex -> {
				String c = ex.getRequestHeaders().getFirst("Cookie");
				answer(ex, "{\"code\":\"0\",\"cookie\":\"" + c + "\"}");
			});
			// A cached pool lets a sleeping /slow call run alongside /echo and other requests.
			s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			s.start();
			own = "http://127.0.0.1:" + s.getAddress().getPort();
		}
	}

	private static void answer(com.sun.net.httpserver.HttpExchange ex, String body) {
		try {
			byte[] b = body.getBytes("UTF-8");
			// The length is the UTF-8 byte count, which is what Content-Length must state.
			ex.sendResponseHeaders(200, b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		} catch (Exception e) {
			// 客户端已断开（取消、超时）
		}
	}

	/**
	 * Only the first message is returned, so tests clear got before each further request.
	 */
	private Message awaitOne() {
		Await.until(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void getReachesHandlerAsParsedJsonWithItsTimeStamp() throws Exception {
		// The reply must be 300 with arg2 naming a request registered on the screen and obj parsed
		// JSON. The value 4 comes from StubServer's data for this method.
		new LuckRequest().getLuckState(handler, 1, "1");
		Message m = awaitOne();
		assertEquals(300, m.what);
		assertTrue(screen.has(m.arg2));
		JSONObject json = (JSONObject) m.obj;
		assertEquals("0", json.getString("code"));
		assertEquals(4, json.getJSONArray("objlist").getJSONObject(0).getInt("HOROSCOPE_TOTAL"));
	}

	@Test
	public void pictureArrivesAsBytesAndNonJsonAsNull() throws Exception {
		String pic = StubServer.start() + "/wdxzServer/files/pic.png";
		// The files handler serves pic.png, and the size and first byte must match that resource.
		new CeshiRequest().getPicResult(handler, pic);
		Message m = awaitOne();
		assertEquals(303, m.what);
		byte[] png = (byte[]) m.obj;
		assertEquals(74, png.length);
		assertEquals((byte) 0x89, png[0]);

		got.clear();
		// The same image through a plain GET is not JSON, so the test expects 300 with arg2 5 and
		// a null obj.
		Request r = new Request(pic + "?a=b");
		r.setHandler(handler);
		r.sendGetRequest(5);
		m = awaitOne();
		assertEquals(300, m.what);
		assertEquals(5, m.arg2);
		assertNull(m.obj);
	}

	@Test
	public void refusedPortOrHttpErrorGives310AndLateAnswerGives311Only() throws Exception {
		int port;
		// The port comes from a socket that is closed again at once, so nothing listens there and
		// the connection is refused, giving 310.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Request refused = new Request("http://127.0.0.1:" + port + "/x?");
		refused.setHandler(handler);
		refused.sendGetRequest(1);
		assertEquals(310, awaitOne().what);

		got.clear();
		// none.png is not a resource, so StubServer answers 404, which must also give 310.
		Request missing = new Request(StubServer.start() + "/wdxzServer/files/none.png");
		missing.setHandler(handler);
		missing.sendGetPicRequest();
		assertEquals(310, awaitOne().what);

		got.clear();
		Request slow = new Request(own + "/slow");
		slow.setHandler(handler);
		// With the value 300 and MainManager.timer, the 1.5-second /slow reply comes too late and
		// the task reports 311.
		ConnectionTask ct = new ConnectionTask(slow, 300, handler);
		ct.setTimer(MainManager.timer);
		ct.setHttpUrl(own + "/slow");
		ct.setRequestType(ConnectionTask.REQUEST_GET);
		ConnectionLogic.getInstance().addRequest(ct);
		assertEquals(311, awaitOne().what);
		// The sleep outlasts the server delay; got must still hold one message, so the late reply
		// is not delivered as well.
		Thread.sleep(1700);
		Await.until(() -> true);
		assertEquals(1, got.size());
	}

	@Test
	public void cancelledRequestDeliversNothing() throws Exception {
		Request r = new Request(own + "/slow");
		r.setHandler(handler);
		// The request is registered under id 7. cancelAll must empty requestList, and nothing may
		// arrive even after /slow would have answered.
		screen.addRequest(7, r);
		r.sendGetRequest(7);
		screen.cancelAll();
		assertEquals(0, screen.pending());
		Thread.sleep(2000);
		Await.until(() -> true);
		assertTrue(got.isEmpty());
	}

	@Test
	public void downloadWritesFileReportingProgress() throws Exception {
		final List<String> calls = new ArrayList<String>();
		final long[] last = new long[2];
		File sd = Environment.getExternalStorageDirectory();
		File apk = new File(sd, "wdxz.apk");
		// SERVER_SOFT_URL points at StubServer's download path. The file name is given relative as
		// the storage folder's name plus wdxz.apk, and the file is checked at sd/wdxz.apk. Only
		// the start and success callbacks may fire, and the last progress call must report 19320
		// of 19320, the resource's size.
		new Request(Variable.SERVER_SOFT_URL).sendDownloadRequest(new IHttpListener() {
			public void startDownloadCallback() {
				calls.add("start");
			}

			public void pausedCallback() {
				calls.add("paused");
			}

			public void canceledCallback() {
				calls.add("canceled");
			}

			public void successDownloadCallback() {
				calls.add("success");
			}

			public void onProgressChanged(long getLength, long totalLength) {
				last[0] = getLength;
				last[1] = totalLength;
			}

			public void onError(int errorCode, String errorMsg) {
				calls.add("error " + errorCode);
			}
		}, sd.getName() + "/wdxz.apk");
		Await.until(() -> calls.contains("success"));
		assertEquals("[start, success]", calls.toString());
		assertEquals(19320, last[1]);
		assertEquals(last[1], last[0]);
		assertEquals(19320, apk.length());
	}

	@Test
	public void postLoginAnswersAndItsCookieGoesBackNextTimeAndToWebView() throws Exception {
		// StubServer's login sets a JSESSIONID=wdxz cookie. copyCookies must hand it to WebView's
		// CookieManager for a page on the same server.
		MainManager.getInstance().login("13800000000", "pw", "", handler);
		Message m = awaitOne();
		assertEquals(300, m.what);
		assertTrue(screen.has(m.arg2));
		assertEquals("0", ((JSONObject) m.obj).getString("code"));
		// EcmcActivity.initCookie：登录地址的cookie进入WebView
		String page = StubServer.start() + "/wdxzServer/page.jsp";
		screen.copyCookies(page);
		assertTrue(android.webkit.CookieManager.getInstance().getCookie(page).startsWith("JSESSIONID=wdxz"));

		got.clear();
		Request r = new Request(own + "/echo?");
		r.setHandler(handler);
		r.sendGetRequest(2);
		String cookie = ((JSONObject) awaitOne().obj).getString("cookie");
		assertTrue(cookie, cookie.startsWith("JSESSIONID=wdxz"));
	}
}
