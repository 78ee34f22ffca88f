/*
 * Callbacks for the stages of loading and playing a video, plus access to the TextureVideoView
 * that plays it.
 */
package com.smarthome.listener;

import android.media.MediaPlayer;

import com.smarthome.widget.TextureVideoView;

/**
 * 视频加载监听器
 */
public interface VideoLoadListener {
    void videoResourceReady(String videoUrl);
    void videoPrepared(MediaPlayer mediaPlayer);
    void videoBeginning();
    void videoStopped();
    TextureVideoView getVideoView();
}
