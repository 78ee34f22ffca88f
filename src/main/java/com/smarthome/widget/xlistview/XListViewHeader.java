/*
 * Builds the pull-down header that the list view resizes: a vertical, centred container holding a
 * hint line above a time line, added with height zero so nothing shows until pulled. The list
 * treats the container's layout height as the visible part, reading it and writing it through the
 * height accessors. It swaps the hint text and the last refresh time through the two setters.
 */
package com.smarthome.widget.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.im99.R;

/**
 * Pull-down refresh header of the XListViews: a hint and the last refresh time in a container
 * whose height is the part pulled into view.
 */
public class XListViewHeader extends LinearLayout {

	private LinearLayout mContainer;
	private TextView mHintView;
	private TextView mTimeView;

	public XListViewHeader(Context context) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.setGravity(Gravity.CENTER);
		mHintView = new TextView(context);
		mHintView.setText(R.string.xlistview_header_hint_normal);
		mTimeView = new TextView(context);
		mContainer.addView(mHintView);
		mContainer.addView(mTimeView);
		// The height of 0 keeps the header collapsed at start; getVisibleHeight reads this same
		// layout value.
		addView(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
	}

	public void setHint(int resId) {
		mHintView.setText(resId);
	}

	public void setTime(String time) {
		mTimeView.setText(time);
	}

	public int getVisibleHeight() {
		// Returns the requested layout height, not the measured one, so it reflects the last value
		// set even before a layout pass.
		return mContainer.getLayoutParams().height;
	}

	public void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		// Clamped because negative layout heights mean MATCH_PARENT (-1) or WRAP_CONTENT (-2); for
		// example, a pull back of -30 from 20 gives 0 rather than -10.
		lp.height = Math.max(0, height);
		// Setting the params again requests a new layout, so the resized header shows on the next
		// pass.
		mContainer.setLayoutParams(lp);
	}
}
