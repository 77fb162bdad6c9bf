/*
 * Drives UpdateManager through a Handler on the main looper that copies each message into got.
 * parse builds a check-update XML from a newversion and a soft value, feeds it to parseCheckUpdate
 * and idles the looper so the message is delivered before returning. The network tests go through
 * StubServer for the update check and the APK download, or through a local HttpServer that
 * controls how the download body arrives. Variable fields are static and survive between tests, so
 * setUp resets the ones the parse results depend on.
 */
package com.lanvovia.constellation.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.server.StubServer;
import com.lanvovia.constellation.service.request.RequestTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, because the looper recycles the delivered message
			// after handleMessage returns and its fields would then be cleared.
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		// SOFT 1 is the baseline the soft values in the tests are compared with; IS_FOURCE_UPDATE
		// is reset because an earlier test can leave it true.
		Variable.SOFT = 1;
		Variable.Session.IS_FOURCE_UPDATE = false;
		Variable.Session.IS_WEIHU = "";
	}

	/**
	 * The XML has newversion in head and two bisi/ilist pairs: softUpdateSeason with the release
	 * text and soft with the given value. Exactly one message must result.
	 */
	private Message parse(String newversion, String soft) throws Exception {
		got.clear();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ecmc><head><newversion>" + newversion
				+ "</newversion></head><body><bisi><ilist><isckey>softUpdateSeason</isckey><iscvalue>新版说明</iscvalue></ilist>"
				+ "<ilist><isckey>soft</isckey><iscvalue>" + soft + "</iscvalue></ilist></bisi></body></ecmc>";
		UpdateManager.getInstance().parseCheckUpdate(xml.getBytes("UTF-8"), handler);
		// Idling the main looper runs the posted message synchronously, so got is filled before
		// the size check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		return got.get(0);
	}

	@Test
	public void maintenanceAndNothingNewerGive324() throws Exception {
		// newversion "-1" gives 324 and sets IS_WEIHU to "Y". newversion "2" with soft "1", equal
		// to SOFT, also gives 324 and leaves the forced flag false.
		assertEquals(324, parse("-1", "3").what);
		assertEquals("Y", Variable.Session.IS_WEIHU);
		assertEquals(324, parse("2", "1").what);
		assertFalse(Variable.Session.IS_FOURCE_UPDATE);
	}

	@Test
	public void newerSoftGives320WithSeasonForcedOnlyWhenOdd() throws Exception {
		// soft "2" above SOFT 1 gives 320 with the season text as obj and no forced update. soft
		// "5" gives 320 and sets the flag; these are the only two cases checked for the "odd" rule
		// in the test name.
		Message m = parse("2", "2");
		assertEquals(320, m.what);
		assertEquals("新版说明", m.obj);
		assertFalse(Variable.Session.IS_FOURCE_UPDATE);
		assertEquals(320, parse("2", "5").what);
		assertTrue(Variable.Session.IS_FOURCE_UPDATE);
	}

	@Test
	public void checkUpdatePostsToServerAndItsAnswerParses() throws Exception {
		// pointApp makes checkUpdate POST to StubServer, which answers with its checkUpdate.xml
		// resource. Message 303 carries those raw bytes, which are then parsed with the byte[]
		// overload; the "1.2" text and the forced flag come from that resource.
		StubServer.pointApp();
		MainManager.currentActivity = Robolectric.buildActivity(RequestTest.Screen.class).setup().get();
		UpdateManager.getInstance().checkUpdate(handler);
		// The request finishes on another thread, so the test polls instead of idling the looper
		// once.
		Await.until(() -> !got.isEmpty());
		assertEquals(303, got.get(0).what);
		byte[] xml = (byte[]) got.get(0).obj;
		Message m = parse(xml);
		assertEquals(320, m.what);
		assertTrue(((String) m.obj).contains("1.2"));
		assertTrue(Variable.Session.IS_FOURCE_UPDATE);
	}

	@Test
	public void forcedUpdateAsksThenDownloadsAndOffersInstall() throws Exception {
		StubServer.pointApp();
		RequestTest.Screen screen = Robolectric.buildActivity(RequestTest.Screen.class).setup().get();
		MainManager.currentActivity = screen;
		UpdateManager um = UpdateManager.getInstance();
		um.setContext(screen);
		// With the forced flag set, clicking the positive button of the update dialog must post
		// 322 to the handler.
		Variable.Session.IS_FOURCE_UPDATE = true;
		got.clear();
		um.showUpdateDialog("新版说明", handler);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(322, got.get(0).what);

		File apk = new File(Environment.getExternalStorageDirectory(), "ecmc.apk");
		// External storage must report MEDIA_MOUNTED before forceUpdate, since the APK is written
		// to ecmc.apk there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		um.forceUpdate();
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's custom view holds one layout whose child 1 is the ProgressBar,
		// child 2 the percent text and child 4 the view shown when the download ends. The wait
		// lasts until the file has bytes and child 4 is visible.
		Await.until(() -> apk.length() > 0 && ((ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(4).getVisibility() == View.VISIBLE);
		ViewGroup layout = (ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.custom)).getChildAt(0);
		assertEquals(100, ((ProgressBar) layout.getChildAt(1)).getProgress());
		// Clicking child 4 must start an activity whose data is the file URI of the downloaded
		// APK.
		layout.getChildAt(4).performClick();
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void forcedUpdateOfUnknownSizeShowsZeroAndFailedDownloadShowsError() throws Exception {
		RequestTest.Screen screen = Robolectric.buildActivity(RequestTest.Screen.class).setup().get();
		UpdateManager um = UpdateManager.getInstance();
		um.setContext(screen);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 不给Content-Length的升级包：下完之前进度为0%
		CountDownLatch hold = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A length of 0 makes com.sun.net.httpserver send a chunked body, so the client never
			// gets a total size.
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			out.write(new byte[1000]);
			out.flush();
			try {
				// After 1000 bytes the handler holds the connection open for up to 15 seconds, so
				// the client has data but no total and must show "0%".
				hold.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			out.close();
		});
		server.start();
		Variable.SERVER_SOFT_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/ecmc.apk";
		um.forceUpdate();
		ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
		TextView percent = (TextView) layout.getChildAt(2);
		Await.until(() -> percent.getText().length() > 0);
		assertEquals("0%", percent.getText().toString());
		// Releasing the latch closes the body, which lets the download finish and child 4 appear.
		hold.countDown();
		Await.until(() -> layout.getChildAt(4).getVisibility() == View.VISIBLE);
		server.stop(0);

		// 连不上：提示出错
		Variable.SERVER_SOFT_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/ecmc.apk";
		um.forceUpdate();
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/**
	 * Unlike the String overload, this one does not assert that exactly one message arrived.
	 */
	private Message parse(byte[] xml) {
		got.clear();
		UpdateManager.getInstance().parseCheckUpdate(xml, handler);
		shadowOf(Looper.getMainLooper()).idle();
		return got.get(0);
	}
}
