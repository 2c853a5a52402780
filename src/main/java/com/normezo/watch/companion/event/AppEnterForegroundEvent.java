package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the app comes to the foreground: its first activity started after all of
 * them had stopped (CompanionApplication).
 */
public class AppEnterForegroundEvent {
}
