package com.sogou.map.loc;

/**
 * Stand-in for the Sogou location SDK's error listener (see SGLocClient).
 */
public interface SGErrorListener {
    void onError(int code, String message);
}
