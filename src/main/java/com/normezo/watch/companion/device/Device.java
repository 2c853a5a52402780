package com.normezo.watch.companion.device;

/**
 * A watch bound to the account: its Bluetooth address, what it reported about itself and its
 * binding. At most one bound watch is active, the current one.
 */
public class Device {
    private String address;
    private boolean active;
    /** Set by DeviceManager from the watch link; not stored. */
    private transient boolean connected;
    private String SN;
    private String cpuId;
    private boolean overseaEdition;
    private String lastBindingPlatform;
    private long bindTimestamp;
    private boolean syncedToCloud;
    private final Info info = new Info();

    public Device() {
    }

    /** A watch bound at bindTimestamp (milliseconds). */
    public Device(String address, long bindTimestamp) {
        this.address = address;
        this.bindTimestamp = bindTimestamp;
    }

    public String address() {
        return address;
    }

    /** The address's last two bytes, e.g. "EEFF" for "AA:BB:CC:DD:EE:FF". */
    public String addressShort() {
        return DeviceUtil.addressShort(address);
    }

    /** When the watch was bound, in ms since the epoch. */
    public long bindTimestamp() {
        return bindTimestamp;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public void setCpuId(String cpuId) {
        this.cpuId = cpuId;
    }

    public void setOverseaEdition(boolean overseaEdition) {
        this.overseaEdition = overseaEdition;
    }

    public void setLastBindingPlatform(String lastBindingPlatform) {
        this.lastBindingPlatform = lastBindingPlatform;
    }

    public void setSyncedToCloud(boolean syncedToCloud) {
        this.syncedToCloud = syncedToCloud;
    }

    public boolean isActive() {
        return active;
    }

    /** Whether the watch is connected to the phone now. */
    public boolean isConnected() {
        return connected;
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
        private int normezoBuildNum;
        private String androidDId;
        private int version;
        private long storageAvailable = -1;
        private long storageTotal = -1;

        /** The version of what the watch reported; 0 before it reported anything. */
        public int version() {
            return version;
        }

        public void setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        public void setNormezoModel(String normezoModel) {
            this.normezoModel = normezoModel;
        }

        /** The ROM build as a number. */
        public int getNormezoBuildNum() {
            return normezoBuildNum;
        }

        public void setNormezoBuildNum(int normezoBuildNum) {
            this.normezoBuildNum = normezoBuildNum;
        }

        /** The watch's Android device id. */
        public String getAndroidDId() {
            return androidDId;
        }

        public void setAndroidDId(String androidDId) {
            this.androidDId = androidDId;
        }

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

        public void setBuildNumber(String buildNumber) {
            this.buildNumber = buildNumber;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /** Free and total storage in bytes as the watch last reported them; -1 until it did. */
        public long storageAvailable() {
            return storageAvailable;
        }

        public long storageTotal() {
            return storageTotal;
        }

        public void setStorageAvailable(long storageAvailable) {
            this.storageAvailable = storageAvailable;
        }

        public void setStorageTotal(long storageTotal) {
            this.storageTotal = storageTotal;
        }
    }

    @Override
    public String toString() {
        return "Device{" + address + ", active " + active + ", connected " + connected + ", cpuId " + cpuId + "}";
    }
}
