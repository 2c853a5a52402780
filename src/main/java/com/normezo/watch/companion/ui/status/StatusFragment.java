package com.normezo.watch.companion.ui.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.battery.BatteryInfoHelper;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.CardEvent;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceBoundEvent;
import com.normezo.watch.companion.event.DeviceMainSwitchEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.event.HealthDataUpdatedEvent;
import com.normezo.watch.companion.event.ShowEverestHelpDialogEvent;
import com.normezo.watch.companion.health.HealthDataActivity;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.sync.SyncCenter;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.ui.activity.DeviceStatusActivity;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The status tab of MainActivity: the main watch (its connection and battery; a bind button when
 * there is none), today's steps and sleep from HealthData (each opening its health data, as does
 * the all-day heart rate when the watch records it), and the watch help card. Pulling down syncs
 * everything through SyncCenter.
 */
public class StatusFragment extends Fragment {
    /** What a pull syncs: health, sport, AGPS, user info and settings, weather. */
    static final int SYNC_TYPES = 2 | 1 | 4 | 0x10 | 8;

    private SwipeRefreshLayout refreshLayout;
    private TextView deviceNameView;
    private TextView connectStateView;
    private TextView batteryView;
    private TextView stepsView;
    private TextView sleepView;
    private TextView heartRateView;
    private View bindButton;
    private View helpCard;
    private Disposable eventSubscription;
    private Transporter transporter;

    private final Transporter.DataListener batteryListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            if ("com.normezo.watch.companion.transport.SyncBattery".equals(item.getAction())) {
                final DataBundle bundle = item.getData();
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (batteryView != null && isAdded()) {
                            int level = BatteryInfoHelper.getBatteryInfo(bundle).getBatteryLevel();
                            batteryView.setText(getString(R.string.status_battery, level));
                            batteryView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.status_refresh);
        deviceNameView = (TextView) view.findViewById(R.id.status_device_name);
        connectStateView = (TextView) view.findViewById(R.id.status_connect_state);
        batteryView = (TextView) view.findViewById(R.id.status_battery);
        stepsView = (TextView) view.findViewById(R.id.status_steps);
        sleepView = (TextView) view.findViewById(R.id.status_sleep);
        heartRateView = (TextView) view.findViewById(R.id.status_heart_rate);
        bindButton = view.findViewById(R.id.status_bind);
        helpCard = view.findViewById(R.id.status_help_card);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync();
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitialState.toBind(getActivity(), false);
            }
        });
        view.findViewById(R.id.status_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Device device = DeviceManager.getManager(getActivity()).getCurrentDevice();
                if (device != null) {
                    startActivity(new Intent(getActivity(), DeviceStatusActivity.class)
                            .putExtra("Device", device.address()));
                }
            }
        });
        stepsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHealthData(1);
            }
        });
        sleepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHealthData(16);
            }
        });
        heartRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHealthData(4096);
            }
        });
        helpCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.get().post(new ShowEverestHelpDialogEvent());
            }
        });

        transporter = Transporter.get(getActivity(), "com.normezo.watch.companion");
        transporter.addDataListener(batteryListener);
        subscribeEvents();
        updateDevice();
        loadToday();
        return view;
    }

    private void subscribeEvents() {
        eventSubscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                if (event instanceof ConnectedEvent || event instanceof DisconnectedEvent
                        || event instanceof DeviceBoundEvent || event instanceof DeviceUnboundEvent
                        || event instanceof DeviceMainSwitchEvent) {
                    updateDevice();
                } else if (event instanceof HealthDataUpdatedEvent) {
                    loadToday();
                } else if (event instanceof CardEvent && "everest_help".equals(((CardEvent) event).card)) {
                    helpCard.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDevice();
    }

    /** Shows the main watch, and asks it for its battery when it is connected. */
    private void updateDevice() {
        Context context = getActivity();
        if (context == null || deviceNameView == null) {
            return;
        }
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (device == null) {
            deviceNameView.setText(R.string.status_no_device);
            connectStateView.setText("");
            batteryView.setVisibility(View.GONE);
            bindButton.setVisibility(View.VISIBLE);
            return;
        }
        bindButton.setVisibility(View.GONE);
        // The help card stays once the help dialog has been seen, until the user closes it.
        if (DeviceUtil.isModelEverest(device) && !Box.isShowEverestHelpDialog() && Box.isShowEverestHelpCard()) {
            helpCard.setVisibility(View.VISIBLE);
        }
        deviceNameView.setText(DeviceUtil.getDeviceName(context, device));
        if (device.isConnected()) {
            connectStateView.setText(R.string.connect_status_connect);
            SyncUtil.syncRequestBattery(transporter, true);
        } else {
            connectStateView.setText(R.string.connect_status_disconnect);
            batteryView.setVisibility(View.GONE);
        }
    }

    /** Reads today's summary on an io thread and shows its steps and sleep. */
    private void loadToday() {
        final String today = DateDay.today().str();
        Rx.io(new ObservableOnSubscribe<HealthSummaryItem[]>() {
            @Override
            public void subscribe(ObservableEmitter<HealthSummaryItem[]> emitter) {
                emitter.onNext(new HealthSummaryItem[]{HealthData.requestSummary(today)});
            }
        }).subscribe(new Consumer<HealthSummaryItem[]>() {
            @Override
            public void accept(HealthSummaryItem[] summary) {
                showToday(summary[0]);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Log.w("StatusFragment", "Today's summary failed", e);
            }
        });
    }

    /** The health data of the mode: 1 steps, 16 sleep, 4096 all-day heart rate. */
    private void showHealthData(int mode) {
        startActivity(new Intent(getActivity(), HealthDataActivity.class).putExtra("mode", mode));
    }

    private void showToday(HealthSummaryItem summary) {
        if (stepsView == null || !isAdded()) {
            return;
        }
        heartRateView.setVisibility(HealthData.isAllDayHR(getActivity()) ? View.VISIBLE : View.GONE);
        if (summary == null) {
            stepsView.setText(R.string.status_no_data);
            sleepView.setText("");
            return;
        }
        int steps = summary.getStep() == null ? 0 : summary.getStep().getTotal();
        stepsView.setText(getString(R.string.status_steps, steps));
        int sleepSeconds = summary.getSleep() == null ? 0 : summary.getSleep().getDuration();
        sleepView.setText(getString(R.string.status_sleep, sleepSeconds / 3600, sleepSeconds % 3600 / 60));
    }

    /** Syncs the watch and the cloud, then shows today again. */
    private void sync() {
        SyncCenter.getCenter(getActivity()).transporter(transporter).types(SYNC_TYPES)
                .startAsync(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        HealthData.removeCache(DateDay.today().str());
                        loadToday();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (eventSubscription != null) {
            eventSubscription.dispose();
        }
        if (transporter != null) {
            transporter.removeDataListener(batteryListener);
        }
        refreshLayout = null;
        deviceNameView = null;
        stepsView = null;
        super.onDestroyView();
    }
}
