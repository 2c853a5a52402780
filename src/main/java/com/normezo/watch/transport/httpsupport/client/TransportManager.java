package com.normezo.watch.transport.httpsupport.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.Utils;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransportManager
        implements
        WearHttpClient.OnCustomCommandListener,
        WearHttpClient.OnQueryCommandListener {

    public interface OnDataArrivalListener {
        public void onDataArrival(DataItem item);
    }

    public interface OnCmdArrivalListener {
        public void onCmdArrival(DataItem item);
    }

    private OnDataArrivalListener dataArrivalListener;
    private OnCmdArrivalListener cmdArrivalListener;
    private WearHttpClient client = null;


    private AtomicBoolean serialMode = new AtomicBoolean(false);
    private Context context;

    /**
     * deletes data files once they have been read
     */
    private TaskManager fileTaskManager = new TaskManager("file-manage");

    public TransportManager(Context context) {
        if (context == null)
            throw new NullPointerException("Context is NULL for transport manager.");
        this.context = context.getApplicationContext();
        if (this.context == null) this.context = context;
        SolidLogger.withContext(context);
        initClient(context);
    }

    private void initClient(Context context) {
        if (client == null) {
            client = new WearHttpClient(context.getApplicationContext()) {
                @Override
                protected void onItemSent(DataItem expectedSending) {
                    TransportManager.this.triggerPoorEnergy(expectedSending);
                }

                @Override
                protected void handleHostData(String jsonCommandString) {
                    super.handleHostData(jsonCommandString);
                    DataItem item = DataItem.from(jsonCommandString);
                    if (Command.isInternal(item.getAction())) {
                        collector.addActionAndExecute(item);
                    } else {
                        String path = item.getExtraValByKey("d-path");
                        if (!TextUtils.isEmpty(path))
                            loadFileIntoItem(path, item);

                        if (dataArrivalListener != null) {
                            if (GlobalDefine.DEBUG_CLIENT)
                                Log.i("WH-APP", "onDataArrival for : " + item.getIdentifier());
                            SolidLogger.getInstance().with("WH-APP",
                                    "onDataArrival for : " + item.getIdentifier());
                            dataArrivalListener.onDataArrival(item);
                            TransLogs.i(new DataParser(item, DataParser.FLAG_RECEIVE).getImportanceInfo());
                        }
                    }

                }
            };
        }
        client.setCustomCommandListener((WearHttpClient.OnCustomCommandListener) this);
        client.setQueryCommandListener((WearHttpClient.OnQueryCommandListener) this);
    }

    private void sendRequest(DataItem item) {

        if (serialMode.get())
            item.addFlags(DataItem.FLAG_SERIAL_MODE);
        else item.clearFlags(DataItem.FLAG_SERIAL_MODE);

        SolidLogger.getInstance().with("WH-APP", ".2 Send Req for " + item.toShortString() + "...");
        if (!isTransportEnabled())
            return;

        item.setFlags(item.getFlags() | DataItem.FLAG_CACHE);

        if (client == null)
            initClient(context);

        if (client != null) {
            String pkg = item.getOwner();
            if (TextUtils.isEmpty(pkg)) {
                if (GlobalDefine.DEBUG_CLIENT) Log.i("WH-APP", " pkg is null for sender...");
                SolidLogger.getInstance().with("WH-APP", " pkg is null for sender...");
                return;
            }
            client.sendItem(pkg, item);
        }
    }

    private boolean isTransportEnabled() {

        return true;
    }

    protected boolean doRemainsDataTrans() {
        return false;
    }

    /**
     * Answers the assist sync request and hands arrival-token commands to the listener.
     */
    @Override
    public void onCustomCommand(DataItem item) {
        if (TextUtils.equals(item.getAction(), "sync-internal-for-assist")) {
            if (!doRemainsDataTrans())
                tellUploadResultForMe(true, null, null);
        } else if (TextUtils.equals(item.getAction(), "_arrival_token")) {
            if (cmdArrivalListener != null) {

                Log.i("wifi_trans","trans---onCustomCommand--"+item.toString());
                cmdArrivalListener.onCmdArrival(item);

            }
        }
    }


    @Override
    public void onQueryCommand(DataItem item) {

    }


    public final int query(String pkg) {
        int rc = -1;
        if (isTransportEnabled())
            try {
                rc = client.sendCancel(pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return rc;
    }

    public final void tellUploadResultForMe(boolean successful, String sceneMode, String payload) {
        String pkg = context.getPackageName();
        DataItem item = GlobalDataSyncKicker
                .getInstance().genInternalSyncAction(pkg, "tell-internal-for-assist");
        item.addExtraPair("time", sceneMode);
        item.addExtraPair("data", payload);
        item.addExtraPair("res", String.valueOf(successful));
        item.setState(DataItem.STATE_NEW);
    }


    public final void tellResponseInvalidFromCloud(DataItem item) {
        if (item == null || TextUtils.isEmpty(item.getOwner())) {
            return;
        }
        String owner = item.getOwner();
        if (GlobalDefine.DEBUG_CLIENT)
            Log.i("WH-APP", "'" + owner + "' SAYS SERVER GIVE BACK BUT RESPONSE IS INVALID!");
        SolidLogger.getInstance().with("WH-APP", "'" + owner + "' SAYS SERVER GIVE BACK BUT RESPONSE IS INVALID!");
    }

    public final void sendAsync(DataItem item) {
        sendRequest(item);
    }

    public final void sendSync(DataItem item) {
        sendRequest(item);
    }

    public void setAsSerialMode(boolean serial) {
        serialMode.set(serial);
    }

    public void setOnCmdArrivalListener(OnCmdArrivalListener l) {
        cmdArrivalListener = l;
    }


    public void setOnDataArrivalListener(OnDataArrivalListener l) {
        dataArrivalListener = l;
    }

    public void setOnServiceStateChangeListener(OnServiceStateChangeListener l) {
        if (client == null)
            initClient(context);
        client.setStateChangeListener(l);
    }

    public final void triggerUploadManual(String triggerTag) {
        triggerUploadManual(context.getPackageName(), triggerTag);
    }

    public final void triggerUploadManual(String pkg, String dataId) {
        try {
            DataItem item =
                    GlobalDataSyncKicker.getInstance()
                            .genInternalEnumCollectAction(pkg, dataId, "_client_trigger_report");
            item.setOwner(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses, called for an item that could not be sent for poor energy.
     */
    protected void triggerPoorEnergy(DataItem expectedSending) {
    }


    private void loadFileIntoItem(final String path, final DataItem item) {
        final String fileStr = Utils.readFileToString(path);
        item.removeExtraPairByKey("d-path");
        item.setData(fileStr);
        fileTaskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation request) {
                new File(path).delete();
                return null;
            }
        }).execute();
    }


}
