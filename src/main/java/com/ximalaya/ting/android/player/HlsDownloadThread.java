/*
 * Downloads one HLS segment over HTTP with up to three attempts, writing the body to a local file
 * derived from the URL and, when a buffer item is given, into that item as a byte array.
 * download() runs the attempts: it opens a connection through a DNS-cached helper that may rewrite
 * the URL, checks the status and size, streams the body, and returns the byte count, or -1 once
 * every attempt has failed. When a CDN config model is available, each attempt fills a fresh
 * collection record with timing, headers and error details. completeCollectData normalizes that
 * record, reportFailure flags slow connects or slow downloads against per-network thresholds, and
 * flagged records are sent through CdnUtil.statDownLoadCDN.
 */
package com.ximalaya.ting.android.player;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * One instance covers one segment URL; the URL field is rewritten during download, so repeated
 * calls reuse whatever address the connection helper last produced.
 */
public class HlsDownloadThread {
    /**
     * Updated after every connection attempt from the one-element array passed to the helper, so
     * later retries and the local file path use the rewritten URL.
     */
    private String mCurrentDownloadUrl;
    /**
     * When non-null, receives the full body after a successful read; when null, the body is only
     * written to the local file.
     */
    private BufferItem mBufferItem;

    /**
     * Set by reportFailure from the config for the current network type: the connect limit is in
     * seconds and is compared against milliseconds times 1000, and the speed limit is in KB/s.
     */
    long mLimitConnectTime;
    long mLimitDownloadSpeed;


    /**
     * Stores the target and sink only; no network work happens until download is called.
     */
    public HlsDownloadThread(String url, BufferItem bufferItem) {
        mCurrentDownloadUrl = url;
        mBufferItem = bufferItem;
    }

    /**
     * Returns the downloaded size (the buffer item's data size when an item is set) on the first
     * 200/206 attempt whose length passes the checks, otherwise -1.
     */
    public int download(){

        CdnConfigModel cdnConfigModel = CdnUtil.getCdnConfigModel();
        // A null config disables all CDN record building and reporting for this call; the finally
        // block can also switch it off later when the network type is -1.
        boolean isCdnSwitchOff = (cdnConfigModel == null);

        int downloadRetryTimes = 3;
        // Neither flag is reset inside the loop, so once an exception sets them they stay true for
        // any later attempt; the first decides whether a record is reported, and the second stops
        // the slow-speed check after an exception.
        boolean isDownloadFailCdnRecord = false;
        boolean isDownloadFailedSlowTimeCdnRecord = false;
        int downloadedSize = 0;
        float dataSpeedKbs = 0f;
        CdnCollectDataForPlay cdnCollectDataForPlay = null;
        // Milliseconds from the start of an attempt; it is measured twice in the try block, and a
        // catch block measures it only if the record has none yet.
        long connectedTime = 0;    //建连时间
        long downloadStartTime = 0;

        // Each pass counts down first, so exactly three passes run unless one returns early;
        // continue statements inside the try still run the finally block before the next pass.
        while (downloadRetryTimes >0){// 重试逻辑:失败后重试,最多3次
            downloadRetryTimes --;

            long readDataStartTime = System.currentTimeMillis();
            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData start:" + readDataStartTime);
            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData mCurrentDownloadUrl:" + mCurrentDownloadUrl);

            // cdn 采集数据新建一个对象
            if(!isCdnSwitchOff) cdnCollectDataForPlay = new CdnCollectDataForPlay();

            HttpURLConnection connection = null;
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            FileOutputStream localFileStream = null;
            try {
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread mPlayUrl:" + mCurrentDownloadUrl);
                // A one-element array serves as an in/out parameter so the helper can hand back a
                // different URL, which is copied into the field on the next line.
                String[] urlCurrent = new String[1];
                urlCurrent[0] = mCurrentDownloadUrl;
                connection = PlayerUtil.getConnectionUseDnsCache(urlCurrent, null, false, false);
                mCurrentDownloadUrl = urlCurrent[0];
                // A null connection leaves the record without an error type, so the report check
                // after the finally block skips it unless an earlier attempt already set the
                // flags.
                if (null == connection) {// 建连异常
                    continue;// 进行下次重试
                }
                connectedTime = System.currentTimeMillis() - readDataStartTime;  //建连时间
                if(null != cdnCollectDataForPlay){
                    cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    cdnCollectDataForPlay.setAudioUrl(mCurrentDownloadUrl);
                    cdnCollectDataForPlay.setCdnIP(CdnUtil.getUrlIp(mCurrentDownloadUrl));
                    cdnCollectDataForPlay.setType("play_hls");// 标记为hls
                    cdnCollectDataForPlay.setViaInfo(connection.getHeaderField("via"));//Via头信息
                }
                int responseCode = connection.getResponseCode();
                connectedTime = System.currentTimeMillis() - readDataStartTime;  //建连时间
                if(null != cdnCollectDataForPlay){
                    cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    cdnCollectDataForPlay.setViaInfo(connection.getHeaderField("via"));
                    cdnCollectDataForPlay.setStatusCode(responseCode + "");
                }
                // Parses a header such as "bytes 0-1023/4096": splitting on "/" gives "bytes
                // 0-1023" and "4096", and splitting the first part on a space gives range "0-1023"
                // and file size "4096"; if there is no "/", both stay empty strings.
                String contentRange = connection.getHeaderField("Content-Range");//Content-Range字段信息
                if (!TextUtils.isEmpty(contentRange)) {
                    String range = "";
                    String fileSize = "";
                    String[] strings = contentRange.split("/");
                    if (strings.length >= 2) {
                        if (!TextUtils.isEmpty(strings[0])) {
                            String[] subRanges = strings[0].split(" ");
                            if (subRanges.length >= 2) {
                                range = subRanges[1];
                            }
                        }
                        if (!TextUtils.isEmpty(strings[1])) {
                            fileSize = strings[1];
                        }
                    }
                    if(null != cdnCollectDataForPlay){
                        cdnCollectDataForPlay.setRange(range);
                        cdnCollectDataForPlay.setFileSize(fileSize);
                    }
                }
                // Any other status falls out of the if without returning or throwing, so that pass
                // ends and the loop retries.
                if(responseCode ==  HttpURLConnection.HTTP_OK//200
                        || responseCode == HttpURLConnection.HTTP_PARTIAL){//206
                    int contentLength = connection.getContentLength();
                    if(null != cdnCollectDataForPlay) cdnCollectDataForPlay.setAudioBytes(contentLength); // 设置资源大小
                    // 262144 is 256 * 1024; a length that is unknown (-1), zero or larger than
                    // this is rejected, and the attempt is retried without reading the body.
                    if (contentLength <= 0 || contentLength > 262144) {// 256KB
                        Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread fail contentLength:" + contentLength);
                        continue;
                    }
                    // Download timing starts here, after the header checks, so the speed covers
                    // only the body transfer.
                    downloadStartTime = System.currentTimeMillis();
                    inputStream = connection.getInputStream();

                    // Any existing file at the derived path is deleted first so that the new body
                    // is not mixed with older data.
                    String filePath = PlayerUtil.getHlsFilePath(mCurrentDownloadUrl);
                    Logger.log(XMediaplayerJNI.Tag, "filePath:" + filePath);
                    File tmpFile = new File(filePath);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    // If the file cannot be opened, the failure is swallowed and the download
                    // continues with only the in-memory copy, if any.
                    try {
                        localFileStream = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e) {
                        localFileStream = null;
                    }

                    Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread 0");
                    if (mBufferItem != null) {
                        outputStream = new ByteArrayOutputStream();
                    }
                    int dataLen = 0;
                    byte[] buffer = new byte[1024];
                    downloadedSize = 0;
                    // Reads in 1 KB chunks, copying each chunk to whichever sinks exist, and
                    // counts every byte read.
                    while ((dataLen = inputStream.read(buffer)) != -1) {
                        if (outputStream != null) {
                            outputStream.write(buffer, 0, dataLen);
                        }
                        if (localFileStream != null) {
                            localFileStream.write(buffer, 0, dataLen);
                        }
                        downloadedSize += dataLen;
                    }
                    // Worked example: 204800 bytes read in 500 ms gives 200 KB / 0.5 s = 400 KB/s;
                    // when the elapsed time is 0, the speed keeps its earlier value, which is 0 on
                    // the first attempt.
                    long readDataTimeDiff = System.currentTimeMillis() - downloadStartTime;
                    if (readDataTimeDiff != 0) {
                        dataSpeedKbs = (downloadedSize + 0.0F) / 1024.0F
                                / ((readDataTimeDiff + 0.0F) / 1000.0F);
                    }
                    if(null != cdnCollectDataForPlay){
                        cdnCollectDataForPlay.setDownloadResult(downloadedSize> 0 ? "success": "failed");
                        cdnCollectDataForPlay.setDownloaded(downloadedSize + "");
                        cdnCollectDataForPlay.setDownloadTime(readDataTimeDiff + "");
                        cdnCollectDataForPlay.setDownloadSpeed(CdnUtil.oneDecimal(dataSpeedKbs, true) + "");//保留一位小数
                    }
                    // The file is closed here and the variable nulled so the finally block does
                    // not close it a second time.
                    if (localFileStream != null) {
                        localFileStream.close();
                        localFileStream = null;
                    }
                    // The returned size is replaced by whatever the buffer item reports after
                    // taking the bytes, not the raw count from the loop.
                    if (outputStream != null && mBufferItem != null) {
                        mBufferItem.setBuffer(outputStream.toByteArray());
                        downloadedSize = mBufferItem.getDataSize();

                    }
                    // The finally block still runs on this return, completing the record, running
                    // the slow check and closing resources, but the statDownLoadCDN call after the
                    // finally block is not reached on this path.
                    return downloadedSize; // 此处返回
                }
            }catch(MalformedURLException e){
                // Every catch block sets both flags, so the slow check is skipped and the record
                // becomes reportable; each block fills the connect time only if none was recorded
                // before the failure.
                isDownloadFailedSlowTimeCdnRecord = true;
                isDownloadFailCdnRecord = true;
                if(!isCdnSwitchOff && null != cdnCollectDataForPlay){
                    if (cdnCollectDataForPlay.getConnectedTime() <= 0) {
                        connectedTime = System.currentTimeMillis() - readDataStartTime;
                        cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    }
                    cdnCollectDataForPlay.setErrorType("cdn_connect_fail ");
                    cdnCollectDataForPlay.setExceptionReason(CdnUtil.exception2String(e));
                    cdnCollectDataForPlay.setDownloadSpeed("0.0");
                    cdnCollectDataForPlay.setDownloaded("0");
                    cdnCollectDataForPlay.setDownloadTime("0");
                    cdnCollectDataForPlay.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread MalformedURLException:"+e.toString());
            }catch(SocketTimeoutException e){
                isDownloadFailedSlowTimeCdnRecord = true;
                isDownloadFailCdnRecord = true;
                if(!isCdnSwitchOff && null != cdnCollectDataForPlay) {
                    cdnCollectDataForPlay.setDownloadSpeed("0.0");
                    if (cdnCollectDataForPlay.getConnectedTime() <= 0) {
                        connectedTime = System.currentTimeMillis() - readDataStartTime;
                        cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    }
                    if (TextUtils.isEmpty(e.getMessage())) {
                        cdnCollectDataForPlay.setErrorType("cdn_socket_timeout");
                        cdnCollectDataForPlay.setExceptionReason(String.valueOf(e) + CdnUtil.exception2String(e));
                    } else {
                        cdnCollectDataForPlay.setErrorType("cdn_connect_timeout");
                        cdnCollectDataForPlay.setExceptionReason(CdnUtil.exception2String(e));
                    }
                    cdnCollectDataForPlay.setDownloaded("0");
                    cdnCollectDataForPlay.setDownloadTime("0");
                    cdnCollectDataForPlay.setDownloadResult("failed");
                    cdnCollectDataForPlay.setTimeout(true);
                }

            }catch (UnknownHostException e){
                isDownloadFailedSlowTimeCdnRecord = true;
                isDownloadFailCdnRecord = true;
                if(!isCdnSwitchOff && null != cdnCollectDataForPlay) {
                    if (cdnCollectDataForPlay.getConnectedTime() <= 0) {
                        connectedTime = System.currentTimeMillis() - readDataStartTime;
                        cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    }
                    cdnCollectDataForPlay.setErrorType("dns_fail");
                    cdnCollectDataForPlay.setExceptionReason(CdnUtil.exception2String(e));
                    cdnCollectDataForPlay.setDownloadSpeed("0.0");
                    cdnCollectDataForPlay.setDownloaded("0");
                    cdnCollectDataForPlay.setDownloadTime("0");
                    cdnCollectDataForPlay.setDownloadResult("failed");
                }
            } catch (FileNotFoundException e) { // 异常信息采集
                isDownloadFailedSlowTimeCdnRecord = true;
                isDownloadFailCdnRecord = true;
                if(!isCdnSwitchOff && null != cdnCollectDataForPlay) {
                    if (cdnCollectDataForPlay.getConnectedTime() <= 0) {
                        connectedTime = System.currentTimeMillis() - readDataStartTime;
                        cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    }
                    cdnCollectDataForPlay.setErrorType("system_exception");
                    cdnCollectDataForPlay.setExceptionReason(CdnUtil.exception2String(e));
                    cdnCollectDataForPlay.setDownloadSpeed("0.0");
                    cdnCollectDataForPlay.setDownloaded("0");
                    cdnCollectDataForPlay.setDownloadTime("0");
                    cdnCollectDataForPlay.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread IOException:"+e.toString());
            }catch(IOException e){
                isDownloadFailedSlowTimeCdnRecord = true;
                isDownloadFailCdnRecord = true;
                if(!isCdnSwitchOff && null != cdnCollectDataForPlay){
                    if (TextUtils.isEmpty(cdnCollectDataForPlay.getDownloadSpeed())) {
                        long readDataTimeDiff = System.currentTimeMillis() - downloadStartTime;
                        if (readDataTimeDiff != 0) {
                            dataSpeedKbs = (downloadedSize + 0.0F) / 1024.0F
                                    / ((readDataTimeDiff + 0.0F) / 1000.0F);
                        }
                        cdnCollectDataForPlay.setDownloadSpeed(CdnUtil.oneDecimal(dataSpeedKbs, true) + "");
                        cdnCollectDataForPlay.setDownloaded(downloadedSize + "");
                        cdnCollectDataForPlay.setDownloadTime(readDataTimeDiff + "");
                    }
                    if (cdnCollectDataForPlay.getConnectedTime() <= 0) {
                        connectedTime = System.currentTimeMillis() - readDataStartTime;
                        cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    }
                    String IOExceptionMsg = e.getMessage();
                    // Messages containing ENOSPC or EACCES point to local storage errors, so the
                    // transfer counts are zeroed and the failure is classed as system_exception
                    // instead of cdn_io_exception.
                    if(!TextUtils.isEmpty(IOExceptionMsg) && (IOExceptionMsg.contains("ENOSPC")  || IOExceptionMsg.contains("EACCES"))){
                        cdnCollectDataForPlay.setDownloaded("0");
                        cdnCollectDataForPlay.setDownloadTime("0");
                        cdnCollectDataForPlay.setErrorType("system_exception");
                    }else{
                        cdnCollectDataForPlay.setErrorType("cdn_io_exception");
                    }
                    cdnCollectDataForPlay.setExceptionReason(CdnUtil.exception2String(e));
                    cdnCollectDataForPlay.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread IOException:"+e.toString());
            }catch (IllegalArgumentException e){
                isDownloadFailedSlowTimeCdnRecord = true;
                isDownloadFailCdnRecord = true;
                if (!isCdnSwitchOff && null != cdnCollectDataForPlay) {
                    if (cdnCollectDataForPlay.getConnectedTime() <= 0) {
                        connectedTime = System.currentTimeMillis() - readDataStartTime;
                        cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    }
                    cdnCollectDataForPlay.setErrorType("dns_fail");
                    cdnCollectDataForPlay.setExceptionReason(CdnUtil.exception2String(e));
                    cdnCollectDataForPlay.setDownloadSpeed("0.0");
                    cdnCollectDataForPlay.setDownloaded("0");
                    cdnCollectDataForPlay.setDownloadTime("0");
                    cdnCollectDataForPlay.setDownloadResult("failed");
                }
            }catch(Throwable e){
                isDownloadFailedSlowTimeCdnRecord = true;
                isDownloadFailCdnRecord = true;
                if(!isCdnSwitchOff && null != cdnCollectDataForPlay){
                    if (TextUtils.isEmpty(cdnCollectDataForPlay.getDownloadSpeed())) {
                        long readDataTimeDiff = System.currentTimeMillis() - downloadStartTime;
                        if (readDataTimeDiff != 0) {
                            dataSpeedKbs = (downloadedSize + 0.0F) / 1024.0F
                                    / ((readDataTimeDiff + 0.0F) / 1000.0F);
                        }
                        cdnCollectDataForPlay.setDownloadSpeed(CdnUtil.oneDecimal(dataSpeedKbs, true) + "");
                        cdnCollectDataForPlay.setDownloaded(downloadedSize + "");
                        cdnCollectDataForPlay.setDownloadTime(readDataTimeDiff + "");
                    }
                    if (cdnCollectDataForPlay.getConnectedTime() <= 0) {
                        connectedTime = System.currentTimeMillis() - readDataStartTime;
                        cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(connectedTime, false));
                    }
                    cdnCollectDataForPlay.setDownloadResult("failed");
                    cdnCollectDataForPlay.setErrorType("cdn_unknown_exception");
                    cdnCollectDataForPlay.setExceptionReason(CdnUtil.exception2String(e));
                }
            }finally{
                // The record is completed on every attempt that built one; the slow check runs
                // only when no exception occurred, and a network type of -1 turns collection off
                // for the remaining attempts.
                if(!isCdnSwitchOff && null != cdnCollectDataForPlay){
                    completeCollectData(cdnCollectDataForPlay);
                    // 异常情况下不再做慢速判断
                    if (!isDownloadFailedSlowTimeCdnRecord) {
                        int netType = cdnConfigModel.getNetType();// 0-->非wifi  1-->wifi
                        if (netType == -1) {
                            isCdnSwitchOff = true;
                        } else {
                            // The result is ORed with the existing flag so a slow check that
                            // passes cannot clear a failure already marked.
                            isDownloadFailCdnRecord = (reportFailure(cdnCollectDataForPlay, cdnConfigModel, netType, connectedTime, dataSpeedKbs)||isDownloadFailCdnRecord);
                        }
                    }
                }
                // Cleanup runs on every path, and close errors are ignored so that they cannot
                // hide the attempt's result.
                if(connection != null){
                    connection.disconnect();
                    connection = null;
                }
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if(outputStream != null){
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
                if(localFileStream != null){
                    try {
                        localFileStream.close();
                    } catch (IOException e) {
                    }
                }

                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - readDataStartTime));
            }

            // A record is sent only when collection is on, the attempt was flagged, and both an
            // error type and a reason are present; a null connection or a bad status alone does
            // not set these.
            if (cdnCollectDataForPlay != null && isDownloadFailCdnRecord && !isCdnSwitchOff
                    && !TextUtils.isEmpty(cdnCollectDataForPlay.getErrorType())
                    && !TextUtils.isEmpty(cdnCollectDataForPlay.getExceptionReason())) {
                CdnUtil.statDownLoadCDN(cdnCollectDataForPlay, cdnConfigModel);
            }
        }

        // Reached only after all three attempts have ended without the success return.
        return -1;
    }

    /**
     * Normalizes a record before checks and reporting: an empty via header becomes null, an empty
     * status code becomes "", the timestamp is set to now, and any result not containing "success"
     * is forced to "failed".
     */
    private void completeCollectData(CdnCollectDataForPlay cdnCollectData) {
        if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
            cdnCollectData.setViaInfo(null);
        }
        if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                cdnCollectData.setStatusCode("");
        }
        cdnCollectData.setTimestamp(System.currentTimeMillis());
        if (cdnCollectData.getDownloadResult() == null || !cdnCollectData.getDownloadResult().contains("success")) {
            cdnCollectData.setDownloadResult("failed");
        }
    }

    /**
     * Returns true and writes an error type and reason only for network type 0 (non-wifi) or 1
     * (wifi). The connect check wins over the speed check; for example, a limit of 3 means 3000
     * ms, so a connect time of 3500 ms is reported as too slow even if the speed is low. When no
     * body was read during the call, the speed is 0 or a value left from an earlier attempt.
     */
    private boolean reportFailure(CdnCollectDataForPlay cdnCollectData, CdnConfigModel cdnConfigModel, int netType, long connectedTime, float dataSpeedKbs) {
        if(netType == 0){
            mLimitConnectTime = cdnConfigModel.getCdnNotWifiConnectTimeout();
            mLimitDownloadSpeed = cdnConfigModel.getCdnNotWifiAlertRate();
        }else if(netType == 1){
            mLimitConnectTime = cdnConfigModel.getCdnWifiConnectTimeout();
            mLimitDownloadSpeed = cdnConfigModel.getCdnWifiAlertRate();
        }else {
            return false;
        }
        if (connectedTime > mLimitConnectTime * 1000) {
            cdnCollectData.setErrorType("cdn_connected_too_slow");
            StringBuilder builder = new StringBuilder();
            builder.append("connected_time=").append(CdnUtil.oneDecimal(connectedTime,false)).append("s, ")
                    .append("connected_time_threshold=").append(mLimitConnectTime).append("s");
            cdnCollectData.setExceptionReason(builder.toString());
        } else if (mLimitDownloadSpeed > dataSpeedKbs) {
            cdnCollectData.setErrorType("cdn_download_too_slow");
            StringBuilder builder = new StringBuilder();
            builder.append("download_speed=").append(CdnUtil.oneDecimal(dataSpeedKbs,true)).append("KB/s, ")
                    .append("download_speed_threshold=").append(mLimitDownloadSpeed).append("KB/s");
            cdnCollectData.setExceptionReason(builder.toString());
        } else{
            return false;
        }
        return true;
    }
}
