/*
 * Adds a pull-down header above the list it wraps: the header is child 0 with zero height, and the
 * list is child 1. Touch handling watches for downward drags while the list is at its top and
 * grows the header at half the finger's travel. Releasing at or past full height switches to
 * refreshing, keeps the header open and calls onRefresh. The caller must then call
 * finishRefreshing, which collapses the header and stores the refresh time that the header shows,
 * keyed by the listener id.
 */
package com.smarthome.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.im99.R;
import com.smarthome.util.DisplayUtil;

/**
 * 
 * @ClassName: RefreshableView
 * @Description: 下拉刷新控件，包住布局里的列表（第一个子控件），列表到顶后下拉露出头部，松手后刷新
 */
public class RefreshableView extends LinearLayout {

	/**
	 * 下拉刷新的监听
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	// 上次更新时间保存在偏好设置里的键，后面加上监听的id
	private static final String UPDATED_AT = "updated_at";
	// 头部完全露出的高度（dp）
	private static final float HEADER_HEIGHT_DP = 60;
	// 拖动阻尼
	private static final float DRAG_RATE = .5f;

	private PullToRefreshListener mListener;
	/**
	 * Until setOnRefreshListener runs, the refresh time is stored under the key with -1 appended.
	 */
	private int mId = -1;
	private SharedPreferences preferences;
	private TextView header;
	private int headerHeight;
	private int touchSlop;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;
	private boolean dragging;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = DisplayUtil.dip2px(getContext(), HEADER_HEIGHT_DP);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xff666666);
		// Index 0 puts the header above the children inflated from the layout, which is why
		// getList reads child 1.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * 注册下拉刷新的监听，id 用来区分不同界面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/**
	 * 刷新完成后调用，收起头部并记下更新时间
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).apply();
		setHeaderHeight(0);
	}

	private View getList() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	/**
	 * 列表是否已经滚到顶
	 */
	private boolean isListOnTop() {
		View list = getList();
		if (list == null) {
			return false;
		}
		// An empty list counts as at the top; otherwise the first item must be at position 0 and
		// not scrolled above the top padding.
		if (list instanceof AbsListView) {
			AbsListView listView = (AbsListView) list;
			View first = listView.getChildAt(0);
			return first == null || (listView.getFirstVisiblePosition() == 0
					&& first.getTop() >= listView.getPaddingTop());
		}
		// Other views count as at the top when they cannot scroll any further up.
		return !list.canScrollVertically(-1);
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		// Changing the header's height pushes the list down in this vertical layout, and the text
		// is rebuilt with each change.
		params.height = height;
		header.setLayoutParams(params);
		updateHeaderText();
	}

	private void updateHeaderText() {
		int textId;
		if (currentStatus == STATUS_REFRESHING) {
			textId = R.string.refreshable_refreshing;
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			textId = R.string.refreshable_release_to_refresh;
		} else {
			textId = R.string.refreshable_pull_to_refresh;
		}
		long updatedAt = preferences.getLong(UPDATED_AT + mId, -1);
		String text = getResources().getString(textId);
		// The time line appears only after a refresh has finished and stored a time.
		if (updatedAt > 0) {
			text += "\n" + getResources().getString(R.string.refreshable_updated_at,
					DateUtils.getRelativeTimeSpanString(updatedAt));
		}
		header.setText(text);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches go straight to the list, and onTouchEvent ignores them as
		// well.
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - yDown > touchSlop && isListOnTop()) {
				dragging = true;
				// yDown moves to the point where the drag starts, so the header grows from zero
				// instead of jumping by the slop.
				yDown = ev.getY();
				currentStatus = STATUS_PULL_TO_REFRESH;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getY();
			dragging = false;
			// Taking the down event keeps move events coming when no child takes them.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				onInterceptTouchEvent(ev);
				return true;
			}
			// Half the finger's travel, never below zero: at 2x density headerHeight is 120 px, so
			// 240 px of travel reaches release-to-refresh.
			int distance = (int) Math.max(0, (ev.getY() - yDown) * DRAG_RATE);
			currentStatus = distance >= headerHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderHeight(distance);
			return true;
		default:
			dragging = false;
			// Any other action ends the drag, including a cancel or a second finger lifting; only
			// an UP in release state starts a refresh.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				currentStatus = STATUS_REFRESHING;
				setHeaderHeight(headerHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderHeight(0);
			}
			return true;
		}
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// 列表滚动时也要继续判断是否到顶，只把请求转给上层
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}
}
