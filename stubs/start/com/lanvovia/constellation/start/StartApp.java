package com.lanvovia.constellation.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.R;
import com.lanvovia.constellation.activity.Main;
import com.lanvovia.constellation.activity.WelcomeActivity;
import com.lanvovia.constellation.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): Robolectric plays the device that runs the app. This does the host's part
 * and no more: it starts the server replacement, points the app's server settings at it,
 * launches WelcomeActivity as the launcher does, lets its 3-second timer open Main and prints
 * what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		StubServer.pointApp();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		final ShadowActivity shadow = shadowOf(welcome);
		System.out.println("启动画面: WelcomeActivity, 3 秒后进入主页");
		final Intent[] next = new Intent[1];
		Await.until(() -> (next[0] = shadow.getNextStartedActivity()) != null);

		Main main = Robolectric.buildActivity(Main.class, next[0]).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		System.out.println(main.getString(R.string.app_name) + " — 主页 (" + next[0].getComponent().getShortClassName() + ")");
		String[] times = main.getResources().getStringArray(R.array.xingzuo_time);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			ImageView image = (ImageView) ((LinearLayout) item).getChildAt(0);
			int res = shadowOf(image.getDrawable()).getCreatedFromResId();
			TextView name = (TextView) item.findViewById(R.id.textId);
			System.out.println("  按钮 " + (i + 1) + ": " + main.getResources().getResourceEntryName(res) + "  " + name.getText() + " " + times[i]);
		}
		System.out.println("无网络对话框: " + (ShadowDialog.getLatestDialog() == null ? "无" : "显示"));
	}
}
