/*
 * Plays a video file onto a TextureView surface with MediaPlayer. A player is created only when
 * both a path and a surface exist. setVideoPath and onSurfaceTextureAvailable each call openVideo,
 * and whichever comes later succeeds. Calling start before preparation only sets
 * mStartWhenPrepared, which the prepared callback then acts on. Losing the surface or calling stop
 * releases the player.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * 基于 TextureView 的视频播放控件（可放在列表中）：setVideoPath 之后 start 播放，
 * MediaPlayer 在画面可用且路径已设时准备，准备好后若已要求播放则开始播放。
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private String mVideoPath;
	private boolean mPrepared = false;
	/**
	 * Set by start and cleared by pause, stop and completion; it is read when preparation ends.
	 */
	private boolean mStartWhenPrepared = false;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setVideoPath(String path) {
		mVideoPath = path;
		openVideo();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void start() {
		mStartWhenPrepared = true;
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		mStartWhenPrepared = false;
		release();
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
	}

	private void openVideo() {
		if (mVideoPath == null || mSurface == null) {
			return;
		}
		// Any previous player is released first, so a new path replaces the old video.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// mPrepared gates start, pause and isPlaying, since a MediaPlayer must be prepared
				// before it can be started.
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing the flag means a later reopen of the same path, such as on a new
				// surface, prepares the video without playing it.
				mStartWhenPrepared = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		try {
			mMediaPlayer.setDataSource(mVideoPath);
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed data source no player remains, so start, pause and isPlaying do
			// nothing.
			release();
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
