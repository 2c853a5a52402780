/*
 * Keeps per-channel byte totals of HTTP traffic in the private preferences file traffic_stat.xml
 * and reports them through a listener. The single instance comes from getInstance; its constructor
 * copies the stored totals into channelCounts and registers a receiver for CLEAR_ACTION, which
 * reports every total with timing -2, wipes the file and schedules the next clear. Each upload or
 * download append queues a work-thread task that adds the byte count to that channel's stored
 * total. It then restarts a 2300 ms main-thread timer that logs and reports all totals with timing
 * 0.
 */
package com.normezo.watch.transport.httpsupport.transporter.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.AlarmDriver;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TrafficStasis {
    public static final String TAG = "Traffic";
    public static final String CLEAR_ACTION = "clear_traffic_data";

    private static TrafficStasis instance;

    /**
     * Snapshot of the preference file taken at construction; the append methods write to
     * preferences directly, not to this map.
     */
    private ConcurrentHashMap<String, Long> channelCounts;
    private TaskManager taskManager = new TaskManager("task-of-traffic-print");
    private Context context;
    /**
     * Static, and set to null by release; both append methods check it before scheduling the log.
     */
    private static Handler mainHandler;

    public interface OnTrafficListener {
        /**
         * timing is -2 when totals are reported just before the daily clear, and 0 when they are
         * reported by logAllChannels.
         */
        void onTrafficExtract(String channelName, long trafficCount, long timing);
    }

    private BroadcastReceiver clearReceiver;

    private OnTrafficListener trafficListener;

    private TrafficStasis(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        loadChannelCounts();
        registerClearReceiver(context);
    }

    private void loadChannelCounts() {
        if (channelCounts == null) {
            channelCounts = new ConcurrentHashMap<>();
        } else {
            channelCounts.clear();
        }

        SharedPreferences sp = context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
        Map<String, ?> maps = sp.getAll();

        for (String key : maps.keySet()) {
            // Each stored value is cast to Long, so the file must hold only long entries, as the
            // append tasks write with putLong.
            channelCounts.put(key, (Long) maps.get(key));
        }
    }

    // 定时清理流量信息
    private void registerClearReceiver(Context context) {
        // The intent carries CLEAR_ACTION, matching the filter registered below; 24 * 60 * 60 *
        // 1000L is one day, 86,400,000 ms.
        AlarmDriver.inject(context, 0, 23, 59, 59, 24 * 60 * 60 * 1000L, new Intent(CLEAR_ACTION), 0);

        // An existing receiver is unregistered before it is registered again, so it is not
        // registered twice; the exception thrown for a receiver that is not registered is ignored.
        if (clearReceiver != null) {
            try {
                context.unregisterReceiver(clearReceiver);
            } catch (Exception e) {

            }

        } else {
            clearReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Totals are reported before resetAll erases them; without a listener the file
                    // is still cleared.
                    if (trafficListener != null) {
                        SolidLogger.getInstance().with2(TAG, "=======ClEAR--FOR--TIMING---======");
                        SharedPreferences sp = TrafficStasis.this.context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
                        Map<String, ?> maps = sp.getAll();
                        for (String key : maps.keySet()) {
                            trafficListener.onTrafficExtract(key, sp.getLong(key, -1), -2);
                        }
                    }

                    resetAll();

                    // Re-injects the received intent, so each clear schedules the next one.
                    AlarmDriver.inject(context, 0, 23, 59, 59, 24 * 60 * 60 * 1000L, intent, 0);
                }
            };

        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(CLEAR_ACTION);
        context.registerReceiver(clearReceiver, filter);
    }

    /**
     * The pattern #.00 drops a leading zero, so values under 1 KB get a "0" prefix: 512 bytes
     * gives 0.5 and prints "0.50 KB", while 2048 bytes prints "2.00 KB".
     */
    public static String format(long totalSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        float sizeK = totalSize / 1024.0f;
        return (sizeK < 1.0f ? "0" : "") + df.format(sizeK) + " KB";
    }

    /**
     * Only the first call's context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static TrafficStasis getInstance(Context context) {

        synchronized (TrafficStasis.class) {
            if (instance == null) {
                instance = new TrafficStasis(context);
            }

            return instance;
        }

    }

    /**
     * A null array returns without recording anything; null elements count as zero bytes, so
     * payloads of 100 and 28 bytes add 128.
     */
    public void appendChannelDownload(String channel, final byte[]... payload) {
        synchronized (this) {
            if (payload == null) {
                return;
            }

            long len = 0;
            try {
                for (byte[] data : payload) {
                    len += (data == null ? 0 : data.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final long finalLen = len;
            final String finalChannel = channel;
            // The lock covers only summing and queuing; the read-add-write on the preference file
            // happens later on the task manager's work thread.
            Task appendTrackTask = new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation taskOperation) {
                    SharedPreferences sp = TrafficStasis.this.context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
                    long oldCount = sp.getLong(finalChannel, -1);

                    // -1 marks a channel with no stored total, and the new length is then written
                    // as its first value.
                    if (oldCount == -1) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong(finalChannel, finalLen).commit();

                    } else {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong(finalChannel, finalLen + oldCount).commit();
                    }


                    SolidLogger.getInstance().with2(TAG, "<<< download Channel [" + finalChannel + "] will increase from : " +
                            format(oldCount) +
                            " to : " +
                            format(oldCount + finalLen) +
                            " by: " +
                            format(finalLen));

                    return null;
                }
            };

            taskManager.next(appendTrackTask).execute();

            // Removing and then reposting debounces logging: appends at 0 ms and 1000 ms produce a
            // single log at 3300 ms.
            if (mainHandler != null) {
                mainHandler.removeCallbacks(logRunnable);
                mainHandler.postDelayed(logRunnable, 2300);
            }
        }
    }

    /**
     * Unlike the download path, a null payload counts as zero and still queues a task that creates
     * or keeps the channel's entry.
     */
    public void appendChannelUpload(String channel, final byte[]... payload) {
        synchronized (this) {

            long len = 0;
            try {
                if (payload != null) {
                    for (byte[] data : payload) {
                        len += (data == null ? 0 : data.length);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            final long finalLen = len;
            final String finalChannel = channel;
            Task recordNewTask = new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation taskOperation) {
                    SharedPreferences sp = TrafficStasis.this.context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
                    long oldCount = sp.getLong(finalChannel, -1);

                    if (oldCount == -1) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong(finalChannel, finalLen).commit();

                    } else {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong(finalChannel, finalLen + oldCount).commit();
                    }


                    SolidLogger.getInstance().with2(TAG, ">>> upload Channel [" + finalChannel + "] will increase from : " +
                            format(oldCount) +
                            " to : " +
                            format(oldCount + finalLen) +
                            " by: " +
                            format(finalLen));

                    return null;
                }
            };

            try {
                taskManager.next(recordNewTask).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (mainHandler != null) {
                mainHandler.removeCallbacks(logRunnable);
                mainHandler.postDelayed(logRunnable, 2300);
            }
        }


    }


    public void logAllChannels() {
        synchronized (this) {
            // Holds the instance lock while reading every key, so append calls cannot queue new
            // tasks during the dump.
            SharedPreferences sp = context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
            Map<String, ?> maps = sp.getAll();
            SolidLogger.getInstance().with2(TAG, "--- print all now --- start\n");
            for (String key : maps.keySet()) {
                SolidLogger.getInstance().with2(TAG, "--- [" + key + "] ------------" + " now at : \t" + format(sp.getLong(key, -1)));
                if (trafficListener != null) {
                    trafficListener.onTrafficExtract(key, sp.getLong(key, -1), 0);
                }
            }

            SolidLogger.getInstance().with2(TAG, "--- print all now --- end\n");

        }
    }

    private Task logTask = new Task(Task.RunningStatus.WORK_THREAD) {
        @Override
        public TaskOperation onExecute(TaskOperation taskOperation) {
            logAllChannels();
            return null;
        }
    };

    /**
     * Runs on the main looper and only hands logTask to the task manager, so the preference reads
     * and listener calls happen on its work thread.
     */
    private Runnable logRunnable = new Runnable() {
        @Override
        public void run() {
            taskManager.next(logTask).execute();
        }
    };

    public void logChannelCurrStatistic(String channel) {
        synchronized (this) {
            SharedPreferences sp = context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
            // A channel with no stored total is read as -1.
            SolidLogger.getInstance().with2(TAG, "-- Channel [" + channel + "] ------------" + " now at : \t" + format(sp.getLong(channel, -1)));
        }

    }

    /**
     * Clears stored totals and pending main-thread callbacks; because mainHandler is null
     * afterwards, appends still record bytes but no longer schedule logging.
     */
    public void release() {
        synchronized (this) {
            resetAll();
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
            if (channelCounts != null) {
                channelCounts.clear();
            }
        }
    }

    public void resetAll() {
        synchronized (this) {
            SharedPreferences sp = context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // commit writes synchronously, so the file is empty when this returns.
            editor.clear().commit();
        }
    }

    public void setTrafficListener(OnTrafficListener trafficListener) {
        this.trafficListener = trafficListener;
    }
}
