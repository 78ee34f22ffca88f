package com.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.smarthome.adapter.MessageAdapter;

/**
 * Swipe-to-delete row. The first child fills the row's width; the children after it (the delete
 * button) sit to its right, off screen, and a swipe to the left brings them in. Only one row is
 * open at a time: opening one resets the one MessageAdapter holds in itemDelete and puts this one
 * there, so MessageAdapter.resetDeleteStatus closes it.
 */
public class ListItemDelete extends LinearLayout {

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mStartScrollX;
	private boolean mSwiping;

	public ListItemDelete(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ListItemDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		View content = getChildAt(0);
		if (content == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
		int height = content.getMeasuredHeight();
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	/**
	 * Width of what a swipe reveals: every visible child after the first.
	 */
	private int getDeleteWidth() {
		int width = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				width += getChildAt(i).getMeasuredWidth();
			}
		}
		return width;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			return checkSwipe(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkSwipe(ev)) {
				int x = mStartScrollX - (int) (ev.getX() - mDownX);
				scrollTo(Math.max(0, Math.min(getDeleteWidth(), x)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping && getScrollX() > getDeleteWidth() / 2) {
				open();
			} else {
				// A tap on an open row, or a short swipe, closes it.
				reset();
			}
			mSwiping = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartScrollX = getScrollX();
		mSwiping = false;
		if (MessageAdapter.itemDelete != null && MessageAdapter.itemDelete != this) {
			MessageAdapter.itemDelete.reset();
		}
	}

	private boolean checkSwipe(MotionEvent ev) {
		if (!mSwiping) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mSwiping = true;
				// Keep the list from taking the gesture over as a scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mSwiping;
	}

	private void open() {
		scrollTo(getDeleteWidth(), 0);
		MessageAdapter.itemDelete = this;
	}

	/**
	 * Closes the row.
	 */
	public void reset() {
		scrollTo(0, 0);
	}
}
