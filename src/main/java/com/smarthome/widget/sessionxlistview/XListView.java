package com.smarthome.widget.sessionxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.im99.R;
import com.smarthome.widget.xlistview.XListViewHeader;
import com.smarthome.util.DisplayUtil;

/**
 * Conversation list: a ListView with a pull-down refresh header (header view 0, so positions
 * count it) and an optional load-more footer. Its rows are swipeable and take the touches
 * themselves, so taps, presses and pulls are seen here in dispatchTouchEvent, before the rows and
 * any OnTouchListener get them. A tap on a row that is swiped open is not reported.
 */
public class XListView extends ListView {

	// Finger travel is divided by this before it opens the header or footer.
	private final static float OFFSET_RADIO = 1.8f;
	private final static int HEADER_HEIGHT_DP = 60;
	private final static int PULL_LOAD_MORE_DP = 50;

	private XListViewHeader mHeaderView;
	private int mHeaderHeight;

	private TextView mFooterView;
	private int mFooterPull = 0;
	private int mPullLoadMoreDelta;

	private IXListViewListener mListViewListener;
	private ItemClickListener mItemClickListener;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	// True while the gesture is still a tap (no move past the touch slop).
	private boolean mTap;
	private View mPressedChild;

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
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * The position given to the listener counts the refresh header, so the first row is 1.
	 */
	public void setOnItemClickListener(ItemClickListener l) {
		mItemClickListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(mFooterView);
		} else if (!enable && getFooterViewsCount() > 0) {
			removeFooterView(mFooterView);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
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
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void releasePressed() {
		if (mPressedChild != null) {
			mPressedChild.setPressed(false);
			mPressedChild = null;
			if (mListViewListener != null) {
				mListViewListener.onUpdateBackground();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = ev.getRawY();
			mTap = true;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
				mPressedChild = getChildAt(position - getFirstVisiblePosition());
				if (mPressedChild != null) {
					mPressedChild.setPressed(true);
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mTap && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
				mTap = false;
				releasePressed();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mTap || Math.abs(dy) < Math.abs(dx)) {
				break;
			}
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderView.setHint(mHeaderView.getVisibleHeight() > mHeaderHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / OFFSET_RADIO));
				mFooterView.setText(mFooterPull > mPullLoadMoreDelta
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisibleHeight() > 0) {
				if (mHeaderView.getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderView.setHint(R.string.xlistview_header_hint_loading);
					mHeaderView.setVisibleHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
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
			releasePressed();
			if (mTap && ev.getAction() == MotionEvent.ACTION_UP && mItemClickListener != null) {
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				View child = getChildAt(position - getFirstVisiblePosition());
				// A row swiped open shows its delete button: the tap belongs to it, not to the list.
				if (position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()
						&& child != null && child.getScrollX() == 0) {
					mItemClickListener.onItemClick(position);
				}
			}
			mTap = false;
			break;
		}
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();

		// Called after a pressed row is released, so the host can restore the rows' backgrounds.
		public void onUpdateBackground();
	}

	public interface ItemClickListener {
		public void onItemClick(int position);
	}
}
