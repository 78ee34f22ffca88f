/*
 * Lays child pages out side by side and shows one at a time by scrolling the whole group.
 * Horizontal drags are taken from the children only when interception is on. Then onTouchEvent
 * drags the scroll and snaps to a page on release. mCurrentPage drives both layout and the page
 * listener.
 */
package com.smarthome.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Horizontal pager for the emoji pages: every child is one page as wide as this view, side by
 * side, and a horizontal swipe moves to the page before or after. Page changes are reported to
 * the OnFlipperPageListener with the page indexes before and after.
 */
public class ViewFlipper extends ViewGroup {

	private OnFlipperPageListener mPageListener;
	private OnFlipperMeasureListener mMeasureListener;

	private boolean mInterceptTouchEvent = false;
	private int mCurrentPage = 0;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mStartScrollX;
	private boolean mDragging;

	public ViewFlipper(Context context) {
		super(context);
		init(context);
	}

	public ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Minimum finger travel, in pixels, before a move counts as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnFlipperListner(OnFlipperPageListener listener) {
		mPageListener = listener;
	}

	/**
	 * The listener sees the raw specs before any child is measured.
	 */
	public void setOnCCPFlipperMeasureListener(OnFlipperMeasureListener listener) {
		mMeasureListener = listener;
	}

	/**
	 * When on, horizontal drags over the pages are taken from them and flip the page.
	 */
	public void setInterceptTouchEvent(boolean intercept) {
		mInterceptTouchEvent = intercept;
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Without children the page index and scroll go back to the start.
		mCurrentPage = 0;
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMeasureListener != null) {
			mMeasureListener.onFlipperMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		// Width is taken from the spec whatever its mode. Each page is forced to exactly that
		// width, and the height becomes the tallest page, resolved against the spec.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i occupies [i·width, (i+1)·width]. Example: width 720 puts page 2 at x
			// 1440–2160.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-applying the scroll keeps the current page in view after a size change.
		scrollTo(mCurrentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With interception off, the children get every touch and swipes do not flip pages here.
		if (!mInterceptTouchEvent) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartScrollX = getScrollX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A drag is taken only past the slop and when it is more horizontal than vertical, so
			// vertical scrolling inside a page still works.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				// Stops ancestors from stealing the rest of this horizontal gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int width = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mStartScrollX = getScrollX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The scroll moves against the finger: dragging left by 100 px raises scrollX by 100.
			int x = mStartScrollX - (int) (ev.getX() - mDownX);
			// Clamped to the first and last pages. Example: 3 pages of 720 px allow scrollX
			// 0–1440.
			scrollTo(Math.max(0, Math.min(x, (getChildCount() - 1) * width)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// A swipe over a quarter of the width goes one page on; anything less springs back.
			int page = mCurrentPage;
			float moved = mDownX - ev.getX();
			// Example: width 720 gives a threshold of 180 (integer division). A 200 px swipe left
			// moves to the next page unless already on the last.
			if (moved > width / 4 && page < getChildCount() - 1) {
				page++;
			} else if (-moved > width / 4 && page > 0) {
				page--;
			}
			showPage(page);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void showPage(int page) {
		int start = mCurrentPage;
		mCurrentPage = page;
		scrollTo(page * getWidth(), 0);
		// The listener fires only when the page actually changes, not on a spring-back.
		if (start != page && mPageListener != null) {
			mPageListener.onFlipperPage(start, page);
		}
	}

	public interface OnFlipperPageListener {
		void onFlipperPage(int startIndex, int finalIndex);
	}

	public interface OnFlipperMeasureListener {
		void onFlipperMeasure(int widthMeasureSpec, int heightMeasureSpec);
	}
}
