package com.solvodor.iwds;

/**
 * Describes one end of the watch link: its address, link tag, device class and sub class, and the
 * model and ROM display id that the watch reports.
 */
public class DeviceDescriptor {
    public String devAddress;
    public String linkTag;
    public int devClass;
    public int devSubClass;
    public String model;
    public String displayID;

    public DeviceDescriptor(String devAddress, String linkTag, int devClass, int devSubClass) {
        this.devAddress = devAddress;
        this.linkTag = linkTag;
        this.devClass = devClass;
        this.devSubClass = devSubClass;
    }
}
