/*
 * Tracks one sync run across two phases, ROM to assistant and assistant to cloud, keeping needed
 * and finished counts for each and reporting progress and completion through a Jack listener; with
 * no Jack attached, counting and updates are skipped. startWaitForDataItems registers the item
 * identifiers expected to arrive, and onFeedSingleLazyGirl ticks them off. Once every registered
 * id has arrived, it tells SyncProcessManager, moves to the prepare-cloud state and hands the
 * monitor to Serializer. A separate map of holy parents gates onFinish: a zero code is ignored
 * until every parent is marked finished, after which the counters reset and the monitor
 * unregisters from AnalysisStage.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessStateMonitor {

    /**
     * 进程状态
     */
    //初始态
    public static final byte STATE_IDLE = 0;

    /**
     * Values are offsets from STATE_IDLE, and declaration order is not numeric order:
     * WAITING_FOR_LAZY_GIRL is 1, PREPARE_REQUEST_CLOUD is 2, and the later states are 3, 4 and 5.
     */
    public static final byte STATE_PREPARE_REQUEST_CLOUD = STATE_IDLE + 2;

    public static final byte STATE_WAITING_FOR_LAZY_GIRL = STATE_IDLE + 1;

    //assist to cloud
    public static final byte STATE_FINISH_SINGLE_UPLOAD_CLOUD = STATE_PREPARE_REQUEST_CLOUD + 1;

    public static final byte STATE_FINISH_SINGINE_ROM_2_ASSIST = STATE_FINISH_SINGLE_UPLOAD_CLOUD + 1;

    public static final byte STATE_BEGIN_SYNC = STATE_FINISH_SINGINE_ROM_2_ASSIST + 1;

    private byte currState = STATE_IDLE;

    /**
     * Only setState updates this; the onUpdate methods change currState directly and leave
     * lastState as it was.
     */
    private byte lastState = currState;

    private int sumOfNeedRom2Assist = 0;

    private int sumOfNeedAssist2Cloud = 0;

    private int sumOfFinishedRom2Assist = 0;

    private int sumOfFinishedAssist2Cloud = 0;

    private long startSyncTime = System.currentTimeMillis();

    //用来坚守着 holy who 的信息
    private ConcurrentHashMap<String, Boolean> holyWhoStates = new ConcurrentHashMap<String, Boolean>();

    private String reportId;

    private  Jack jack;
    
    public String name;

    /**
     * Maps expected item identifiers to whether they have arrived; created lazily by the first
     * registration or feed.
     */
    private ConcurrentHashMap<String, Boolean> arrivalIds;
    
    private HashSet<ReportListInfo> reportListStorage;

    public ProcessStateMonitor() {
        startSyncTime = System.currentTimeMillis();
        // Random label used only to tell monitors apart in logs.
        name = "" + new Random().nextLong() + "";
        Log.i("CloudSyncMonitor", "processor is : " + name);

    }

    public void setState(byte state) {
        lastState = currState;
        currState = state;
    }

    public byte getCurrState() {
        return currState;
    }
    
    /**
     * Created lazily so callers always get a non-null set.
     */
    public HashSet<ReportListInfo> getReportListStorage() {
        if (reportListStorage == null) {
            reportListStorage = new HashSet<ReportListInfo>();
        }
        return reportListStorage;
    }

    /**
     * Setting a total restarts the matching finished count at zero, whereas the append methods add
     * to the total and keep the progress so far.
     */
    public void setSumOfNeedRom2Assist(int sum) {
        this.sumOfNeedRom2Assist = sum;
        this.sumOfFinishedRom2Assist = 0;
    }

    public void setSumOfNeedAssist2Cloud(int sum) {
        this.sumOfNeedAssist2Cloud = sum;
        this.sumOfFinishedAssist2Cloud = 0;
    }

    public void appendSumOfNeedAssist2Cloud(int sum) {
        Log.i("CloudSyncMonitor", "now append sum : " + sum , new Throwable());
        this.sumOfNeedAssist2Cloud += sum;
    }

    public void appendSumOfNeedRom2Assist(int sum) {
        this.sumOfNeedRom2Assist += sum;
    }

    public int getSumOfFinishedAssist2Cloud() {
        return sumOfFinishedAssist2Cloud;
    }

    public void finishOneAssist2Cloud(DataItem item) {
        
        // With no Jack nothing is counted, so finished counts advance only while a listener is
        // attached.
        if (getJack() == null) {
            return;
        }
        
        sumOfFinishedAssist2Cloud++;
        Log.i("CloudSyncMonitor", name + " , " + targetWho() + " ==> 助手到云端 ： " +
                "总数： " + sumOfNeedAssist2Cloud +
                " , 已完成：" + sumOfFinishedAssist2Cloud + " , item：" + item.getIdentifier() + " , " + item.trackWho(), new Throwable());
        jack.onUpdate(STATE_FINISH_SINGLE_UPLOAD_CLOUD, sumOfNeedAssist2Cloud, sumOfFinishedAssist2Cloud);
    }

    public void finishOneRom2Assist(DataItem item) {
        
        if (getJack() == null) {
            return;
        }
        
        sumOfFinishedRom2Assist++;
        Log.i("CloudSyncMonitor", name + " , " + targetWho() + " ==> ROM到助手 ： " +
                "总数： " + sumOfNeedRom2Assist +
                " , 已完成：" + sumOfFinishedRom2Assist + " , item：" + item.getIdentifier() + " , " + item.trackWho());
        jack.onUpdate(STATE_FINISH_SINGINE_ROM_2_ASSIST, sumOfNeedRom2Assist, sumOfFinishedRom2Assist);
    }

    public void addNewHolyWho2Queque(String who) {
        holyWhoStates.put(who, false);
    }

    public void finishHolyWho(String who) {
        holyWhoStates.put(who, true);
    }

    /**
     * True when every parent is marked finished, and also when none were added.
     */
    public boolean isAllHolyFinished() {
        boolean result = true;
        Collection<Boolean> states = holyWhoStates.values();
        for (Boolean state : states) {
            if (state == null) {
                result &= false;
                continue;
            }

            result &= state.booleanValue();
        }

        return result;
    }

    /**
     * Returns the first unfinished parent in the map's iteration order, or null when none is left.
     */
    public String pollHolyParentTarget() {
        Set<String> targets = holyWhoStates.keySet();
        for (String target : targets) {
            Boolean state = holyWhoStates.get(target);
            if (state == null) {
                continue;
            }

            if (state.booleanValue()) {
                continue;
            }

            return target;
        }

        return null;
    }

    private Jack getJack() {
        return this.jack;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportId() {
        return this.reportId;
    }

    public void onUpdateRom2AssistState(byte state) {
        if (jack == null) {
            return;
        }

        Log.i("CloudSyncMonitor", name + " , " + targetWho() + " ==> ROM到助手 ： " +
                "总数： " + sumOfNeedRom2Assist +
                " , 已完成：" + sumOfFinishedRom2Assist);

        // When both counts are zero, no phase is in progress, so neither the listener nor
        // currState is updated.
        if (sumOfNeedRom2Assist == 0 &&
                sumOfFinishedRom2Assist == 0) {
            return;
        }

        jack.onUpdate(state, sumOfNeedRom2Assist, sumOfFinishedRom2Assist);
        this.currState = state;
    }

    public void onFeedSingleLazyGirl(Context context, DataItem item) {
        // Internal commands never count toward arrival.
        if (Command.isInternal(item.getAction())) {
            return;
        }
        
        if (arrivalIds == null) {
            arrivalIds = new ConcurrentHashMap<String, Boolean>();
        }
        
        // Only ids registered by startWaitForDataItems are counted. An unknown id is logged but
        // not added, and a registered id that arrives twice is counted twice.
        final boolean tracked = arrivalIds.containsKey(item.getIdentifier());
        
        if (tracked) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", trackWho() + "arrival OUR TRAFFIC tracked : " + item.getIdentifier());
            }
            finishOneRom2Assist(item);
            arrivalIds.put(item.getIdentifier(), true);
        } else {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", trackWho() + "arrival OUR TRAFFIC tracked : " + item.getIdentifier() + " BUT NOT EXPECTED !");
            }
        }

        int remaining = 0;  
        Log.i("WH-SERIAL_MODE", trackWho() + " ==> arrival ids 剩余量如下 \n");
        Set<String> rests = arrivalIds.keySet();
        for (String rest : rests) {
            
            if (!arrivalIds.get(rest)) {
                remaining++;
            }
            Log.i("WH-SERIAL_MODE", "arrival: " + rest + " ：" + arrivalIds.get(rest) +"\n");
        }
        Log.i("WH-SERIAL_MODE", trackWho() + " ==> arrival ids 剩余量 ： " + remaining);
        SolidLogger.getInstance().with("WH-SERIAL_MODE", trackWho() + " ==> arrival ids 剩余量 ： " + remaining);

        //当且仅当：所有id都arrival 那么才开始响应；
        boolean arrivalComplete = true;
        // Completion is an AND over all values. With {a:false, b:false}, feeding a leaves one
        // remaining and feeding b completes it. An empty map also counts as complete, and this
        // block runs again on each later feed while all values stay true.
        Collection<Boolean> logs = arrivalIds.values();
        for (Boolean log : logs) {
            arrivalComplete &= log;
        }

        if (arrivalComplete) {
            //取消 网络上传超时计时
            SyncProcessManager.getInstance().tellWith(trackWho(), SyncProcessManager.STATE_OF_CHECK_ROM_DATA);
            // The prepare-cloud state only takes effect when the assistant-to-cloud counts are
            // non-zero; Serializer then takes over the report list.
            onUpdateAssist2CloudState(STATE_PREPARE_REQUEST_CLOUD);

            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", hashCode() + " , " + trackWho() + " arrival Traffic 数据track完成了呢！");
                    Log.i("WH-SERIAL_MODE", hashCode() + " , " + trackWho() + "arrival 移除掉了time out callback！");
                }
                SolidLogger.getInstance().with("WH-SRV", hashCode() + "  arrival Traffic 数据track完成了呢！");
                SolidLogger.getInstance().with("WH-SRV", hashCode() + "  arrival 移除掉了time out callback！");
            }

            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", trackWho() + "arrival -------->>>>> 开始分析Reportlist！");
            }

            SolidLogger.getInstance().with("WH-SRV", trackWho() + "arrival -------->>>>> 开始分析 reportlist！");
            Serializer.getInstance(context).onEventOfDanceWith(this);          

        }
    }

    public void onUpdateAssist2CloudState(byte state) {
        if (jack == null) {
            return;
        }

        Log.i("CloudSyncMonitor", name + " , " + targetWho() + " ==> 助手到云端 ： " +
                "总数： " + sumOfNeedAssist2Cloud +
                " , 已完成：" + sumOfFinishedAssist2Cloud);
        if (sumOfNeedAssist2Cloud == 0 &&
                sumOfFinishedAssist2Cloud == 0) {
            return;
        }

        jack.onUpdate(state, sumOfNeedAssist2Cloud, sumOfFinishedAssist2Cloud);
        this.currState = state;
    }

    protected String targetAtPackage() {
        return jack == null ? "" : jack.targetAtPackage();
    }

    protected String targetAtAction() {
        return jack == null ? "" : jack.targetAtAction();
    }

    protected boolean isAuto() {
        return false;
    }

    public void onFinish(String who, int code) {
        // A zero code waits until all holy parents finish; any non-zero code ends the run at once.
        if (! isAllHolyFinished() && code == 0) {

            Log.i("CloudSyncMonitor", name + ">>>>>> 调用了FINISH ' 但是还不是时候！！！！" + who);
            return;
        }

        if (getJack() != null) {
            // The second argument reports whether at least one item reached the cloud, the same
            // test newDataUploaded uses.
            jack.onFinish(code, this.sumOfFinishedAssist2Cloud > 0, startSyncTime);
        }

        Log.i("CloudSyncMonitor", name + ">>>>>> FINISH '" + targetAtPackage() + "#" + targetAtAction() + " OF : " + who + "' DATA SYNC ! CODE: " + code
                , new Throwable());

        // The counters reset so the monitor can be reused, but currState is left unchanged.
        this.sumOfFinishedRom2Assist = 0;
        this.sumOfFinishedAssist2Cloud = 0;
        this.sumOfNeedAssist2Cloud = 0;
        this.sumOfNeedRom2Assist = 0;
        AnalysisStage.getInstance().removeReportArrivalListener(this);
    }

    /**
     * New ids are stored as not arrived, which overwrites an earlier arrival of the same id. The
     * second pass then drops entries already marked arrived, so only pending ids remain.
     */
    public void startWaitForDataItems(HashSet<String> identities) {
        if (arrivalIds == null) {
            arrivalIds = new ConcurrentHashMap<String, Boolean>();
        }
        
        for (String id : identities) {
            arrivalIds.put(id, false);
        }
        
        Set<String> rests = arrivalIds.keySet();
        for (String rest : rests) {
            Boolean arrival = arrivalIds.get(rest);
            if (arrival) {
                arrivalIds.remove(rest);
            }
        }
    }
    
    public void inJack(Jack jack) {
        this.jack = jack;
    }

    /**
     * Splits the target action on '|': "a|b" gives {a, b}. With no Jack the action is "", and the
     * set holds one empty string.
     */
    public HashSet<String> extractTargetActions() {
        HashSet<String> targetActions = new HashSet<String>();
        String targetAction = targetAtAction();
        String[] actions = targetAction.split("\\|");
        targetActions.addAll(Arrays.asList(actions));
        return targetActions;
    }
    
    //是否有新数据上云
    public boolean newDataUploaded() {
        return this.sumOfFinishedAssist2Cloud > 0;
    }

    /**
     * Delegates with the given monitor, which need not be this one.
     */
    protected void onReportArrival(Context context, ProcessStateMonitor currMonitor, DataItem dataItem) {
        Serializer.getInstance(context).onEventProcessReportItem(currMonitor, dataItem);
    }

    public long getStartSyncTime() {
        return this.startSyncTime;
    }
    
    /**
     * Caches the target package on the first non-empty result. While there is no Jack it returns
     * "" and retries on the next call; once cached, later Jack changes do not alter it.
     */
    public String trackWho() {
        if (TextUtils.isEmpty(trackedWho)) {
            trackedWho = targetAtPackage();
        }
        return trackedWho;
    }
    
    //the target who you monitor
    private String trackedWho = null;
    
    /**
     * Replaces the start time that is later passed to Jack.onFinish.
     */
    public void withStartSyncTime(long time){
        startSyncTime = time;
    }

    protected String targetWho() {
        return trackWho();
    }

    public byte getLastState() {
        return this.lastState;
    }


    /**
     * Listener for one sync run. targetAtPackage may be "*", which HolyBaby treats as matching any
     * package, and targetAtAction may list several actions separated by '|'.
     */
    public interface Jack {
        public void onFinish(int code, boolean newDta, long startSyncTime);

        public void onUpdate(int updateState, int sumOfNeedSync, int sumOfFinishedSync);

        public String targetAtPackage();

        public String targetAtAction();
    }
}
