package com.scwang.smartrefresh.layout.header;

/**
 * Replacement for SmartRefreshLayout 1.x's ClassicsHeader (not served): only its pull-down text.
 */
public class ClassicsHeader {
    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
}
