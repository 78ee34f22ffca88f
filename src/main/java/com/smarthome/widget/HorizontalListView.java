/*
 * Positions its items itself from one scroll offset: each drag, fling frame, selection or data
 * change updates scrollOffset and requests a layout, and onLayout rebuilds the children from the
 * adapter at that offset. Each layout records every item's width and the total, from which the
 * largest offset follows. All touches go to one gesture detector, which drags, flings through a
 * Scroller driven by computeScroll, and turns taps into item clicks.
 */
package com.smarthome.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列、可左右滑动的列表；点击某一项回调 OnItemClickListener，position 为适配器中的下标。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    // 已经滑过的距离（px）
    private int scrollOffset = 0;
    /**
     * Largest allowed offset, recomputed on each layout as total content width minus view width;
     * it is 0 before the first layout, so scrolling then stays at 0.
     */
    private int maxScrollOffset = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    // 每一项的宽度，布局时量出
    private final List<Integer> itemWidths = new ArrayList<>();
    /**
     * Adapter position of the first attached child; child index i is position firstVisiblePosition
     * + i because only a contiguous run is attached.
     */
    private int firstVisiblePosition = 0;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set returns to the start, while onChanged keeps the offset and
            // lets onLayout clamp it.
            scrollOffset = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which advances the offset.
                scrollTo(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocity but should
                // increase the offset; the Scroller bounds the result to 0..maxScrollOffset.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxScrollOffset, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        int position = firstVisiblePosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Sums the widths recorded at the last layout: widths 100, 150, 120 and position 2 give
        // offset 250; a position past the recorded items stops at their total.
        int offset = 0;
        for (int i = 0; i < position && i < itemWidths.size(); i++) {
            offset += itemWidths.get(i);
        }
        scrollTo(offset);
    }

    private void scrollTo(int offset) {
        // Clamps into 0..maxScrollOffset using the bound from the last layout, then relayouts to
        // apply it.
        scrollOffset = Math.max(0, Math.min(offset, maxScrollOffset));
        requestLayout();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Example: a first item 120 px tall plus 10 px padding top and bottom gives 140; under
        // AT_MOST 100 it becomes 100, while UNSPECIFIED keeps 140.
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // 高度自适应时取第一项的高度
            View child = adapter.getView(0, null, this);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are dropped and fetched again from the adapter without a convert view on every
        // layout, so each scroll step calls getView for every position.
        removeAllViewsInLayout();
        itemWidths.clear();
        if (adapter == null) {
            return;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int width = right - left;
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Example: five 100 px items, width 250, no padding, offset 150: item 0 ends at -50 and is
        // skipped, items 1 to 3 start at -50, 50, 150 and are attached, item 4 starts at 250 and
        // is skipped; total 500 gives maxScrollOffset 250.
        int x = getPaddingLeft() - scrollOffset;
        int total = getPaddingLeft() + getPaddingRight();
        firstVisiblePosition = -1;
        for (int position = 0; position < adapter.getCount(); position++) {
            View child = adapter.getView(position, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // A positive layout width is used exactly; WRAP_CONTENT and MATCH_PARENT measure
            // unbounded, so such items take their content width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            itemWidths.add(childWidth);
            total += childWidth;
            // 只放入可见的项，保证下标连续
            if (x + childWidth > 0 && x < width && (firstVisiblePosition == -1
                    || firstVisiblePosition + getChildCount() == position)) {
                if (firstVisiblePosition == -1) {
                    firstVisiblePosition = position;
                }
                addViewInLayout(child, -1, params, true);
                child.layout(x, getPaddingTop(), x + childWidth, getPaddingTop() + height);
            }
            x += childWidth;
        }
        if (firstVisiblePosition == -1) {
            // An empty adapter or no overlapping item leaves no children, and 0 is reported then.
            firstVisiblePosition = 0;
        }
        maxScrollOffset = Math.max(0, total - width);
        // The children above were placed at the old offset, so after clamping, for example when
        // items were removed, another layout is posted to place them at the new one.
        if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true for every event keeps the whole gesture here, so children get no touches
        // and clicks come only from onSingleTapUp.
        gestureDetector.onTouchEvent(ev);
        return true;
    }
}
