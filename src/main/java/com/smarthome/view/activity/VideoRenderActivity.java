package com.smarthome.view.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;

/**
 * Plays the video whose Uri is the Intent's data full screen, with play controls.
 */
public class VideoRenderActivity extends BasalActivity {

    private VideoView videoView;
    private Uri videoUri;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_render;
    }

    @Override
    protected void initDatas() {
        videoUri = getIntent().getData();
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) findViewById(R.id.video_render_vv);
    }

    @Override
    protected void viewOptions() {
        // The chat opens this screen before the download has given a local file in some cases.
        if (videoUri == null) {
            Toast.makeText(this, "视频还未下载完成", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        videoView.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
