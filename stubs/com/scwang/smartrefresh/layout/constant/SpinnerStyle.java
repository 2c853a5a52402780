package com.scwang.smartrefresh.layout.constant;

/**
 * Replacement for SmartRefreshLayout 1.x's SpinnerStyle (not served): Translate moves the header
 * down with the pull.
 */
public enum SpinnerStyle {
    Translate
}
