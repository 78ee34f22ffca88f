/*
 * Builds a paged emoji picker. It inflates a layout that holds a ViewFlipper and a DotView, splits
 * the emoji string array into pages of getPageSize() items, and adds one EmojiGrid per page.
 * Flipping a page moves the selected dot to match. Taps on any grid go to the
 * EmojiOnItemClickListener, which is read at tap time, so setOnItemClickListener may be called
 * after construction.
 */
package com.smarthome.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.smarthome.im99.R;
import com.smarthome.util.DisplayUtil;

public class EmojiPanel extends LinearLayout {

	private ViewFlipper mFlipper;
	private DotView mDotView;
	EmojiOnItemClickListener onItemClickListener;

	public EmojiPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public EmojiPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EmojiPanel(Context context) {
		super(context);
		initView();
	}

	public void setOnItemClickListener(EmojiOnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private void initView() {
		View.inflate(getContext(), R.layout.chatpanel_emoji, this);
		mDotView = (DotView) findViewById(R.id.emoji_dot);
		// This count of 3 is overwritten further down, once the real page count is known.
		mDotView.setDotCount(3);
		mFlipper = (ViewFlipper) findViewById(R.id.emoji_flipper);
		mFlipper.setOnFlipperListner(new ViewFlipper.OnFlipperPageListener() {
			public void onFlipperPage(int startIndex, int finalIndex) {
				if (mDotView == null) {
					return;
				}

				// Clamps the page index to the dot count, so setSelectedDot never gets an index
				// past the number of dots.
				if (finalIndex > mDotView.getDotCount()) {
					finalIndex = mDotView.getDotCount();
				}

				mDotView.setSelectedDot(finalIndex);
			}
		});
		mFlipper.setOnCCPFlipperMeasureListener(new ViewFlipper.OnFlipperMeasureListener() {
			
			public void onFlipperMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			}
		});
		//添加数据
		mFlipper.removeAllViews();
		mFlipper.setInterceptTouchEvent(true);
		String[] emoji_string = getResources().getStringArray(R.array.emoji_string);
		int totalPage = 0;
		// Ceiling division, for example 100 emojis at 25 per page gives 4 pages and 101 gives 5.
		// An empty array leaves 0 pages and no grids.
		if (emoji_string.length != 0) {
			if (emoji_string.length % getPageSize() == 0) {
				totalPage = emoji_string.length / getPageSize();
			} else {
				totalPage = emoji_string.length / getPageSize() + 1;
			}
        }
		mDotView.setDotCount(totalPage);
		if (totalPage != 0) {
			// Page numbers start at 1 and are passed to each EmojiGrid.
			for (int page = 1; page <= totalPage; page++) {
				EmojiGrid grid = new EmojiGrid(getContext(), page);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// The last position in a grid's emojis list counts as the delete cell
							// and goes to OnItemClickDel. Every other position goes to
							// OnItemClick. An exception from the cast or the lookup is swallowed,
							// so that tap does nothing.
							if (position + 1 == ((EmojiGrid) parent).emojis.size()) {
								if (onItemClickListener != null) {
									onItemClickListener.OnItemClickDel(((EmojiGrid) parent).emojis.get(position));
								}
							} else {
								if (onItemClickListener != null) {
									onItemClickListener.OnItemClick(((EmojiGrid) parent).emojis.get(position));
								}
							}
						} catch (Exception e) {

						}
					}
				});
				mFlipper.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		
	}

	/**
	 * Items per page is the number of columns that fit in the screen width, after padding on both
	 * sides, times EmojiGrid.row, less the delete cell that ends each page (as in EmojiGrid). For
	 * example, 1080px minus 2×20px is 1040px, and at 60px icon plus 20px spacing that is 13 columns.
	 */
	public int getPageSize() {
		// The padding is given in dip and converted to px before it is taken off both sides.
		int screenWidth = DisplayUtil.getScreenWidth(getContext())
				- (DisplayUtil.dip2px(getContext(), EmojiGrid.padding) * 2);

		int emoji_w = DisplayUtil.dip2px(getContext(), EmojiGrid.horizontalSpacing);
		emoji_w += (int) getResources().getDimension(R.dimen.emoji_icon_width);

		int countPerPages = screenWidth / emoji_w;
		// initView divides the emoji count by this value, so the layout must fit more than one
		// cell per page.
		return (countPerPages * EmojiGrid.row) - 1;
	}
}
