/*
 * Builds and shows a two-button yes/no alert and reports the choice through DialogCallBack.
 */
package com.lanvovia.constellation.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvovia.constellation.R;

/**
 * 对话框工具
 */
public class DialogUtils {

	/**
	 * 对话框按钮的回调
	 */
	public interface DialogCallBack {
		/**
		 * @param state
		 *            点了"是"为true，点了"否"为false
		 */
		void callBack(boolean state);
	}

	/**
	 * 功能描述：显示带"是"、"否"两个按钮的提示框，按钮的选择交给回调
	 * 
	 * @param context
	 *            显示对话框的Activity
	 * @param title
	 *            标题
	 * @param message
	 *            提示内容
	 * @param callBack
	 *            按钮回调
	 */
	public static void dialogBuilder(Context context, String title, String message,
			final DialogCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// Each button dismisses the dialog after the click. This one passes true, and the negative
		// button passes false.
		builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.callBack(true);
			}
		});
		builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.callBack(false);
			}
		});
		// Closing with the back key cancels the dialog without a button click, so callBack is not
		// invoked in that case.
		builder.create().show();
	}
}
