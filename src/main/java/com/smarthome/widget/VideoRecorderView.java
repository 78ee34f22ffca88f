/*
 * Records camera video into an mp4 file while showing a live preview, and counts the recorded
 * seconds on a progress bar. The camera opens when the preview surface is created or when record()
 * runs, and record() passes it to a MediaRecorder. stop() releases the recorder and then the
 * camera. The tick chain posted to the main thread reads and writes mTimeCount, mRecording and the
 * progress bar. Those fields and the views are touched on the main thread only.
 */
package com.smarthome.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.smarthome.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 视频录制控件：上面是相机预览，下面是录制进度条。
 * record() 开始录制到一个新的 mp4 文件，每秒计时一次，到最长时间时在主线程回调 OnRecordFinishListener；
 * stop() 结束录制（录得太短时 MediaRecorder.stop 的异常被忽略）。
 */
public class VideoRecorderView extends LinearLayout implements SurfaceHolder.Callback {

	/** 最长录制时间，秒 */
	private static final int RECORD_MAX_TIME = 10;
	/**
	 * Recorded frame size in pixels, passed to setVideoSize.
	 */
	private static final int VIDEO_WIDTH = 320;
	private static final int VIDEO_HEIGHT = 240;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgressBar;

	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	private OnRecordFinishListener mOnRecordFinishListener;
	/** 录制的秒数 */
	private int mTimeCount;
	/** 录制的视频文件 */
	private File mVecordFile = null;
	private boolean mRecording = false;

	/**
	 * Bound to the main looper, so every tick and the finish callback run on the UI thread,
	 * whichever thread called record().
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 每秒一次：计时、更新进度，到最长时间时结束 */
	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			// stop() clears this flag, and an off flag ends the chain of ticks.
			if (!mRecording) {
				return;
			}
			// Example: one tick a second gives counts 1, 2 … 10, and the bar (max 10) fills at 10.
			mTimeCount++;
			mProgressBar.setProgress(mTimeCount);
			// At the limit the ticker stops re-posting and notifies the listener. It does not call
			// stop() itself, so the recorder keeps running until someone calls stop().
			if (mTimeCount >= RECORD_MAX_TIME) {
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	public VideoRecorderView(Context context) {
		this(context, null);
	}

	public VideoRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(RECORD_MAX_TIME);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// During recording the camera is left open, because the recorder still holds it.
		if (!mRecording) {
			freeCameraResource();
		}
	}

	/** 打开相机并开始预览 */
	private void initCamera() {
		// An already open camera is reused, so record() after surfaceCreated does not open a
		// second one.
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open() opens the first back-facing camera. It throws a RuntimeException when
			// the camera is busy, and that leaves mCamera null.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (mCamera == null) {
			return;
		}
		// The preview is rotated 90 degrees, matching setOrientationHint(90) on the recording.
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	private void freeCameraResource() {
		if (mCamera != null) {
			mCamera.stopPreview();
			// lock() reclaims a camera the recorder had unlocked before release().
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 开始录制视频
	 */
	public void record(OnRecordFinishListener onRecordFinishListener) {
		mOnRecordFinishListener = onRecordFinishListener;
		// The file is created before the recorder starts, so getmVecordFile() returns it even when
		// the start fails.
		mVecordFile = FileUtil.createFile(FileUtil.TYPE_VIDEO);
		mTimeCount = 0;
		mProgressBar.setProgress(0);
		initCamera();
		try {
			initRecord();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			releaseRecord();
			// initRecord may have unlocked the camera before it failed, so the camera is locked
			// back for preview use.
			if (mCamera != null) {
				mCamera.lock();
			}
			return;
		}
		mRecording = true;
		// The first tick comes one second after start.
		mHandler.postDelayed(mTicker, 1000);
	}

	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();
		if (mCamera != null) {
			// The camera must be unlocked before setCamera so MediaRecorder can take it.
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
		}
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		// MediaRecorder needs this order: sources, then output format, then size, bitrate and
		// encoders, then the output file, prepare() and start().
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/**
	 * 停止录制
	 */
	public void stop() {
		// The flag is cleared and pending ticks are removed first, so no tick runs against a
		// released recorder.
		mRecording = false;
		mHandler.removeCallbacks(mTicker);
		if (mMediaRecorder != null) {
			try {
				// MediaRecorder.stop() throws a RuntimeException when no valid data was recorded.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录制时间太短时没有数据可写
				e.printStackTrace();
			}
		}
		// The recorder is released before the camera, and freeCameraResource locks the camera
		// back.
		releaseRecord();
		freeCameraResource();
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * Whole seconds counted by the ticker, from 0 up to 10.
	 */
	public int getTimeCount() {
		return mTimeCount;
	}

	public File getmVecordFile() {
		return mVecordFile;
	}
}
