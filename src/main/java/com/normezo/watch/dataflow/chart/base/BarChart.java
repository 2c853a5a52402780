package com.normezo.watch.dataflow.chart.base;

/**
 * The charts' bars.
 */
public class BarChart {

    /** One bar: its place in its series (index), where it lies on the x axis (scope) and its value. */
    public static class BarItem {
        public int index;
        public int scope;
        public float sportValue;
    }
}
