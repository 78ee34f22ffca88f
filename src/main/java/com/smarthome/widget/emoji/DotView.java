/*
 * Draws a centred row of page-indicator circles sized in dp. Callers set the count and selected
 * page, and each setter triggers a redraw.
 */
package com.smarthome.widget.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.smarthome.util.DisplayUtil;

/**
 * Page dots under the emoji pages: one dot per page, the selected one drawn dark. A selected
 * index outside 0..count-1 marks the last dot.
 */
public class DotView extends View {

	/**
	 * Dot diameter and the gap between dots, in dp.
	 */
	private static final int DOT_DP = 6;
	private static final int SPACE_DP = 8;

	private int mDotCount = 0;
	private int mSelectedDot = 0;
	private Paint mPaint;

	public DotView(Context context) {
		super(context);
		init();
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public int getDotCount() {
		return mDotCount;
	}

	public void setDotCount(int count) {
		mDotCount = count;
		// A selection past the new count falls back to the first dot. A negative selection is kept
		// and drawn as the last dot.
		if (mSelectedDot >= count) {
			mSelectedDot = 0;
		}
		invalidate();
	}

	public void setSelectedDot(int index) {
		mSelectedDot = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is three dot diameters (18 dp), unless the parent's spec forces otherwise.
		int height = DisplayUtil.dip2px(getContext(), DOT_DP * 3);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDotCount <= 0) {
			return;
		}
		int dot = DisplayUtil.dip2px(getContext(), DOT_DP);
		int space = DisplayUtil.dip2px(getContext(), SPACE_DP);
		// Example at density 2: dot 12 px, gap 16 px, 3 dots give 3·12+2·16 = 68 px. In a 200 px
		// view the first centre is at (200−68)/2+6 = 72.
		int total = mDotCount * dot + (mDotCount - 1) * space;
		float x = (getWidth() - total) / 2f + dot / 2f;
		float y = getHeight() / 2f;
		// Example: 4 dots with selection 7 or −1 highlight dot index 3.
		int selected = (mSelectedDot < 0 || mSelectedDot >= mDotCount) ? mDotCount - 1 : mSelectedDot;
		for (int i = 0; i < mDotCount; i++) {
			mPaint.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(x, y, dot / 2f, mPaint);
			x += dot + space;
		}
	}
}
