/*
 * Declares an empty class with no fields or methods.
 */
package com.normezo.watch.transport.httpsupport.transporter.file;

public class LargeDataTransfer_WATCH {
}
