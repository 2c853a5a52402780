package com.scwang.smartrefresh.layout.api;

/**
 * Replacement for SmartRefreshLayout 1.x's RefreshKernel (not served): the layout's handle given to
 * a header; the app's headers call nothing on it.
 */
public interface RefreshKernel {
}
