package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the user asks for the watch help dialog again (the help card of the status
 * tab); MainActivity shows it.
 */
public class ShowEverestHelpDialogEvent {
}
