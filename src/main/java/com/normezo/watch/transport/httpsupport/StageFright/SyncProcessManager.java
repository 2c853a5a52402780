/*
 * Holds sync progress for the whole process as a singleton and turns state notifications from the
 * sync code into a log line, a progress text and a percentage. tellWith is the single entry point.
 * It updates static counters that every package shares, then records the new state. getPercent
 * derives the upload share from those counters.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.util.Log;

public class SyncProcessManager {
    public static final byte STATE_OF_CLEAR = 0;
    public static final byte STATE_OF_COLLECT_INFO = 1;
    public static final byte STATE_OF_STATISTICS = 2;
    public static final byte STATE_BEGIN_UPLOAD_TOCLOUD = 3;
    public static final byte STATE_OF_END_FAILED = 4;
    public static final byte STATE_OF_END_SUCCESS = 5;
    public static final byte STATE_OF_WAIT_FOR_ROM = 6;
    public static final byte STATE_OF_CHECK_ROM_DATA = 7;
    public static final byte STATE_OF_PREPARING_UPLOADING = 8;
    public static final byte STATE_CLOUD_DEC = 9;

    private volatile static SyncProcessManager instance;
    private String currPkg;
    private byte state = STATE_OF_CLEAR;
    /**
     * Static, so one upload count is shared by every package; STATE_OF_CLEAR resets them.
     */
    private static int totalCount = 0;
    private static int completedCount = 0;
    private static String progressText = "";

    private SyncProcessManager() {
    }

    public static SyncProcessManager getInstance() {
        if (instance == null) {
            synchronized (SyncProcessManager.class) {
                if (instance == null) {
                    instance = new SyncProcessManager();
                }
            }
        }
        return instance;
    }
    
    void onStateChanged(String who) {
    }

    public String getCurrPkg() {
        return currPkg;
    }

    public int getPercent(){
        // Dividing by the larger count keeps p at most 1; e.g. 3 of 4 gives 75. When both counts
        // are 0 the quotient is NaN, neither clamp matches and the int cast yields 0.
        float p = completedCount / (float)Math.max(totalCount, completedCount);
        logMessage("percent : " + p);
        if (p>1f) {
            p=1f;
        }else if (p<0f){
            p=0f;
        }
        return (int)(p * 100);
    }

    private void logMessage(String msg ){
        // The Throwable makes each log line carry the caller's stack trace.
        Log.i("yzls", "me -> " + msg, new Throwable());
    }

    public void setCurrPkg(String currPkg) {
        this.currPkg = currPkg;
    }

    /**
     * STATE_BEGIN_UPLOAD_TOCLOUD and STATE_OF_PREPARING_UPLOADING read go[0] without a length
     * check, so callers must pass a count for them.
     */
    public void tellWith(String who, byte state, int ... go) {
        switch (state) {
            case STATE_OF_CLEAR : {
                totalCount = 0;
                logMessage("正在更新...");
                completedCount = 0;
                progressText = "正在更新手表数据...";
            } break ;
            case STATE_OF_COLLECT_INFO : {
                logMessage("正在收集手表数据...");
            } break ;
            case STATE_OF_STATISTICS : {
                logMessage("正在统计...");
            } break ;
            case STATE_BEGIN_UPLOAD_TOCLOUD : {
                totalCount = go[0];
                logMessage("正在上传云端... " + "["+ completedCount + "/" + Math.max(totalCount, completedCount) + "]");
                progressText = "已上传云端 " + getPercent() + "%";
            } break ;
            case STATE_OF_END_FAILED : {
                logMessage("同步失败");
            } break ;
            case STATE_OF_END_SUCCESS : {
                logMessage("同步成功");
            } break ;
            case STATE_OF_WAIT_FOR_ROM : {
                // go[0]为总数，go[1]为剩余数
                int remain = 0, total = 0;
                if (go != null && go.length > 0) {
                    total = go[0];
                    if (go.length > 1) {
                        remain = go[1];
                    }
                }
                // When total equals the count already done, e.g. no counts at all, it returns
                // early and skips the state update and onStateChanged.
                int current = total - remain;
                if (current == total){
                    return;
                }
                logMessage("正在同步手表数据... " + "["+ current + "/" + total + "]");
                // For example go {10, 4} gives current 6 and the text shows 60%.
                progressText = "正在同步手表数据... " + (int)((current / (float)total) * 100) + "%";
            } break ;
            case STATE_OF_CHECK_ROM_DATA : {
                logMessage("检查手表数据...");
            } break ;
            case STATE_OF_PREPARING_UPLOADING : {
                logMessage("准备上传... " + go[0]);
                totalCount = go[0];
            } break ;
            case STATE_CLOUD_DEC : {
                completedCount ++;
                // The text is refreshed only while uploads are still below the total; with a total
                // of 3 it shows 33% and 66%, then stays unchanged on the third.
                if (completedCount != Math.max(totalCount, completedCount)) {
                    logMessage("正在上传云端... " + "["+ completedCount + "/" + Math.max(totalCount, completedCount) + "]");
                    progressText = "已上传云端 " + getPercent() + "%";
                }
            } break ;
        }
        // Reached by every state except the early return in STATE_OF_WAIT_FOR_ROM.
        this.state = state;
        onStateChanged(who);
    }
}
