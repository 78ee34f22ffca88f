package com.smarthome.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.im99.R;
import com.smarthome.util.DisplayUtil;

/**
 * ListView with a pull-down refresh header and a pull-up (or tap) load-more footer. The header is
 * always header view 0, so item positions count it. Pull to refresh is off until
 * setPullRefreshEnable is given a listener, and the footer appears only once setPullLoadEnable is.
 */
public class XListView extends ListView {

	// Finger travel is divided by this before it opens the header or footer.
	private final static float OFFSET_RADIO = 1.8f;
	// Height of the header content, and the pull-up needed to load more (dp).
	private final static int HEADER_HEIGHT_DP = 60;
	private final static int PULL_LOAD_MORE_DP = 50;

	private float mLastY = -1;

	private XListViewHeader mHeaderView;
	private int mHeaderHeight;

	private TextView mFooterView;
	private int mFooterPull = 0;
	private int mPullLoadMoreDelta;

	private IXListViewRefreshListener mRefreshListener;
	private IXListViewLoadMore mLoadMoreListener;

	private boolean mEnablePullRefresh = false;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderHeight = DisplayUtil.dip2px(context, HEADER_HEIGHT_DP);
		mPullLoadMoreDelta = DisplayUtil.dip2px(context, PULL_LOAD_MORE_DP);

		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight(DisplayUtil.dip2px(context, 40));
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * Turns pull to refresh on; the listener is called when a pull past the header is released.
	 */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		mRefreshListener = listener;
		mEnablePullRefresh = listener != null;
	}

	/**
	 * Shows the load-more footer; the listener is called on a pull up at the end or a tap on it.
	 */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		mLoadMoreListener = listener;
		mEnablePullLoad = listener != null;
		if (mEnablePullLoad && getFooterViewsCount() == 0) {
			addFooterView(mFooterView);
		} else if (!mEnablePullLoad && getFooterViewsCount() > 0) {
			removeFooterView(mFooterView);
		}
	}

	/**
	 * Closes the header and shows the given time as the last refresh.
	 */
	public void stopRefresh(String time) {
		mPullRefreshing = false;
		mHeaderView.setTime(time);
		mHeaderView.setHint(R.string.xlistview_header_hint_normal);
		mHeaderView.setVisibleHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(R.string.xlistview_footer_hint_loading);
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// At the top: the pull opens the header instead of scrolling.
				mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderView.setHint(mHeaderView.getVisibleHeight() > mHeaderHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / OFFSET_RADIO));
				mFooterView.setText(mFooterPull > mPullLoadMoreDelta
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisibleHeight() > 0) {
				if (mHeaderView.getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderView.setHint(R.string.xlistview_header_hint_loading);
					mHeaderView.setVisibleHeight(mHeaderHeight);
					mRefreshListener.onRefresh();
				} else {
					mHeaderView.setVisibleHeight(0);
				}
			}
			if (mFooterPull > 0) {
				boolean load = mFooterPull > mPullLoadMoreDelta;
				mFooterPull = 0;
				if (load) {
					startLoadMore();
				} else {
					mFooterView.setText(R.string.xlistview_footer_hint_normal);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
