/*
 * Lists eight HTTP request methods, from GET through CONNECT.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver.constants;

public enum RequestMethod {
    GET,
    POST,
    HEAD,
    PUT,
    TRACE,
    OPTIONS,
    DELETE,
    CONNECT
}
