/*
 * Passes the result code from a BltTransporter send unchanged to an EnumCollector listener, and
 * does nothing when the listener is null. ReportEnumCollector uses it for items sent upward by
 * data2Upper.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;

class ReportResultRelay implements BltTransporter.IResultReceiver {
    final EnumCollector.OnReportResultListener listener;
    final ReportEnumCollector collector;

    ReportResultRelay(ReportEnumCollector collector, EnumCollector.OnReportResultListener listener) {
        this.collector = collector;
        this.listener = listener;
    }

    @Override
    public void onResult(int result) {
        if (listener != null) {
            listener.onReportResult(result);
        }
    }
}
