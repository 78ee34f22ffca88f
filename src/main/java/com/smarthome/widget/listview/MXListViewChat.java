/*
 * Wraps a ListView with pull-down-to-refresh only. An XListViewHeaderChat sits above the list and
 * an inflated spacer view below it, and both are hidden by negative padding set in onSizeChanged.
 * The gesture test in onInterceptTouchEvent matches the two-way list, but onTouchEvent only
 * applies negative scroll offsets. It moves the header between STATE_NORMAL, STATE_READY and
 * STATE_REFRESHING, and calls onRefresh on release. Every intercepted event also reports
 * onActionDown to the listener.
 */
package com.smarthome.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.smarthome.im99.R;

public class MXListViewChat extends LinearLayout {

	private XListViewHeaderChat mHeaderView;
	private View mFooterView;
	private IXListViewListener mListViewListener;

	LinearLayout xlistview_Layout;
	ListView listview;

	private boolean mEnablePullRefresh = false;

	public MXListViewChat(Context context) {
		super(context);
		initWithContext(context);
	}

	public MXListViewChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MXListViewChat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * MATCH_PARENT is -1, so the spacer is appended last and the header, inserted at 0, comes
	 * first.
	 */
	private void initWithContext(Context context) {
		xlistview_Layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview, null);
		listview = (ListView) xlistview_Layout.findViewById(R.id.list);
		mHeaderView = new XListViewHeaderChat(context);
		mFooterView = (View) LayoutInflater.from(context).inflate(R.layout.splite_white, null);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		addView(xlistview_Layout, 0);
		addView(mFooterView, LayoutParams.MATCH_PARENT);
		addView(mHeaderView, 0);
	}

	public ListView getListview() {
		return listview;
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLoadingViewsSize();
		refreshRefreshableViewSize(w, h);

		// 尺寸变化后重新布局
		post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
	}


	protected final void refreshLoadingViewsSize() {
		// Example: a height of 800 gives 400 * 1.2 = 480px for the header, the spacer and each
		// negative padding.
		final int maximumPullScroll = (int) (getHeight() / 2 * 1.2f);
		int pLeft = getPaddingLeft();
		int pRight = getPaddingRight();
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = maximumPullScroll;
		mHeaderView.requestLayout();
		lp = mFooterView.getLayoutParams();
		lp.height = maximumPullScroll;
		mFooterView.requestLayout();
		// 设置负内边距，隐藏头部布局和底部布局
		setPadding(pLeft, -maximumPullScroll, pRight, -maximumPullScroll);
	}

	protected final void refreshRefreshableViewSize(int w, int h) {
		LayoutParams lp = (LayoutParams) xlistview_Layout.getLayoutParams();
		lp.height = h;
		xlistview_Layout.requestLayout();
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	// ////////////////////////
	// 停止刷新、加载
	// ////////////////////////

	public void stopRefresh() {
		// Both stop methods return the header to STATE_NORMAL and scroll back to rest.
		mHeaderView.setState(XListViewHeaderChat.STATE_NORMAL);
		scrollTo(0, 0);
	}

	public void stopLoadMore() {
		mHeaderView.setState(XListViewHeaderChat.STATE_NORMAL);
		scrollTo(0, 0);
	}

	private boolean isRefreshing() {
		return (mHeaderView.isRefreshing());
	}

	private boolean isReadyRefreshing() {
		return (mHeaderView.isReady());
	}

	private boolean isFirstItemVisible() {
		final Adapter adapter = listview.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			if (listview.getFirstVisiblePosition() <= 1) {
				final View firstVisibleChild = listview.getChildAt(0);
				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= listview.getTop();
				}
			}
		}
		return false;
	}

	private boolean isLastItemVisible() {
		final Adapter adapter = listview.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			final int lastItemPosition = listview.getCount() - 1;
			final int lastVisiblePosition = listview.getLastVisiblePosition();
			// 倒数第二项可见时也视为到达末尾
			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int childIndex = lastVisiblePosition - listview.getFirstVisiblePosition();
				final View lastVisibleChild = listview.getChildAt(childIndex);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= listview.getBottom();
				}
			}
		}
		return false;
	}


	private float downX;
	private float downY;
	private float lastScroolY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// This runs for every intercepted action, not only ACTION_DOWN, and before the enable
		// check, so it fires even when pull refresh is off.
		if (mListViewListener != null) {
			mListViewListener.onActionDown();
		}
		if (!mEnablePullRefresh) {
			return false;
		}

		final int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			Log.i("listview", "listview" + listview.getHeight());
			lastScroolY = getScrollY();
			isYneed = 0;
			downY = event.getY();
			downX = event.getX();
			break;
		}

			case MotionEvent.ACTION_CANCEL:
	         case MotionEvent.ACTION_UP:
	        	 
	            break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, the container takes every move so the list stays still.
			if (isRefreshing()) {
				return true;
			}
			if (isYneed == 1) {
				return true;
			}
			if (isYneed == 2) {
				break;
			}

			// An upward drag at the bottom still claims the gesture. onTouchEvent then scrolls
			// nothing, because it applies only negative offsets.
			if (Math.abs(downY - event.getY()) > 10 && Math.abs(downY - event.getY()) > Math.abs(downX - event.getX())) {

				// 首项显示
				if (downY - event.getY() < 0) {
					if (isFirstItemVisible()) {
						isYneed = 1;
						return true;
					}
					isYneed = 2;
					break;
				} else { // 末项显示
					if (isLastItemVisible()) {
						isYneed = 1;
						return true;
					}
					isYneed = 2;
					break;
				}
			}
			if (Math.abs(downX - event.getX()) > 10 && Math.abs(downY - event.getY()) < Math.abs(downX - event.getX())) {
				isYneed = 2;
				break;
			}
			break;
		}

		if (isYneed == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 0 means undecided, 1 means the container handles the gesture, and 2 means the children keep
	 * it. It is reset on each ACTION_DOWN.
	 */
	int isYneed = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN still passes while refreshing, so the event falls through and is not
		// consumed.
		if (isRefreshing() && event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {

			// 是否刷新
			if (isReadyRefreshing()) {
				mHeaderView.setState(XListViewHeaderChat.STATE_REFRESHING);
				scrollTo(0, -mHeaderView.getHeaderSzie());
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
				return true;
			}
			// 复位
			scrollTo(0, 0);
			mHeaderView.setState(XListViewHeaderChat.STATE_NORMAL);
			return true;
		}

		case MotionEvent.ACTION_MOVE: {
			// Example: lastScroolY 0 and a finger moved down 200px give scrollY -100. Positive
			// results are ignored.
			float distanceY = downY - event.getY();
			if (distanceY / 2 + lastScroolY <= 0) {
				if (mEnablePullRefresh) {
					scrollTo(0, (int) (distanceY / 2 + lastScroolY));
				}
			}

			// The state changes only while scrolled above rest. At scrollY 0 or above it is left
			// as it was.
			if (getScrollY() < 0) {
				if (mHeaderView.getHeaderSzie() > Math.abs(getScrollY())) {
					mHeaderView.setState(XListViewHeaderChat.STATE_NORMAL);
				} else if (mHeaderView.getHeaderSzie() <= Math.abs(getScrollY())) {
					mHeaderView.setState(XListViewHeaderChat.STATE_READY);
				}
			}

			return true;
		}
		}

		return false;
	}

	/**
	 * Only onRefresh and onActionDown are invoked by MXListViewChat.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();

		public void onActionDown();
	}
}
