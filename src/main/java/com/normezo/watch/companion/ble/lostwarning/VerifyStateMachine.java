/*
 * Runs a Bluetooth LE check of one device as a state machine with four states: reset, unconnected,
 * connecting and connected. Public calls and the callbacks of the inner GattClient do no work
 * themselves. They post messages, mostly with a 1 ms delay, and the current state's processMessage
 * acts on them in queue order. The connected path goes: connect, discover services, enable
 * notification on the SOURCE characteristic, then pass its UTF-8 text to VerifyCallback.verify.
 * Any timeout or failure on that path sends CMD_REQUEST_RESET and moves to ResetState, which drops
 * pending timers, replaces the GATT client and returns to UnconnectedState. Each state's enter()
 * records itself in currentState and reports getState() to the callback.
 */
package com.normezo.watch.companion.ble.lostwarning;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;

import com.normezo.watch.companion.ble.utils.GetString;
import com.normezo.watch.companion.ble.utils.State;
import com.normezo.watch.companion.ble.utils.StateMachine;
import com.normezo.watch.util.Log;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

import unnamed.VerifyCallback;

public class VerifyStateMachine extends StateMachine {
    private static final String TAG = "VerifyStateMachine";

    /**
     * Results of connectDevice: CONN_DEV_SUCCESS means the request was queued, not that a link
     * exists, and CONN_FAILED_STATE_ERR means the machine was not in UnconnectedState.
     */
    public static final int CONN_DEV_SUCCESS = 0;
    public static final int CONN_FAILED_NO_SUCH_DEV = -1;
    public static final int CONN_FAILED_STATE_ERR = -2;

    /**
     * Posting with this delay puts callback results and public requests in the message queue, so
     * whichever state is current handles them in order.
     */
    public static final int TDELAY_GATT_MESSAGE_MS = 1;

    /**
     * CMD_INIT and CMD_REQUEST_RESET have no case of their own. ResetState's default branch turns
     * them into CMD_RESET. The timers used are 10 s for connecting, 30 s for service discovery and
     * 2 s for the source read.
     */
    private static final int CMD_INIT = -2;
    private static final int CMD_REQUEST_RESET = 0;
    private static final int CMD_RESET = 1;
    private static final int CMD_QUIT = 2;
    private static final int CMD_DISCONNECTED = 3;
    private static final int CMD_CONNECT_DEVICE = 18;
    private static final int SM_CMD_START_WAY_CONNECT_DEV = 51;
    private static final int SM_CMD_STOP_WAY_CONNECT_DEV = 52;
    private static final int CMD_GATTC_CONNECTED = 64;
    private static final int CMD_GATTC_DISCONNECTED = 65;
    private static final int CMD_DISCOVER_SERVICE = 66;
    private static final int SM_CMD_TIMEOUT_DISCOVER_SERVICE = 67;
    private static final int CMD_GATT_SERVICE_DISCOVER_FAILED = 68;
    private static final int CMD_GATT_SERVICE_DISCOVERED = 69;
    private static final int CMD_GATT_SERVICE_NOT_FOUNDED = 70;
    private static final int CMD_GATT_CHARACTERISTIC_READ_FAILED = 71;
    private static final int SM_CMD_TIMEOUT_READ_SOURCE = 80;
    private static final int CMD_GATT_CHAC_READ = 81;
    private static final int CMD_GATT_CHAC_CHANGED = 84;
    private static final int CMD_PERFORM = 86;
    private static final int CMD_ON_PERFORM_DONE = 87;

    /**
     * getState and connectDevice compare currentState with these fields by identity, so each state
     * has exactly one instance.
     */
    private ResetState resetState = new ResetState();
    private UnconnectedState unconnectedState = new UnconnectedState();
    private ConnectingState connectingState = new ConnectingState();
    private ConnectedState connectedState = new ConnectedState();

    private BluetoothDevice device;
    private BluetoothManager bluetoothManager;
    private GattClient gattClient;
    private Context context;
    /**
     * Each state's enter() writes this field. It names the state last entered, and it stays null
     * until ResetState.enter first runs.
     */
    private State currentState;
    private VerifyCallback verifyCallback;

    /**
     * Sends CMD_INIT after start(). ResetState handles it through its default branch, which queues
     * CMD_RESET; that builds the first GattClient from bluetoothManager and moves to
     * UnconnectedState. Until that chain has run, connectDevice returns CONN_FAILED_STATE_ERR.
     */
    public VerifyStateMachine(Context context) {
        super(TAG);
        this.context = context;
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.addState(this.resetState);
        this.addState(this.unconnectedState);
        this.addState(this.connectingState);
        this.addState(this.connectedState);
        this.setInitialState(this.resetState);
        this.start();
        sendMessage(CMD_INIT);
    }

    public void setVerifyCallback(VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    /**
     * The device travels in message.obj. UnconnectedState stores it and starts connecting.
     * Progress is reported later through onStateChanged, not through this return value.
     */
    public int connectDevice(BluetoothDevice device) {
        if (this.currentState == this.unconnectedState) {
            this.sendMessageDelayed(CMD_CONNECT_DEVICE, device, TDELAY_GATT_MESSAGE_MS);
            return CONN_DEV_SUCCESS;
        } else {
            return CONN_FAILED_STATE_ERR;
        }
    }

    /**
     * CMD_DISCONNECTED is posted, not run here. In ConnectedState cleanup waits for a delayed
     * CMD_QUIT; every other state cleans up when it handles the message.
     */
    public void destroy() {
        sendMessage(CMD_DISCONNECTED);
    }

    /**
     * The action goes in arg1. Only ConnectedState acts on CMD_PERFORM. In ResetState the default
     * branch treats it as a reset request, and the other states return false for it. The outcome
     * comes back later through onPerformDone.
     */
    public void verifyPerform(int action) {
        Log.d(TAG, "verifyPerform action: " + action);
        Message message = new Message();
        message.what = CMD_PERFORM;
        message.arg1 = action;
        sendMessageDelayed(message, TDELAY_GATT_MESSAGE_MS);
    }

    /**
     * Cancels the timers, stops the machine and drops its references. gattClient is left alone
     * here, and releaseClientAndCleanup disconnects it first. After this call every state field is
     * null.
     */
    private void cleanup() {
        Log.d(TAG, "LostWarningStateMachine onDestroy");
        this.removePendingMessages();
        this.quit();

        this.currentState = null;
        this.resetState = null;
        this.unconnectedState = null;
        this.connectingState = null;
        this.connectedState = null;
        this.bluetoothManager = null;
        this.context = null;
        this.device = null;
    }

    /**
     * The client is disconnected and cleared before cleanup() nulls context and bluetoothManager.
     */
    private void releaseClientAndCleanup() {
        if (this.gattClient != null) {
            this.gattClient.disconnect();
            this.gattClient = null;
        }
        this.cleanup();
    }

    /**
     * ResetState calls this before it queues CMD_RESET, so a connect or discovery timer or a
     * queued connect request left from the last attempt cannot fire in the new cycle. Removing
     * CMD_RESET folds repeated requests into one. With two CMD_REQUEST_RESET messages queued, the
     * first sends CMD_RESET, and the second removes that message and sends a new one, so a single
     * reset runs.
     */
    private void removePendingMessages() {
        removeMessages(SM_CMD_STOP_WAY_CONNECT_DEV);
        removeMessages(SM_CMD_TIMEOUT_DISCOVER_SERVICE);
        removeMessages(85);
        removeMessages(CMD_CONNECT_DEVICE);
        removeMessages(CMD_RESET);
    }

    /**
     * Returns false when either array is null or the lengths differ, otherwise compares byte by
     * byte. For example {1,0} against {1,0} gives true, {1,0} against {1} gives false, and two
     * empty arrays give true.
     */
    private static boolean arrayEquals(byte[] first, byte[] second) {
        if (first != null && second != null && first.length == second.length) {
            for (int i = 0; i < first.length; i++) {
                if (first[i] != second[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns 1 for reset, 2 for unconnected and 3 for both connecting and connected, so a caller
     * cannot tell those last two apart. It returns 0 when currentState matches no state, as before
     * ResetState.enter has first run.
     */
    public int getState() {
        if (this.currentState == this.resetState) {
            return 1;
        }

        if (this.currentState == this.unconnectedState) {
            return 2;
        }

        if (this.currentState == this.connectingState || this.currentState == this.connectedState) {
            return 3;
        }

        return 0;
    }

    /**
     * This is skipped when no callback is set, so state changes before setVerifyCallback are not
     * reported.
     */
    private void notifyStateChanged() {
        if (this.verifyCallback != null) {
            this.verifyCallback.onStateChanged(this.getState());
        }
    }

    private void notifyPerformDone(boolean success) {
        if (this.verifyCallback != null) {
            this.verifyCallback.onPerformDone(success);
        }
    }

    /**
     * With no callback the content counts as unverified, and the connected state then resets.
     */
    private boolean verifyContent(String content) {
        if (this.verifyCallback != null) {
            return this.verifyCallback.verify(content);
        }
        return false;
    }

    final class ResetState extends State {
        private ResetState() {}

        /**
         * Clearing device here means each new cycle starts without the device of the failed one.
         */
        @Override
        public void enter() {
            StateLogger.logStateTransition("SM_Reset");
            VerifyStateMachine.this.currentState = VerifyStateMachine.this.resetState;
            VerifyStateMachine.this.notifyStateChanged();
            if (VerifyStateMachine.this.device != null) {
                VerifyStateMachine.this.device = null;
            }
        }

        @Override
        public void exit() {
            StateLogger.logStateExit("SM_Reset");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retValue = true;
            switch (message.what) {
                case CMD_QUIT:
                    VerifyStateMachine.this.cleanup();
                    break;

                case CMD_DISCONNECTED:
                    VerifyStateMachine.this.releaseClientAndCleanup();
                    break;

                case CMD_RESET:
                    // The old client is disconnected and cleared before it is replaced. Its later
                    // disconnect callback then fails the gattClient == this test in
                    // onConnectionStateChanged and posts nothing.
                    if (VerifyStateMachine.this.gattClient != null) {
                        VerifyStateMachine.this.gattClient.disconnect();
                        VerifyStateMachine.this.gattClient = null;
                    }
                    if (VerifyStateMachine.this.gattClient == null) {
                        // The condition always holds after the block above, so each CMD_RESET
                        // builds a new GattClient.
                        VerifyStateMachine.this.gattClient = new GattClient(VerifyStateMachine.this.context, VerifyStateMachine.this.bluetoothManager);
                    }

                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.unconnectedState);
                    break;

                default:
                    // Every message other than CMD_QUIT, CMD_RESET and CMD_DISCONNECTED counts as
                    // a reset request here. That includes CMD_INIT and CMD_REQUEST_RESET.
                    VerifyStateMachine.this.removePendingMessages();
                    VerifyStateMachine.this.sendMessage(CMD_RESET);
                    break;
            }

            return retValue;
        }
    }

    final class UnconnectedState extends State {
        private UnconnectedState() {}

        @Override
        public void enter() {
            StateLogger.logStateTransition("SM_ClientUnconnected");
            VerifyStateMachine.this.currentState = VerifyStateMachine.this.unconnectedState;
            VerifyStateMachine.this.notifyStateChanged();
        }

        @Override
        public void exit() {
            StateLogger.logStateExit("SM_ClientUnconnected");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retValue = true;
            switch (message.what) {
                case CMD_QUIT:
                    VerifyStateMachine.this.cleanup();
                    break;

                case CMD_DISCONNECTED:
                    VerifyStateMachine.this.releaseClientAndCleanup();
                    break;

                case CMD_CONNECT_DEVICE:
                    //CMD declaration as connectDevice();
                    BluetoothDevice device = (BluetoothDevice) message.obj;
                    Log.d(TAG, "Device Connected:" + device);
                    // The start message is queued instead of handled here. ConnectingState,
                    // entered by the transition below, is the state with a case for
                    // SM_CMD_START_WAY_CONNECT_DEV.
                    VerifyStateMachine.this.sendMessageDelayed(SM_CMD_START_WAY_CONNECT_DEV, device, TDELAY_GATT_MESSAGE_MS);

                    VerifyStateMachine.this.device = device;
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.connectingState);

                    break;

                default:
                    retValue = false;
                    break;
            }

            return retValue;
        }
    }

    final class ConnectingState extends State {
        private ConnectingState() {}

        @Override
        public void enter() {
            StateLogger.logStateTransition("SM_ClientConnecting");
            VerifyStateMachine.this.currentState = VerifyStateMachine.this.connectingState;
            VerifyStateMachine.this.notifyStateChanged();
        }

        @Override
        public void exit() {
            StateLogger.logStateExit("SM_ClientConnecting");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retValue = true;
            switch (message.what) {
                case SM_CMD_START_WAY_CONNECT_DEV:
                    BluetoothDevice device = (BluetoothDevice) message.obj;
                    Log.d(TAG, "connecting device: " + device);
                    // The 10 s timer is armed before connect(), so an attempt that never calls
                    // back still ends in a reset.
                    VerifyStateMachine.this.sendMessageDelayed(SM_CMD_STOP_WAY_CONNECT_DEV, 10000);
                    VerifyStateMachine.this.gattClient.connect(device);
                    break;

                case SM_CMD_STOP_WAY_CONNECT_DEV:
                    Log.d(TAG, "connecting timeout");
                    // This is the reset path used by every failure: CMD_REQUEST_RESET reaches
                    // ResetState's default branch, which removes pending timers and queues
                    // CMD_RESET. CMD_RESET replaces the client and moves to UnconnectedState.
                    VerifyStateMachine.this.sendMessage(CMD_REQUEST_RESET);
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.resetState);
                    break;

                //Only callback from Gatt
                case CMD_GATTC_CONNECTED:
                    // The connect timer is cancelled first so it cannot reset the link that just
                    // came up.
                    VerifyStateMachine.this.removeMessages(SM_CMD_STOP_WAY_CONNECT_DEV);
                    BluetoothGatt gatt = (BluetoothGatt) message.obj;

                    // The gatt is passed on in obj. ConnectedState, entered by the transition
                    // below, handles CMD_DISCOVER_SERVICE.
                    VerifyStateMachine.this.sendMessage(CMD_DISCOVER_SERVICE, gatt);
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.connectedState);
                    break;

                case CMD_DISCONNECTED:
                    VerifyStateMachine.this.releaseClientAndCleanup();
                    break;

                case CMD_QUIT:
                    VerifyStateMachine.this.cleanup();
                    break;

                default:
                    retValue = false;
                    break;
            }

            return retValue;
        }
    }

    final class ConnectedState extends State {
        private ConnectedState() {}

        @Override
        public void enter() {
            StateLogger.logStateTransition("SM_ClientConnected");
            VerifyStateMachine.this.currentState = VerifyStateMachine.this.connectedState;
            VerifyStateMachine.this.notifyStateChanged();
        }

        @Override
        public void exit() {
            StateLogger.logStateExit("SM_ClientConnected");
        }

        @Override
        public boolean processMessage(Message message) {
            boolean retValue = true;
            switch (message.what) {
                case CMD_DISCOVER_SERVICE:
                    BluetoothGatt gatt = (BluetoothGatt) message.obj;
                    // The 30 s timer is armed before discoverServices(), and
                    // CMD_GATT_SERVICE_DISCOVERED cancels it.
                    VerifyStateMachine.this.sendMessageDelayed(SM_CMD_TIMEOUT_DISCOVER_SERVICE, 30 * 1000);
                    gatt.discoverServices();
                    break;

                case SM_CMD_TIMEOUT_DISCOVER_SERVICE:
                    VerifyStateMachine.this.sendMessage(CMD_REQUEST_RESET);
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.resetState);
                    Log.d(TAG, "Discovery Service discovery timeout");
                    break;

                case CMD_GATT_SERVICE_DISCOVER_FAILED:
                    Log.d(TAG, "CMD_GATTC_SERV_DISC_ERR:" + message.obj);
                    VerifyStateMachine.this.sendMessage(CMD_REQUEST_RESET);
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.resetState);
                    break;

                case CMD_GATT_SERVICE_DISCOVERED:
                    VerifyStateMachine.this.removeMessages(SM_CMD_TIMEOUT_DISCOVER_SERVICE);
                    // When the client has already been released by destroy(), the discovery result
                    // is dropped and no new timer is armed.
                    if (VerifyStateMachine.this.gattClient == null) {
                        break;
                    }
                    gatt = (BluetoothGatt) message.obj;
                    BluetoothGattService service = gatt.getService(LostWarningConstant.SERVICE);
                    Log.d(TAG, " service discovered , begin subject notification");
                    // Both SERVICE and its SOURCE characteristic must be present; otherwise
                    // CMD_GATT_SERVICE_NOT_FOUNDED triggers a reset.
                    if (service != null && service.getCharacteristic(LostWarningConstant.SOURCE) != null) {
                        //Set notification enable.
                        boolean success = VerifyStateMachine.this.gattClient.enableNotification(LostWarningConstant.SERVICE, LostWarningConstant.SOURCE);
                        // On success the machine waits 2 s for a CMD_GATT_CHAC_READ of SOURCE. A
                        // failure to enable notification is reported as a read failure, which also
                        // resets.
                        if (success) {
                            VerifyStateMachine.this.sendMessageDelayed(SM_CMD_TIMEOUT_READ_SOURCE, 2000);
                        } else {
                            VerifyStateMachine.this.sendMessage(CMD_GATT_CHARACTERISTIC_READ_FAILED);
                        }
                    } else {
                        VerifyStateMachine.this.sendMessage(CMD_GATT_SERVICE_NOT_FOUNDED);
                    }

                    break;

                case CMD_GATT_SERVICE_NOT_FOUNDED:
                    VerifyStateMachine.this.sendMessage(CMD_REQUEST_RESET);
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.resetState);
                    Log.d(TAG, "Discovery Service not found");
                    break;

                case CMD_GATT_CHARACTERISTIC_READ_FAILED:
                    VerifyStateMachine.this.sendMessage(CMD_REQUEST_RESET);
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.resetState);
                    Log.d(TAG, "Read source error.");
                    break;

                case SM_CMD_TIMEOUT_READ_SOURCE:
                    VerifyStateMachine.this.sendMessage(CMD_REQUEST_RESET);
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.resetState);
                    Log.d(TAG, "Read source timeout.");
                    break;

                case CMD_GATT_CHAC_CHANGED:
                    GattCharacteristicData data = (GattCharacteristicData) message.obj;
                    gatt = data.gatt;
                    byte[] value = data.value;

                    // A change of SOURCE is only logged. Verification runs on reads, in
                    // CMD_GATT_CHAC_READ.
                    if (LostWarningConstant.SOURCE.equals(data.uuid)) {
                        Log.d(TAG, "Source changed. " + Arrays.toString(value));
                    } else if (LostWarningConstant.CHAR_SERVICE_CHANGE.equals(data.uuid)) {
                        Log.d(TAG, "Service changed. " + Arrays.toString(value));
                        // Runs the service-discovered handling again after 10 s with the same
                        // gatt. It looks up SERVICE again and re-enables notification.
                        VerifyStateMachine.this.sendMessageDelayed(CMD_GATT_SERVICE_DISCOVERED, gatt, 10000);
                    }
                    break;

                case CMD_GATT_CHAC_READ:
                    data = (GattCharacteristicData) message.obj;
                    Log.d(TAG, "CMD_CHAC_READ from " + data.uuid);
                    value = data.value;

                    // Reads of other UUIDs are only logged and leave the 2 s source timer running.
                    if (LostWarningConstant.SOURCE.equals(data.uuid)) {
                        VerifyStateMachine.this.removeMessages(SM_CMD_TIMEOUT_READ_SOURCE);
                        String content;
                        try {
                            // If decoding throws, content is null, and null is what the callback
                            // receives.
                            content = new String(value, Charset.forName("UTF-8"));
                        } catch (Exception e) {
                            content = null;
                        }
                        boolean verifyRet = VerifyStateMachine.this.verifyContent(content);
                        // A passed check leaves the machine in ConnectedState with no timer
                        // pending. Later CMD_PERFORM requests are handled from this point.
                        if (verifyRet) {
                            Log.d(TAG, "Verify success.");
                        } else {
                            Log.d(TAG, "Verify fail. reset.");
                            VerifyStateMachine.this.sendMessage(CMD_REQUEST_RESET);
                            VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.resetState);
                        }
                    }
                    break;

                case CMD_GATTC_DISCONNECTED:
                    // The GattClient posts this only for a disconnect of the current client, so a
                    // link lost after verification also returns to UnconnectedState through a
                    // reset.
                    VerifyStateMachine.this.sendMessage(CMD_REQUEST_RESET);
                    VerifyStateMachine.this.transitionTo(VerifyStateMachine.this.resetState);
                    Log.d(TAG, "gatt client disconnected");
                    break;

                // This state releases the client for destroy(). CMD_QUIT follows 2 s later
                // and runs cleanup. The other states release the client and run cleanup at
                // once.
                case CMD_DISCONNECTED:
                    Log.d(TAG, "disconnect device ");
                    if (VerifyStateMachine.this.gattClient != null) {
                        VerifyStateMachine.this.gattClient.disconnect();
                        VerifyStateMachine.this.gattClient = null;
                    }

                    VerifyStateMachine.this.sendMessageDelayed(CMD_QUIT, 2000);
                    break;

                case CMD_QUIT:
                    VerifyStateMachine.this.cleanup();
                    break;

                case CMD_PERFORM:
                    Log.d(TAG, "CMD_PERFORM");
                    int action = message.arg1;
                    // GetPerformData turns the action into request bytes. When it returns null, or
                    // the client is gone, nothing is sent and onPerformDone is never called for
                    // this action.
                    byte[] requestData = LostWarningConstant.GetPerformData(action);
                    Log.d(TAG, "  requestData: " + GetString.toString(requestData));
                    if (requestData != null && VerifyStateMachine.this.gattClient != null) {
                        VerifyStateMachine.this.gattClient.requestPerform(requestData);
                    }
                    break;

                case CMD_ON_PERFORM_DONE:
                    // obj is the Boolean that onDescriptorWrite2 posted.
                    boolean success = (Boolean) message.obj;
                    Log.d(TAG, "CMD_ON_PERFORM_DONE " + success);
                    VerifyStateMachine.this.notifyPerformDone(success);
                    break;

                default:
                    retValue = false;
                    break;
            }

            return retValue;
        }
    }

    /**
     * Turns LostWarningGattClient callbacks into messages for the current state. It keeps no state
     * and takes no decisions beyond choosing which message to post.
     */
    final class GattClient extends LostWarningGattClient {
        public GattClient(Context context, BluetoothManager bluetoothManager) {
            super(context, bluetoothManager);
        }

        @Override
        public void onCharacteristicChanged2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        void onCharacteristicRead2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is posted as CMD_GATT_CHARACTERISTIC_READ_FAILED. Only ConnectedState
            // acts on it, by resetting.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                VerifyStateMachine.this.sendMessageDelayed(CMD_GATT_CHARACTERISTIC_READ_FAILED, TDELAY_GATT_MESSAGE_MS);
                return;
            }
            // The characteristic's UUID and value are copied into the message now, so the state
            // handles this read's value and not a later one.
            GattCharacteristicData data = new GattCharacteristicData(gatt,
                    characteristic.getUuid(), characteristic.getValue());
            VerifyStateMachine.this.sendMessageDelayed(CMD_GATT_CHAC_READ, data, TDELAY_GATT_MESSAGE_MS);
        }

        @Override
        void onCharacteristicWrite2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            // Only successful descriptor writes are reported, and each one gives a single
            // onPerformDone. enable is true only when the written value equals ENABLE_VALUE byte
            // for byte. A null value, or one of another length, gives false.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] value = d.getValue();
                Log.d("LWGattClient", "DescWrite: " + GetString.toString(value));
                boolean enable = value != null && arrayEquals(value, LostWarningConstant.ENABLE_VALUE);
                VerifyStateMachine.this.sendMessageDelayed(CMD_ON_PERFORM_DONE, enable, TDELAY_GATT_MESSAGE_MS);
                Log.d("LWGattClient", "DescWrite: enable = " + enable);
            }
        }

        @Override
        public void onServicesDiscovered2(BluetoothGatt gatt, int status) {
            // On failure the status int is posted as obj and only logged before the reset.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                VerifyStateMachine.this.sendMessageDelayed(CMD_GATT_SERVICE_DISCOVERED, gatt, TDELAY_GATT_MESSAGE_MS);
            } else {
                VerifyStateMachine.this.sendMessageDelayed(CMD_GATT_SERVICE_DISCOVER_FAILED, status, TDELAY_GATT_MESSAGE_MS);
            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
            // A connection is forwarded only when status is GATT_SUCCESS, and a disconnection of
            // the current client whatever the status. Other combinations post nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    VerifyStateMachine.this.sendMessageDelayed(CMD_GATTC_CONNECTED, gatt, TDELAY_GATT_MESSAGE_MS);
                }
            }
            // The identity test drops disconnects from a client that CMD_RESET has replaced or
            // destroy() has cleared. That stops an old client from resetting a newer attempt.
            if (newState == BluetoothProfile.STATE_DISCONNECTED && VerifyStateMachine.this.gattClient == this) {
                VerifyStateMachine.this.sendMessageDelayed(CMD_GATTC_DISCONNECTED, gatt, TDELAY_GATT_MESSAGE_MS);
            }
        }
    }

    /**
     * A snapshot of one characteristic event, carried in message.obj from the GATT callbacks to
     * ConnectedState.
     */
    final class GattCharacteristicData {
        public BluetoothGatt gatt;
        public UUID uuid;
        public byte[] value;

        public GattCharacteristicData(BluetoothGatt gatt, UUID uuid, byte[] value) {
            // value must not be null, because its length is read before anything else. The bytes
            // are copied into a new array.
            this.value = new byte[value.length];

            this.gatt = gatt;
            // Rebuilds the UUID from its string form, which gives an equal UUID, so the equals
            // checks in ConnectedState still match.
            this.uuid = UUID.fromString(uuid.toString());
            System.arraycopy(value, 0, this.value, 0, value.length);
        }
    }

    static class StateLogger {
        /**
         * This field is static, so all instances share it. The first transition logs null as the
         * previous state, and interleaved machines log each other's states as the previous one.
         */
        private static String lastStateName;

        /**
         * Logs the previous state name and then records the new one, so the next transition logs
         * this state as its origin.
         */
        public static void logStateTransition(String newStateName) {
            Log.d(TAG, "StateTran: [" + lastStateName + "] -> [" + newStateName + "]");
            lastStateName = newStateName;
        }

        public static void logStateExit(String stateName) {
            Log.d(TAG, "StateTran: State exit:" + stateName);
        }
    }
}
