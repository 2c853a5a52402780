package com.normezo.watch.ota;

import com.normezo.watch.ota.utils.HmdsLog;

/**
 * One product of the OTA product list: the watch model and the URL of its update.
 */
public class ProductInfo {
    public String model;
    public String url;

    public void dump() {
        HmdsLog.d("HmOta-ProductInfo", "model : " + model + " url : " + url);
    }
}
