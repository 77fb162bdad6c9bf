/*
 * Checks a server for a newer app package, asks the user whether to update, and for forced updates
 * downloads the package to external storage behind a progress dialog. checkUpdate posts an XML
 * head carrying Variable.SYS_VERSION. parseCheckUpdate reads the reply with UpdateHandle and tells
 * the caller's handler 320 (update available, with the reason text) or 324 (no update, maintenance
 * or parse failure). showUpdateDialog then sends 322 for a forced update, or starts an Installer
 * download. forceUpdate shows the dialog built by showDownloadDialog and starts the download,
 * whose iHttpListener callbacks post codes to downLoadHandler to redraw those views. All of this
 * shares the one instance, whose context must be set first.
 */
package com.lanvovia.constellation.logic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.activity.EcmcActivity;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.service.baseData.RawTemplate;
import com.lanvovia.constellation.service.http.IHttpListener;
import com.lanvovia.constellation.service.request.Request;
import com.lanvovia.constellation.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateManager {
	private final String TAG = "==UpdateManager==";
	/**
	 * Created on the first getInstance call and reused afterwards, so the fields below carry state
	 * from one download to the next.
	 */
	private static UpdateManager instance = null;
	private EcmcActivity context;
	private AlertDialog alertDialog;
	/**
	 * Message codes handled by downLoadHandler; -1 is used separately for download errors.
	 */
	private final int BEGIN_DOWNLOAD = 0;
	private final int DOWNLOADING = 1;
	private final int DOWNLOADED = 2;
	private int downLoadSize = 0;// 已下载文件的大小
	/**
	 * Zero means the total size is not known yet; the first progress callback fills it in.
	 */
	private long fileSize = 0;// 下载文件的总大小
	private ProgressBar progressBar = null;
	private TextView downLoadTitle = null;
	private TextView downLoading = null;
	private Button cancelBtn = null;
	private Button installBtn = null;
	private File myTempFile;
	/**
	 * Time in milliseconds of the last DOWNLOADING message, used to limit redraws to about one
	 * every 100 ms.
	 */
	private long lastPaint;//上次更新进度条的时间
	
	private UpdateManager() {
	};

	public static UpdateManager getInstance() {
		if (instance == null)
			instance = new UpdateManager();
		return instance;
	}
	
	/**
	 * Must be called before showUpdateDialog or forceUpdate, because the dialogs, the Toast and
	 * the installer intent all use this activity.
	 */
	public void setContext(EcmcActivity context) {
		this.context = context;
	}

	public void checkUpdate(Handler handler) {
		StringBuffer params = new StringBuffer();
		params.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		params.append("<ecmc>");
		params.append("<head>");
		params.append("<terminal>android</terminal>");
		params.append("<version>" + Variable.SYS_VERSION + "</version>");// 版本
		params.append("</head>");
		params.append("</ecmc>");
		Request request = new Request(Variable.SERVER_CHECKUPDATE_URL);
		request.setHandler(handler);
		// The request number is the date string formatted with "mmss", parsed as an int. It is the
		// key under which the request is registered with the current activity and is also passed
		// to the send.
		String reqNum = Util.getDate("mmss");
		int reqNumMsg = Integer.parseInt(reqNum);
		MainManager.currentActivity.addRequest(reqNumMsg, request);
		request.sendUpdateRequest(params.toString().getBytes(), reqNumMsg);
	}

	public void parseCheckUpdate(byte[] data, Handler handler) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);// UpdateHandle按localName判断标签，需开启命名空间处理才有localName
		try {
			SAXParser parse = factory.newSAXParser();
			UpdateHandle ph = new UpdateHandle();
			parse.parse(new ByteArrayInputStream(data), ph);
			String newversion = ph.newversion;
			Log.i(TAG, "newversion=" + newversion);
			// For example, newversion "-1" sets the maintenance flag and reports 324 without
			// looking at the list.
			if (newversion != null && !newversion.equals("")
					&& Integer.parseInt(newversion) == -1) {// newversion为-1时标记为维护状态
				Variable.Session.IS_WEIHU = "Y";
				handler.sendEmptyMessage(324);
				return;
			}
			int softVal = 0;
			String softUpdateSeason = null;
			if (ph.list != null) {//报文体中的值
				String softStr = null;
				for (HashMap<String, String> item : ph.list) {
					// Only entries keyed "softUpdateSeason" and "soft" matter; if several share a
					// key, the last one wins.
					if (item.get("isckey").equals("softUpdateSeason"))
						softUpdateSeason = item.get("iscvalue");//如果是更新的脚本信息，就在此赋值
					else if (item.get("isckey").equals("soft"))
						softStr = item.get("iscvalue");//如果是新包的版本号，就在此赋值
				}
				if (softStr != null) {
					softVal = Integer.parseInt(softStr);//报文解析，得到新包的版本号
					// For example, with Variable.SOFT 10, soft "13" is newer and odd, so it is
					// forced and 320 is sent. "12" sends 320 without forcing, and "10" falls
					// through to 324.
					if (softVal > Variable.SOFT) {//当前版本较旧的话
						if (softVal%2 != 0)//单数的版本时强制更新
							Variable.Session.IS_FOURCE_UPDATE = true;//强制更新
						handler.sendMessage(handler.obtainMessage(320/*可进行更新*/, softUpdateSeason));
						return;
					}
				}
			}
			// Reached when the list has no "soft" entry or its version is not newer than the
			// installed one.
			handler.sendEmptyMessage(324/*不进行更新*/);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(324);
		} catch (SAXException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(324);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(324);
		}
	}

	/**
	 * On Yes, a forced update sends 322 and leaves the download to the receiver. Otherwise the
	 * Installer downloads with a notification and 324 lets the caller carry on. On No, a forced
	 * update finishes the activity and kills the process, while an optional one just sends 324.
	 */
	public void showUpdateDialog(String str, final Handler mainHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(str);
		builder.setTitle(R.string.str_point);
		builder.setPositiveButton(R.string.str_yes,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (Variable.Session.IS_FOURCE_UPDATE)
							mainHandler.sendEmptyMessage(322);
						else{
							//直接下载文件进行安装
							new Installer(context).downloadWidthNotify(Variable.SERVER_SOFT_URL);
						}
							
						if (!Variable.Session.IS_FOURCE_UPDATE)
							mainHandler.sendEmptyMessage(324);
					}
				});
		builder.setNegativeButton(R.string.str_no,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (Variable.Session.IS_FOURCE_UPDATE) {
							context.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						} else {
							mainHandler.sendEmptyMessage(324);
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * Each ilist element becomes one map of its isckey, iscvalue and iscusable texts; newversion
	 * is kept on its own.
	 */
	public class UpdateHandle extends DefaultHandler {
		public String newversion = null;
		public ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		private HashMap<String, String> tempMap = null;
		private StringBuffer sb = new StringBuffer();

		// start元素开始
		public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// The empty branches do nothing; only an ilist start matters, creating the map that
			// the following end tags fill.
			if (localName.equals("newversion")) ;
			else if (localName.equals("isckey")) ;
			else if (localName.equals("iscvalue")) ;
			else if (localName.equals("iscusable")) ;
			else if (localName.equals("bisi"));
			else if (localName.equals("ilist"))// 标签ilist的开始,创建map
				tempMap = new HashMap<String, String>();
		}

		public void endElement (String uri, String localName, String name) throws SAXException {
			// The buffer is cleared at every end tag, so the text taken is what arrived since the
			// previous end tag. For a leaf element that is its own content.
			String t = sb.toString().trim();
			sb.delete(0, sb.length());
			if (localName.equals("newversion"))
				newversion = t;
			else if (localName.equals("isckey"))
				tempMap.put("isckey", t);
			else if (localName.equals("iscvalue"))
				tempMap.put("iscvalue", t);
			else if (localName.equals("iscusable"))
				tempMap.put("iscusable", t);
			else if (localName.equals("bisi"));
			else if (localName.equals("ilist")) {
				list.add(tempMap);
				tempMap = null;
			}
		}

		// 获得元素值并制定相应变量的值
		public void characters (char ch[], int start, int length) throws SAXException {
			sb.append(ch, start, length);
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this instance, so
	 * view updates run on that thread.
	 */
	private Handler downLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// No break here, so the first message also draws the current progress.
				case BEGIN_DOWNLOAD:
					progressBar.setMax(100);// 设置进度条最大刻度为100
					cancelBtn.setVisibility(View.VISIBLE);
					installBtn.setVisibility(View.GONE);
					// 继续执行进度计算
				case DOWNLOADING:
					// For example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25%. The
					// 100L keeps the product in long arithmetic.
					int result = fileSize > 0 ? (int) (downLoadSize * 100L / fileSize) : 0;// 计算进度，总大小未知时为0
					progressBar.setProgress(result);
					downLoading.setText(result + "%");
					break;
				case DOWNLOADED:
					progressBar.setProgress(100);
					downLoading.setText(100 + "%");
					cancelBtn.setVisibility(View.GONE);
					installBtn.setVisibility(View.VISIBLE);
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	};
	
	private IHttpListener iHttpListener = new IHttpListener() {//下载回调
		public void startDownloadCallback() {
			
		}
		public void pausedCallback() {
			
		}
		public void canceledCallback() {
			
		}

		public void successDownloadCallback() {//下载成功的回调函数
			sendMsg(DOWNLOADED);
			// Runs after DOWNLOADED is queued, so the dialog switches to the install button
			// whatever deleteAppRaw does.
			new RawTemplate(context).deleteAppRaw();
		}

		public void onProgressChanged(long getLength, long totalLength) {//下载进度的回调函数
			Log.i(TAG, "getLength="+getLength+",totalLength="+totalLength);
			// The total is taken only once per download; forceUpdate resets it so the next
			// download starts with BEGIN_DOWNLOAD again.
			if (fileSize == 0) {//文件总大小赋给fileSize
				fileSize = totalLength;
				sendMsg(BEGIN_DOWNLOAD);
			}
			downLoadSize = (int) getLength;
			// 控制进度条的显示
			if (System.currentTimeMillis() - lastPaint > 100) {
				sendMsg(DOWNLOADING);
				lastPaint = System.currentTimeMillis();
			}
		}

		// The error text travels in the message's Bundle under "error" and is shown as a long
		// Toast.
		public void onError(int errorCode, String errorMsg) {//下载出错，交给handler提示
			Message msg = new Message();
			msg.what = -1;
			msg.getData().putString("error", errorMsg);
			downLoadHandler.sendMessage(msg);
		}
	};
	
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		downLoadHandler.sendMessage(msg);
	}
	
	/* 强制更新的下载进度框：进度条、百分比，下载中可取消，下载完成后可安装 */
	private void showDownloadDialog() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		downLoadTitle = new TextView(context);
		downLoadTitle.setText(R.string.str_loading);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		downLoading = new TextView(context);
		cancelBtn = new Button(context);
		cancelBtn.setText(R.string.str_no);
		installBtn = new Button(context);
		installBtn.setText(R.string.str_yes);
		// Kept hidden until DOWNLOADED swaps it with the cancel button.
		installBtn.setVisibility(View.GONE);
		layout.addView(downLoadTitle);
		layout.addView(progressBar);
		layout.addView(downLoading);
		layout.addView(cancelBtn);
		layout.addView(installBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This only dismisses the dialog.
				alertDialog.dismiss();
			}
		});
		installBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Hands the downloaded file to the system with the package-archive MIME type so it
				// can be installed.
				i.setDataAndType(Uri.fromFile(myTempFile), "application/vnd.android.package-archive");
				context.startActivity(i);
			}
		});
		// Not cancelable, so the back key cannot close it; only the two buttons can.
		alertDialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
		alertDialog.show();
	}

	public void forceUpdate() {
		// Without mounted external storage nothing happens: no dialog and no request.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard根目录
			myTempFile = new File(sdCardDir, "ecmc.apk");
			if (myTempFile.exists())
				myTempFile.delete();
			fileSize = 0;// 新的下载重新取总大小
			showDownloadDialog();
			
			Request request = new Request(Variable.SERVER_SOFT_URL);
			request.sendDownloadRequest(iHttpListener, sdCardDir.getName() + "/ecmc.apk");
		}
	}

}
