/*
 * Wraps one BluetoothGatt connection for the lost-warning service. connect opens it with an inner
 * callback that forwards GATT events to abstract hooks a subclass implements. The public methods
 * look up a service and characteristic on that connection to read it, turn on notifications or
 * write its configuration descriptor. They share the gatt field and return false while it is null.
 * Android only finds services after discovery has finished, so a subclass must connect and wait
 * for onServicesDiscovered2 before these lookups succeed; disconnect closes and clears the
 * connection.
 */
package com.normezo.watch.companion.ble.lostwarning;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.normezo.watch.companion.ble.utils.GetString;
import com.normezo.watch.util.Log;

import java.util.UUID;

abstract class LostWarningGattClient {
    private Context context;
    private BluetoothGattCallback gattCallback;
    /**
     * Null before connect and after disconnect; each public operation checks it first.
     */
    private BluetoothGatt gatt;

    public LostWarningGattClient(Context context, BluetoothManager manager){
        manager.getAdapter();
        this.context = context;
    }

    /**
     * Finds the service, then its characteristic, on the current connection and queues a read;
     * true only means the read was accepted, and the value arrives later through
     * onCharacteristicRead2.
     */
    public boolean readCharacteristic( UUID service, UUID characteristic){
        if(gatt == null)
            return false;

        BluetoothGattService source = gatt.getService(service);
        if(source == null){
            Log.d("LWGattClient","  error: can not find service.");
            return  false;
        }
        Log.d("LWGattClient","  find service.");
        BluetoothGattCharacteristic charac = source.getCharacteristic(characteristic);
        if(charac == null){
            Log.d("LWGattClient","    error: cant find source characteristic");
            return false;
        }
        boolean ret = gatt.readCharacteristic(charac);
        Log.d("LWGattClient","    read characteristic "+ret);
        return ret;
    }

    /**
     * Turns on the characteristic's notifications and starts a read of it. false when not
     * connected, when it is missing or when notifications cannot be turned on.
     */
    public boolean enableNotification(UUID service, UUID characteristic) {
        BluetoothGattService source = gatt == null ? null : gatt.getService(service);
        BluetoothGattCharacteristic charac = source == null ? null : source.getCharacteristic(characteristic);
        if (charac == null || !gatt.setCharacteristicNotification(charac, true))
            return false;
        // Returns the read request's result, so true means both the notification switch and the
        // read were accepted.
        return readCharacteristic(service, characteristic);
    }

    /**
     * Writes data into the configuration descriptor of SOURCE under SERVICE, returning false if
     * any level is missing; the outcome of the write arrives later through onDescriptorWrite2.
     */
    public boolean requestPerform(byte[] data){
        Log.d("LWGattClient","requestPerform");
        if(gatt == null)
            return false;
        BluetoothGattService  service = gatt.getService(LostWarningConstant.SERVICE);
        if(service == null)
            return  false;
        BluetoothGattCharacteristic charac = service.getCharacteristic(LostWarningConstant.SOURCE);
        if(charac == null)
            return  false;
        BluetoothGattDescriptor desc = charac.getDescriptor(LostWarningConstant.CHAC_CONFIG);
        if(desc == null )
            return  false;
        desc.setValue(data);
        return  gatt.writeDescriptor(desc);
    }

    /**
     * Callers pass a characteristic UUID here, which is compared against both the SERVICE and
     * SOURCE identifiers.
     */
    private boolean isMiService(UUID uuid){
        boolean ret = false;
        if(uuid.equals(LostWarningConstant.SERVICE) || uuid.equals(LostWarningConstant.SOURCE))
            ret = true;
        return ret;
    }

    /**
     * Dropping the callback makes the next connect create a new one; the connection is closed
     * after disconnecting to release it and cleared so later calls return false.
     */
    public void disconnect(){
        if(gattCallback != null)
            gattCallback = null;
        if(gatt != null){
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Any existing connection is closed before a new one opens, so only one is held; autoConnect
     * false asks for a direct attempt, and the callback is reused unless disconnect ran in
     * between.
     */
    public void connect(BluetoothDevice device){
        if(gattCallback == null)
            gattCallback = new GattCallback();
        if(gatt != null){
            gatt.disconnect();
            gatt.close();
        }
        gatt = device.connectGatt(context,false,gattCallback);
    }

    /**
     * Forwards each event unchanged to the outer client's hooks; descriptor writes are the one
     * filtered case.
     */
    final class GattCallback  extends  BluetoothGattCallback {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LostWarningGattClient.this.onCharacteristicChanged2(gatt,characteristic);
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LostWarningGattClient.this.onCharacteristicRead2(gatt,characteristic,status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LostWarningGattClient.this.onCharacteristicWrite2(gatt,characteristic,status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("LWGattClient","GattClient onConnectionStateChange device:"+gatt.getDevice());
            Log.d("LWGattClient","continue.. status:"+status+" newState:"+ GetString.BtProfileState(newState));
            LostWarningGattClient.this.onConnectionStateChanged(gatt,status,newState);
        }

        @Override
        public  void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,int status){
            // Only descriptor writes on characteristics that isMiService accepts reach
            // onDescriptorWrite2; all others are dropped here.
            UUID uuid = descriptor.getCharacteristic().getUuid();
            if(LostWarningGattClient.this.isMiService(uuid))
                LostWarningGattClient.this.onDescriptorWrite2(gatt,descriptor,status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LostWarningGattClient.this.onServicesDiscovered2(gatt,status);
        }
    }

    /**
     * Hooks a subclass implements; they receive the gatt, characteristic or descriptor and status
     * as the stack delivered them.
     */
    abstract void onCharacteristicChanged2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    abstract void onCharacteristicRead2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    abstract void onCharacteristicWrite2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    abstract void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState);
    abstract void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
    abstract void onServicesDiscovered2(BluetoothGatt gatt, int status);


    /**
     * A plain pair of a service UUID and a characteristic UUID, held in public mutable fields.
     */
    public static final class CharacteristicsInfo{
        public UUID serviceUUID;
        public UUID characteristicsUUID;

        public CharacteristicsInfo(UUID serviceUUID,UUID characteristicsUUID){
            this.serviceUUID = serviceUUID;
            this.characteristicsUUID = characteristicsUUID;
        }
    }
}
