/*
 * Builds a grid of picture cells for a moment from a list of URLs and rebuilds it from scratch on
 * each setList. A single picture gets one large cell. Two or more pictures are laid out as
 * horizontal rows of cells inside this vertical layout. Each cell loads its URL through Glide and
 * reports its index when tapped.
 */
package com.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.smarthome.im99.R;
import com.smarthome.util.DisplayUtil;

import java.util.List;

/**
 * The pictures of a moment: one picture is shown large, more are laid out three to a row (four as
 * two rows of two), at most MAX_COUNT. A tap reports the picture's index in the list.
 */
public class MultiImageView extends LinearLayout {

    /**
     * Only the first nine URLs are shown; the rest of the list is ignored.
     */
    private static final int MAX_COUNT = 9;
    private static final int SINGLE_SIZE_DP = 180;
    private static final int CELL_SIZE_DP = 90;
    private static final int SPACING_DP = 4;

    private List<String> imagesList;
    private OnItemClickListener onItemClickListener;

    public MultiImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setList(List<String> lists) {
        imagesList = lists;
        // Old cells are removed first, so a null or empty list leaves the view blank.
        removeAllViews();
        if (imagesList == null || imagesList.isEmpty()) {
            return;
        }
        int count = Math.min(imagesList.size(), MAX_COUNT);
        if (count == 1) {
            int size = DisplayUtil.dip2px(getContext(), SINGLE_SIZE_DP);
            addView(createImageView(0, size), new LayoutParams(size, size));
            return;
        }
        // Four pictures use two columns and any other count uses three: 5 pictures give a row of 3
        // and a row of 2, while 4 give two rows of 2.
        int columns = count == 4 ? 2 : 3;
        int size = DisplayUtil.dip2px(getContext(), CELL_SIZE_DP);
        int spacing = DisplayUtil.dip2px(getContext(), SPACING_DP);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at each multiple of columns; i is 0 on the first pass, so row is
            // set before the first cell is added to it.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Spacing goes only between rows and between cells in a row, never before the
                // first of either.
                rowParams.topMargin = i == 0 ? 0 : spacing;
                addView(row, rowParams);
            }
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = i % columns == 0 ? 0 : spacing;
            row.addView(createImageView(i, size), params);
        }
    }

    /**
     * position is the cell's index in imagesList, captured for the click handler; Glide loads the
     * image at the cell's size.
     */
    private ImageView createImageView(final int position, int size) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(getResources().getColor(R.color.moments_picture_background));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        Glide.with(getContext()).load(imagesList.get(position)).override(size, size).centerCrop()
                .placeholder(R.drawable.ic_placeholder).into(imageView);
        return imageView;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
