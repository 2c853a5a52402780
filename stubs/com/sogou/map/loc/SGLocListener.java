package com.sogou.map.loc;

/**
 * Stand-in for the Sogou location SDK's fix listener (see SGLocClient).
 */
public interface SGLocListener {
    void onLocationUpdate(SGLocation location);
}
