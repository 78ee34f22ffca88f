/*
 * Turns the inherited recorder callback into a two-argument finished listener taking seconds and a
 * file path; the cancel callback is left empty, so a cancelled recording reaches no listener.
 */
package com.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.smarthome.listener.RecorderListener;

/**
 * 聊天界面的按住说话按钮：录音、时长、上滑取消都由 RecorderButton 完成，
 * 录完后以 (秒数, 文件路径) 回调 AudioFinishRecorderListener
 */
public class AudioRecordButton extends RecorderButton {

	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
	}

	public AudioRecordButton(Context context) {
		super(context);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AudioRecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAudioFinishRecorderListener(final AudioFinishRecorderListener listener) {
		setRecorderListener(new RecorderListener() {
			@Override
			public void onFinish(String recFile, int recTime) {
				if (listener != null) {
					// The int recTime is widened to float for the seconds argument, and the order
					// changes from (file, time) to (time, file).
					listener.onFinished(recTime, recFile);
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
