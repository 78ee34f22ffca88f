package com.smarthome.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smarthome.im99.R;

/**
 * Pull-to-refresh header of MXListView. It shows a hint for the pull state and a spinner while
 * refreshing. MXListView sizes this view itself; the content sits at its bottom edge.
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private int mState = STATE_NORMAL;

	private View mContainer;
	private TextView mHintTextView;
	private ProgressBar mProgressBar;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.xlistview_header, this);
		mContainer = root.findViewById(R.id.xlistview_header_content);
		mHintTextView = (TextView) root.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) root.findViewById(R.id.xlistview_header_progressbar);
		setGravity(Gravity.BOTTOM);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		switch (state) {
		case STATE_READY:
			mProgressBar.setVisibility(View.GONE);
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mProgressBar.setVisibility(View.GONE);
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		mState = state;
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	public boolean isReady() {
		return mState == STATE_READY;
	}

	/**
	 * The fixed height of the content view: the pull needed to become ready and the offset held
	 * open while refreshing.
	 */
	public int getHeaderSzie() {
		return mContainer.getLayoutParams().height;
	}
}
