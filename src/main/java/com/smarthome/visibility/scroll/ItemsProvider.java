/*
 * Supplies the item count and the listener-typed item at a given position.
 */
package com.smarthome.visibility.scroll;

import com.smarthome.listener.ListItemListener;

/**
 * 条目提供器
 */

public interface ItemsProvider {

    int listItemSize();

    ListItemListener getListItem(int position);

}
