/*
 * Lists every device known to DeviceManager and opens a status screen for the tapped one. The
 * adapter keeps its own copy of the list, filled once in onCreate. An RxBus subscription, also
 * made in onCreate, reloads that copy from DeviceManager and redraws all rows whenever a
 * main-switch, unbind, connect or disconnect event arrives, and onDestroy disposes it. Each row
 * shows a main-device tag, connection text, a model-specific icon and the display name.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceMainSwitchEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends Activity {

    private RecyclerView deviceListView;

    /**
     * Created in subscribeRxBus and disposed in onDestroy, after which it is set to null.
     */
    private Disposable rxSubscription;

    /**
     * Built in initRecyclerView, which onCreate runs before subscribeRxBus because refreshDevices
     * dereferences it.
     */
    private DeviceAdapter adapter;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this,true);
        ActionbarLayout actionbarLayout = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbarLayout.setTitleText(getString(R.string.device_title));
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initRecyclerView();
        subscribeRxBus();
    }


    private void initRecyclerView() {
        deviceListView = (RecyclerView) findViewById(R.id.device_list);
        // Tells RecyclerView that changes to the item contents never change the list's own size,
        // so it can skip remeasuring itself.
        deviceListView.setHasFixedSize(true);
        deviceListView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this,com.normezo.watch.companion.R.drawable.divider_line_item_without_padding));
        deviceListView.addItemDecoration(decoration);
        // getAll is read once here; later changes show only through refreshDevices.
        adapter = new DeviceAdapter(this, DeviceManager.getManager(this).getAll());
        deviceListView.setAdapter(adapter);
    }

    /**
     * Replaces the adapter's contents in place and redraws every row, since no per-item change is
     * reported.
     */
    private void refreshDevices(Context context) {
        adapter.setDevices(DeviceManager.getManager(context).getAll());
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes only the device address under the "Device" extra, not the Device object.
     */
    private void openDeviceStatus(Context context,Device device) {
        Log.d("DeviceListActivity","OnClickDevice : " + device);
        Intent intent = new Intent(context, DeviceStatusActivity.class);
        intent.putExtra("Device",device.address());
        startActivity(intent);
    }

    private void subscribeRxBus() {
        // RxBus carries every posted object; only the four device-state event types trigger a
        // refresh and all others are dropped.
        rxSubscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                if (o instanceof DeviceMainSwitchEvent || o instanceof DeviceUnboundEvent
                        || o instanceof ConnectedEvent || o instanceof DisconnectedEvent) {
                    Log.d("DeviceListActivity","OnDevicesChanged : " + o);
                    refreshDevices(DeviceListActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops further bus events from reloading the list of a destroyed activity.
        rxSubscription.dispose();
        rxSubscription = null;
    }

    /**
     * Inner, non-static class, so row clicks can call the activity's openDeviceStatus directly.
     */
    class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

        /**
         * Looks up the row's subviews once at inflation so binding does not repeat findViewById;
         * the icon id comes from the companion R class, the others from the app's R.
         */
        class DeviceViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;
            TextView nameView;
            TextView connectionStatusView;
            TextView mainDeviceTagView;

            DeviceViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(com.normezo.watch.companion.R.id.image);
                nameView = (TextView) itemView.findViewById(R.id.name);
                connectionStatusView = (TextView) itemView.findViewById(R.id.connection_status);
                mainDeviceTagView = (TextView) itemView.findViewById(R.id.main_device_tag);
            }
        }

        private Context context;

        private List<Device> devices;

        DeviceAdapter(Context context, List<Device> devices) {
            this.context = context;
            // Copies the incoming list so setDevices clears and refills this copy, never the list
            // DeviceManager returned.
            this.devices = new ArrayList<>(devices);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            // Rows are recycled, so each branch below sets both states explicitly; dropping an
            // else would leave a stale tag or text from a device bound earlier.
            final Device device = devices.get(position);
            //Main.
            if (device.isActive()) {
                holder.mainDeviceTagView.setVisibility(View.VISIBLE);
            } else {
                holder.mainDeviceTagView.setVisibility(View.GONE);
            }
            //Connect
            if (device.isConnected()) {
                holder.connectionStatusView.setText(R.string.connect_status_connect);
            } else {
                holder.connectionStatusView.setText(R.string.connect_status_disconnect);
            }
            //Icon.
            if (DeviceUtil.isModelEverest(device)) {
                if (DeviceUtil.isModelEverestS(device)) {
                    holder.iconView.setImageResource(R.drawable.ic_watch_everest_s_preview);
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_watch_everest_preview);
                }
            } else {
                holder.iconView.setImageResource(R.drawable.ic_watch_yellow_river_preview);
            }
            //Name.
            holder.nameView.setText(DeviceUtil.getDeviceName(context, device));
            // A new listener is set on each bind, capturing the final device so a recycled row
            // opens the device it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDeviceStatus(context,device);
                }
            });
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; parent still
            // supplies the layout params.
            return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * Clears and refills the same list object; the caller must then call notifyDataSetChanged,
         * as refreshDevices does.
         */
        void setDevices(List<Device> devices) {
            this.devices.clear();
            this.devices.addAll(devices);
        }
    }
}
