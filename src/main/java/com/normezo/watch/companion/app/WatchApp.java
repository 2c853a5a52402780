/*
 * ActiveAndroid model for one row of the WatchApps table, holding the app's position, package
 * name, title and icon bytes.
 */
package com.normezo.watch.companion.app;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "WatchApps")
public class WatchApp extends Model {
    @Column(name = "AppIndex")
    public int index;

    @Column(name = "PackageName")
    public String packageName;

    @Column(name = "Title")
    public String title;

    @Column(name = "IconByte")
    public byte[] iconByte;

    public WatchApp() {}

    public WatchApp(int index, String packageName, String title, byte[] iconByte) {
        this.index = index;

        this.packageName = packageName;
        this.title = title;
        this.iconByte = iconByte;
    }

    /**
     * The index stays 0 here until setIndex is called.
     */
    public WatchApp(String packageName, String title) {
        this.packageName = packageName;
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(" : <");
        sb.append("PackageName : ");
        sb.append(packageName);
        sb.append(", Title : ");
        sb.append(title);
        sb.append(", IconByte : ");
        // The array itself is appended, so the log shows its reference form, not its bytes.
        sb.append(iconByte);
        sb.append(">");

        return sb.toString();
    }
}
