/*
 * Empty public class declaring no fields, methods or behavior.
 */
package com.normezo.watch.transport.httpsupport.policy;

public class PolicyManager {
}
