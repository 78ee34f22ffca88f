/*
 * Exposes child views, child indexes and the first and last visible positions of a scrolling list.
 */
package com.smarthome.visibility.scroll;

import android.view.View;

/**
 * 条目位置获取
 */

public interface ItemsPositionGetter {

    View getChildAt(int position);

    int getChildCount();

    int getLastVisiblePosition();

    int getFirstVisiblePosition();

    int indexOfChild(View view);

}
