/*
 * Mutable holder for a cookie's domain, path and name-value map, reachable both as public fields
 * and through plain getters and setters.
 */
package com.ximalaya.ting.android.player.cdn;

import java.util.HashMap;

public class CdnCookie {
    public String doMain;
    /**
     * Starts as null; setMap keeps the caller's map by reference, so later edits to that map show
     * through getMap.
     */
    public HashMap<String,String> map;
    public String path;
    public String getDoMain() {
        return doMain;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public String getPath() {
        return path;
    }

    public void setDoMain(String doMain) {
        this.doMain = doMain;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
