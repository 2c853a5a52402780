/*
 * Runs persisted serial-mode requests one at a time, grouped under an owner ("parent") key. Each
 * key maps to a queue of HolyBaby entries that is rebuilt from DataCacher and sorted by numeric
 * identifier. kickToFly takes the head of a queue, and sendBabyRequest uploads that baby's
 * homework items one after another on worker tasks through the HTTP transporter. A 200 reply moves
 * on to the next item; when a baby has none left it is deleted from the database and the
 * ProcessStateMonitor supplies the next parent key to run. Other replies rebuild the queue, then
 * either skip a region-mismatched item or report -1 to the monitor.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process-wide singleton; queue access goes through methods that lock on the instance.
 */
public final class HolyBoard {
    /**
     * Context from the first getInstance call; it is used for every DataCacher lookup and for
     * HolyBaby.finishHomeWork.
     */
    private Context context;
    /**
     * Queues are held only weakly, so a queue nothing else references may be collected;
     * getOrCreateQueue then treats the key as missing and reloads it from the database.
     */
    private ConcurrentHashMap<String, WeakReference<ConcurrentLinkedQueue<HolyBaby>>> queues;


    /**
     * Private so that instances come only from getInstance.
     */
    private HolyBoard(Context context) {
        this.context = context;
        queues = new ConcurrentHashMap<>();
    }

    /**
     * Polls without rebuilding, so it sees whatever the current in-memory queue holds; it still
     * creates and reloads the queue if none is present.
     */
    private HolyBaby pollBaby(String key) {
        synchronized (this) {
            ConcurrentLinkedQueue<HolyBaby> queue = getOrCreateQueue(key, false);
            return queue.poll();
        }
    }

    /**
     * A queue is created and refilled from the database when the key has no entry, when its weak
     * reference was cleared, or when rebuild is true. With rebuild, any entries held only in
     * memory are discarded in favour of the persisted ones.
     */
    private ConcurrentLinkedQueue<HolyBaby> getOrCreateQueue(String ownersHolyWho, boolean rebuild) {
        synchronized (this) {
            WeakReference<ConcurrentLinkedQueue<HolyBaby>> wr = queues.get(ownersHolyWho);
            ConcurrentLinkedQueue<HolyBaby> queue = null;
            if (wr == null || wr.get() == null || rebuild) {
                queue = new ConcurrentLinkedQueue<>();
                wr = new WeakReference<ConcurrentLinkedQueue<HolyBaby>>(queue);
                // The entry must be in the map before reloadQueue runs, because fillQueue and
                // reloadQueue look the queue up by key; the local variable keeps the new queue
                // strongly reachable until it is returned.
                this.queues.put(ownersHolyWho, wr);
                //從数据库恢复上一次未完成的任务
                reloadQueue(ownersHolyWho);
            }
            // In the non-rebuild path this returns the existing queue unchanged.
            queue = wr.get();
            return queue;
        }
    }

    /**
     * Called after an item has been handled, whether it succeeded or was dropped for a region
     * mismatch. It either chains the next homework of the same baby or, when the baby is done,
     * hands control to the monitor to choose the next parent key.
     */
    private void advanceHomeWork(TaskManager taskManager, HolyBaby baby, ProcessStateMonitor monitor, String currentHomework) {
        // Marks the item done first, so that hasMoreHomeWork and nextHomeWork see the updated
        // state.
        baby.finishHomeWork(context, currentHomework);
        if (baby.hasMoreHomeWork()) {
            sendBabyRequest(taskManager, baby, baby.nextHomeWork(), monitor);
        } else {
            // The baby's record is deleted from the database before the monitor is told that its
            // parent is finished.
            graduate(baby);
            monitor.finishHolyWho(baby.parent());
            // An empty target means no other parent is waiting, so the run may be complete;
            // completion is confirmed on a later worker task.
            String target = monitor.pollHolyParentTarget();
            if (!TextUtils.isEmpty(target)) {
                kickToFly(taskManager, monitor, target);
            } else {
                //没有依赖的爸爸可以启蒙了，这里等所有活跃的婴儿都回调完成起飞后，将监视器的状态改为完成监视状态
                taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation lastRet) {
                        //确保已经没有活跃的婴儿了，才恢复监控者的状态
                        if (monitor.isAllHolyFinished()) {
                            // Reports success with code 0 under the monitor's own target key, and
                            // only once every tracked parent has finished; otherwise nothing is
                            // reported here.
                            monitor.onFinish(monitor.targetWho(), 0);
                        }

                        return null;
                    }
                }).execute();
            }

        }
    }

    /**
     * Schedules one upload on a worker task. The chain continues from inside the task, through
     * advanceHomeWork or kickToFly, so at most one item per chain is in flight.
     */
    private void sendBabyRequest(TaskManager taskManager, final HolyBaby baby, final String homeWorkIdentify, final ProcessStateMonitor monitor) {
        Task task = new Task(Task.RunningStatus.WORK_THREAD) {
            // Kept so that a null response can still be traced back to the item that was sent.
            private DataItem requestItem;

            // Blocks on the transporter's request and then processes the returned item on this
            // same task, so finishOneAssist2Cloud in onExecute runs only after the whole response
            // handling is done.
            private void sendItem(TaskManager manager, DataItem dataItem) {
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "上传 : " + dataItem.getIdentifier());
                }
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "上传 : " + dataItem.getIdentifier());
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "Before send data to server from Wear Componion By HTTP : " + dataItem.toShortString());
                }
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "Before send data to server from Wear Componion By HTTP : " + dataItem.toShortString());
                }
                // The headers map is passed empty.
                HashMap headers = new HashMap<>();
                requestItem = dataItem;
                DataItem resultItem = WearHttpCompanion.getInstance().getHttpTransporter().request(context, dataItem, headers);
                onRequestReturned(manager, resultItem);
            }

            // The homework identifier names a cached request body. A missing body is skipped
            // rather than retried.
            @Override
            public TaskOperation onExecute(TaskOperation lastRet) {
                //从缓存中根据HomeWorkIdentify取到请求体
                DataItem babyCache = DataCacher.getInstance(context).query(homeWorkIdentify, DataCacher.QUERY_MODE_ONLY_SERIAL_ITEM);
                // A missing body means this item can never be sent; the baby moves on to its next
                // homework or graduates, following the same steps as advanceHomeWork.
                if (babyCache == null) {
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "BABE CRY~~~~ 并没有找到 ==> REAL ITEM 并没有：　" + homeWorkIdentify + " , 问题严重了....");
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "BABE CRY~~~~ 并没有找到 ==> REAL ITEM 并没有：　" + homeWorkIdentify + " , 问题严重了....");
                    baby.finishHomeWork(context, homeWorkIdentify);
                    String nextWork = baby.nextHomeWork();
                    if (TextUtils.isEmpty(nextWork)) {
                        graduate(baby);
                        // A baby with an empty parent is graduated, but the monitor is neither
                        // advanced nor finished.
                        if (TextUtils.isEmpty(baby.parent())) {
                            Log.i("WH-SERIAL_MODE", "PARENT is NULL !!!!!!!!!!!!!!!!!!!!!!!!! === IGNORE " + baby);
                            return null;
                        }
                        String target = monitor.pollHolyParentTarget();
                        if (!TextUtils.isEmpty(target)) {
                            kickToFly(taskManager, monitor, target);
                        } else {
                            taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
                                @Override
                                public TaskOperation onExecute(TaskOperation lastRet) {
                                    if (monitor.isAllHolyFinished()) {
                                        monitor.onFinish(monitor.targetWho(), 0);
                                    }
                                    return null;
                                }
                            }).execute();
                        }
                        return null;
                    }

                    // Recurses to try the next item, which schedules a new worker task rather than
                    // looping within this one.
                    HolyBoard.this.sendBabyRequest(taskManager, baby, nextWork, monitor);
                    return null;
                }
                // Marks the cached item as a serial-mode request before it is sent.
                babyCache.addFlags(DataItem.FLAG_SERIAL_MODE);
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "REAL ITEM 找到了：　" + babyCache);
                }
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "REAL ITEM 找到了：　" + babyCache);
                //请求网络资源
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "顺序： " + babyCache.getIdentifier() + " , for : " + baby.parent() + ":" + baby.getIdentifier() + ":" + monitor.name + ":" + monitor.hashCode());
                sendItem(taskManager, babyCache);
                // Runs after sendItem returns, and so after the response has been fully handled,
                // including any follow-on scheduling.
                monitor.finishOneAssist2Cloud(babyCache);
                return null;
            }

            // A null response means the transporter produced nothing usable. The request is
            // treated as abandoned: it is deleted from the cache and the cloud counter is
            // decremented for its trackWho.
            private void onRequestReturned(TaskManager manager, DataItem responseItem) {
                if (responseItem == null) {
                    responseItem = requestItem;
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "创建请求的时候发生错误，请检查。该次请求将被忽略！%%%%%%%%%%%%%% : targetWho : " + responseItem.getIdentifier() + " , owner: " + responseItem.getOwner() + " , action: " + responseItem.getAction());
                    }
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        SolidLogger.getInstance().with("WH-SERIAL_MODE", "创建请求的时候发生错误，请检查。该次请求将被忽略！%%%%%%%%%%%%%% : targetWho : " + responseItem.getIdentifier() + " , owner: " + responseItem.getOwner() + " , action: " + responseItem.getAction());
                    }

                    if (DataCacher.getInstance(context).delete(responseItem.getIdentifier())) {
                        if (GlobalDefine.DEBUG_SERIAL_MODE) {
                            Log.i("WH-SERIAL_MODE", "从数据库中移除了如下请求item : targetWho : " + responseItem.getIdentifier() + " , owner: " + responseItem.getOwner() + " , action: " + responseItem.getAction());
                        }

                        if (GlobalDefine.DEBUG_SERIAL_MODE) {
                            SolidLogger.getInstance().with("WH-SERIAL_MODE", "从数据库中移除了如下请求item : targetWho : " + responseItem.getIdentifier() + " , owner: " + responseItem.getOwner() + " , action: " + responseItem.getAction());
                        }
                    } else {
                        if (GlobalDefine.DEBUG_SERIAL_MODE) {
                            Log.i("WH-SERIAL_MODE", "从数据库中移除了如下请求item : targetWho : " + responseItem.getIdentifier() + " , owner: " + responseItem.getOwner() + " , action: " + responseItem.getAction() + "失败！！！！！！！");
                        }
                        SolidLogger.getInstance().with("WH-ASSIST", "从数据库中移除了如下请求item : targetWho : " + responseItem.getIdentifier() + " , owner: " + responseItem.getOwner() + " , action: " + responseItem.getAction() + "失败！！！！！！！");
                    }

                    // The method returns here without advancing the baby or calling the monitor.
                    SyncProcessManager.getInstance().tellWith(responseItem.trackWho(), SyncProcessManager.STATE_CLOUD_DEC);
                    return;
                }
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "r已返回， Wear Componion By HTTP : " + responseItem.toShortString());
                }

                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "r已返回，After send data to server from Wear Componion By HTTP : " + responseItem.toShortString());
                }

                handleResponse(manager, responseItem, baby, monitor);
            }

            // Only code 200 counts as success; any other code goes into the region check and then
            // the retry path.
            private void handleResponse(TaskManager manager, DataItem responseItem, HolyBaby baby, ProcessStateMonitor monitor) {
                if (responseItem.getCode() == 200) {
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        if (GlobalDefine.DEBUG_SERIAL_MODE) {
                            Log.i("WH-SERIAL_MODE", "HTTP 请求  成功了 : " + responseItem.toShortString());
                            Log.i("WH-SERIAL_MODE", "HTTP 请求  成功x: " + responseItem.getIdentifier() + "  who: " + responseItem.trackWho());
                        }
                        SolidLogger.getInstance().with("WH-SERIAL_MODE", "HTTP 请求  成功了 : " + responseItem.toShortString());
                    }
                    // The cloud counter is decremented for the baby's parent on success, unlike
                    // the null path, which uses the item's trackWho.
                    SyncProcessManager.getInstance().tellWith(baby.parent(), SyncProcessManager.STATE_CLOUD_DEC);
                    responseItem.setState(DataItem.STATE_PROCESSED_BY_CLOUD);
                    // The state and flag are set before the item is passed to sendDataToApp, so
                    // the app-side task receives the item already marked processed and due for
                    // deletion.
                    responseItem.addFlags(DataItem.FLAG_DEL_FROM_DB);
                    //发送到app端告知请求成功
                    Task task = WearHttpCompanion.getInstance().sendDataToApp(responseItem);
                    manager.next(task);
                    // homeWorkIdentify is the captured identifier of the item just sent, which
                    // advanceHomeWork marks finished.
                    advanceHomeWork(manager, baby, monitor, homeWorkIdentify);
                } else {
                    // On any failure the parent's queue is first replaced by a fresh reload from
                    // the database.
                    resetQueue(baby);
                    //这里需要处理下错误对应的可能
                    if (GlobalDefine.isOverSea()) {
                        // An overseas account drops items whose URL lacks "-us" or "-US". For
                        // example, ".../api-us/x" is kept and goes on to the retry path, while
                        // ".../api/x" is skipped through advanceHomeWork. A mixed-case form such
                        // as "-Us" matches neither check.
                        String url = responseItem.getUrl();
                        if (url != null) {
                            if (!url.contains("-us".toLowerCase()) && !url.contains("-us".toUpperCase())) {
                                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                                    Log.i("WH-SERIAL_MODE", "DROPPED !账号是海外的，但这个数据是国内的，但是url是 " + responseItem.getUrl() + " , " + responseItem.toShortString());
                                }
                                SolidLogger.getInstance().with("WH-SERIAL_MODE", "DROPPED !账号是海外的，但这个数据是国内的，但是url是 " + responseItem.getUrl() + " , " + responseItem.toShortString());
                                advanceHomeWork(manager, baby, monitor, homeWorkIdentify);
                                return;
                            }
                        }
                    } else {
                        // The mirror case: a domestic account drops items whose URL contains "-us"
                        // or "-US". A null URL is never dropped in either branch.
                        String url = responseItem.getUrl();
                        if (url != null) {
                            if (url.contains("-us".toLowerCase()) || url.contains("-us".toUpperCase())) {
                                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                                    Log.i("WH-SERIAL_MODE", "DROPPED !账号是国内的，但这个数据是海外的，但是url是 " + responseItem.getUrl() + " , " + responseItem.toShortString());
                                }
                                SolidLogger.getInstance().with("WH-SERIAL_MODE", "DROPPED !账号是国内的，但这个数据是海外的，但是url是 " + responseItem.getUrl() + " , " + responseItem.toShortString());
                                advanceHomeWork(manager, baby, monitor, homeWorkIdentify);
                                return;
                            }
                        }
                    }
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "HTTP 请求并没有成功，需要重试 : " + responseItem.toShortString() + " code : " + responseItem.getCode());
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "HTTP 请求并没有成功，需要重试 : " + responseItem.toShortString() + " code : " + responseItem.getCode());
                    // A non-200 reply in the matching region is reported to the monitor as -1 for
                    // the baby's parent. No new upload is scheduled here, and the item stays in
                    // the cache.
                    taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskOperation onExecute(TaskOperation lastRet) {
                            //通知该验证者通信错误
                            monitor.onFinish(baby.parent(), -1);
                            return null;
                        }
                    }).execute();
                }
            }
        };
        // Appends the task to the manager and starts execution.
        taskManager.next(task).execute();

    }

    /**
     * Discards the in-memory queue for the baby's parent and reloads it from the database.
     */
    private void resetQueue(HolyBaby baby) {
        synchronized (this) {
            getOrCreateQueue(baby.parent(), true);
        }
    }

    /**
     * The items are sorted in place, so the caller's list is reordered, and then appended to the
     * key's queue in that order.
     */
    private void fillQueue(String ownersHolyWho, List<DataItem> dataItems) {
        Collections.sort(dataItems, new Comparator<DataItem>() {
            @Override
            public int compare(DataItem lhs, DataItem rhs) {
                return compareIdentifiers(lhs, rhs);
            }

            // Orders by the numeric value of the identifier, not by string order. For ids "12" and
            // "3", 12 - 3 > 0 gives 1, so "3" comes before "12", whereas string order would put
            // "12" first.
            public int compareIdentifiers(DataItem lhs, DataItem rhs) {
                String idlhs = lhs.getIdentifier();
                String idrhs = rhs.getIdentifier();
                Long longlhs = null;
                Long longrhs = null;
                try {
                    longlhs = Long.valueOf(idlhs);
                    longrhs = Long.valueOf(idrhs);
                    if (longlhs == null) {
                        longlhs = 0L;
                    }
                    if (longrhs == null) {
                        longrhs = 0L;
                    }
                    if (longlhs == longrhs) {
                        return 0;
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; reloadQueue has already removed non-numeric
                    // identifiers before sorting.
                    e.printStackTrace();
                }

                return longlhs - longrhs < 0 ? -1 : 1;
            }
        });
        for (DataItem item : dataItems) {
            HolyBaby baby = HolyBaby.from(item);
            // Each lookup resolves to the queue that getOrCreateQueue has just placed in the map,
            // because the entry is installed before this reload runs.
            getQueue(ownersHolyWho).add(baby);
        }

    }

    /**
     * Plain lookup without rebuild; it creates and reloads the queue only if the key has none.
     */
    private ConcurrentLinkedQueue<HolyBaby> getQueue(String ownersHolyWho) {
        synchronized (this) {
            return getOrCreateQueue(ownersHolyWho, false);
        }
    }

    /**
     * Removes a finished baby's record from the database. A false return from delete is only
     * logged, so graduation always proceeds.
     */
    private void graduate(HolyBaby baby) {
        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            Log.i("WH-SERIAL_MODE", "************ Congratulate graduation for : " + baby + "  *********** ");
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "************ Congratulate graduation for : " + baby + "  *********** ");
        // delete returning false means the baby had no persisted record.
        if (DataCacher.getInstance(context).delete(baby.getIdentifier())) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "************WOWOWOWO*********** ");
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "************WOWOWOWO*********** ");
        } else {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "*WARNING ==>>> 但是这个child并没有在数据库... : " + baby + "  *********** ");
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "*WARNING ==>>> 但是这个child并没有在数据库... : " + baby + "  *********** ");
        }
    }

    /**
     * Loads every persisted baby for the owner key, removes those whose identifier does not parse
     * as a Long (deleting them from the database as well), and fills the queue with the rest.
     */
    private ConcurrentLinkedQueue<HolyBaby> reloadQueue(String ownersHolyWho) {
        synchronized (this) {
            List<DataItem> queryItems = DataCacher.getInstance(context).queryAllHolyBaby(ownersHolyWho);
            //Store fuck data
            List<DataItem> fuckItem = new ArrayList<>();
            for (DataItem item : queryItems) {
                try {
                    // Parsed only as a validity test; the value itself is discarded.
                    Long.valueOf(item.getIdentifier());
                } catch (Exception e) {
                    fuckItem.add(item);
                    //再次从数据库中删除这条错误的数据
                    DataCacher.getInstance(context).delete(item.getIdentifier());
                }
            }

            // The invalid items are removed from the list after the loop, not during it, which
            // avoids modifying the list while iterating over it.
            queryItems.removeAll(fuckItem);

            fillQueue(ownersHolyWho, queryItems);
            // Relies on the caller having already put this key's weak reference into the map.
            return queues.get(ownersHolyWho).get();
        }

    }

    /**
     * Double-checked locking on the class. A Context passed on later calls is ignored once the
     * instance exists.
     */
    public static HolyBoard getInstance(Context context) {
        if (instance == null) {
            synchronized (HolyBoard.class) {
                if (instance == null) {
                    instance = new HolyBoard(context);
                }
            }
        }
        return instance;
    }

    /**
     * volatile so that the unsynchronized null check sees a fully built instance.
     */
    private static volatile HolyBoard instance;

    /**
     * Adds a new baby under its parent key. The baby is first added to the current queue, then
     * that queue is replaced by a fresh one reloaded from DataCacher, and only after that is the
     * baby saved to the database.
     */
    public void addBaby(HolyBaby baby) {
        synchronized (this) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "增加了新的HOLY BABY : " + baby.getIdentifier() + "  , parent : " + baby.parent());
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "增加了新的HOLY BABY : " + baby.getIdentifier() + "  , parent : " + baby.parent());
            ConcurrentLinkedQueue<HolyBaby> babyQueue = getOrCreateQueue(baby.parent(), false);
            babyQueue.add(baby);
            //重置父的baby队列
            getOrCreateQueue(baby.parent(), true);
            DataCacher.getInstance(context).save(baby);
        }

    }

    /**
     * Starts or continues the run for one parent key. If the key has a baby, that baby's first
     * homework is sent. If not, the key is marked finished, the end is reported as success, and
     * either the monitor's next target is started or the monitor is finished with code 0.
     */
    public void kickToFly(TaskManager taskManager, ProcessStateMonitor monitor, String who) {
        synchronized (this) {
            // The call rebuilds the queue from the database before polling, so the head is always
            // the lowest-numbered persisted baby.
            HolyBaby nextBaby = pollNextBabyAndSendToStage(who);
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "BABE 下一个 ===> 下一个BABE 是： " + nextBaby + " , for: " + who);
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "BABE 下一个 ===> 下一个BABE 是： " + nextBaby + " , for: " + who);
            if (nextBaby == null) {
                //很有可能此时队列中新增了数据，需要检查一遍，确保没有新的数据
                while (true) {
                    // Re-checks the queue. The loop stops when the queue is empty or when a poll
                    // yields a baby, so a concurrent add is not missed between the peek and the
                    // poll.
                    if (getQueue(who).peek() == null) {
                        break;
                    }
                    nextBaby = pollBaby(who);
                    if (nextBaby != null) {
                        break;
                    }
                }
                if (nextBaby == null) {
                    monitor.finishHolyWho(who);
                    // The end of a key is reported as success even when some of its babies were
                    // skipped.
                    SyncProcessManager.getInstance().tellWith(who, SyncProcessManager.STATE_OF_END_SUCCESS);
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "================看上去已经没有任务了######！ , for: " + who);
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "================看上去已经没有任务了######！ , for: " + who);
                    // When other parents are still active, the next ready parent is run by
                    // recursion; if pollHolyParentTarget returns empty, nothing further is started
                    // from here.
                    if (!monitor.isAllHolyFinished()) {
                        //寻找下一个满足条件的爸爸
                        String target = monitor.pollHolyParentTarget();
                        if (!TextUtils.isEmpty(target)) {
                            kickToFly(taskManager, monitor, target);
                        }
                    } else {
                        // All tracked parents are finished, so the monitor gets code 0 for this
                        // key.
                        monitor.onFinish(who, 0);
                        if (GlobalDefine.DEBUG_SERIAL_MODE) {
                            Log.i("WH-SERIAL_MODE", "================所有已经完成了任务######！ , for: " + monitor.targetWho());
                        }
                        SolidLogger.getInstance().with("WH-SERIAL_MODE", "================所有已经完成了任务######！ , for: " + monitor.targetWho());
                    }
                    return;
                }
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "BABE 下一个 ===> 经过查询后，找到 下一个BABE 是： " + nextBaby + " , for: " + who);
                }
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "BABE 下一个 ===> 经过查询后，找到 下一个BABE 是： " + nextBaby + " , for: " + who);
            }

            // nextHomeWork gives the first identifier to upload for the newly taken baby.
            sendBabyRequest(taskManager, nextBaby, nextBaby.nextHomeWork(), monitor);
        }
    }

    /**
     * Public entry that always rebuilds the key's queue from the database and removes its head.
     */
    public HolyBaby pollNextBabyAndSendToStage(String ownersHolyWho) {
        ConcurrentLinkedQueue<HolyBaby> queue = getOrCreateQueue(ownersHolyWho, true);
        // The queue comes from getOrCreateQueue, which normally returns a non-null queue; this
        // guard only makes the method return null in that case.
        if (queue == null) {
            return null;
        }
        return queue.poll();
    }
}
