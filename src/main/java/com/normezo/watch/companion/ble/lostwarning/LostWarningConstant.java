/*
 * Holds the string states stored in the lost-warning settings, the GATT identifiers the client
 * looks up, and the byte payloads it writes, plus a mapping from action code to payload.
 */
package com.normezo.watch.companion.ble.lostwarning;

import android.os.ParcelUuid;

import java.util.UUID;

public class LostWarningConstant {
    public static final String STATE_OPEN = "1";
    public static final String STATE_CLOSE = "0";

    public static UUID SERVICE = UUID.fromString("0000fed1-0000-3512-2118-0009af100700");
    public static UUID SOURCE = UUID.fromString("0000fed2-0000-3512-2118-0009af100700");
    public static UUID CHAC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34FB");

    public static  UUID GENERIC_ATTRIBUTE =  UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static UUID CHAR_SERVICE_CHANGE = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");
    public static byte[] ENABLE_VALUE = new byte[]{0x10,0x00};
    public static byte[] DISABLE_VALUE = new byte[]{0x11,0x00};
    public static ParcelUuid MI_SERVICE = ParcelUuid.fromString("0000fe95-0000-1000-8000-00805f9b34fb");

    public final static int ACTION_REQUEST_PERFORM = 1;

    /**
     * Returns ENABLE_VALUE for ACTION_REQUEST_PERFORM and null for any other action, so a caller
     * must check for null before writing.
     */
    public static byte[] GetPerformData(int action ){
       byte[] data = null;
       switch (action){
           case ACTION_REQUEST_PERFORM:
               data =  ENABLE_VALUE;
               break;
           default:
               break;
       }
       return data;
    }
}
