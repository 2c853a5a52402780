/*
 * Shows the bound watch's name and its connection state in a header bar, and turns a tap on the
 * state text into navigation. Every constructor chains into the three-argument one, which inflates
 * the layout and caches the three child views. The state methods and setDeviceName only restyle
 * those cached views, so they depend on construction having finished. A tap opens the device
 * status screen when a device is bound and starts the binding flow otherwise.
 */
package com.normezo.watch.companion.ui.status;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.ui.activity.DeviceStatusActivity;
import com.normezo.watch.hmwatchmanager.R;

/**
 * Main页面顶部类Toolbar布局
 */
public class StatusHeaderView extends LinearLayout implements View.OnClickListener {

    private ImageView connectStatusIcon;
    private TextView connectStatusView;
    private TextView deviceNameView;

    public StatusHeaderView(Context context) {
        this(context, null);
    }

    public StatusHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // Inflating with this view as root and attach set to true places the layout's children
        // directly inside this LinearLayout, so the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_status_header, this, true);

        deviceNameView = findViewById(R.id.tv_home_watch_name);
        connectStatusIcon = findViewById(R.id.iv_home_connect_status);
        connectStatusView = findViewById(R.id.tv_home_connect_status);

        // The default name stays until setDeviceName supplies another one.
        deviceNameView.setText(com.normezo.watch.companion.R.string.device_name_default);
        connectStatusView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are acted on only when they come from the status text; any other view passed in is
        // ignored.
        if(v.getId() == R.id.tv_home_connect_status){
            if(DeviceManager.getManager(getContext()).hasBoundDevice()){
                Intent intent = new Intent(getContext(), DeviceStatusActivity.class);
                getContext().startActivity(intent);
            }else{
                InitialState.toBind(getContext(), false);
            }
        }
    }

    public void onConnected() {
        // Connected uses the darker text colour and the connect icon, while unbound and
        // disconnected both use the lighter colour and the not-connected icon and differ only in
        // their text.
        connectStatusView.setText(getResources().getString(R.string.connect_status_connect));
        connectStatusView.setTextColor(getResources().getColor(com.normezo.watch.companion.R.color.black90));
        connectStatusIcon.setImageResource(R.drawable.ic_title_icon_connect);
    }

    public void onDeviceUnbound() {
        connectStatusView.setText(getResources().getString(R.string.connect_status_unbound));
        connectStatusView.setTextColor(getResources().getColor(com.normezo.watch.companion.R.color.black50));
        connectStatusIcon.setImageResource(R.drawable.ic_title_icon_notconnect);
    }

    public void onDisConnected() {
        connectStatusView.setText(getResources().getString(R.string.connect_status_disconnect));
        connectStatusView.setTextColor(getResources().getColor(com.normezo.watch.companion.R.color.black50));
        connectStatusIcon.setImageResource(R.drawable.ic_title_icon_notconnect);
    }

    public void setDeviceName(String deviceName){
        deviceNameView.setText(deviceName);
    }
}
