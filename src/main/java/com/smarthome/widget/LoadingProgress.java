/*
 * Keeps one shared progress dialog for the process; each show dismisses one still showing and
 * opens a new one, so only the latest is visible.
 */
package com.smarthome.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * 加载进度条<br>
 * -- 显示<br>
 * -- 隐藏<br>
 * */

public class LoadingProgress {
	private ProgressDialog loadingDialog;
	private static LoadingProgress progress = new LoadingProgress();
	
	private LoadingProgress() {
		
	}
	
	public static LoadingProgress getInstance() {
		return progress;
	}
	
	public void show(Context context) {
		show(context, "\u6b63\u5728\u52a0\u8f7d \u2026\u2026");
	}
	
	public void show(Context context, String message) {
		
		if (!TextUtils.isEmpty(message)) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = new ProgressDialog(context,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			loadingDialog.setMessage(message);
			loadingDialog.show();
		} else {
			// An empty or null message falls back to the default text.
			show(context);
		}
	}
	
	public void dismiss() {
		loadingDialog.dismiss();
	}
}
