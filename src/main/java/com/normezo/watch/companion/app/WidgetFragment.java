/*
 * Shows the current watch's widget list, lets the user drag rows to reorder them and flip each
 * widget's switch, saves every change and pushes the new order to the watch. onCreate reads
 * deviceModel from the arguments. onCreateView then loads the list for that model, builds the
 * RecyclerView and picks the connected, dimmed or empty state. Drag ends and switch toggles both
 * rewrite the shared widgets list, save it through WatchWidgetNewManager and reschedule one
 * delayed sync. An RxBus subscription updates the state or reloads the list until onDestroy
 * disposes it.
 */
package com.normezo.watch.companion.app;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.event.WidgetResortEvent;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class WidgetFragment extends Fragment {

    /**
     * Kept here so drag and toggle handlers can save it; replaced whenever a WidgetResortEvent
     * reloads the list.
     */
    private List<WatchWidget> widgets;
    private WatchWidgetAdapter adapter;

    private View emptyView;
    private View boundLayout;
    private RecyclerView recyclerView;
    private Disposable eventDisposable;
    private String deviceModel;
    /**
     * handler and syncRunnable make up the delay used by scheduleWidgetSync; the runnable syncs
     * with the application context rather than the fragment's activity.
     */
    private Handler handler = new Handler();
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("WidgetFragment", "Sync Widgets To Watch!!");
            SyncUtil.syncWidgetSortToWatch(CompanionApplication.getContext());
        }
    };
    private OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            View view = viewHolder.itemView;
            view.setBackgroundResource(R.drawable.list_drag_bg);
            // 10000 is the top of the Drawable level range, so the drag background is drawn at its
            // full level.
            view.getBackground().setLevel(10000);
            view.setPadding(0, 0, 0, 0);
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder target, int to) {
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            View view = viewHolder.itemView;
            view.setBackgroundResource(0);
            view.setBackgroundColor(0xFFFFFFFF);
            // pos is only used to look up the dragged widget's title for analytics; the saved
            // order comes from the list itself.
            saveWidgetOrder(pos);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget, container, false);
        bindViews(view);
        setupRecyclerView(inflater, view);
        // Must follow setupRecyclerView, because the show* methods use recyclerView and adapter
        // and would hit null fields before it.
        updateContentState();
        registerEventListener();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments deviceModel stays null and is passed as null to WatchWidgetNewManager.
        Bundle extras = getArguments();
        if (extras != null) {
            deviceModel = extras.getString("deviceModel");
        }
    }

    /**
     * No current device shows the empty view; otherwise the connection flag chooses the full or
     * the half-transparent list.
     */
    private void updateContentState() {
        Device device = DeviceManager.getManager(getActivity()).getCurrentDevice();
        if (device != null) {
            if (device.isConnected()) {
                showConnectedState();
            } else {
                showDisconnectedState();
            }
        } else {
            showEmptyState();
        }
    }

    private void setupRecyclerView(LayoutInflater inflater, View view) {
        adapter = new WatchWidgetAdapter();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Taps are ignored while scrolling or during layout, since the toggle path calls
                // notifyDataSetChanged, which RecyclerView rejects while computing layout.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || recyclerView.isComputingLayout()) {
                    return;
                }

                // getViewByPosition counts header rows but getItem uses the data index, so with
                // the one header data item 0 is adapter position 1.
                int position = baseQuickAdapter.getHeaderLayoutCount() + i;
                Switch enableSwitch = (Switch) baseQuickAdapter.getViewByPosition(position, R.id.enable_widget);
                WatchWidget watchWidget = (WatchWidget) baseQuickAdapter.getItem(i);
                if (enableSwitch == null || watchWidget == null)
                    return;

                // Turning a switch off while the Box flag is set clears the flag and asks for
                // confirmation first; later offs skip the dialog until the flag is set again.
                if (enableSwitch.isChecked() && Box.getWatchWidgetCloseDialogDisplayed()) {
                    Box.putWatchWidgetCloseDialogDisplayed(false);
                    confirmCloseWidget(enableSwitch, watchWidget);
                } else {
                    toggleWidgetSwitch(enableSwitch, watchWidget);
                }
            }
        });
        widgets = WatchWidgetNewManager.get().getWidgets(getActivity(), deviceModel);
        adapter.setNewData(widgets);

        // Inflated with no parent because the adapter attaches the header itself.
        View header = inflater.inflate(R.layout.sport_section_divider, null);
        TextView title = (TextView) header.findViewById(R.id.section_div);
        title.setText(getString(R.string.widget_drag_tip));
        adapter.setHeaderView(header);

        recyclerView = (RecyclerView) view.findViewById(R.id.widget_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // getViewByPosition in the click listener relies on the adapter being bound to this
        // RecyclerView.
        adapter.bindToRecyclerView(recyclerView);

        ItemDragCallback dragCallback = new ItemDragCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        // Only vertical drags move rows.
        dragCallback.setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN);

        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.enableDragItem(itemTouchHelper);
        adapter.setOnItemDragListener(dragListener);
    }

    private void bindViews(View view) {
        emptyView = view.findViewById(R.id.app_empty);
        boundLayout = view.findViewById(R.id.bound_layout);
    }

    private void showConnectedState() {
        boundLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setAlpha(1f);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds each widget's index from its current list position, for example a widget now at
     * position 2 gets index 2.
     */
    private void saveWidgetOrder(int pos) {
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).setIndex(i);
        }
        scheduleWidgetSync();
        WatchWidgetNewManager.get().saveWidgets(getActivity(), widgets, deviceModel);
        // A bad pos or missing title only prints a stack trace; it does not stop the refresh
        // below.
        try {
            WatchWidget appWidget = widgets.get(pos);
            if (appWidget != null) {
                Analytics.event(getActivity(),"DragSortAPP",appWidget.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    private void showDisconnectedState() {
        boundLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setAlpha(0.5f);
        adapter.notifyDataSetChanged();
    }

    private void showEmptyState() {
        // INVISIBLE keeps the list's space in the layout, unlike GONE.
        boundLayout.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the confirm button toggles the widget; cancel leaves the switch and the model
     * unchanged.
     */
    private void confirmCloseWidget(final Switch enableSwitch, final WatchWidget watchWidget) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(0);
        dialog.setMessage(getString(R.string.widget_close_msg));
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_close), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                toggleWidgetSwitch(enableSwitch, watchWidget);
            }
        });

        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), "");
    }

    /**
     * Flips both the switch and the model to the opposite of the switch's current state, logs
     * analytics only when turning off, then saves and schedules a sync.
     */
    private void toggleWidgetSwitch(Switch enableSwitch, WatchWidget watchWidget) {
        boolean isChecked = enableSwitch.isChecked();

        if (isChecked) {
            Analytics.event(getActivity(), "turn_off_widget_switch", watchWidget.title);
        }

        enableSwitch.setChecked(!isChecked);
        watchWidget.setEnable(!isChecked);

        scheduleWidgetSync();
        WatchWidgetNewManager.get().saveWidgets(getActivity(), widgets, deviceModel);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call cancels the pending sync and posts it again 2000 ms later, so a burst of edits
     * gives one sync 2 s after the last one.
     */
    private void scheduleWidgetSync() {
        handler.removeCallbacks(syncRunnable);
        handler.postDelayed(syncRunnable, 2 * 1000L);
    }

    private void registerEventListener() {
        eventDisposable = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object event) {
                if (getActivity() == null) {
                    return;
                }

                if (event instanceof DisconnectedEvent) {
                    // A disconnect with no current device is ignored, so the empty state is not
                    // replaced by the dimmed list.
                    if (DeviceManager.getManager(getActivity()).getCurrentDevice() == null) {
                        return;
                    }
                    showDisconnectedState();
                } else if (event instanceof ConnectedEvent) {
                    showConnectedState();
                } else if (event instanceof WidgetResortEvent) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Reloading replaces the held list, so later saves start from the resorted
                    // order.
                    widgets = WatchWidgetNewManager.get().getWidgets(getActivity(),deviceModel);
                    adapter.setNewData(widgets);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Null if onCreateView never ran.
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startPage in onResume, so each visible period is timed as one page view.
        Analytics.endPage("WidgetFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startPage("WidgetFragment");
    }
}
