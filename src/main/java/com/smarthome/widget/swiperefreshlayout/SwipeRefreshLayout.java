/*
 * Wraps one scrollable child and turns an over-scroll drag at its top or bottom edge into a
 * refresh request. Interception decides the drag direction when the child cannot scroll further
 * that way. onTouchEvent then moves the child by half the finger travel and fires the listener if
 * released past the trigger distance. While refreshing, all touches are ignored and a coloured bar
 * cycles at the matching edge until setRefreshing(false).
 */
package com.smarthome.widget.swiperefreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 可以两个方向拖动的刷新布局：内容到顶时下拉刷新（TOP），到底时上拉加载更多（BOTTOM）。
 * 只包一个可以滚动的子控件（ListView、ExpandableListView、RecyclerView 等）。
 */
public class SwipeRefreshLayout extends FrameLayout {

    /**
     * 刷新监听，direction 表示是下拉（TOP）还是上拉（BOTTOM）
     */
    public interface OnRefreshListener {
        /**
         * Called once per qualifying release, never from setRefreshing.
         */
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    // 拉动超过这个距离（dp）松手才刷新
    private static final float REFRESH_TRIGGER_DP = 64;
    // 拖动阻尼，手指移动的距离只有一半用来移动内容
    private static final float DRAG_RATE = .5f;
    /**
     * Bar thickness and colour-cycle period.
     */
    private static final float PROGRESS_HEIGHT_DP = 4;
    private static final int COLOR_FRAME_MS = 300;

    private OnRefreshListener mListener;
    // 当前（或最后一次）刷新的方向
    private SwipeRefreshLayoutDirection mRefreshDirection = SwipeRefreshLayoutDirection.TOP;
    /**
     * While true, both touch methods return false, so no new drag can start.
     */
    private boolean mRefreshing = false;

    private int mTouchSlop;
    /**
     * Pixels; both derived from dp with the screen density.
     */
    private float mTriggerDistance;
    private float mProgressHeight;
    /**
     * Reset to the point where the drag was recognised, so the offset does not include the slop
     * travel.
     */
    private float mInitialY;
    private boolean mBeingDragged;
    private SwipeRefreshLayoutDirection mDragDirection;
    private float mDragOffset;

    /**
     * Used until setColorSchemeResources replaces it.
     */
    private int[] mColors = new int[]{0xff33b5e5};
    private int mColorIndex = 0;
    private Paint mPaint = new Paint();

    private final Runnable mNextColor = new Runnable() {
        @Override
        public void run() {
            if (mRefreshing) {
                // Cycles through the colours: with 3 colours the index runs 0, 1, 2, 0 …
                mColorIndex = (mColorIndex + 1) % mColors.length;
                invalidate();
                // Re-posts itself only while refreshing, and stops on the first tick after
                // refreshing ends.
                postDelayed(this, COLOR_FRAME_MS);
            }
        }
    };

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // Example at density 2: 128 px trigger. With DRAG_RATE 0.5 the finger must travel 256 px.
        mTriggerDistance = REFRESH_TRIGGER_DP * density;
        mProgressHeight = PROGRESS_HEIGHT_DP * density;
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 设置进度条颜色，多个颜色轮流显示
     */
    public void setColorSchemeResources(int... colorResIds) {
        // Null or empty input keeps the current colours.
        if (colorResIds == null || colorResIds.length == 0) {
            return;
        }
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i]);
        }
        mColors = colors;
        // Restarting at 0 keeps the index inside the new, possibly shorter, array.
        mColorIndex = 0;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * 显示或隐藏刷新进度，不会回调监听
     */
    public void setRefreshing(boolean refreshing) {
        // A repeated call is a no-op, so the colour timer is not restarted.
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        // Removing first keeps at most one colour chain running.
        removeCallbacks(mNextColor);
        if (refreshing) {
            postDelayed(mNextColor, COLOR_FRAME_MS);
        } else {
            // After a refresh, the direction defaults back to TOP.
            mRefreshDirection = SwipeRefreshLayoutDirection.TOP;
        }
        invalidate();
    }

    private View getTarget() {
        // Only the first child is used as the scroll target.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * 内容是否还能向上滚动（没到顶）
     */
    private boolean canChildScrollUp(View target) {
        if (target instanceof AbsListView) {
            AbsListView listView = (AbsListView) target;
            // An empty list counts as already at the top. The first row counts as not at the top
            // when it is below position 0 or scrolled above the top padding.
            return listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0
                    || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
        // Views other than AbsListView rely on canScrollVertically(-1).
        return target.canScrollVertically(-1);
    }

    /**
     * 内容是否还能向下滚动（没到底）
     */
    private boolean canChildScrollDown(View target) {
        if (target instanceof AbsListView) {
            AbsListView listView = (AbsListView) target;
            int count = listView.getChildCount();
            // Not at the bottom if rows remain below or the last row extends past the bottom
            // padding. An empty list counts as at the bottom.
            return count > 0 && (listView.getLastVisiblePosition() < listView.getCount() - 1
                    || listView.getChildAt(count - 1).getBottom() > listView.getHeight() - listView.getPaddingBottom());
        }
        return target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        // Disabled, refreshing or childless: touches pass through untouched.
        if (!isEnabled() || mRefreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                mDragOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // Moving down past the slop with the child at its top starts a TOP drag. Moving up
                // past the slop at its bottom starts a BOTTOM drag.
                if (dy > mTouchSlop && !canChildScrollUp(target)) {
                    mBeingDragged = true;
                    mDragDirection = SwipeRefreshLayoutDirection.TOP;
                    mInitialY = ev.getY();
                } else if (dy < -mTouchSlop && !canChildScrollDown(target)) {
                    mBeingDragged = true;
                    mDragDirection = SwipeRefreshLayoutDirection.BOTTOM;
                    mInitialY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || mRefreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 没有子控件接收按下事件时由这里开始跟踪
                mInitialY = ev.getY();
                mBeingDragged = false;
                mDragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    // When no child took the down event, moves reach here directly and reuse the
                    // intercept test to start a drag.
                    onInterceptTouchEvent(ev);
                    return true;
                }
                // Example: 200 px of finger travel gives a 100 px offset.
                float offset = (ev.getY() - mInitialY) * DRAG_RATE;
                if (mDragDirection == SwipeRefreshLayoutDirection.TOP) {
                    // Clamping stops a TOP drag from moving the content up, and a BOTTOM drag from
                    // moving it down.
                    mDragOffset = Math.max(0, offset);
                } else {
                    mDragOffset = Math.min(0, offset);
                }
                // Only the translation changes; the child's layout stays put.
                target.setTranslationY(mDragOffset);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel never triggers. Example: with a 128 px trigger, an offset of 130 on
                // release starts a refresh, but 120 snaps back.
                boolean trigger = mBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(mDragOffset) >= mTriggerDistance;
                mBeingDragged = false;
                mDragOffset = 0;
                target.setTranslationY(0);
                invalidate();
                if (trigger) {
                    // setRefreshing leaves the direction alone when turning on, so the direction
                    // is set right after it. This comes before the listener call, so the listener
                    // can call setRefreshing(false).
                    setRefreshing(true);
                    mRefreshDirection = mDragDirection;
                    if (mListener != null) {
                        mListener.onRefresh(mDragDirection);
                    }
                }
                return true;
        }
        // Other actions are consumed too, so the gesture stays with this layout.
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 子控件（如 ListView）在拖动时会请求不拦截，这里仍要判断是否到顶/到底，所以只转给上层
        if (getParent() != null) {
            // super is not called, so this layout's own interception is never switched off by the
            // child.
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the colour chain once the view leaves the window.
        removeCallbacks(mNextColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRefreshing || mBeingDragged) {
            // 刷新中画一条彩色进度条；拖动时按拉动的比例画出长度
            float ratio = mRefreshing ? 1f : Math.min(1f, Math.abs(mDragOffset) / mTriggerDistance);
            SwipeRefreshLayoutDirection direction = mRefreshing ? mRefreshDirection : mDragDirection;
            // The modulo keeps the index inside the array.
            mPaint.setColor(mColors[mColorIndex % mColors.length]);
            float width = getWidth() * ratio;
            float left = (getWidth() - width) / 2;
            if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
                // BOTTOM draws the strip along the bottom edge; TOP draws it along the top.
                canvas.drawRect(left, getHeight() - mProgressHeight, left + width, getHeight(), mPaint);
            } else {
                canvas.drawRect(left, 0, left + width, mProgressHeight, mPaint);
            }
        }
    }
}
