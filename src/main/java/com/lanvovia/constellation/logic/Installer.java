/*
 * Downloads an APK to external storage while showing its progress in a custom notification, then
 * opens the system installer on the file. downloadWidthNotify posts the notification and starts
 * the request with iHttpListener. The listener's callbacks record progress in the static field and
 * post messages to progressHandler. The handler redraws and re-posts the notification, or on
 * completion cancels it and launches an ACTION_VIEW intent for myTempFile. A Handler created this
 * way binds to the constructing thread's Looper, so an Installer must be built on a thread that
 * has one, such as the UI thread. downloadWidthNotify must run first, since it sets manager,
 * remoteViews and myTempFile.
 */
package com.lanvovia.constellation.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.activity.Main;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.service.http.IHttpListener;
import com.lanvovia.constellation.service.request.Request;

import java.io.File;
import java.util.TimerTask;

public class Installer {
	private static final String TAG = "==Installer==";
	/**
	 * DOWNLOADING and DOWNLOADED are the Message.what codes that progressHandler switches on.
	 */
	private final int DOWNLOADING = 1;
	private final int DOWNLOADED = 2;
	public Context context;
	private NotificationManager manager;
	/**
	 * Every Installer uses notification id 0, so notifications from two instances replace each
	 * other.
	 */
	private int currentNotificationIndex = 0;
	/**
	 * Static, so the percentage is shared by all instances and outlives any single download.
	 */
	public static int progress = 0;
	private RemoteViews remoteViews = null;
	private File myTempFile;
	private Notification notification = new Notification();
	/**
	 * lastPaint starts at 0, so the first progress callback always posts a redraw.
	 */
	private long lastPaint;
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOADED:
					cancelNotification();
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(android.content.Intent.ACTION_VIEW);
					String type = "application/vnd.android.package-archive";
					i.setDataAndType(Uri.fromFile(myTempFile), type);
					context.startActivity(i);
					break;
				case DOWNLOADING:
					// A percentage above 100 cancels the notification instead of drawing it.
					if (progress <= 100) {
						remoteViews.setProgressBar(R.id.pb, 100, progress, false);
						remoteViews.setTextViewText(R.id.tv, "下载" + progress + "%");
						manager.notify(currentNotificationIndex, notification);
					}
					else {
						cancelNotification();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	private IHttpListener iHttpListener = new IHttpListener() {
		public void pausedCallback() {
		}
		public void canceledCallback() {
		}
		public void successDownloadCallback() {
			Variable.Session.IS_DOWNLOADING = false;
			progress = 100;
			// On success, progress is set to 100 and the DOWNLOADED message is sent 300 ms later
			// on MainManager's shared timer. The handler then removes the notification and opens
			// the installer.
			MainManager.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					progressHandler.sendEmptyMessage(DOWNLOADED);
				}
			}, 300);
		}
		public void startDownloadCallback() {
			Variable.Session.IS_DOWNLOADING = true;
		}
		public void onError(int errCode, String errMsg) {
			Variable.Session.IS_DOWNLOADING = false;
			cancelNotification();
		}
		public void onProgressChanged(long getLength, long totalLength) {
			Log.i(TAG, "getLength=" + getLength + ",totalLength=" + totalLength);
			// The multiplication happens before the division to keep integer precision: 512000 of
			// 2048000 bytes gives 51200000 / 2048000 = 25. A totalLength of 0 makes this long
			// division throw ArithmeticException.
			progress = (int) (getLength * 100 / totalLength);
			// Throttle notification updates to one every 300 ms
			if (System.currentTimeMillis() - lastPaint > 300) {
				progressHandler.sendEmptyMessage(DOWNLOADING);
				lastPaint = System.currentTimeMillis();
			}
		}
	};

	public Installer(Context context) {
		this.context = context;
	}

	public void downloadWidthNotify(String targetUrl) {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notify);

		Intent intent = new Intent(context, Main.class);
		// Tapping the notification opens Main.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.icon = android.R.drawable.stat_sys_download;
		remoteViews.setImageViewResource(R.id.image, android.R.drawable.stat_sys_download);

		notification.contentView = remoteViews;
		notification.contentIntent = pIntent;

		manager.notify(currentNotificationIndex, notification);

		// Without mounted storage nothing is requested, and only a toast reports it; the
		// notification posted above stays up.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			// Any existing wdxz.apk is deleted before the request starts.
			myTempFile = new File(sdcardDir, "wdxz.apk");
			if (myTempFile.exists()) {
				myTempFile.delete();
			}
			Request request = new Request(targetUrl);
			// The download target is passed as the storage directory's name plus "/wdxz.apk",
			// while the install intent later opens myTempFile.
			request.sendDownloadRequest(iHttpListener, sdcardDir.getName() + "/" + "wdxz.apk");
		}
		else {
			Toast.makeText(context, R.string.sd_card_no_found, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cancels by the same id that downloadWidthNotify and the handler notify with.
	 */
	private void cancelNotification() {
		manager.cancel(currentNotificationIndex);
	}
}
