package com.smarthome.widget.xlistview;

/**
 * Called by XListView when its footer is pulled up past its height or tapped.
 */
public interface IXListViewLoadMore {
	public void onLoadMore();
}
