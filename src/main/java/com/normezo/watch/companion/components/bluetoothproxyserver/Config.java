/*
 * Holds one shared integer constant, BLOCKING_QUEUE_SIZE, set to 500.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver;

/**
 * 这个是存存配置的类
 */
public class Config {
    public static final int BLOCKING_QUEUE_SIZE = 500;
}
