/*
 * Builds short text lines describing the transfer of one DataItem, for use as log messages. A
 * parser wraps one item and a direction code, and most methods read the identifier and action from
 * that stored item. bleSendResText is the exception: it formats the item passed to it. Each method
 * joins fixed prefixes with the id and action fields in a StringBuffer, and getImportanceInfo also
 * adds the owner and the big-data size.
 */
package com.normezo.watch.transport.httpsupport.translogutils;

import com.normezo.watch.transport.httpsupport.model.DataItem;

public class DataParser {
    public static final int FLAG_RECEIVE = 2;
    public static final int FLAG_SEND = 1;
    /**
     * Compared against FLAG_SEND and FLAG_RECEIVE only in getImportanceInfo; any other value gives
     * the prefix error.
     */
    private int direction;
    private DataItem dataItem;

    public DataParser(DataItem dataItem, int direction) {
        this.dataItem = dataItem;
        this.direction = direction;
    }

    public String bleReceiveResText() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("-receive-blt_sucess");
        stringBuffer.append("-id:" + this.dataItem.getIdentifier());
        stringBuffer.append("-action" + this.dataItem.getAction());
        return stringBuffer.toString();
    }

    /**
     * Uses the argument rather than the stored item; resCode 0 means success, and any other value,
     * such as -1, produces the failed text.
     */
    public String bleSendResText(DataItem dataItem, int resCode) {
        StringBuffer stringBuffer = new StringBuffer();
        if (resCode == 0) {
            stringBuffer.append("-send-blt_sucess-");
            stringBuffer.append("-id:" + dataItem.getIdentifier());
            stringBuffer.append("-action-" + dataItem.getAction());
        } else {
            stringBuffer.append("-send-blt_failed");
            stringBuffer.append("-id:" + dataItem.getIdentifier());
            stringBuffer.append("-action" + dataItem.getAction());
        }
        return stringBuffer.toString();
    }

    public String getCachaThisText() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("-cache this to local-");
        stringBuffer.append("-id:" + this.dataItem.getIdentifier());
        stringBuffer.append("-action:" + this.dataItem.getAction());
        return stringBuffer.toString();
    }

    public String getCacheDeleteStateText(boolean state) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(state ? "--delete cache data sucess:" : "--delete cache data failed:");
        stringBuffer.append("-id:" + this.dataItem.getIdentifier());
        stringBuffer.append("-action:" + this.dataItem.getAction());
        return stringBuffer.toString();
    }

    public String getImportanceInfo() {
        // Returns an empty string when there is no item or its data is null or empty, so nothing
        // is logged for an empty payload.
        if (this.dataItem == null || this.dataItem.getData() == null || this.dataItem.getData().length() <= 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (FLAG_RECEIVE == this.direction) {
            stringBuffer.append("-receice");
        } else if (FLAG_SEND == this.direction) {
            stringBuffer.append("-send");
        } else {
            stringBuffer.append("error");
        }
        stringBuffer.append("-id:" + this.dataItem.getIdentifier());
        stringBuffer.append("-action:" + this.dataItem.getAction());
        stringBuffer.append("-owner:" + this.dataItem.getOwner());
        // Reports big when the item has FLAG_BIG_DATA set, otherwise small.
        stringBuffer.append("-isBigData:" + (this.dataItem.hasFlag(DataItem.FLAG_BIG_DATA) ? "big" : "small"));
        return stringBuffer.toString();
    }

    public String getSendBleStateText(boolean state) {
        StringBuffer stringBuffer = new StringBuffer();
        // On false, the message also says that the item is cached.
        stringBuffer.append(state ? "--BLE send data sucess:" : "--BLE send data failed and cache it:");
        stringBuffer.append("-id:" + this.dataItem.getIdentifier());
        stringBuffer.append("-action:" + this.dataItem.getAction());
        return stringBuffer.toString();
    }
}
