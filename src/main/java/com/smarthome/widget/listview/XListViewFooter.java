/*
 * Shows the load-more footer's state as hint text and spinner visibility, and keeps the last state
 * for the list to query. The list owns the state changes and calls setState. The footer only
 * reflects the state and reports its content height as the pull threshold.
 */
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
 * Load-more footer of MXListView, the mirror of XListViewHeader: a hint for the pull state and a
 * spinner while loading. The content sits at its top edge.
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * The only states handled; any other value shows the normal hint.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private int mState = STATE_NORMAL;

	private View mContainer;
	private TextView mHintView;
	private ProgressBar mProgressBar;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.xlistview_footer, this);
		mContainer = root.findViewById(R.id.xlistview_footer_content);
		mHintView = (TextView) root.findViewById(R.id.xlistview_footer_hint_textview);
		mProgressBar = (ProgressBar) root.findViewById(R.id.xlistview_footer_progressbar);
		// Keeps the content at the top while the footer is taller than it.
		setGravity(Gravity.TOP);
		// The hint text and spinner start out matching mState.
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		switch (state) {
		case STATE_READY:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_loading);
			break;
		default:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
		// Stored after the views change, and stored even when unknown, in which case isLoading()
		// and isReady() both return false.
		mState = state;
	}

	public boolean isLoading() {
		return mState == STATE_LOADING;
	}

	public boolean isReady() {
		return mState == STATE_READY;
	}

	/** The fixed height of the content view: the pull needed to become ready. */
	public int getFooterSzie() {
		// Reads the height from the layout params, not the measured height, so the value is
		// available before layout.
		return mContainer.getLayoutParams().height;
	}
}
