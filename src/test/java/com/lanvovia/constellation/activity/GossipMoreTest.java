/*
 * Robolectric tests for the gossip list and detail screens and for the version check and download
 * on MoreActivity, all talking to the server StubServer.pointApp configures. Each test starts Main
 * first. The download test follows the flow from the version text, through a progress
 * notification, to an install intent for the saved file. The other tests cover an unreachable
 * server, a missing SD card and an installed version that is already current.
 */
package com.lanvovia.constellation.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.server.StubServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GossipMoreTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServer.pointApp();
		Robolectric.buildActivity(Main.class).setup();
	}

	private ShadowNotificationManager notices() {
		// Wraps the app's notification service so tests can count posted notifications.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void gossipListOpensDetail() {
		GossipActivity g = Robolectric.buildActivity(GossipActivity.class).setup().get();
		ListView lv = g.findViewById(R.id.listview);
		Await.until(() -> lv.getAdapter() != null);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("白羊座的爱情观", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("title"));

		// Clicking row 1 starts the detail screen; its intent is replayed into a built
		// GossipDetailActivity to check the title and HTML body.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent intent = shadowOf(g).getNextStartedActivity();
		GossipDetailActivity d = Robolectric.buildActivity(GossipDetailActivity.class, intent).setup().get();
		assertEquals("金牛座为什么爱存钱", text(d.findViewById(R.id.title)));
		WebView web = d.findViewById(R.id.webview);
		// The body is checked as the data handed to loadDataWithBaseURL, the exact HTML string the
		// server returned.
		assertEquals("<p>金牛座需要<b>安全感</b>，存款就是他们的底气。</p>",
				shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void gossipFailedRequestShowsToast() throws Exception {
		// 换成不通的端口，保留路径和method（下次pointApp可还原）
		try (ServerSocket s = new ServerSocket(0)) {
			// Binding then releasing port 0 gives a port with no listener; only the host part of
			// the URL is replaced.
			Variable.SERVER_BAGUA_URL = Variable.SERVER_BAGUA_URL.replaceFirst("//[^/]+", "//127.0.0.1:" + s.getLocalPort());
		}
		GossipActivity g = Robolectric.buildActivity(GossipActivity.class).setup().get();
		Await.until(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The progress bar is hidden even when the request fails.
		assertEquals(View.GONE, g.findViewById(R.id.ProgressBar).getVisibility());
	}

	@Test
	public void moreDownloadsNewerVersionAndAsksToInstall() {
		// Without a mounted external storage state the update button does not download, as the
		// next test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		View latest = m.findViewById(R.id.more_laste_banben_text);
		Await.until(() -> text(latest).equals("检测到最新版本1.2"));
		assertEquals("当前版本1.1", text(m.findViewById(R.id.more_current_banben_text)));

		// 点升级：先有下载进度通知，下载完后通知取消并请求安装
		m.findViewById(R.id.more_update).performClick();
		ShadowNotificationManager nm = notices();
		// Waiting for one notification before the install intent checks that the progress notice
		// exists while the download runs.
		Await.until(() -> nm.size() == 1);
		Await.until(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent install = shadowOf(m).getNextStartedActivity();
		// The file is expected under the external storage root with this fixed name, and the
		// intent's data is its file URI.
		File apk = new File(Environment.getExternalStorageDirectory(), "wdxz.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// 替身的constellation.apk是19320字节
		assertEquals(19320, apk.length());
		assertEquals(0, nm.size());
	}

	@Test
	public void moreWithoutSdCardDoesNotDownload() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		m.findViewById(R.id.more_update).performClick();
		Await.until(() -> "没有找到SD卡，无法下载新版本".equals(ShadowToast.getTextOfLatestToast()));
		// No started activity confirms that no install was requested.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void moreSaysLatestWhenNotOlder() {
		// Raising the installed versionCode to 3 makes the server's version no newer, so the
		// update button is hidden and the up-to-date mark is shown.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Await.until(() -> text(m.findViewById(R.id.more_laste_banben_text)).equals("您使用的版本已是最新版本了!"));
		assertEquals(View.VISIBLE, m.findViewById(R.id.more_updated).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.more_update).getVisibility());
	}
}
