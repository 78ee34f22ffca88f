/*
 * Draws one chat message's upload state as a pie growing clockwise from the top, or as a resend
 * icon when the status is below -1. While the status is from -1 to 99, each draw schedules
 * refreshTask for 200 ms later. That task reads the message's send status and invalidates, so the
 * view polls the message until the status reaches 100. setMessage must come before the first draw,
 * because the first refresh reads the message.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.smarthome.data.bean.MessageText;
import com.smarthome.im99.R;
import com.smarthome.util.DisplayUtil;
import com.smarthome.view.activity.ChatActivity;

/**
 * @ClassName: UploadProcessView
 * @Description: 自定义返回一个图片和一个进度条，表示上传的详情
 */
public class UploadProcessView extends View {
	private volatile int uploadPercent = 0;
	private Paint linePaint = null;
	private Paint textPaint = null;
	private RectF rectDownload;
	private ChatActivity chatActivity;
    private MessageText message;

	public UploadProcessView(Context context) {
		super(context);
		init(context);
	}

	public UploadProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UploadProcessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化各个UI控件
	 * @param
	 * @return void
	 */
	private void init(Context context) {
		// The context must be a ChatActivity or this cast throws; it is used to load the resend
		// icon.
		chatActivity = (ChatActivity) context;
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#CCCCCC"));
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 2));
		linePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(DisplayUtil.dip2px(context, 16));
		textPaint.setAntiAlias(true);

		// Measured size is 0 inside a constructor, so this rectangle is empty until setMessage
		// replaces it.
		rectDownload = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	public void updatePercent(int percent) {
		uploadPercent = percent;
		// The value stored here lasts only until the posted task runs, which overwrites it with
		// message.getSendStatus().
		handler.post(refreshTask);
	}
	
	Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
            uploadPercent = message.getSendStatus();
			invalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (uploadPercent < 100) {
			if (uploadPercent >= -1) {
				// Example: 25 gives a sweep of 90 degrees, a quarter pie starting from the top.
				float angle = 360 * (uploadPercent / 100f);
				canvas.drawArc(rectDownload, -90, angle, true, linePaint);
				// Removing before posting keeps only one refresh pending, even when the view
				// redraws for other reasons.
				handler.removeCallbacks(refreshTask);
				handler.postDelayed(refreshTask, 200);
			}else {
				// 重新发送//
				Drawable drawable = chatActivity.getResources().getDrawable(
						R.drawable.icon_resend);
				if (drawable != null) {
					// 表示当前图像在大小在画面上的大小显示
					BitmapDrawable bd = ((BitmapDrawable) drawable);
					// 真实图像大小
					Rect src = new Rect(0, 0, bd.getIntrinsicWidth(),
							bd.getIntrinsicHeight());
					canvas.drawBitmap(bd.getBitmap(), src, rectDownload,
							textPaint);
				}
			}

		}
	}

    public void setMessage(MessageText message) {
        this.message = message;
        // 获取自定义控件的宽度和高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // 距离周围的距离//
        int padding = DisplayUtil.dip2px(getContext(), 5);
        // Example: params of 100 by 100 px and padding of 10 px give the rect (10, 10, 80, 80);
        // the params must be RelativeLayout ones with fixed pixel sizes.
        int surroundsWidth = padding * 2;
        int surroundsHeight = padding * 2;
        // 表示绘制原型的大小//
        rectDownload = new RectF(padding, padding, params.width
                - surroundsWidth, params.height - surroundsHeight)
        ;
    }
}
