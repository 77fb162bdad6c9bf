/*
 * Robolectric tests for the start-up screen, the sign grid on Main, the bottom tab bar and leaving
 * with the back key. Before acting, the tests set or reset shared state (Variable fields, secure
 * settings, connectivity and the security manager), so each checked value comes from the screens
 * themselves. The exit test installs a SecurityManager that blocks System.exit and puts the
 * previous one back in finally.
 */
package com.lanvovia.constellation.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.server.StubServer;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 启动页、首页、底部标签与退出
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServer.pointApp();
	}

	@Test
	public void welcomeOpensMainAfterTimer() {
		// The Android id is set before launch so WelcomeActivity can copy it into
		// Variable.ADNROID_ID.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Zeroing SCREEN_SIZE first shows that the 2 checked below is computed by WelcomeActivity.
		Variable.Size.SCREEN_SIZE = 0;
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("a1b2c3", Variable.ADNROID_ID);
		// 默认屏幕宽320像素
		assertEquals(2, Variable.Size.SCREEN_SIZE);
		// 3秒计时器打开Main后结束自己
		Await.until(w::isFinishing);
		assertEquals(Main.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainOpensTabsOfTappedSign() {
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		// With Robolectric's default active network, no alert is shown.
		assertNull(ShadowDialog.getLatestDialog());
		GridView grid = m.findViewById(R.id.gridView);
		assertEquals(12, grid.getAdapter().getCount());
		// The generated user id is stored under user_id_code in the parkptl preferences and copied
		// into Variable.CLIENT_USER_ID.
		String id = ctx.getSharedPreferences("parkptl", 0).getString("user_id_code", "");
		assertFalse(id.isEmpty());
		assertEquals(id, Variable.CLIENT_USER_ID);

		// 点第4个星座：按钮写着它的名字，换成按下的图片，打开标签页
		View item = grid.getChildAt(3);
		assertEquals("巨蟹座", ((TextView) item.findViewById(R.id.textId)).getText().toString());
		grid.performItemClick(item, 3, 3);
		ImageView image = (ImageView) item.findViewById(R.id.grid_button);
		assertEquals(R.drawable.home_4_press, shadowOf(image.getDrawable()).getCreatedFromResId());
		Intent tabs = shadowOf(m).getNextStartedActivity();
		assertEquals(TabButtomActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals(3, tabs.getIntExtra("index", -1));

		// 再次启动保留同一个用户号
		Variable.CLIENT_USER_ID = "";
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(id, Variable.CLIENT_USER_ID);
	}

	@Test
	public void mainWithoutNetworkAsksForSettings() {
		// A null active network makes Main show the settings prompt.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(ctx.getString(R.string.str_point), shadowOf(d).getTitle().toString());
		assertEquals(ctx.getString(R.string.netword_error), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button click posted to the main looper before the dialog state
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(m.isDialogShowing);
		assertFalse(m.isFinishing());
	}

	@Test
	public void tabsSwitchByRadioButtons() {
		Intent i = new Intent(ctx, TabButtomActivity.class).putExtra("index", 3);
		TabButtomActivity t = Robolectric.buildActivity(TabButtomActivity.class, i).setup().get();
		TabHost host = t.getTabHost();
		// 第一个标签把星座序号交给运势页
		Intent fling = shadowOf(shadowOf(host).getSpecByTag("tab1")).getContentAsIntent();
		assertEquals(FlingGalleryActivity.class.getName(), fling.getComponent().getClassName());
		assertEquals(3, fling.getIntExtra("index", -1));
		// Tabs are visited out of order so that each setChecked call is a real change of tab.
		int[] ids = { R.id.tab_3, R.id.tab_5, R.id.tab_2, R.id.tab_4, R.id.tab_1 };
		String[] tags = { "tab3", "tab5", "tab2", "tab4", "tab1" };
		for (int k = 0; k < ids.length; k++) {
			((RadioButton) t.findViewById(ids[k])).setChecked(true);
			assertEquals(tags[k], host.getCurrentTabTag());
		}
	}

	@Test
	public void backOnMainFinishesAllScreens() throws Exception {
		SecurityManager old = System.getSecurityManager();
		// 接收者的线程500毫秒后调用System.exit，这里拦住
		System.setSecurityManager(new SecurityManager() {
			// Allowing every permission lets the finally block put the old manager back.
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			Main m = Robolectric.buildActivity(Main.class).setup().get();
			MatchActivity match = Robolectric.buildActivity(MatchActivity.class).setup().get();
			// Back on Main also has to finish other open screens, such as MatchActivity.
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(m.isFinishing());
			assertTrue(match.isFinishing());
			// Sleeping 800 ms keeps the blocking manager installed until the delayed exit attempt
			// has run.
			Thread.sleep(800);
		} finally {
			System.setSecurityManager(old);
		}
	}
}
