package com.normezo.watch.companion.mitv.cybergarage;

/**
 * A UPnP device as its description tells it, and the IP address it is at.
 */
public class MiLinkDevice {
    /** The device's unique name, "uuid:...". */
    public String udn;
    /** Its friendly name. */
    public String name;
    public String ip;
    public String manufacture;
    public String modelName;

    @Override
    public String toString() {
        return "MiLinkDevice{" + udn + ", " + name + ", " + ip + ", " + manufacture + ", " + modelName + "}";
    }
}
