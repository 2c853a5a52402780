/*
 * Lets the user reorder the items of one sport and, where allowed, hide them, then saves the order
 * and sends it to the watch. The launcher passes the sport and the device model as intent extras.
 * onCreate reads them and builds the list, then loadSportOrder restores the saved order, checks it
 * against the full item set and hands it to a RecyclerView adapter. The adapter shows a header,
 * the visible items, a second header and the hidden items as one flat list, backed by the shared
 * sortedItems and hiddenItems lists. Each drag step or switch toggle edits those lists, saves the
 * order through SportSortNewManager and syncs the visible indexes through the Transporter, while
 * connection events decide whether dragging is allowed.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.sport.SportSortNewManager;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.Transporter;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SportItemSortActivity extends Activity {
    public static final String TAG = "SportItemSortActivity";

    /**
     * Intent extra keys written by to() and read back in readIntent; the two methods must stay in
     * step.
     */
    public static final String KEY_SPORT_INDEX = "sportIndex";
    public static final String KEY_SPORT_NAME = "sportName";
    public static final String KEY_SPORT = "sportKey";
    public static final String KEY_DEVICE_MODEL = "deviceModel";
    public static final String KEY_SPORT_EVENT = "sportEvent";
    public static final String KEY_SUPPORT_HIDE = "supportHide";

    private Disposable subscription;

    private ItemTouchHelper touchHelper;
    /**
     * Cleared while the watch is disconnected or absent; the long-press handler only starts a drag
     * while this is true.
     */
    private boolean dragEnabled = true;
    private RecyclerView recyclerView;

    /**
     * allItems is the full generated set; sortedItems (switch on) and hiddenItems split it between
     * them, and their combined size is checked against allItems when loading.
     */
    private List<SportItemData> allItems = new ArrayList<>();
    private List<SportItemData> sortedItems = new ArrayList<>();
    private List<SportItemData> hiddenItems = new ArrayList<>();
    private SportItemAdapter adapter;
    private SportSortNewManager sortManager;

    private int sportIndex;
    private String sportName;
    private String sportKey;
    private String deviceModel;
    private String sportEvent;
    /**
     * Forced to false for sport indexes 10 and 12 in readIntent; when false, hidden items are
     * folded back into sortedItems and the switches are removed.
     */
    private boolean supportHide = false;

    private Transporter transporter;

    /**
     * One sport item: its index is what gets synced to the watch, and its name is the row label.
     */
    public static class SportItemData {
        private int index;
        private String name;
        private boolean locked;
        private boolean hideable = true;

        public SportItemData(String name, int index) {
            this(name, index, false, true);
        }

        /**
         * An item is hideable only when the caller allows it and its index is not 1, 2, 22 or 29;
         * for example new SportItemData(name, 22, false, true) ends up not hideable.
         */
        public SportItemData(String name, int index, boolean locked, boolean hideable) {
            this.name = name;
            this.index = index;
            this.locked = locked;
            if (hideable) {
                if (index == 1 || index == 2 || index == 22 || index == 29)
                    this.hideable = false;
            } else {
                this.hideable = false;
            }
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Flattens both lists into one: position 0 is the title, 1 to n are the n sorted items, n+1 is
     * the second title, and every position after that is a hidden item.
     */
    class SportItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The +2 counts the two title rows, so even with both lists empty the two headers are
            // still shown.
            return (sortedItems != null ? sortedItems.size() : 0) + (hiddenItems != null ? hiddenItems.size() : 0) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 3 sorted items: position 0 gives type 0, positions 1 to 3 give type 1,
            // position 4 gives type 2, and positions 5 onward give type 3.
            int sortedCount = sortedItems.size();
            if (position == 0) {
                return 0;
            } else if (position <= sortedCount) {
                return 1;
            } else if (position == sortedCount + 1) {
                return 2;
            }
            return 3;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            if (viewHolder instanceof HiddenItemHolder) {
                // Subtracts the sorted rows and both titles; with 3 sorted items, adapter position
                // 5 maps to hiddenItems[0]. Positions outside the hidden list are left unbound.
                final int position = i - sortedItems.size() - 2;
                if (position < 0 || position >= hiddenItems.size()) {
                    return;
                }
                SportItemData data = hiddenItems.get(position);
                HiddenItemHolder holder = (HiddenItemHolder) viewHolder;
                holder.nameView.setText(data.getName());
                holder.switchView.setChecked(false);
                // The listener keeps the position from bind time, which is why the whole list is
                // refreshed after each change and after a drag ends.
                holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (checked) {
                            // Turning the switch on moves the item to the end of the visible list;
                            // the new order is then saved and the visible indexes are sent to the
                            // watch.
                            sortedItems.add(hiddenItems.remove(position));
                            adapter.notifyDataSetChanged();
                            SportSortNewManager.getManager().saveItemOrder(SportItemSortActivity.this, sportKey, copySortedItems(), copyHiddenItems(), deviceModel);
                            sortManager.syncDataToWatch(sportIndex, getSortedIndexes(), transporter);
                        }
                    }
                });
            } else if (viewHolder instanceof SportItemHolder) {
                // Minus one skips the leading title row.
                SportItemData data = sortedItems.get(i - 1);
                final SportItemHolder holder = (SportItemHolder) viewHolder;
                holder.nameView.setText(data.getName());
                holder.switchView.setChecked(true);
                // Drags start only from this long click, because the touch helper's own long-press
                // drag is turned off; while disconnected, the press is consumed without starting a
                // drag.
                holder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (dragEnabled) {
                            touchHelper.startDrag(holder);
                        }
                        return true;
                    }
                });
                // Without hide support, or for items that are not hideable, the switch is removed
                // so the item cannot leave the visible list.
                if (!supportHide) {
                    holder.switchView.setVisibility(View.GONE);
                } else {
                    if (data.hideable) {
                        holder.switchView.setVisibility(View.VISIBLE);
                        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                if (!checked) {
                                    // Switching off appends the item to the end of the hidden
                                    // list; the whole list is refreshed because every later
                                    // position shifts by one.
                                    hiddenItems.add(sortedItems.remove(i - 1));
                                    adapter.notifyDataSetChanged();
                                    SportSortNewManager.getManager().saveItemOrder(SportItemSortActivity.this, sportKey, copySortedItems(), copyHiddenItems(), deviceModel);
                                    sortManager.syncDataToWatch(sportIndex, getSortedIndexes(), transporter);
                                }
                            }
                        });
                    } else {
                        holder.switchView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder holder;
            final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // The view type from getItemViewType picks the layout and the holder class, and the
            // instanceof checks in onBindViewHolder and onMove rely on these classes. The default
            // branch is not reached, since getItemViewType only returns 0 to 3.
            switch (i) {
                case 0: {
                    View view = inflater.inflate(R.layout.sport_item_sorted_title, viewGroup, false);
                    holder = new TitleHolder(view);
                    break;
                }
                case 1: {
                    View view = inflater.inflate(R.layout.sport_item_closed_item, viewGroup, false);
                    holder = new SportItemHolder(view);
                    break;
                }
                case 2: {
                    View view = inflater.inflate(R.layout.sport_item_sorted_title, viewGroup, false);
                    holder = new MoreTitleHolder(view);
                    break;
                }
                case 3: {
                    View view = inflater.inflate(R.layout.sport_item_closed_item, viewGroup, false);
                    holder = new HiddenItemHolder(view);
                    break;
                }
                default: {
                    View view = inflater.inflate(R.layout.sport_item_sorted_title, viewGroup, false);
                    holder = new SportItemHolder(view);
                    break;
                }
            }
            return holder;
        }

        /**
         * The header text is the drag tip for sportName, with an extra title line in front when
         * hiding is supported; both values come from readIntent, which must run first.
         */
        class TitleHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public TitleHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(com.normezo.watch.companion.R.id.title);
                String tip = getString(R.string.sport_sort_drag_tip, sportName);
                if (supportHide) {
                    tip = getString(R.string.real_time_sport_item_title) + "\n" + tip;
                }
                titleView.setText(tip);
            }
        }

        /**
         * Reuses the title layout but replaces its text, and is hidden when hiding is not
         * supported, because the hidden section is then always empty.
         */
        class MoreTitleHolder extends TitleHolder {
            public MoreTitleHolder(View itemView) {
                super(itemView);
                titleView.setText(R.string.more_sport_item);
                if (supportHide) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        class SportItemHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            Switch switchView;
            View rowView;

            public SportItemHolder(View itemView) {
                super(itemView);
                rowView = itemView.findViewById(R.id.sport_item);
                nameView = (TextView) itemView.findViewById(com.normezo.watch.companion.R.id.text);
                switchView = (Switch) itemView.findViewById(R.id.item_switch);
            }
        }

        /**
         * A separate subclass, so the bind and drag code can tell hidden rows from visible ones by
         * their type.
         */
        class HiddenItemHolder extends SportItemHolder {
            public HiddenItemHolder(View itemView) {
                super(itemView);
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Allows only vertical drags; passing 0 turns swiping off.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Refuses a drop onto either title or into the hidden section, and refuses to drag
                // a title; MoreTitleHolder is covered because it extends TitleHolder.
                if (target instanceof SportItemAdapter.TitleHolder
                        || target instanceof SportItemAdapter.HiddenItemHolder
                        || viewHolder instanceof SportItemAdapter.TitleHolder) {
                    return false;
                }
                int source = viewHolder.getAdapterPosition();
                int destination = target.getAdapterPosition();
                // Adapter positions are one ahead of list indexes because of the title row, so
                // dragging from position 2 to 3 swaps sortedItems[1] and [2]. This callback runs
                // once per step, so one long drag saves, syncs and logs an analytics event several
                // times.
                Collections.swap(sortedItems, source - 1, destination - 1);
                adapter.notifyItemMoved(source, destination);

                SportSortNewManager.getManager().saveItemOrder(SportItemSortActivity.this, sportKey, copySortedItems(), copyHiddenItems(), deviceModel);
                sortManager.syncDataToWatch(sportIndex, getSortedIndexes(), transporter);
                Analytics.event(SportItemSortActivity.this, sportEvent, 1);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // The full refresh when a drag ends rebinds the switch listeners, which still hold
                // positions captured before the move.
                if (viewHolder == null) { //drag end.
                    adapter.notifyDataSetChanged(); //refresh UI data
                }
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }


    private void readIntent() {
        Intent intent = getIntent();
        // A missing index becomes -1.
        sportIndex = intent.getIntExtra(KEY_SPORT_INDEX, -1);
        sportName = intent.getStringExtra(KEY_SPORT_NAME);
        sportKey = intent.getStringExtra(KEY_SPORT);
        deviceModel = intent.getStringExtra(KEY_DEVICE_MODEL);
        sportEvent = intent.getStringExtra(KEY_SPORT_EVENT);
        supportHide = intent.getBooleanExtra(KEY_SUPPORT_HIDE, false);
        // Sport indexes 12 and 10 never allow hiding, whatever the caller passed.
        if (sportIndex == 12 || sportIndex == 10) {
            supportHide = false;
        }
    }

    private void loadSportOrder() {
        // The transport connection is opened here because every save from now on also syncs to the
        // watch.
        transporter = Transporter.get(this, "com.normezo.watch.sport");
        transporter.connectTransportService();
        SportSortNewManager manager = sortManager = SportSortNewManager.getManager();
        // Stored orders are restored for this device model before they are read below.
        manager.restoreSportOrder(this, deviceModel);
        allItems.addAll(manager.generateSportItemData(this, sportKey, deviceModel));
        byte[] sortOrder = sortManager.getSportOrder(this, sportKey, deviceModel);
        // Hidden items are stored under the sport key with a .closed suffix.
        byte[] closedOrder = sortManager.getSportOrder(this, sportKey + ".closed", deviceModel);

        // Maps each item index already placed to its position; -10 is the not-found default, so
        // any stored value means the index is a repeat.
        SparseIntArray indexRecord = new SparseIntArray();
        boolean dup = false;
        if (sortOrder != null) {
            // Each stored byte is matched to the first item with that index, and bytes that match
            // no item are skipped. Example: {3, 5, 3} adds items 3 and 5, then the second 3 sets
            // dup.
            for (int i = 0; i < sortOrder.length; i++) {
                for (SportItemData data : allItems) {
                    if (data.getIndex() == sortOrder[i]) {
                        if (indexRecord.get(sortOrder[i], -10) != -10) {
                            dup = true;
                        } else {
                            indexRecord.put(sortOrder[i], i);
                            sortedItems.add(data);
                        }
                        break;
                    }
                }
            }
        }
        // Hidden orders are matched the same way and share indexRecord, so an index listed as both
        // visible and hidden also counts as a duplicate; after a duplicate this pass is skipped.
        if (closedOrder != null && !dup) {
            for (int i = 0; i < closedOrder.length; i++) {
                for (SportItemData data : allItems) {
                    if (data.getIndex() == closedOrder[i]) {
                        if (indexRecord.get(closedOrder[i], -10) != -10) {
                            dup = true;
                        } else {
                            indexRecord.put(closedOrder[i], i);
                            hiddenItems.add(data);
                        }
                        break;
                    }
                }
            }
        }
        // A duplicate, or no stored order at all, falls back to the generated order with nothing
        // hidden.
        if (dup || (sortOrder == null && closedOrder == null)) {
            sortedItems.clear();
            hiddenItems.clear();
            sortedItems.addAll(allItems);
        }

        // Without hide support nothing may stay hidden, so the hidden items are appended after the
        // visible ones.
        if (!supportHide && !hiddenItems.isEmpty()) {
            sortedItems.addAll(hiddenItems);
            hiddenItems.clear();
        }

        // When the stored orders miss some items or name indexes that are no longer generated, the
        // counts differ and the default order is used; for example, 8 generated items with only 7
        // matched resets the list to all 8.
        if (hiddenItems.size() + sortedItems.size() != allItems.size()) {
            sortedItems.clear();
            hiddenItems.clear();
            sortedItems.addAll(allItems);
        }

        // The cleaned-up order is saved and synced right away, so storage and the watch match what
        // the screen shows.
        sortManager.saveItemOrder(SportItemSortActivity.this, sportKey, sortedItems, hiddenItems, deviceModel);
        sortManager.syncDataToWatch(sportIndex, getSortedIndexes(), transporter);

        // The adapter is attached only after both lists are filled, because its counts and titles
        // read them.
        adapter = new SportItemAdapter();
        recyclerView.setAdapter(adapter);

        // The subscription made here is disposed in onDestroy.
        subscribeConnectionEvents();
    }

    private void initActionBar() {
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(sportName);
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Builds the payload sent to the watch: the visible items' indexes in display order, each
     * narrowed to one byte. Hidden items are not included.
     */
    private byte[] getSortedIndexes() {
        List<SportItemData> sorted = copySortedItems();
        byte[] indexes = new byte[sorted.size()];
        for (int i = 0; i < sorted.size(); i++) {
            indexes[i] = (byte) sorted.get(i).getIndex();
        }
        return indexes;
    }

    /**
     * Returns a new list, so later edits to sortedItems do not change what was passed along.
     */
    private List<SportItemData> copySortedItems() {
        List<SportItemData> copy = new ArrayList<>();
        copy.addAll(sortedItems);
        return copy;
    }

    private List<SportItemData> copyHiddenItems() {
        List<SportItemData> copy = new ArrayList<>();
        copy.addAll(hiddenItems);
        return copy;
    }

    private void showEnabled() {
        dragEnabled = true;
        recyclerView.setAlpha(1F);
    }

    private void showDisabled() {
        dragEnabled = false;
        recyclerView.setAlpha(0.5F);
    }

    /**
     * Has the same effect as showDisabled: dragging stops and the list is dimmed.
     */
    private void showUnavailable() {
        dragEnabled = false;
        recyclerView.setAlpha(0.5F);
    }

    private void subscribeConnectionEvents() {
        subscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                // A disconnect while there is no current device is ignored, which keeps the state
                // that checkDeviceState set on resume.
                if (o instanceof DisconnectedEvent) {
                    if (DeviceManager.getManager(SportItemSortActivity.this).getCurrentDevice() == null)
                        return;

                    showDisabled();
                } else if (o instanceof ConnectedEvent) {
                    showEnabled();
                }
            }
        });
    }

    /**
     * Launches the screen with every extra that readIntent expects.
     */
    public static void to(Context context, int sportIndex, String sportName, String sport, String sportEvent, String deviceModel, boolean supportHide) {
        Intent intent = new Intent(context, SportItemSortActivity.class);
        intent.putExtra(KEY_SPORT_INDEX, sportIndex);
        intent.putExtra(KEY_SPORT_NAME, sportName);
        intent.putExtra(KEY_SPORT, sport);
        intent.putExtra(KEY_SPORT_EVENT, sportEvent);
        intent.putExtra(KEY_DEVICE_MODEL, deviceModel);
        intent.putExtra(KEY_SUPPORT_HIDE, supportHide);
        context.startActivity(intent);
    }


    /**
     * Runs on every resume: a connected device enables dragging, a disconnected one disables it,
     * and with no device the list is dimmed as unavailable.
     */
    public void checkDeviceState() {
        Device device = DeviceManager.getManager(this).getCurrentDevice();
        if (device != null) {
            if (device.isConnected()) {
                showEnabled();
            } else {
                showDisabled();
            }
        } else {
            showUnavailable();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_item_sort);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        // Order matters: readIntent supplies sportName for the action bar and titles, and
        // initRecyclerView creates the view and touch helper that loadSportOrder and the adapter
        // use.
        readIntent();
        initActionBar();
        initRecyclerView();
        loadSportOrder();
    }

    @Override
    protected void onDestroy() {
        subscription.dispose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics session covers the time the screen is in the foreground.
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
        checkDeviceState();
    }
}
