/*
 * Fills the view with a light gray bar and paints the span from start to stop white, like a
 * highlighted segment; drawLine sets the span and redraws.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.smarthome.im99.R;

public class DrawLine extends View {
	private Paint mPaint;
	private float start = 0;
	private float stop = 0;

	public DrawLine(Context context) {
		super(context);
		initView();
	}

	public DrawLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DrawLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.setColor(getResources().getColor(R.color.lightgray));
		// The stroke is as thick as the view and centred on y 0, so only its lower half, the top
		// half of the view, is visible.
		mPaint.setStrokeWidth(getHeight());
		
		canvas.drawLine(0, 0, start, 0, mPaint);
		canvas.drawLine(stop, 0, getWidth(), 0, mPaint);
		
		mPaint.setColor(getResources().getColor(R.color.white));
		
		canvas.drawLine(start, 0, stop, 0, mPaint);
		// Restores gray so the paint starts each draw in that colour.
		mPaint.setColor(getResources().getColor(R.color.lightgray));
	}
	
	public void drawLine(float start, float stop) {
		this.start = start;
		this.stop = stop;
		invalidate();
	}
}
