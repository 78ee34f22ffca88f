/*
 * Bottom-anchored dialog that records video while its control button is held. Touch-down starts
 * recording. The clip ends when the recorder calls back or the finger lifts. An accepted clip is
 * stopped, its path and time count go to the optional RecorderListener, and the dialog dismisses.
 */
package com.smarthome.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.im99.R;
import com.smarthome.listener.RecorderListener;
import com.smarthome.util.DisplayUtil;

public class VideoRecorderDialog extends Dialog{
	/** 录制视频控件 */
    private VideoRecorderView mRecorderView;
    private TextView btnVideoControl;
    private RecorderListener recorderListener = null;
    private Context context;
    
    public VideoRecorderDialog(Context context) {
		super(context, R.style.common_dialog);
		this.context = context;
		View mView = LayoutInflater.from(context).inflate(R.layout.chat_video_dialog, null);
		this.setContentView(mView);
        this.setCancelable(true);
        
        // Transparent window at 90% opacity, full width and 400 dp high, pinned to the screen
        // bottom.
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.alpha = 0.9f;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = DisplayUtil.dip2px(getContext(), 400);
        window.setAttributes(wl);
        
        mRecorderView = (VideoRecorderView) mView.findViewById(R.id.movieRecorderView);
        btnVideoControl = (TextView) mView.findViewById(R.id.video_control);
        btnVideoControl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Runs when the recorder ends the clip by itself, and reports without the
					// length check applied on release.
					mRecorderView.record(new VideoRecorderView.OnRecordFinishListener() {
						
						@Override
						public void onRecordFinish() {
							mRecorderView.stop();
							if(recorderListener != null){
								recorderListener.onFinish(mRecorderView.getmVecordFile().getPath(),mRecorderView.getTimeCount());
							}
							dismiss();
						}
					});
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A time count of 1 or less discards the clip: the file is deleted and a
					// too-short toast shown, and the dialog stays open for another try.
					if(mRecorderView.getTimeCount() > 1){
						mRecorderView.stop();
						if(recorderListener != null){
							recorderListener.onFinish(mRecorderView.getmVecordFile().getPath(),mRecorderView.getTimeCount());
						}
						dismiss();
					}else{
						if(mRecorderView.getmVecordFile() != null){
							mRecorderView.getmVecordFile().delete();
						}
						mRecorderView.stop();
						Toast.makeText(context, "视频录制时间太短", Toast.LENGTH_SHORT).show();
					}
				}
				// Consuming ACTION_DOWN is what keeps the matching ACTION_UP coming to this
				// listener.
				return true;
			}
		});
	}
    
    
    public void setRecorderListener(RecorderListener recorderListener) {
		this.recorderListener = recorderListener;
	}
    
}
