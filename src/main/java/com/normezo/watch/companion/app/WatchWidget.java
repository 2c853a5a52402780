/*
 * ActiveAndroid model for one row of the WatchWidgets table, holding the widget's position,
 * package, widget class, title, icon bytes and enable flag. iconRes has no column, so it lives
 * only in memory and the list adapter draws the icon from it. The constructors cover rows built
 * with or without an index, an enable flag or a resource icon, and getIdentify joins package and
 * class into one key.
 */
package com.normezo.watch.companion.app;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "WatchWidgets")
public class WatchWidget extends Model implements Cloneable{
    @Column(name = "WidgetIndex")
    public int index;

    @Column(name = "PackageName")
    public String packageName;

    @Column(name = "WidgetClass")
    public String widgetClass;

    @Column(name = "Title")
    public String title;

    @Column(name = "IconByte")
    public byte[] iconByte;

    /**
     * Starts true; only the six-argument constructor and setEnable set it otherwise.
     */
    @Column(name = "Enable")
    public boolean enable = true;

    /**
     * 0 unless the resource-icon constructor sets it.
     */
    public int iconRes;

    public WatchWidget(){}
    public WatchWidget(int index, String packageName, String widgetClass, String title, byte[] iconByte) {
        this.index = index;
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconByte = iconByte;
    }

    public WatchWidget(int index, String packageName, String widgetClass, String title, byte[] iconByte, boolean enable) {
        this.index = index;
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconByte = iconByte;
        this.enable = enable;
    }

    /**
     * Copies the five column fields only: enable stays true and iconRes stays 0 whatever the
     * source holds, and the icon byte array is shared with the source, not copied.
     */
    public WatchWidget(WatchWidget source) {
        this.index = source.index;
        this.packageName = source.packageName;
        this.widgetClass = source.widgetClass;
        this.title = source.title;
        this.iconByte = source.iconByte;
    }

    public WatchWidget(String packageName, String widgetClass, String title, int iconRes) {
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconRes = iconRes;
    }

    public WatchWidget(String packageName, String widgetClass, String title, byte[] iconByte) {
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconByte = iconByte;
    }

    /**
     * A package a.b with class a.b.W gives "a.b a.b.W"; a null field appears as "null".
     */
    public String getIdentify(){
        StringBuilder sb  = new StringBuilder();
        sb.append(packageName);
        sb.append(" ");
        sb.append(widgetClass);
        return sb.toString();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIndex(int index){
        this.index = index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(" : <");
        sb.append("PackageName : ");
        sb.append(packageName);
        sb.append(", WidgetClass : ");
        sb.append(widgetClass);
        sb.append(", WidgetIndex : ");
        sb.append(index);
        sb.append(", Title : ");
        sb.append(title);
        sb.append(", IconByte : ");
        sb.append(iconByte);
        sb.append(", Enable : ");
        sb.append(enable);
        sb.append(">");

        return sb.toString();
    }
}
