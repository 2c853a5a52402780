package com.normezo.watch.transport;

import java.util.UUID;

/**
 * One message between a client module of the app and the watch: the module it belongs to, its
 * action and its data. Each item has its own id, by which its send result finds the sender.
 */
public class TransportDataItem {
    private final String id;
    private final String moduleName;
    private final String action;
    private final DataBundle data;

    public TransportDataItem(String moduleName, String action, DataBundle data) {
        this.id = UUID.randomUUID().toString();
        this.moduleName = moduleName;
        this.action = action;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getAction() {
        return action;
    }

    public DataBundle getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TransportDataItem{" + moduleName + ", " + action + ", " + id + "}";
    }
}
