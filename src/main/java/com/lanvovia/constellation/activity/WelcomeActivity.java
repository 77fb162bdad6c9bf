/*
 * Splash screen that stores the device's Android ID, copies display metrics into Variable.Size,
 * derives a screen size class from them and notes whether external storage is mounted. After three
 * seconds a timer task opens Main and finishes the splash. onDestroy cancels the timer, so a
 * splash that is left early does not open Main later.
 */
package com.lanvovia.constellation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends EcmcActivity {
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		
		Variable.ADNROID_ID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		// This has to run before the switch, because it fills SCREEN_WIDTH and SCREEN_HEIGHT.
		MainManager.initSystemParams(this);
		// Map the screen width (and height for 480) to a screen size class
		switch (Variable.Size.SCREEN_WIDTH) {
			case 240:
				Variable.Size.SCREEN_SIZE = 1;
				break;
			case 320:
				Variable.Size.SCREEN_SIZE = 2;
				break;
			// A width of 480 is split by height: 480x800 gives class 3 and any other height gives
			// 4. Widths not listed, such as 720, fall to class 5, the same as 540.
			case 480:
				if (Variable.Size.SCREEN_HEIGHT == 800) {
					Variable.Size.SCREEN_SIZE = 3;
				} else {
					Variable.Size.SCREEN_SIZE = 4;
				}
				break;
			case 540:
				Variable.Size.SCREEN_SIZE = 5;
				break;
			default:
				Variable.Size.SCREEN_SIZE = 5;
				break;
		}
		Log.v("WelcomeActivity","Variable.ADNROID_ID = " + Variable.ADNROID_ID);
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			MainManager.sdCardIsExist = true;
		}
		timer = new Timer();
		// The task runs on the Timer's own thread, not the UI thread, and starts Main and finishes
		// the splash from there.
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this,Main.class);
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.finish();
			}
		};
		timer.schedule(task, 3*1000);
	}

	@Override
	protected void onDestroy() {
		// 离开启动画面后不再打开主页，计时线程随之结束
		timer.cancel();
		super.onDestroy();
	}
}
