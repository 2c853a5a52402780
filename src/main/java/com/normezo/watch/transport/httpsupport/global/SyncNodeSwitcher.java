/*
 * Keeps a process-wide table of on/off switches for sync hops. Both known switches start open.
 * Only the client-to-service switch can be changed. mayGo reports whether a hop may proceed.
 */
package com.normezo.watch.transport.httpsupport.global;

import android.util.SparseBooleanArray;

public class SyncNodeSwitcher {
    private static SyncNodeSwitcher instance;
    public static final int SWITCH_CLIENT_2_SERVICE = 0;
    public static final int SWITCH_SERVICE_2_CLOUD = 1;
    // 一些节点开关
    private SparseBooleanArray switchStates;

    private SyncNodeSwitcher() {
        if (switchStates == null) {
            switchStates = new SparseBooleanArray();
            switchStates.put(SWITCH_CLIENT_2_SERVICE, true);
            switchStates.put(SWITCH_SERVICE_2_CLOUD, true);
        }
    }

    public static SyncNodeSwitcher self() {
        synchronized (SyncNodeSwitcher.class) {
            if (instance == null) {
                instance = new SyncNodeSwitcher();
            }
            return instance;
        }
    }

    /**
     * Any ID other than SWITCH_CLIENT_2_SERVICE is ignored, so SWITCH_SERVICE_2_CLOUD stays true
     * until destory runs.
     */
    public void changeTo(int switchId, boolean isOpen) {
        synchronized (switchStates) {
            switch (switchId) {
                case SWITCH_CLIENT_2_SERVICE:
                    switchStates.put(switchId, isOpen);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After this call, the old instance answers false for every ID. The next self() call builds a
     * new instance with both switches open again.
     */
    public void destory() {
        synchronized (this) {
            if (switchStates != null) switchStates.clear();
            instance = null;
        }
    }

    public boolean mayGo(int switchId) {
        synchronized (switchStates) {
            // IDs that were never stored default to false in SparseBooleanArray, so unknown
            // switches block.
            boolean allowed = (switchStates.get(switchId));
            return allowed;
        }
    }
}
