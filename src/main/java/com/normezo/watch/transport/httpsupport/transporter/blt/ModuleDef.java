/*
 * Holds the channel module name that BltTransporter.start passes to Transporter.get.
 */
package com.normezo.watch.transport.httpsupport.transporter.blt;

public class ModuleDef {
    public static final String BLE_TRANS_CHANNEL_MODULE_NAME = "com.normezo.watch.http-support.manager";
}
