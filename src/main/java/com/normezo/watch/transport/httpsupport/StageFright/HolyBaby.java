/*
 * Keeps an ordered queue of pending work identifiers for one parent, stored in the gradle extra as
 * a '#'-joined string that DataCacher saves. Setting that extra through addExtraPair re-reads the
 * string into the in-memory queue, so the constructor, fillHomeWork and from all fill the queue
 * that way. finishHomeWork removes only the head, and only when the caller names it, then saves
 * the shortened list. The static factory builds one instance per accepted parent, registers it
 * with HolyBoard and the monitor, and starts the board on an unfinished parent.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.TaskManager;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class HolyBaby extends DataItem {
    public static final String ACTION_OF_HOLY_BOARD = "_holy_";
    public static final String OWNER_OF_HOLY_BOARD = "_holy_board";
    /**
     * Null until a non-empty list is set; the readers below treat null as no work.
     */
    private ConcurrentLinkedQueue<String> homeWorkQueue;

    public static final String EXTRA_OF_TARGET = "target";
    public static final String EXTRA_OF_GRADLE = "gradle";
    private String parentWho;

    public HolyBaby() {
        super(null, ACTION_OF_HOLY_BOARD, OWNER_OF_HOLY_BOARD, "get");
        addExtraPair(EXTRA_OF_GRADLE, "");
        String iden = "" + System.currentTimeMillis();
        setIdentifier(iden);
    }

    @Override
    public void setOwner(String owner) {
        // The argument is ignored, so the owner is always the holy-board owner.
        super.setOwner(OWNER_OF_HOLY_BOARD);
    }


    @Override
    public void addExtraPair(String extraKey, String extraValue) {
        super.addExtraPair(extraKey, extraValue);
        // Re-parses the stored list into homeWorkQueue; entries already queued are kept, so this
        // only adds. The constructor's empty value leaves the queue null.
        if (TextUtils.equals(extraKey, EXTRA_OF_GRADLE)) {
            lookupAllHomeWork();
        }
    }

    public String parent() {
        return parentWho;
    }

    public void withParent(String parent) {
        this.parentWho = parent;
        addExtraPair(EXTRA_OF_TARGET, parent);
    }

    public int calculateTaskNum() {
        return homeWorkQueue == null ? 0 : homeWorkQueue.size();
    }

    /**
     * Sort key: the text between the first and second '_' parsed as a long. "job_42_x" gives 42;
     * "job" with no second part gets Long.MIN_VALUE and sorts first; "job_ab" fails to parse and
     * falls back to 0, as does an empty entry.
     */
    private Long compressData(String data) {
        if (!TextUtils.isEmpty(data)) {
            String[] values = data.split("_");
            String rightHalf = null;
            if (values != null && values.length >= 2 && !TextUtils.isEmpty(values[1])) {
                rightHalf = values[1];
            } else {
                rightHalf = String.valueOf(Long.MIN_VALUE);
            }

            Long half = 0L;
            try {
                half = Long.valueOf(rightHalf);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return half;
        }

        return 0L;
    }

    private String[] sortHomeWork(String[] allWork) {
        Arrays.sort(allWork, new Comparator<String>() {
            @Override
            public int compare(String s, String anotherString) {
                Long half1 = compressData(s);
                Long half2 = compressData(anotherString);
                if (half1 > half2) {
                    return 1;
                } else if (half1.equals(half2)) {
                    return 0;
                }
                return -1;
            }
        });

        return allWork;
    }

    /**
     * Sorts a copy, so the caller's queue keeps its order. Entries a_5 and b_2 give "b_2#a_5#";
     * the trailing '#' adds no empty entry because String.split drops trailing empty strings.
     */
    public void fillHomeWork(Context context, ConcurrentLinkedQueue<String> workQueue) {
        String[] allWork = workQueue.toArray(new String[]{});
        allWork = sortHomeWork(allWork);

        StringBuffer stringBuffer = new StringBuffer();
        for (String s : allWork) {
            stringBuffer.append(s + "#");
        }

        final String allHw = stringBuffer.toString();
        addExtraPair(EXTRA_OF_GRADLE, allHw);
        DataCacher.getInstance(context).save(this);
    }

    public ConcurrentLinkedQueue<String> lookupAllHomeWork() {
        final String allHw = getExtraValByKey(EXTRA_OF_GRADLE);
        if (TextUtils.isEmpty(allHw)) {
            return null;
        }

        String[] hws = allHw.split("#");
        if (homeWorkQueue == null) {
            homeWorkQueue = new ConcurrentLinkedQueue<String>();
        }

        for (String hw : hws) {
            // Skips duplicates, so each entry is queued at most once.
            if (!homeWorkQueue.contains(hw)) {
                homeWorkQueue.add(hw);
            }
        }

        return homeWorkQueue;
    }

    public String nextHomeWork() {
        return homeWorkQueue == null ? null : homeWorkQueue.peek();
    }

    public boolean hasMoreHomeWork() {
        return homeWorkQueue == null || homeWorkQueue.isEmpty() ? false : true;
    }

    /**
     * No queue counts as done. Otherwise the identity must match the head, which enforces serial
     * order; a mismatch is logged and nothing changes.
     */
    public boolean finishHomeWork(Context context, String homeIdentity) {
        if (homeWorkQueue == null) {
            return true;
        }

        final String next = homeWorkQueue.peek();
        if (!TextUtils.equals(next, homeIdentity)) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "作业没对上！！！： check " + next + " --> against " + homeIdentity);
            }

            SolidLogger.getInstance().with("WH-SERIAL_MODE", "作业没对上！！！： check " + next + " --> against " + homeIdentity);
            return false;
        }

        homeWorkQueue.poll();
        StringBuilder remaining = new StringBuilder();
        for (String s : homeWorkQueue) {
            remaining.append(s).append("#");
        }
        // Calls super so the override does not re-merge the string that was just built from this
        // same queue.
        super.addExtraPair(EXTRA_OF_GRADLE, remaining.toString());
        DataCacher.getInstance(context).save(this);
        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            Log.i("WH-SERIAL_MODE", "BABY : " + getIdentifier() + " 完成了作业 ==> " + homeIdentity);
        }

        SolidLogger.getInstance().with("WH-SERIAL_MODE", "BABY : " + getIdentifier() + " 完成了作业 ==> " + homeIdentity);
        return true;
    }

    /**
     * The constructor's timestamp identifier is replaced by the source's, and the saved list
     * rebuilds the queue; withParent sets the target extra again and records parentWho.
     */
    public static HolyBaby from(DataItem item) {
        HolyBaby baby = new HolyBaby();
        baby.setIdentifier(item.getIdentifier());
        baby.addExtraPair(EXTRA_OF_GRADLE, item.getExtraValByKey(EXTRA_OF_GRADLE));
        baby.addExtraPair(EXTRA_OF_TARGET, item.trackWho());
        baby.withParent(item.trackWho());
        return baby;
    }

    /**
     * The package is the key's text before the first '#': "pkg#act" gives "pkg". A key is kept
     * when the monitor's target is "*" or equals that package. Each kept key gets a baby whose
     * sorted, saved list comes from that key's queue; the baby is added to HolyBoard and marked
     * unfinished in the monitor.
     */
    public static HashSet<HolyBaby> zygoteAddAndFillHomeWorkAndKickToFly(Context context, ProcessStateMonitor currMonitor, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> finishedWorks, TaskManager taskManager) {
        HashSet<HolyBaby> babies = new HashSet<>();
        Set<String> ress = finishedWorks.keySet();
        for (String res : ress) {
            if (TextUtils.isEmpty(res)) {
                Log.i("WH-SERIAL_MODE", "空的===================== target DROPped !!!!!!!!!!!!!!!!!!!!!");
            } else {
                final String currPkg = res.split("#")[0];
                final String targetPkg = currMonitor.targetAtPackage();
                if (!TextUtils.equals(targetPkg,"*") && !TextUtils.equals(currPkg, targetPkg)) {
                    Log.i("WH-SERIAL_MODE", "注意！！！ 111 忽略了 不关心的who ： " + res + " , 只关心： " + targetPkg);
                    continue;
                }

                Log.i("WH-SERIAL_MODE", "*****OK GO --> 接纳了 who ： " + res);
                HolyBaby b = new HolyBaby();
                b.withParent(res);
                babies.add(b);
                b.fillHomeWork(context, finishedWorks.get(res));

                HolyBoard.getInstance(context).addBaby(b);
                currMonitor.addNewHolyWho2Queque(res);
            }
        }

        // The board starts only while the monitor still has an unfinished parent.
        String parentWho = currMonitor.pollHolyParentTarget();
        if (!TextUtils.isEmpty(parentWho)) {
            HolyBoard.getInstance(context).kickToFly(taskManager, currMonitor, currMonitor.pollHolyParentTarget());
        }

        return babies;
    }
}
