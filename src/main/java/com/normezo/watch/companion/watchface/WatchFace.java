/*
 * Persists one watch face per row in the ActiveAndroid table WatchFaces. The row holds the face's
 * package and service names, its label, the hasSlpt flag, the owning device id and a preview
 * thumbnail stored as raw bytes. The constructors fill progressively more of these columns. Any
 * column a constructor does not set keeps its Java default, null or false, until it is assigned.
 * deviceId is set only through its setter or the public field. toString builds a one-line dump
 * that starts with the Model's own text.
 */
package com.normezo.watch.companion.watchface;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "WatchFaces")
public class WatchFace extends Model {

    @Column(name = "PackageName")
    public String packageName;

    @Column(name = "ServiceName")
    public String serviceName;

    @Column(name = "Label")
    public String label;

    @Column(name = "HasSlpt")
    public boolean hasSlpt;

    @Column(name = "DeviceId")
    public String deviceId;

    @Column(name = "PreviewThumb")
    public byte[] previewThumb;

    /**
     * ActiveAndroid needs this no-argument constructor to build instances when it loads rows.
     */
    public WatchFace() {
        super();
    }

    public WatchFace(String packageName, String serviceName, String label) {
        super();
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.label = label;
    }

    public WatchFace(String packageName, String serviceName, String label, byte[] previewThumb) {
        super();
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.label = label;
        this.previewThumb = previewThumb;
    }

    public WatchFace(String packageName, String serviceName, String label, byte[] previewThumb, boolean hasSlpt) {
        super();
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.label = label;
        this.previewThumb = previewThumb;
        this.hasSlpt = hasSlpt;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());

        builder.append(" : <");

        builder.append("PackageName : ");
        builder.append(packageName);

        builder.append(", ServiceName : ");
        builder.append(serviceName);

        builder.append(", Label : ");
        builder.append(label);

        builder.append(", HasSlpt : ");
        builder.append(hasSlpt);

        builder.append(", DeviceId : ");
        builder.append(deviceId);

        builder.append(", PreviewThumb : ");
        // Appending a byte[] writes the array's type and identity hash, not the thumbnail's bytes.
        builder.append(previewThumb);

        builder.append(">");

        return builder.toString();
    }
}
