package com.normezo.watch.companion.event;

/**
 * The current watch was unbound from the account.
 */
public class DeviceUnboundEvent {
}
