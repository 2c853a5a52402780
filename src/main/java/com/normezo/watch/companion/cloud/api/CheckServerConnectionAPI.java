/*
 * Declares an empty class with no fields or methods.
 */
package com.normezo.watch.companion.cloud.api;

public class CheckServerConnectionAPI {

}
