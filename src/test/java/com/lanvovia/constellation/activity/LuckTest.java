/*
 * Robolectric tests for the horoscope pager and the term list, with requests answered by the
 * server StubServer.pointApp configures. open repeats the user path: start Main, tap a sign, and
 * copy the extras of the resulting tab intent into a FlingGalleryActivity, which is built
 * directly. The tests wait on text that arrives asynchronously, switch the day, week and lucky-day
 * tabs, and fling to the next sign. They also point the luck URL at a bad method, an absent sign
 * and a closed port to get toasts.
 */
package com.lanvovia.constellation.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.server.StubServer;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 星座运势页（FlingGalleryActivity）与黄历用语解释页，请求发往服务器替身
 */
@RunWith(RobolectricTestRunner.class)
public class LuckTest {
	private static final String TODAY_1 = "今天干劲十足，适合主动出击，工作上会有不错的进展。";

	@Before
	public void setUp() {
		StubServer.pointApp();
	}

	/** 像用户那样：首页点第index个星座，运势页拿到TabButtomActivity转交的extras */
	private FlingGalleryActivity open(int index) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		View item = grid.getAdapter().getView(index, null, grid);
		grid.performItemClick(item, index, index);
		Intent tabs = shadowOf(main).getNextStartedActivity();
		// Only the extras are reused; the component is replaced so the luck screen is built
		// without TabButtomActivity.
		Intent intent = new Intent(main, FlingGalleryActivity.class).putExtras(tabs.getExtras());
		return Robolectric.buildActivity(FlingGalleryActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Returning an empty string for a missing view lets polling go on instead of failing.
		return v == null ? "" : v.getText().toString();
	}

	private static void tab(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void tabsShowTodayTomorrowWeekAndLuckyDay() {
		FlingGalleryActivity a = open(0);
		String[] names = a.getResources().getStringArray(R.array.xingzuo_name);
		assertEquals(names[0], text(a, R.id.title_text));
		assertEquals(a.getResources().getStringArray(R.array.xingzuo_time)[0], text(a, R.id.time_text));

		Await.until(() -> TODAY_1.equals(text(a, R.id.content)));
		ImageView star = (ImageView) a.findViewById(R.id.all_luck_image);
		// Robolectric's getCreatedFromResId identifies which star rating drawable was set.
		assertEquals(R.drawable.star_4, shadowOf(star.getDrawable()).getCreatedFromResId());

		// 明日
		tab(a, R.id.tab_2_image);
		Await.until(() -> "明天宜放慢脚步，多听听身边人的意见。".equals(text(a, R.id.content)));
		// 一周
		tab(a, R.id.tab_3_image);
		Await.until(() -> "2012年05月07日——2012年05月13日".equals(text(a, R.id.time_state)));
		assertEquals("本周贵人运旺，多与朋友联络。", text(a, R.id.guide_text));
		// 幸运日
		tab(a, R.id.tab_4_image);
		Await.until(() -> "嫁娶 祭祀 出行 会亲友".equals(text(a, R.id.yi_details)));
		assertEquals("动土 破土 安葬", text(a, R.id.ji_details));

		a.findViewById(R.id.interpretation).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InterpretationActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void flingMovesToNextSignAndLoadsItsLuck() {
		FlingGalleryActivity a = open(0);
		Await.until(() -> TODAY_1.equals(text(a, R.id.content)));

		// 向左快速滑动：下一个星座
		long t = SystemClock.uptimeMillis();
		// Four events, 20 ms apart, move from x 600 to 150 at a constant y, a leftward horizontal
		// swipe.
		float[] xs = { 600, 450, 300, 150 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 400, 0);
			a.dispatchTouchEvent(e);
			// Each obtained event is recycled once it has been dispatched.
			e.recycle();
		}

		// The title already names the next sign when dispatch returns; only the content needs
		// waiting.
		assertEquals(a.getResources().getStringArray(R.array.xingzuo_name)[1], text(a, R.id.title_text));
		Await.until(() -> "今天财运不错，但感情上容易固执己见。".equals(text(a, R.id.content)));
	}

	@Test
	public void interpretationListsTerms() {
		InterpretationActivity a = Robolectric.buildActivity(InterpretationActivity.class).setup().get();
		assertEquals(a.getString(R.string.jieshi), text(a, R.id.title_text));
		ListView list = (ListView) a.findViewById(R.id.sbis_list);
		String[] names = a.getResources().getStringArray(R.array.mz_name);
		assertEquals(names.length, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(names[0], ((TextView) row.findViewById(R.id.an_men_text)).getText().toString());
		assertEquals(a.getResources().getStringArray(R.array.mz_details)[0],
				((TextView) row.findViewById(R.id.an_men_details)).getText().toString());
	}

	@Test
	public void errorCodeEmptyListAndFailedRequestShowToasts() throws Exception {
		// 未知方法：code为"1"
		String url = Variable.SERVER_LUCK_URL;
		Variable.SERVER_LUCK_URL = url.replace("getHoroscopeByDayList", "noSuchMethod");
		// Activity a is kept only to look up strings; the later open calls create new screens.
		Activity a = open(0);
		Await.until(() -> a.getString(R.string.str_neterror).equals(ShadowToast.getTextOfLatestToast()));

		// 数据里没有的星座（STAR_NAME=6）：空列表
		Variable.SERVER_LUCK_URL = url;
		open(5);
		Await.until(() -> a.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));

		// 没人监听的端口：请求失败
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Keeps the path from /wdxzServer onward and swaps scheme, host and port for a closed
		// local port.
		Variable.SERVER_LUCK_URL = "http://127.0.0.1:" + port + url.substring(url.indexOf("/wdxzServer"));
		open(0);
		Await.until(() -> a.getString(R.string.str_neterror).equals(ShadowToast.getTextOfLatestToast()));
	}
}
