/*
 * Records microphone audio into a file while the button is held, then passes the file path and the
 * length in whole seconds to a RecorderListener. A press stamps startTime and starts a
 * MediaRecorder through the inner RecordButtonUtil. It also starts an ObtainDecibelThread that
 * reports to recordHandler and shows a translucent dialog with an animation. The take ends on
 * release, slide-up release, gesture cancel, dialog dismissal or a -1 message on recordHandler,
 * each reaching finishRecord or cancelRecord. Both of these run stopRecording, and the isRecording
 * flag lets only the first end do any work.
 */
package com.smarthome.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.smarthome.im99.R;
import com.smarthome.listener.RecorderListener;
import com.smarthome.thread.ObtainDecibelThread;
import com.smarthome.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * @ClassName: RecorderButton
 * @Description:自定义按钮，处理语音操作
 */
public class RecorderButton extends Button {
	private RecorderListener recorderListener;
	/**
	 * Set on each press and read again when the take ends, both for the too-short check and for
	 * the seconds reported.
	 */
	private long startTime = 0;
	// 最小录音时间为0.7秒
	private static final int MIN_INTERVAL_TIME = 700;
	// 最大录音时间为60秒
	private static final int MAX_INTERVAL_TIME = 1 * 60 * 1000;
	private ObtainDecibelThread recordThread = null;
	private RecordButtonUtil recordButtonUtil = null;
	private String savedPath = null;
	private CommonDialog recordDialog = null;
	private AnimationDrawable animationDrawable = null;
	private Context context;

	/**
	 * True only between a successful start and stopRecording; finishRecord, cancelRecord and the
	 * dismiss listener all test it.
	 */
	private volatile boolean isRecording = false;

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the button; a
	 * message whose what is -1 is turned into finishRecord there.
	 */
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 当前的信息是否为停止录音的信息
			if (msg.what == -1) {
				finishRecord();
			}
		}
	};

	public RecorderListener getRecorderListener() {
		return recorderListener;
	}

	public void setRecorderListener(RecorderListener recorderListener) {
		this.recorderListener = recorderListener;
	}

	public RecorderButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initRecordDialog();
	}

	public RecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initRecordDialog();
	}

	public RecorderButton(Context context) {
		super(context);
		this.context = context;
		initRecordDialog();
	}

	/**
	 * 
	 * @Title: initRecordDialog
	 * @Description: 加载语音录入
	 * @return void
	 */
	public void initRecordDialog() {
		// The dialog and its animation are built once per button and reused for every take; the
		// layout must hold img_record_animation with an AnimationDrawable, or the cast below
		// fails.
		recordButtonUtil = new RecordButtonUtil();
		View mView = LayoutInflater.from(context).inflate(
				R.layout.chat_recording_dialog, null);

		recordDialog = new CommonDialog(context, mView, R.style.common_dialog);
		recordDialog.setCancelable(true);
		recordDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		WindowManager.LayoutParams lp = recordDialog.getWindow()
				.getAttributes();
		lp.alpha = 0.8f;
		recordDialog.getWindow().setAttributes(lp);
		ImageView animation = (ImageView) recordDialog
				.findViewById(R.id.img_record_animation);

		animationDrawable = (AnimationDrawable) animation.getDrawable();
		// The dialog is cancelable, so the user can close it mid-take; the take is then kept as if
		// the finger had been lifted.
		recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isRecording) {
					finishRecord();
				}
			}
		});
	}

	/**
	 * 
	 * @Title: initlization
	 * @Description: 初始化
	 * @return void
	 */
	private void initlization() {
		startTime = System.currentTimeMillis();
		startRecording();
	}

	/**
	 * 
	 * @Title: startRecording
	 * @Description: 开始录音
	 * @return void
	 */
	private void startRecording() {
		// A fresh UUID name in the Audio folder for each press means no take overwrites another.
		// The .amr suffix matches the AMR-NB format set in initRecorder.
		savedPath = FileUtil.getAudioPath();
		recordButtonUtil.recordAudio(savedPath);
		// recordAudio nulls mRecorder when prepare fails; returning here leaves isRecording false,
		// so no dialog or thread starts and the later release or cancel does nothing.
		if (null == recordButtonUtil.mRecorder) {
			return;
		}
		recordThread = new ObtainDecibelThread(MAX_INTERVAL_TIME, recordHandler);
		recordThread.start();
		recordDialog.show();
		animationDrawable.start();
		isRecording = true;
	}

	/**
	 * 
	 * @Title: finishRecord
	 * @Description: 录音完成
	 * @return void
	 */
	private void finishRecord() {
		// The 60 s limit keeps sending -1 until the thread stops, and the finger is lifted later:
		// only the first of these ends the take.
		if (!isRecording) {
			return;
		}
		stopRecording();
		// 录音时间过短
		if ((System.currentTimeMillis() - startTime) < MIN_INTERVAL_TIME) {
			Toast.makeText(getContext(),
					getContext().getString(R.string.chat_record_too_short),
					Toast.LENGTH_SHORT).show();
			// 删除该文件
			File file = new File(savedPath);
			file.delete();
		} else {
			if (null != recorderListener) {
				recorderListener
						.onFinish(
								savedPath,
								(int) ((System.currentTimeMillis() - startTime) / 1000));
			}
		}
	}

	/**
	 * 
	 * @Title: cancelRecord
	 * @Description: 取消录音
	 * @return void
	 */
	private void cancelRecord() {
		if (!isRecording) {
			return;
		}
		// A cancel deletes the file whatever its length and, unlike a too-short take, calls
		// onCancel.
		stopRecording();
		// 删除该文件
		File file = new File(savedPath);
		file.delete();
		if (null != recorderListener) {
			recorderListener.onCancel();
		}
	}

	/**
	 * 
	 * @Title: stopRecording
	 * @Description: 停止录音
	 * @return void
	 */
	private void stopRecording() {
		// Cleared before the dismiss on the next line, so the dismiss listener sees false and does
		// not run finishRecord a second time.
		isRecording = false;
		recordDialog.dismiss();
		if (null != recordThread) {
			recordThread.exit();
			recordThread = null;
		}
		if (null != recordButtonUtil) {
			recordButtonUtil.stopRecord();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			setBackground(getResources().getDrawable(
					R.drawable.bg_shape_audio_btn_selected));
			initlization();
		}
			break;
		case MotionEvent.ACTION_UP: {
			setBackground(getResources().getDrawable(
					R.drawable.bg_shape_audio_btn_normal));
			// 手指上滑离开按钮后松开则取消录音
			if (event.getY() < -50) {
				cancelRecord();
			} else {
				finishRecord();
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			setBackground(getResources().getDrawable(
					R.drawable.bg_shape_audio_btn_normal));
			cancelRecord();
		}
			break;
		}
		return true;
	}

	/**
	 * Holds at most one MediaRecorder: recordAudio creates and starts it, stopRecord stops and
	 * releases it, and mRecorder is null whenever none is held.
	 */
	private class RecordButtonUtil {

		private MediaRecorder mRecorder;

		private boolean mIsRecording;

		private void initRecorder(String path) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mIsRecording = true;
		}

		/**
		 * 
		 * @Title: getVolume
		 * @Description: 获取音量大小
		 * @return
		 * @return int
		 */
		public int getVolume() {
			int volumn = 0;
			if (mRecorder != null && mIsRecording) {
				volumn = mRecorder.getMaxAmplitude();
				// Maps peak amplitude to a coarse level: 1000 gives 10·log10(1000) = 30, and 30/7
				// truncates to 4; 32767 gives 45/7 = 6. Zero is skipped because its log is
				// negative infinity.
				if (volumn != 0)
					volumn = (int) ((10 * Math.log(volumn)) / Math.log(10)) / 7;

			}
			return volumn;
		}

		public void recordAudio(String path) {
			initRecorder(path);
			try {
				mRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
				mIsRecording = false;
				return;
			}
			mRecorder.start();
		}

		public void stopRecord() {
			if (mRecorder != null) {
				try {
					// MediaRecorder.stop throws a RuntimeException when nothing valid was
					// recorded, as after a very short tap; catching it lets release still run.
					mRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mRecorder.release();
				mRecorder = null;
				mIsRecording = false;
			}
		}
	}
}
