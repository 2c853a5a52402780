package com.scwang.smartrefresh.layout.api;

/**
 * Replacement for SmartRefreshLayout 1.x's RefreshLayout (not served): the layout that drives a
 * header; the app's headers call nothing on it.
 */
public interface RefreshLayout {
}
