/*
 * Wraps a ListView with a pull-down header and a pull-up footer. The container scrolls itself to
 * reveal the header or footer, which negative padding otherwise hides. onInterceptTouchEvent
 * decides once per gesture whether a vertical drag at the list's top or bottom belongs to the
 * container. onTouchEvent then scrolls by half the finger travel and sets header or footer state 1
 * once the pull reaches their size. On release it moves them to state 2 and calls onRefresh or
 * onLoadMore. Until stopRefresh or stopLoadMore resets them to 0, every touch is consumed.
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

public class MXListView extends LinearLayout {

	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private IXListViewListener mListViewListener;

	LinearLayout xlistview_Layout;
	ListView listview;

	private boolean mEnablePullRefresh = false;
	private boolean mEnablePullLoad = false;

	public MXListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * LayoutParams.MATCH_PARENT is -1, which addView treats as append, so the footer goes last.
	 * The header, inserted at index 0, ends up first, giving the order header, list, footer.
	 */
	private void initWithContext(Context context) {
		xlistview_Layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview, null);
		listview = (ListView) xlistview_Layout.findViewById(R.id.list);
		mHeaderView = new XListViewHeader(context);
		mFooterView = new XListViewFooter(context);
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
		// Posting defers the extra layout request until the current size change has finished.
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
		// getHeight()/2 is integer division before the 1.2 factor, for example 1001px gives 500 *
		// 1.2 = 600. Header and footer both get this height, and padding of minus the same amount
		// pushes them just outside the view at scrollY 0.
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
		// The list container takes the full height, so it alone fills the view between the hidden
		// header and footer.
		LayoutParams lp = (LayoutParams) xlistview_Layout.getLayoutParams();
		lp.height = h;
		xlistview_Layout.requestLayout();
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	// ////////////////////////
	// 停止刷新、加载
	// ////////////////////////

	public void stopRefresh() {
		// stopRefresh and stopLoadMore do the same thing: both views go back to state 0 and the
		// scroll returns to rest.
		mFooterView.setState(0);
		mHeaderView.setState(0);
		scrollTo(0, 0);
	}

	public void stopLoadMore() {
		mFooterView.setState(0);
		mHeaderView.setState(0);
		scrollTo(0, 0);
	}

	private boolean isLoading() {
		return (mFooterView.isLoading());
	}

	private boolean isRefreshing() {
		return (mHeaderView.isRefreshing());
	}

	private boolean isReadyLoading() {
		return (mFooterView.isReady());
	}

	private boolean isReadyRefreshing() {
		return (mHeaderView.isReady());
	}

	/**
	 * No adapter or an empty adapter counts as being at the top. Otherwise the first visible
	 * position must be 0 or 1, and the first child's top must not be above the list's top.
	 */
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
				// Converts an adapter position to a child index, for example first visible 10 and
				// last visible 17 gives child 7.
				final int childIndex = lastVisiblePosition - listview.getFirstVisiblePosition();
				final View lastVisibleChild = listview.getChildAt(childIndex);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= listview.getBottom();
				}
			}
		}
		return false;
	}


	/**
	 * The touch-down point and the scrollY at touch-down. Moves are measured from these, so a drag
	 * can continue from an offset that is already scrolled.
	 */
	private float downX;
	private float downY;
	private float lastScroolY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With both pulls disabled the container never intercepts, and the list gets every event.
		if (!mEnablePullLoad && !mEnablePullRefresh) {
			return false;
		}

		final int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			Log.i("listview", "listview"+listview.getHeight());
			// Each new gesture records its starting scroll and resets the isYneed decision.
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
			// While loading or refreshing, the container takes every move, so the list cannot
			// scroll.
			if (isLoading() || isRefreshing()) {
				return true;
			}
			if (isYneed == 1) {
				return true;
			}
			if (isYneed == 2) {
				break;
			}

			// A drag counts as vertical once it passes 10px and is larger than the horizontal
			// travel. Moving down at the top, or up at the bottom, claims the gesture for the
			// container. Any other vertical drag sets isYneed to 2 and leaves the rest of the
			// gesture to the list.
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
			// A horizontal drag over 10px also hands the gesture to the children.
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
	 * 0 means undecided, 1 means the container handles this gesture, and 2 means the children keep
	 * it.
	 */
	int isYneed = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While loading or refreshing, touches are consumed without acting.
		if (isLoading() || isRefreshing()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// 是否加载数据
			if (isReadyLoading()) {
				mFooterView.setState(2);
				scrollTo(0, mFooterView.getFooterSzie());
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
				return true;
			}

			// 是否刷新
			if (isReadyRefreshing()) {
				mHeaderView.setState(2);
				scrollTo(0, -mHeaderView.getHeaderSzie());
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
				return true;
			}
			// 复位
			scrollTo(0, 0);
			mFooterView.setState(0);
			mHeaderView.setState(0);
			return true;
		}

		case MotionEvent.ACTION_MOVE: {
			// The scroll is half the finger travel added to the start scroll. For example,
			// lastScroolY 0 and a finger moved down 300px give distanceY -300 and scrollY -150.
			// Negative offsets need pull refresh enabled, and positive ones need pull load.
			float distanceY = downY - event.getY();
			if (distanceY / 2 + lastScroolY <= 0) {
				if (mEnablePullRefresh) {
					scrollTo(0, (int) (distanceY / 2 + lastScroolY));
				}
			}
			if (distanceY / 2 + lastScroolY > 0) {
				if (mEnablePullLoad) {
					scrollTo(0, (int) (distanceY / 2 + lastScroolY));
				}
			}

			// A negative scrollY shows the header: it becomes state 1 once the visible part
			// reaches getHeaderSzie, and the footer is forced to 0. A zero or positive scrollY
			// does the same for the footer.
			if (getScrollY() < 0) {
				mFooterView.setState(0);
				if (mHeaderView.getHeaderSzie() > Math.abs(getScrollY())) {
					mHeaderView.setState(0);
				} else if (mHeaderView.getHeaderSzie() <= Math.abs(getScrollY())) {
					mHeaderView.setState(1);
				}
			} else {
				mHeaderView.setState(0);
				if (mFooterView.getFooterSzie() > Math.abs(getScrollY())) {
					mFooterView.setState(0);
				} else if (mFooterView.getFooterSzie() <= Math.abs(getScrollY())) {
					mFooterView.setState(1);
				}
			}

			return true;
		}
		}

		// Other actions, ACTION_DOWN included, are not consumed here.
		return false;
	}

	/**
	 * onRefresh fires on release past the header, and onLoadMore on release past the footer.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
