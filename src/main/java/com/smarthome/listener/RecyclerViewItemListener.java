/*
 * Click and long-click callbacks for a RecyclerView item, given only the item position.
 */
package com.smarthome.listener;

public interface RecyclerViewItemListener {
    void onItemClick(int position);
    void onItemLongClick(int position);
}
