/*
 * Stores a pull-header state as one of three int constants, which MXListViewChat reads through
 * isReady and isRefreshing. It also reports its trigger distance as the content view's layout
 * height. setState accepts any int without checks.
 */
package com.smarthome.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.smarthome.im99.R;

public class XListViewHeaderChat extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private int mState = STATE_NORMAL;

	private View mContainer;

	public XListViewHeaderChat(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeaderChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.xlistview_header_chat, this);
		mContainer = (View) root.findViewById(R.id.content);
		// Bottom gravity keeps the content against the list when the header is taller than its
		// content.
		setGravity(Gravity.BOTTOM);
	}

	public void setState(int state) {
		mState = state;
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	public boolean isReady() {
		return mState == STATE_READY;
	}

	public int getHeaderSzie() {
		// A pixel value needs a fixed height in the layout. MATCH_PARENT or WRAP_CONTENT would
		// come back as -1 or -2.
		return mContainer.getLayoutParams().height;
	}
}
