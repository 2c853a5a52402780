package com.solvodor.iwds;

/**
 * Describes one end of the watch link: its address, link tag, device class and sub class.
 */
public class DeviceDescriptor {
    public String devAddress;
    public String linkTag;
    public int devClass;
    public int devSubClass;

    public DeviceDescriptor(String devAddress, String linkTag, int devClass, int devSubClass) {
        this.devAddress = devAddress;
        this.linkTag = linkTag;
        this.devClass = devClass;
        this.devSubClass = devSubClass;
    }
}
