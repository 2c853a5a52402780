/*
 * An empty class without fields or methods, so it carries no statistics itself.
 */
package com.normezo.watch.companion.sport.event;

public class SportStatisticsEvent {
}
