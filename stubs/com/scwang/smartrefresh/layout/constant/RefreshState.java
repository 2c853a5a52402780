package com.scwang.smartrefresh.layout.constant;

/**
 * Replacement for SmartRefreshLayout 1.x's RefreshState (not served): the states a refresh layout
 * passes its header through.
 */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, Loading
}
