/*
 * Robolectric tests for the name-based quizzes opened from the two divination screens, with
 * requests going to the server StubServer.pointApp configures. Each test first closes the database
 * and starts Main, then polls until a query on Variable.table_name works, since the table is
 * created off the main thread. refuse rewrites a request URL to a port nobody listens on. That
 * separates answers read from the local cache from ones that need the network: photo results are
 * still shown, while the thinking quiz only toasts an error.
 */
package com.lanvovia.constellation.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.server.StubServer;
import com.lanvovia.constellation.service.db.DBTool;
import com.lanvovia.constellation.widget.GalleryFlow;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CeshiTest {
	private int refused;

	@Before
	public void setUp() throws Exception {
		StubServer.pointApp();
		// Binding port 0 picks a free port; closing the socket at once leaves it unused, so later
		// connections there are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			refused = s.getLocalPort();
		}
		// 关掉上一个测试的数据库，等Main的线程建好t_shensuan
		DBTool.getInstance().onClose();
		Robolectric.buildActivity(Main.class).setup();
		Await.until(() -> {
			try {
				// The query throws until the table exists; the cursor is closed so polling leaves
				// nothing open.
				DBTool.getInstance().query(Variable.table_name, null, null, null, null, null, null).close();
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/* 换成不通的端口，保留路径和method（下次pointApp可还原） */
	private String refuse(String url) {
		return url.replaceFirst("//[^/]+", "//127.0.0.1:" + refused);
	}

	private CeshiActivity submit(Intent intent, String name) {
		CeshiActivity a = Robolectric.buildActivity(CeshiActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.photo_input_text)).setText(name);
		a.findViewById(R.id.photo_submit).performClick();
		return a;
	}

	private static String text(CeshiActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fling(ShenSuanActivity a) {
		long t = SystemClock.uptimeMillis();
		// Three events, 10 ms apart, move from x 400 to 100 at a fixed y, a leftward horizontal
		// swipe.
		float[] xs = { 400, 300, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 300, 0));
	}

	@Test
	public void photoResultThenCacheAndEmptyName() {
		// 点神算页当前页的图片打开照片测试
		ShenSuanActivity ss = Robolectric.buildActivity(ShenSuanActivity.class).setup().get();
		ss.findViewById(R.id.shensuan_img).performClick();
		Intent intent = shadowOf(ss).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("position", -1));

		// A name of only a space is rejected with a toast, and the screen keeps its title.
		CeshiActivity a = submit(intent, " ");
		assertEquals("请输入您的名字", ShadowToast.getTextOfLatestToast());
		assertEquals("前世照相馆", text(a, R.id.title));
		((EditText) a.findViewById(R.id.photo_input_text)).setText("小明");
		a.findViewById(R.id.photo_submit).performClick();
		ImageView img = a.findViewById(R.id.photo_img_get);
		// 服务器的图片是8x8
		Await.until(() -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 8);
		assertEquals("你的照片透露的性格", text(a, R.id.content_title));
		assertEquals("你外表安静，内心却充满热情，做事认真负责。", text(a, R.id.content_text));

		// 同名再测：服务器不通也从缓存得到结果
		Variable.SERVER_PHOTO_URL = refuse(Variable.SERVER_PHOTO_URL);
		CeshiActivity b = submit(intent, "小明");
		Await.until(() -> text(b, R.id.content_text).startsWith("你外表安静"));
		assertEquals("你的照片透露的性格", text(b, R.id.content_title));
	}

	@Test
	public void taohuaDigitsAndThinkNotCached() throws Exception {
		ShenSuan2Activity ss = Robolectric.buildActivity(ShenSuan2Activity.class).setup().get();
		GalleryFlow g = ss.findViewById(R.id.Gallery01);
		// Clicking position 2 of the reflected-picture gallery carries position 2, the quiz title
		// and the button text into the started intent.
		g.performItemClick(g.getAdapter().getView(2, null, g), 2, 2);
		Intent intent = shadowOf(ss).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("position", -1));
		assertEquals("测测你的桃花运", intent.getStringExtra("title"));
		assertEquals("测一下", intent.getStringExtra("btntxt"));

		// 缓存的一位数结果：显示个位和缓存的内容，不显示内容标题
		ContentValues cached = new ContentValues();
		// The row is inserted before submitting, so the quiz reads this name's result from the
		// database; its title holds a one-digit score.
		cached.put("name", "小兰");
		cached.put("flag", 2);
		cached.put("title", "7");
		cached.put("content", "桃花运平平，顺其自然。");
		cached.put("time", System.currentTimeMillis());
		DBTool.getInstance().insertRecord(Variable.table_name, cached);
		CeshiActivity a = submit(intent, "小兰");
		Await.until(() -> text(a, R.id.taohua_name).equals("小兰"));
		assertEquals(R.drawable.th_7, resId(a, R.id.taohua_gewei));
		assertEquals(View.GONE, a.findViewById(R.id.taohua_shiwei).getVisibility());
		assertEquals("桃花运平平，顺其自然。", text(a, R.id.content_text));
		assertEquals(View.GONE, a.findViewById(R.id.content_title).getVisibility());

		// 再测另一个名字：桃花指数86显示为两位数字图片
		((EditText) a.findViewById(R.id.photo_input_text)).setText("小红");
		a.findViewById(R.id.photo_submit).performClick();
		Await.until(() -> text(a, R.id.taohua_name).equals("小红"));
		// 86 splits into a tens image th_8 and a units image th_6, with the hundreds image hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.taohua_shiwei).getVisibility());
		assertEquals(R.drawable.th_8, resId(a, R.id.taohua_shiwei));
		assertEquals(R.drawable.th_6, resId(a, R.id.taohua_gewei));
		assertEquals(View.GONE, a.findViewById(R.id.taohua_baiwei).getVisibility());
		assertEquals("近期桃花运旺盛，多参加聚会会有意外收获。", text(a, R.id.content_text));

		// 滑到下一页再点图片打开思考测试
		ShenSuanActivity s1 = Robolectric.buildActivity(ShenSuanActivity.class).setup().get();
		fling(s1);
		s1.findViewById(R.id.shensuan_img).performClick();
		// The intent from the clicked image is passed straight to a new CeshiActivity, as for the
		// photo quiz.
		CeshiActivity t = submit(shadowOf(s1).getNextStartedActivity(), "小红");
		Await.until(() -> text(t, R.id.content_text).startsWith("你习惯先想清楚"));
		assertEquals("猜猜Ta在想什么", text(t, R.id.title));

		// 思考测试不缓存：服务器不通时提示网络异常
		Variable.SERVER_THINK_URL = refuse(Variable.SERVER_THINK_URL);
		t.findViewById(R.id.photo_submit).performClick();
		Await.until(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int resId(CeshiActivity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Robolectric records which resource each drawable was created from, which lets the digit
		// images be compared by id.
		return shadowOf(d).getCreatedFromResId();
	}
}
