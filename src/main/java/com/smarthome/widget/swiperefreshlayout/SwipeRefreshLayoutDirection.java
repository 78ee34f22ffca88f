package com.smarthome.widget.swiperefreshlayout;

/**
 * 刷新方向：TOP 下拉刷新，BOTTOM 上拉加载更多
 */
public enum SwipeRefreshLayoutDirection {

    TOP,
    BOTTOM
}
