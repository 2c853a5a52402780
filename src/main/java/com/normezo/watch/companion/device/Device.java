package com.normezo.watch.companion.device;

/**
 * A watch bound to the account: its Bluetooth address, what it reported about itself and its
 * binding. At most one bound watch is active, the current one.
 */
public class Device {
    private String address;
    private boolean active;
    private String SN;
    private String cpuId;
    private boolean overseaEdition;
    private String lastBindingPlatform;
    /** Set by DeviceManager from the watch link; not stored. */
    private transient boolean connected;
    private final Info info = new Info();

    public String address() {
        return address;
    }

    /** The last two bytes of the address, e.g. "EEFF" for "AA:BB:CC:DD:EE:FF". */
    public String addressShort() {
        return DeviceUtil.addressShort(address);
    }

    public boolean isActive() {
        return active;
    }

    /** Whether the watch is connected to the phone now. */
    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getSN() {
        return SN;
    }

    public String getCpuId() {
        return cpuId;
    }

    public boolean isOverseaEdition() {
        return overseaEdition;
    }

    /** The platform of the phone that bound the watch last, e.g. "android" or "ios". */
    public String getLastBindingPlatform() {
        return lastBindingPlatform;
    }

    public Info info() {
        return info;
    }

    /**
     * What the watch reports about its model, ROM and storage.
     */
    public static class Info {
        private String modelNumber;
        private String normezoModel;
        private String buildNumber;
        private long storageAvailable;
        private long storageTotal;

        /** The marketing model, e.g. "Amazfit Sports Watch 2". */
        public String modelNumber() {
            return modelNumber;
        }

        /** The model code, e.g. "A1609". */
        public String getNormezoModel() {
            return normezoModel;
        }

        /** The ROM build, e.g. "prefix-1.3.5a". */
        public String buildNumber() {
            return buildNumber;
        }

        public void setStorageAvailable(long storageAvailable) {
            this.storageAvailable = storageAvailable;
        }

        public void setStorageTotal(long storageTotal) {
            this.storageTotal = storageTotal;
        }
    }
}
