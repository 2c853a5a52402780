package com.normezo.watch.dataflow.chart.base;

/**
 * The charts' bars.
 */
public class BarChart {

    /**
     * One bar: its place in its series (index), where it lies on the x axis (scope; a health
     * chart's bar: its length) and its value (sportValue; a health chart's bar: value, its steps,
     * heart rate or sleep mode).
     */
    public static class BarItem {
        public int index;
        public int scope;
        public float sportValue;
        public int value;
    }
}
