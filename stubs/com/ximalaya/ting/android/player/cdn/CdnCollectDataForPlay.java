package com.ximalaya.ting.android.player.cdn;

/**
 * Replacement for the audio player SDK's CdnCollectDataForPlay (not served): what one download
 * attempt of the player records for the CDN quality report (times in seconds or milliseconds as
 * the player gives them, speed in KB/s).
 */
public class CdnCollectDataForPlay {
    private float connectedTime;
    private String audioUrl;
    private String cdnIP;
    private String type;
    private String viaInfo;
    private String statusCode;
    private String range;
    private String fileSize;
    private long audioBytes;
    private String downloadResult;
    private String downloaded;
    private String downloadTime;
    private String downloadSpeed;
    private String errorType;
    private String exceptionReason;
    private boolean timeout;
    private long timestamp;

    public float getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(float connectedTime) {
        this.connectedTime = connectedTime;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setCdnIP(String cdnIP) {
        this.cdnIP = cdnIP;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getViaInfo() {
        return viaInfo;
    }

    public void setViaInfo(String viaInfo) {
        this.viaInfo = viaInfo;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setAudioBytes(long audioBytes) {
        this.audioBytes = audioBytes;
    }

    public String getDownloadResult() {
        return downloadResult;
    }

    public void setDownloadResult(String downloadResult) {
        this.downloadResult = downloadResult;
    }

    public String getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(String downloaded) {
        this.downloaded = downloaded;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "CdnCollectDataForPlay [type=" + type + ", audioUrl=" + audioUrl + ", cdnIP=" + cdnIP
                + ", statusCode=" + statusCode + ", viaInfo=" + viaInfo + ", range=" + range
                + ", fileSize=" + fileSize + ", audioBytes=" + audioBytes + ", connectedTime=" + connectedTime
                + ", downloadResult=" + downloadResult + ", downloaded=" + downloaded
                + ", downloadTime=" + downloadTime + ", downloadSpeed=" + downloadSpeed
                + ", errorType=" + errorType + ", timeout=" + timeout + ", timestamp=" + timestamp + "]";
    }
}
