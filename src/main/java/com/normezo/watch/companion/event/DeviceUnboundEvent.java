package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when a watch was unbound from the account, so that screens listing or using the
 * bound watches reload them.
 */
public class DeviceUnboundEvent {
}
