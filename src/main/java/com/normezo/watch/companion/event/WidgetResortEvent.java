package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when a model's widget order went back to the defaults, so that screens showing
 * the order reload it.
 */
public class WidgetResortEvent {
}
