package com.normezo.watch.transport;

/**
 * The outcome of sending one TransportDataItem: 0 when the watch got it, any other code when it
 * did not (1: no link to send it on).
 */
public class DataTransportResult {
    private final TransportDataItem item;
    private final int resultCode;

    public DataTransportResult(TransportDataItem item, int resultCode) {
        this.item = item;
        this.resultCode = resultCode;
    }

    public TransportDataItem getTransportDataItem() {
        return item;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "DataTransportResult{" + item + ", " + resultCode + "}";
    }
}
