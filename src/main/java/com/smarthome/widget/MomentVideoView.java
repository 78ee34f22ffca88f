/*
 * Shows a moment's video as a preview picture under a play button and plays it in place when the
 * button is tapped. A tap first reports the row position to OnPlayClickListener. It then plays a
 * file already in the app cache, or downloads the file on a background thread and posts the result
 * back through a main-looper Handler. Playback runs through TextureVideoView: the prepared
 * callback hides the preview and button, and completion or a change of URL shows them again. The
 * loading flag stops a second tap from starting another download while one runs.
 */
package com.smarthome.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarthome.im99.R;
import com.smarthome.listener.VideoLoadListener;
import com.smarthome.util.MD5Util;
import com.smarthome.util.StringUtil;
import com.smarthome.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A moment's video in the list: its preview picture with a play button. A tap reports the row's
 * position, fetches the video once into the cache and plays it in place; at the end the preview
 * comes back.
 */
public class MomentVideoView extends FrameLayout implements VideoLoadListener, View.OnClickListener {

    private TextureVideoView videoView;
    private ImageView previewImage;
    private TextView playButton;
    private String videoUrl;
    private int position;
    /**
     * Set from the start of a download until its result is posted back on the main thread.
     */
    private boolean loading;
    private OnPlayClickListener onPlayClickListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public MomentVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public MomentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        videoView = new TextureVideoView(context);
        // The order of addView sets the stacking: the video is at the bottom, the preview covers
        // it until playback begins, and the button sits on top.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        previewImage = new ImageView(context);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImage.setBackgroundColor(getResources().getColor(R.color.moments_picture_background));
        addView(previewImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playButton = new TextView(context);
        playButton.setText("播放");
        playButton.setTextColor(getResources().getColor(R.color.moments_play_text));
        playButton.setBackgroundResource(R.drawable.shape_moment_play);
        playButton.setGravity(Gravity.CENTER);
        playButton.setOnClickListener(this);
        int size = DisplayUtil.dip2px(getContext(), 56);
        addView(playButton, new LayoutParams(size, size, Gravity.CENTER));

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoStopped();
            }
        });
    }

    public void setVideoUrl(String videoUrl) {
        // Playback stops only when the new URL is non-null and differs from the old one; the same
        // URL, or null, leaves the video running.
        if (videoUrl != null && !videoUrl.equals(this.videoUrl) && videoView.isPlaying()) {
            videoView.stop();
            videoStopped();
        }
        this.videoUrl = videoUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        Glide.with(getContext()).load(videoImgUrl).placeholder(R.drawable.ic_placeholder).into(previewImage);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onPlayClickListener != null) {
            // The position is reported before any check, so every tap reaches the listener, even
            // one that is ignored while loading.
            onPlayClickListener.onPlayClick(position);
        }
        if (loading || videoUrl == null || videoUrl.isEmpty()) {
            return;
        }
        final String url = videoUrl;
        // The cache name comes from MD5Util.getMD5 of the URL, so each URL maps to one file, and a
        // later tap on the same URL plays it without a download.
        final File cached = new File(getContext().getCacheDir(), MD5Util.getMD5(url) + ".mp4");
        if (cached.exists()) {
            videoResourceReady(cached.getAbsolutePath());
            return;
        }
        loading = true;
        playButton.setText("加载中");
        new Thread() {
            @Override
            public void run() {
                // url and cached are captured finals, so a setVideoUrl during the download does
                // not change what this thread fetches.
                final boolean fetched = download(url, cached);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        playButton.setText("播放");
                        // If the row was given another URL meanwhile, the fetched file stays in
                        // the cache but is not played here; a failure shows a toast whatever the
                        // current URL is.
                        if (fetched && url.equals(videoUrl)) {
                            videoResourceReady(cached.getAbsolutePath());
                        } else if (!fetched) {
                            StringUtil.showToast(getContext(), "视频加载失败");
                        }
                    }
                });
            }
        }.start();
    }

    private boolean download(String url, File target) {
        // Bytes go to a .part file that is renamed only after the copy finishes, so
        // cached.exists() in onClick sees complete files only.
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            try {
                InputStream in = connection.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // The result is the rename's outcome.
            return part.renameTo(target);
        } catch (Exception e) {
            part.delete();
            return false;
        }
    }

    @Override
    public void videoResourceReady(String videoPath) {
        // The prepared listener is set before setVideoPath, because setVideoPath starts preparing
        // at once when the surface already exists.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoPrepared(mp);
            }
        });
        videoView.setVideoPath(videoPath);
        // If the player is not prepared yet, this only records the request; TextureVideoView
        // starts playback when preparation ends.
        videoView.start();
    }

    @Override
    public void videoPrepared(MediaPlayer mediaPlayer) {
        videoBeginning();
    }

    @Override
    public void videoBeginning() {
        previewImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void videoStopped() {
        previewImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public TextureVideoView getVideoView() {
        return videoView;
    }

    public interface OnPlayClickListener {
        void onPlayClick(int position);
    }
}
