package com.smarthome.widget.xlistview;

/**
 * Called by XListView when a pull down past its header is released.
 */
public interface IXListViewRefreshListener {
	public void onRefresh();
}
