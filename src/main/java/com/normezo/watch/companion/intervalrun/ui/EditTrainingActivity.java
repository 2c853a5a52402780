/*
 * Lets the user build or edit one interval-training plan: an ordered list of groups of items,
 * where each item has a length (distance, time or a click) and a reminder (pace, heart rate or
 * none), and a group can repeat. initData loads the stored plan list from UserSettings as JSON and
 * takes the entry at the intent's index, or else builds a blank one-item plan; initViews then
 * wires the views. A nested pair of RecyclerView adapters draws groups and their items straight
 * from the shared training field. Menus and picker dialogs find items by group id and index, write
 * into them, then rebind the lists. A separate repeat mode lets the user tick single groups and
 * merge them into a repeated group; the done button keeps those changes, and back restores a copy
 * taken on entry. Saving rewrites the whole list to UserSettings and sends the same JSON to the
 * watch.
 */
package com.normezo.watch.companion.intervalrun.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.companion.R;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.intervalrun.model.IntervalGroupInfo;
import com.normezo.watch.companion.intervalrun.model.IntervalItemInfo;
import com.normezo.watch.companion.intervalrun.model.IntervalTrainingInfo;
import com.normezo.watch.companion.sport.ui.fragment.MenuFragment;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;
import com.kankan.wheel.widget.OnWheelChangedListener;
import com.kankan.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapters, menus and pickers look groups up in training by id at the moment they run. So when
 * training is replaced, as exitRepeatMode does, the next rebind picks up the new object.
 */
public class EditTrainingActivity extends FragmentActivity {

    private ActionbarLayout actionBar;

    private TextView repeatButton;
    private TextView intermittentButton;
    private RecyclerView recyclerView;

    private GroupListAdapter groupAdapter;
    private IntervalTrainingInfo training;
    private TextView repeatCountSettingView;
    private TextView selectRepeatTitleView;
    private TextView saveButton;
    private TextView trainingTitleView;
    private EditText titleEdit;

    /**
     * Non-null only between enterRepeatMode and exitRepeatMode. The key is the ticked item's group
     * id, and checkboxes appear only on non-repeat groups, so each key stands for one selected
     * group. The values become the members of the merged repeat group in showRepeatPicker.
     */
    private Map<Long, IntervalItemInfo> selectedItems;
    /**
     * Holds training.copy() taken when repeat mode starts. exitRepeatMode(true) puts it back as
     * training, and either exit clears it.
     */
    private IntervalTrainingInfo trainingBackup;
    /**
     * Gson form of training as loaded or freshly created. hasChanges compares against it to decide
     * whether back must ask for confirmation and whether saving has anything to write.
     */
    private String originalJson;

    /**
     * Position in the stored list being edited, or -1 for a new plan. saveTraining appends a new
     * plan instead of replacing an entry.
     */
    private int editIndex = -1;
    private boolean isRepeatMode = false;
    /**
     * Chooses kilometres or miles for distance and pace display, and for converting a picked pace
     * before it is stored.
     */
    private boolean isDistanceKm = false;
    /**
     * Set in initData from the current device's model. The duration menu offers the click option
     * (length type 2) only when this is true.
     */
    private boolean isEverestDevice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.normezo.watch.hmwatchmanager.R.layout.activity_edit_training);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        // initData must run first, because initViews reads training to fill in the title and size
        // the lists.
        initData();
        initViews();
    }

    private void initData() {
        isDistanceKm = UnitUtil.isDistanceKM();
        isEverestDevice = DeviceUtil.isModelEverest(DeviceManager.getManager(this).getCurrentDevice());
        Intent intent = getIntent();
        if (intent != null) {
            // With an index of -1, or one beyond the end of the stored list, training stays null
            // and the blank plan below is used.
            editIndex = intent.getIntExtra("index", -1);
            if (editIndex != -1) {
                List<IntervalTrainingInfo> trainingList = loadTrainingList();
                if (trainingList != null) {
                    int count = trainingList.size();
                    if (editIndex < count) {
                        training = trainingList.get(editIndex);
                    }
                }
            }
        }
        // A new plan starts with one group holding one empty item. The group and the item share
        // the same millisecond timestamp id, and that shared id is how an item points back to its
        // group.
        if (training == null) {
            IntervalItemInfo itemInfo = new IntervalItemInfo();
            itemInfo.setGroupId(System.currentTimeMillis());

            List<IntervalItemInfo> itemInfoList = new ArrayList<>();
            itemInfoList.add(itemInfo);

            IntervalGroupInfo groupInfo = new IntervalGroupInfo();
            groupInfo.setGroupId(itemInfo.getGroupId());
            groupInfo.setItemInfoList(itemInfoList);

            List<IntervalGroupInfo> groupList = new ArrayList<>();
            groupList.add(groupInfo);

            training = new IntervalTrainingInfo();
            training.setTitle("");
            training.setGroupList(groupList);
        }
        // Taken after the blank plan is built, so an untouched new plan counts as unchanged.
        originalJson = new Gson().toJson(training);
    }

    private void initViews() {
        saveButton = (TextView) findViewById(com.normezo.watch.hmwatchmanager.R.id.save_text);
        trainingTitleView = (TextView) findViewById(com.normezo.watch.hmwatchmanager.R.id.training_title);
        repeatCountSettingView = (TextView) findViewById(com.normezo.watch.hmwatchmanager.R.id.repeat_count_setting);
        titleEdit = (EditText) findViewById(com.normezo.watch.hmwatchmanager.R.id.title_edit);
        repeatButton = (TextView) findViewById(com.normezo.watch.hmwatchmanager.R.id.repeat);
        selectRepeatTitleView = (TextView) findViewById(com.normezo.watch.hmwatchmanager.R.id.select_repeat_title);
        intermittentButton = (TextView) findViewById(com.normezo.watch.hmwatchmanager.R.id.intermittent);
        recyclerView = (RecyclerView) findViewById(com.normezo.watch.hmwatchmanager.R.id.recycler_view);

        // The cursor stays hidden until the user touches the field, and the other controls hide it
        // again when they are tapped.
        titleEdit.setCursorVisible(false);
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    titleEdit.setCursorVisible(true);
                }
                // Returning false lets the EditText handle the touch as usual, so focus and the
                // keyboard still work.
                return false;
            }
        });


        // The repeat button needs at least one group to act on.
        repeatButton.setEnabled(hasGroups());

        if (training != null) {
            String title = training.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleEdit.setText(training.getTitle());
                // Puts the cursor after the existing text.
                titleEdit.setSelection(title.length());
            }
        }

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the save button follows whether the title is empty.
                updateSaveButton();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTraining();
            }
        });
        // Sets the button's starting state before any edit happens.
        updateSaveButton();
        repeatCountSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count setting reacts only in repeat mode, and only once at least one
                // checkbox is ticked.
                if (!isRepeatMode) return;
                titleEdit.setCursorVisible(false);
                if (selectedItems.size() <= 0) return;
                // Passing -1 tells showRepeatPicker to merge the selected groups rather than
                // change one group's count.
                showRepeatPicker(-1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        groupAdapter = new GroupListAdapter();
        recyclerView.setAdapter(groupAdapter);
        // Group rows drag up and down with the default long press. Each step swaps neighbouring
        // groups in the training list, so the data order matches the screen. The swipe flags are
        // 0, so onSwiped never acts.
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {
                // Adapter positions match indexes in the group list, because the adapter reads
                // that list directly.
                int fromPosition = sourceHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                Collections.swap(training.getGroupList(), fromPosition, toPosition);
                groupAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        }).attachToRecyclerView(recyclerView);

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterRepeatMode();
            }
        });

        intermittentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleEdit.setCursorVisible(false);

                // Adding a step appends a new non-repeat group holding one item, with the current
                // timestamp as its id. This is the same shape initData builds for a blank plan.
                IntervalItemInfo itemInfo = new IntervalItemInfo();
                itemInfo.setGroupId(System.currentTimeMillis());

                List<IntervalItemInfo> itemInfoList = new ArrayList<>();
                itemInfoList.add(itemInfo);

                IntervalGroupInfo groupInfo = new IntervalGroupInfo();
                groupInfo.setGroupId(itemInfo.getGroupId());
                groupInfo.setItemInfoList(itemInfoList);

                training.getGroupList().add(groupInfo);
                // notifyDataSetChanged rebinds every group row, which also rebuilds each inner
                // item adapter.
                groupAdapter.notifyDataSetChanged();

                // There is now at least one group, so repeat becomes possible and the plan's
                // validity may have changed.
                repeatButton.setEnabled(true);
                updateSaveButton();
            }
        });

        actionBar = (ActionbarLayout) findViewById(com.normezo.watch.hmwatchmanager.R.id.actionbar);
        actionBar.setTitleText(getString(com.normezo.watch.hmwatchmanager.R.string.custom_interval_training));
        actionBar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the arrow through onBackPressed so it gets the same handling for repeat
                // mode and unsaved changes.
                onBackPressed();
            }
        });
    }

    /**
     * True only when training is non-null and its group list is non-null and non-empty.
     */
    private boolean hasGroups() {
        if (training == null) return false;
        List<IntervalGroupInfo> groupList = training.getGroupList();
        if (groupList == null) return false;
        if (groupList.size() > 0) return true;
        return false;
    }

    /**
     * Switches the screen to selection mode. The add buttons, the title field and its label are
     * hidden, the save button becomes an always-enabled done button, and an empty selection
     * starts. The backup is taken first so that back can undo any merges or disbands made in this
     * mode.
     */
    private void enterRepeatMode() {
        isRepeatMode = true;
        trainingBackup = training.copy();

        selectRepeatTitleView.setVisibility(View.VISIBLE);
        repeatCountSettingView.setVisibility(View.VISIBLE);
        repeatButton.setVisibility(View.GONE);
        intermittentButton.setVisibility(View.GONE);
        actionBar.setTitleText(getString(com.normezo.watch.hmwatchmanager.R.string.training_setting_repeat));
        trainingTitleView.setVisibility(View.GONE);
        titleEdit.setVisibility(View.GONE);
        saveButton.setText(com.normezo.watch.hmwatchmanager.R.string.repeat_done);
        saveButton.setEnabled(true);
        selectedItems = new LinkedHashMap<>();
        // Stays disabled until a checkbox adds a selection.
        repeatCountSettingView.setEnabled(false);
        // The rebind makes item rows show checkboxes and sort handles, and disables their duration
        // and reminder taps.
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * In repeat mode this only ends the mode. Otherwise it checks, in order, for a non-blank
     * title, then at least one group and training.isValid(). The list is reloaded from storage
     * just before writing, so other saved plans are kept and only this entry is replaced or
     * appended.
     */
    private void saveTraining() {
        if (isRepeatMode) {
            exitRepeatMode(false);
            return;
        }

        // The title is trimmed before the check, so a title made only of spaces is refused here
        // even though updateSaveButton enabled the button.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            showTipsDialog(getString(com.normezo.watch.hmwatchmanager.R.string.training_title_not_empty_tips));
            return;
        }

        if (groupAdapter.getItemCount() <= 0 || !training.isValid()) {
            showTipsDialog(getString(com.normezo.watch.hmwatchmanager.R.string.training_item_not_empty_tips));
            return;
        }

        // hasChanges also copies the trimmed title into training, and that must happen before
        // training is serialized below.
        if (!hasChanges()) {
            finish();
        }

        List<IntervalTrainingInfo> trainingList = loadTrainingList();
        if (trainingList != null) {
            if (editIndex != -1) {
                trainingList.set(editIndex, training);
            } else {
                // A new plan goes at the end of the stored list.
                trainingList.add(training);
            }
        } else {
            trainingList = new ArrayList<>();
            trainingList.add(training);
        }
        // The whole list is serialized, not just this plan. The same string is stored under the
        // settings key and handed to SyncUtil for the watch.
        String json = new Gson().toJson(trainingList);
        UserSettings.put(getContentResolver(), "normezo.watch.sport.intervalrun", json);
        SyncUtil.syncIntervalRunToWatch(getApplicationContext(), json);
        // RESULT_OK tells the caller that a plan was written.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * In repeat mode the button is the done button and is always enabled. Otherwise it needs a
     * valid training and a non-empty title; here the title is not trimmed.
     */
    private void updateSaveButton() {
        if (isRepeatMode) {
            saveButton.setEnabled(true);
        } else {
            if (!training.isValid() || TextUtils.isEmpty(titleEdit.getText())) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        }
    }

    /**
     * Back passes true, which swaps in the backup taken on entry and undoes merges and disbands;
     * done passes false, which keeps them. In both cases the normal views come back and the
     * selection is dropped. The final rebind shows the training object that is now in place,
     * because the adapters read the field on each call.
     */
    private void exitRepeatMode(boolean isGiveUpEditing) {
        isRepeatMode = false;

        if (isGiveUpEditing) {
            training = trainingBackup;
        }

        trainingBackup = null;
        actionBar.setTitleText(getString(com.normezo.watch.hmwatchmanager.R.string.custom_interval_training));
        selectRepeatTitleView.setVisibility(View.GONE);
        repeatCountSettingView.setVisibility(View.GONE);
        repeatButton.setVisibility(View.VISIBLE);
        intermittentButton.setVisibility(View.VISIBLE);
        trainingTitleView.setVisibility(View.VISIBLE);
        titleEdit.setVisibility(View.VISIBLE);
        saveButton.setText(com.normezo.watch.hmwatchmanager.R.string.save_training);
        // Called after isRepeatMode is false, so the normal rules for title and validity apply.
        updateSaveButton();
        selectedItems = null;
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Has three outcomes: in repeat mode the mode ends and its changes are discarded; with unsaved
     * changes a confirmation dialog appears; otherwise the activity closes as usual. hasChanges
     * writes the current title into training as a side effect.
     */
    @Override
    public void onBackPressed() {
        if (isRepeatMode) {
            exitRepeatMode(true);
        } else if (hasChanges()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the stored list, or null when nothing is stored or the JSON fails to parse. On null,
     * initData falls back to a blank plan and saveTraining starts a new list.
     */
    private List<IntervalTrainingInfo> loadTrainingList() {
        String trainingJson = UserSettings.get(getContentResolver(), "normezo.watch.sport.intervalrun");
        if (!TextUtils.isEmpty(trainingJson)) {
            Gson gson = new Gson();
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // IntervalTrainingInfo objects for the list.
                return gson.fromJson(trainingJson, new TypeToken<List<IntervalTrainingInfo>>() {
                }.getType());
            } catch (Exception e) {
                Log.d("EditTrainingActivity", "parse training info error:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Linear search by id that returns the first match. It returns null when nothing matches or
     * the group list is null.
     */
    private IntervalGroupInfo findGroup(long groupId) {
        List<IntervalGroupInfo> groupInfoList = training.getGroupList();
        int count = groupInfoList != null ? groupInfoList.size() : 0;
        for (int i = 0; i < count; i++) {
            IntervalGroupInfo groupInfo = groupInfoList.get(i);
            if (groupInfo.getGroupId() == groupId) {
                return groupInfo;
            }
        }
        return null;
    }

    /**
     * Same search as findGroup but returns the index, or -1 when not found. showRepeatPicker sorts
     * by this index, so merged items follow the on-screen group order.
     */
    private int findGroupPosition(long groupId) {
        List<IntervalGroupInfo> groupInfoList = training.getGroupList();
        int count = groupInfoList != null ? groupInfoList.size() : 0;
        for (int i = 0; i < count; i++) {
            IntervalGroupInfo groupInfo = groupInfoList.get(i);
            if (groupInfo.getGroupId() == groupId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Menu ids match the item length types. Ids 0 (distance) and 1 (time) open the value picker
     * with picker types 0 and 1. Id 2 (click) is applied at once, with length value -1. The
     * current length type is passed in so the menu can mark it.
     */
    private void showDurationMenu(final long groupId, final int index) {
        final IntervalItemInfo itemInfo = findGroup(groupId).getItemInfoList().get(index);
        final MenuFragment menuFragment = MenuFragment.newInstance(1, itemInfo.getLengthType(), true);
        List<MenuFragment.MenuInfo> menuInfos = new ArrayList<>();
        menuInfos.add(new MenuFragment.MenuInfo(0, com.normezo.watch.hmwatchmanager.R.string.training_menu_mileage));
        menuInfos.add(new MenuFragment.MenuInfo(1, com.normezo.watch.hmwatchmanager.R.string.training_menu_time));
        if (isEverestDevice) {
            menuInfos.add(new MenuFragment.MenuInfo(2, com.normezo.watch.hmwatchmanager.R.string.training_menu_click));
        }
        menuFragment.setMenuInfoList(menuInfos);
        menuFragment.setMenuClickListener(new MenuFragment.MenuClickListener() {
            @Override
            public void onClickMenu(int menuId) {
                switch (menuId) {
                    case 0:
                        showValuePicker(getString(com.normezo.watch.hmwatchmanager.R.string.training_mileage_picker_title), 0, groupId, index);
                        break;
                    case 1:
                        showValuePicker(getString(com.normezo.watch.hmwatchmanager.R.string.training_time_picker_title), 1, groupId, index);
                        break;
                    case 2:
                        itemInfo.setLengthType(2);
                        itemInfo.setLengthValue(-1);
                        groupAdapter.notifyDataSetChanged();
                        updateSaveButton();
                        break;
                }
                // Every choice closes this menu; when a picker is needed, it opens as a separate
                // dialog.
                menuFragment.dismissAllowingStateLoss();
            }
        });
        menuFragment.show(getSupportFragmentManager(), "menu_duration");
    }

    /**
     * Reminder types 3 (pace), 4 (heart rate) and 5 (none) map to menu ids 0, 1 and 2 by
     * subtracting 3. For example, type 4 preselects menu id 1. Any other reminder type gives a
     * value outside 0 to 2.
     */
    private void showReminderMenu(final long groupId, final int index) {
        final IntervalItemInfo itemInfo = findGroup(groupId).getItemInfoList().get(index);
        final MenuFragment menuFragment = MenuFragment.newInstance(1, itemInfo.getReminderType() - 3, true);
        List<MenuFragment.MenuInfo> menuInfos = new ArrayList<>();
        menuInfos.add(new MenuFragment.MenuInfo(0, com.normezo.watch.hmwatchmanager.R.string.training_menu_reminder_pace));
        menuInfos.add(new MenuFragment.MenuInfo(1, com.normezo.watch.hmwatchmanager.R.string.training_menu_reminder_hr));
        menuInfos.add(new MenuFragment.MenuInfo(2, com.normezo.watch.hmwatchmanager.R.string.training_menu_reminder_empty));
        menuFragment.setMenuInfoList(menuInfos);
        menuFragment.setMenuClickListener(new MenuFragment.MenuClickListener() {
            @Override
            public void onClickMenu(int menuId) {
                switch (menuId) {
                    case 0:
                        // Pace goes straight to the picker as type 2, while heart rate first shows
                        // a zone menu.
                        showValuePicker(getString(com.normezo.watch.hmwatchmanager.R.string.training_pace_picker_title), 2, groupId, index);
                        break;
                    case 1:
                        showHeartRateMenu(groupId, index);
                        break;
                    case 2:
                        // None is stored as type 5 with a null value, and bindItem shows that as
                        // the empty-reminder text.
                        itemInfo.setReminderType(5);
                        itemInfo.setReminderValue(null);
                        groupAdapter.notifyDataSetChanged();
                        updateSaveButton();
                        break;
                }
                menuFragment.dismissAllowingStateLoss();
            }
        });
        menuFragment.show(getSupportFragmentManager(), "menu_reminder");
    }

    /**
     * If the item already has a heart-rate reminder, its first value picks the preselected entry.
     * That value is capped at 5, so any range whose first value is above 5 marks the custom entry;
     * otherwise -1 preselects nothing. For example, a stored [2, 2] marks id 2 and [130, 150]
     * marks id 5.
     */
    private void showHeartRateMenu(final long groupId, final int index) {
        final IntervalItemInfo itemInfo = findGroup(groupId).getItemInfoList().get(index);

        int level = -1;
        if (itemInfo.getReminderType() == 4) {
            level = (int) itemInfo.getReminderValue()[0];
            if (level > 5) {
                level = 5;
            }
        }
        final MenuFragment menuFragment = MenuFragment.newInstance(1, level, true);
        List<MenuFragment.MenuInfo> menuInfos = new ArrayList<>();
        menuInfos.add(new MenuFragment.MenuInfo(0, R.string.heart_section4));
        menuInfos.add(new MenuFragment.MenuInfo(1, R.string.heart_section3));
        menuInfos.add(new MenuFragment.MenuInfo(2, R.string.heart_section2));
        menuInfos.add(new MenuFragment.MenuInfo(3, R.string.heart_section1));
        menuInfos.add(new MenuFragment.MenuInfo(4, R.string.heart_section0));
        menuInfos.add(new MenuFragment.MenuInfo(5, R.string.custom));
        menuFragment.setMenuInfoList(menuInfos);
        menuFragment.setMenuClickListener(new MenuFragment.MenuClickListener() {
            @Override
            public void onClickMenu(int menuId) {
                // Ids 0 to 4 are preset zones stored as [id, id], which bindItem maps back to the
                // zone strings. Id 5 opens the heart-rate picker, type 3, for a custom range.
                if (menuId == 5) {
                    showValuePicker(getString(com.normezo.watch.hmwatchmanager.R.string.training_hr_picker_title), 3, groupId, index);
                } else {
                    itemInfo.setReminderType(4);
                    itemInfo.setReminderValue(new double[]{
                            (double) menuId, (double) menuId
                    });
                    groupAdapter.notifyDataSetChanged();
                    updateSaveButton();
                }
                menuFragment.dismissAllowingStateLoss();
            }
        });
        menuFragment.show(getSupportFragmentManager(), "hr_menu");
    }

    /**
     * Shows a wheel picker in a dialog for picker type 0 (distance), 1 (time), 2 (pace) or 3
     * (heart rate). The second line of the title follows the wheels through buildValueSummary. On
     * confirm the item is looked up again by group id and index, so it must still be at that
     * position. Picker values arrive as [low, high], and lengths use only the high value.
     */
    private void showValuePicker(final String title, final int type, final long groupId, final int index) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(5);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        final TrainingPickerFragment picker = new TrainingPickerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        picker.setArguments(args);

        picker.setOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int i, int i1) {
                dialog.setTitle(title + "\n" + buildValueSummary(type, picker.getPickerValue()));
            }
        });
        dialog.setContent(picker);
        // Before any wheel moves there is no picker value yet, so buildValueSummary shows the
        // default for the type.
        dialog.setTitle(title + "\n" + buildValueSummary(type, null));
        dialog.setConfirm(getString(R.string.btn_enter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double[] pickerValue = picker.getPickerValue();
                IntervalGroupInfo groupInfo = findGroup(groupId);
                IntervalItemInfo itemInfo = groupInfo.getItemInfoList().get(index);
                switch (type) {
                    case 0:
                        // A distance of zero or less is refused with a toast, and the dialog stays
                        // open for another pick.
                        if (pickerValue[1] <= 0) {
                            Toast.makeText(getApplicationContext(), com.normezo.watch.hmwatchmanager.R.string.training_mileage_invalid_tips, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        dialog.dismissAllowingStateLoss();
                        itemInfo.setLengthType(0);
                        // The picked value is cut to an int before it is stored.
                        itemInfo.setLengthValue((int) pickerValue[1]);
                        break;
                    case 1:
                        dialog.dismissAllowingStateLoss();
                        itemInfo.setLengthType(1);
                        itemInfo.setLengthValue((int) pickerValue[1]);
                        break;
                    case 2:
                        dialog.dismissAllowingStateLoss();
                        itemInfo.setReminderType(3);
                        // Pace values are divided before storing. With kilometres the divisor is
                        // 1000, so a picked 300 becomes 0.3; with miles it is 621.3712096214294,
                        // so 300 becomes about 0.4828. bindItem multiplies these back for display.
                        double[] pace = new double[2];
                        if (isDistanceKm) {
                            pace[0] = pickerValue[0] / 1000;
                            pace[1] = pickerValue[1] / 1000;
                        } else {
                            pace[0] = pickerValue[0] / 621.3712096214294;
                            pace[1] = pickerValue[1] / 621.3712096214294;
                        }
                        itemInfo.setReminderValue(pace);
                        break;
                    case 3:
                        dialog.dismissAllowingStateLoss();
                        itemInfo.setReminderType(4);
                        // A custom range is stored exactly as the picker returns it, so its first
                        // value decides how bindItem labels it.
                        itemInfo.setReminderValue(pickerValue);
                        break;
                    default:
                        break;
                }
                // Runs for every type, including a refused distance.
                groupAdapter.notifyDataSetChanged();
                updateSaveButton();
            }
        });
        dialog.setCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(transaction, "picker");
    }

    /**
     * A groupId above 0 sets the repeat count of that existing group. -1, sent by the repeat count
     * setting view, merges every selected group into one repeated group. Picker type 4 puts the
     * count in its high value, and the title shows 1 until the wheels move.
     */
    private void showRepeatPicker(final long groupId) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(5);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        final String title = getString(com.normezo.watch.hmwatchmanager.R.string.training_repeat_picker_title);
        final TrainingPickerFragment picker = new TrainingPickerFragment();
        Bundle args = new Bundle();
        args.putInt("type", 4);
        picker.setArguments(args);
        picker.setOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int i, int i1) {
                double[] pickerValue = picker.getPickerValue();
                dialog.setTitle(title + "\n" + getString(com.normezo.watch.hmwatchmanager.R.string.training_repeat_value_title, (int) pickerValue[1] + ""));
            }
        });
        dialog.setContent(picker);
        dialog.setTitle(title + "\n" + getString(com.normezo.watch.hmwatchmanager.R.string.training_repeat_value_title, "1"));
        dialog.setConfirm(getString(R.string.btn_enter), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
                double[] pickerValue = picker.getPickerValue();
                // Group ids come from timestamps or are derived from them, so they are positive
                // and -1 selects the merge branch.
                if (groupId > 0) {
                    IntervalGroupInfo groupInfo = findGroup(groupId);
                    // Only the count changes here; the group keeps its members.
                    groupInfo.setRepeatCount((int) pickerValue[1]);
                } else {
                    selectRepeatTitleView.setVisibility(View.GONE);
                    actionBar.setTitleText(getString(com.normezo.watch.hmwatchmanager.R.string.training_setting_repeat));
                    List<IntervalGroupInfo> groupList = training.getGroupList();
                    List<IntervalItemInfo> itemInfoList = new ArrayList<>();
                    // Example: groups A, B and C are on screen and A and C are ticked. Sorting by
                    // group position puts A's item first, then C's. A's group is kept and C's
                    // group is removed, both items now carry A's id, and A gets the repeat count.
                    // B stays where it was, so merged items need not be next to each other.
                    if (selectedItems.size() > 0) {
                        List<IntervalItemInfo> items = new ArrayList<>();
                        items.addAll(selectedItems.values());
                        Collections.sort(items, new Comparator<IntervalItemInfo>() {
                            @Override
                            public int compare(IntervalItemInfo lhs, IntervalItemInfo rhs) {
                                // The sort uses each item's current group id, which is still its
                                // original group, because the ids are rewritten only after the
                                // sort.
                                return findGroupPosition(lhs.getGroupId()) - findGroupPosition(rhs.getGroupId());
                            }
                        });
                        // The first item's group becomes the merged group. Each later item is
                        // compared with the previous item, whose id has already been rewritten, so
                        // every later item's own group is removed.
                        IntervalItemInfo lastItem = items.get(0);
                        IntervalGroupInfo groupInfo = findGroup(lastItem.getGroupId());
                        for (IntervalItemInfo itemInfo : items) {
                            if (itemInfo.getGroupId() != lastItem.getGroupId()) {
                                groupList.remove(findGroup(itemInfo.getGroupId()));
                            }
                            itemInfo.setGroupId(groupInfo.getGroupId());
                            itemInfoList.add(itemInfo);
                            lastItem = itemInfo;
                        }
                        // The kept group's item list is replaced rather than added to, so it holds
                        // exactly the selected items in screen order.
                        groupInfo.setItemInfoList(itemInfoList);
                        groupInfo.setRepeatCount((int) pickerValue[1]);
                    }
                }
                // Both branches run only in repeat mode, where selectedItems exists. Clearing it
                // and disabling the count setting starts a fresh selection.
                selectedItems.clear();
                repeatCountSettingView.setEnabled(false);
                groupAdapter.notifyDataSetChanged();
            }
        });
        dialog.setCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(transaction, "repeat_picker");
    }

    /**
     * Builds the second title line for a picker type from a [low, high] value. When value is null,
     * before the first wheel change, a fixed default is used. Distance and time show only the high
     * value, pace and heart rate show low-high, and an unknown type gives an empty string.
     */
    private String buildValueSummary(int type, double[] value) {
        String formatValue = "";
        switch (type) {
            case 0:
                if (value == null) {
                    if (isDistanceKm) {
                        value = new double[]{
                                0, 100
                        };
                    } else {
                        value = new double[]{
                                0, 160
                        };
                    }
                }
                String unit = isDistanceKm ? getString(R.string.unit_km) : getString(R.string.unit_mile);
                StringBuilder builder = new StringBuilder();
                // The distance is formatted by SportFormatUtils with the miles flag set when not
                // using kilometres, and the unit name is then appended.
                builder.append(getString(com.normezo.watch.hmwatchmanager.R.string.training_mileage_value_title, SportFormatUtils.formatDistance(value[1], !isDistanceKm, 4)))
                        .append(unit);
                formatValue = builder.toString();
                break;
            case 1:
                if (value == null) {
                    value = new double[]{
                            0, 60
                    };
                }
                // Time is shown in whole minutes: the high value is divided by 60 and truncated.
                // So the default 60 shows 1, and 150 would show 2.
                formatValue = getString(com.normezo.watch.hmwatchmanager.R.string.training_time_value_title, String.valueOf((int) (value[1] / 60)));
                break;
            case 2:
                if (value == null) {
                    value = new double[]{
                            120, 120
                    };
                }
                long min = (long) value[0];
                long max = (long) value[1];
                builder = new StringBuilder();
                // Both ends of the pace are cut to long and passed through formatTimeInSportForm.
                builder.append(SportFormatUtils.formatTimeInSportForm(min)).append("-").append(SportFormatUtils.formatTimeInSportForm(max));
                formatValue = getString(com.normezo.watch.hmwatchmanager.R.string.training_pace_value_title, builder.toString());
                break;
            case 3:
                if (value == null) {
                    value = new double[]{
                            92, 92
                    };
                }
                builder = new StringBuilder();
                // Both ends of the heart rate are cut to int and followed by the heart-rate unit,
                // placed inside the same title string that pace uses.
                builder.append((int) value[0]).append("-").append((int) value[1]).append(getString(R.string.hr_unit_name));
                formatValue = getString(com.normezo.watch.hmwatchmanager.R.string.training_pace_value_title, builder.toString());
                break;
        }
        return formatValue;
    }

    /**
     * Splits a repeat group back into one single-item group per item. The new groups are inserted
     * at the old group's position in the original item order. Their ids continue from the highest
     * group id: if the highest id is 5000 and three items are split, they get 5001, 5002 and 5003.
     */
    private void disbandRepeatGroup(long groupId) {
        final IntervalGroupInfo groupInfo = findGroup(groupId);
        int index = findGroupPosition(groupId);
        groupInfo.setRepeatCount(0);
        List<IntervalItemInfo> itemInfoList = groupInfo.getItemInfoList();
        if (itemInfoList != null) {
            int count = itemInfoList.size();
            // Starts from the disbanded group's own id, so the base is never below it.
            long newGroupId = groupId;
            List<IntervalGroupInfo> groupInfoList = training.getGroupList();
            int groupCount = groupInfoList.size();
            if (groupCount > 0) {
                // The id base is read before the group is removed. When the disbanded group holds
                // the highest id, the new ids still start just above its id.
                for (int g = 0; g < groupCount; g++) {
                    newGroupId = Math.max(newGroupId, groupInfoList.get(g).getGroupId() + 1);
                }
            }
            // Removal happens after the ids are read and before anything is inserted. The position
            // index, taken while the group was still in the list, is where the first new group
            // goes.
            groupInfoList.remove(groupInfo);
            for (int i = 0; i < count; i++) {
                IntervalGroupInfo subGroupInfo = new IntervalGroupInfo();
                subGroupInfo.setGroupId(newGroupId + i);
                subGroupInfo.setRepeatCount(0);

                IntervalItemInfo itemInfo = itemInfoList.get(i);
                itemInfo.setGroupId(subGroupInfo.getGroupId());

                List<IntervalItemInfo> subItemInfoList = new ArrayList<>();
                subItemInfoList.add(itemInfo);
                subGroupInfo.setItemInfoList(subItemInfoList);
                groupInfoList.add(index++, subGroupInfo);
            }
        }
        // The new groups have a repeat count of 0, so in repeat mode their items show checkboxes
        // again.
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the trimmed title from the field into training before serializing, so callers get
     * that side effect even when nothing else changed. The comparison ignores case, so a title
     * that differs only in letter case counts as unchanged.
     */
    private boolean hasChanges() {
        training.setTitle(titleEdit.getText().toString().trim());
        String currentJson = new Gson().toJson(training);
        if (currentJson.equalsIgnoreCase(originalJson)) return false;
        return true;
    }

    /**
     * Confirm closes the activity without saving, and cancel only dismisses the dialog.
     */
    private void showExitDialog() {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(7);
        dialog.setMessage(getString(com.normezo.watch.hmwatchmanager.R.string.exit_training_setting_tips));
        dialog.setConfirm(getString(com.normezo.watch.hmwatchmanager.R.string.confirm_exit_training_setting), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.setCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(getFragmentManager(), "exit");
    }

    /**
     * A one-button message dialog used by the checks in saveTraining.
     */
    private void showTipsDialog(String message) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(6);
        dialog.setMessage(message);
        dialog.setNeutral(getString(R.string.dialog_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(getFragmentManager(), "tips");
    }

    /**
     * Outer list with one row per group in training's group list. The list is read fresh on every
     * call, so a replaced training object appears after a rebind. Each row holds its own
     * RecyclerView of items.
     */
    class GroupListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return training.getGroupList().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGroupHolder((GroupViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGroupHolder(parent, viewType);
        }

        public GroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(getApplicationContext()).inflate(com.normezo.watch.hmwatchmanager.R.layout.list_item_training_group_info, parent, false));
        }

        public void bindGroupHolder(GroupViewHolder holder, int position) {
            IntervalGroupInfo groupInfo = training.getGroupList().get(position);
            // A repeat count above 0 marks a repeat group. Such a group shows the xN label and, in
            // repeat mode only, the edit and disband buttons.
            boolean isRepeat = groupInfo.getRepeatCount() > 0;
            final int repeatCount = groupInfo.getRepeatCount();
            final long groupId = groupInfo.getGroupId();
            if (isRepeat) {
                holder.repeatInfoArea.setVisibility(View.VISIBLE);
            } else {
                holder.repeatInfoArea.setVisibility(View.GONE);
            }
            holder.repeatCountText.setText("x" + repeatCount);

            if (isRepeatMode && isRepeat) {
                holder.horizontalLine.setVisibility(View.VISIBLE);
                holder.editRepeatButton.setVisibility(View.VISIBLE);
                holder.disbandRepeatButton.setVisibility(View.VISIBLE);
                holder.editRepeatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Changes this group's count rather than merging groups.
                        showRepeatPicker(groupId);
                    }
                });

                holder.disbandRepeatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disbandRepeatGroup(groupId);
                    }
                });
            } else {
                holder.horizontalLine.setVisibility(View.GONE);
                holder.editRepeatButton.setVisibility(View.GONE);
                holder.disbandRepeatButton.setVisibility(View.GONE);
            }
            // Every bind makes a new item adapter tied to the group's id and attaches its drag
            // helper to the inner list. This is how mode changes and data changes reach the item
            // rows.
            GroupItemAdapter adapter = new GroupItemAdapter(groupInfo.getGroupId());
            holder.infoArea.setAdapter(adapter);

            ItemTouchHelper dragHelper = adapter.getDragHelper();
            dragHelper.attachToRecyclerView(holder.infoArea);
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            RecyclerView infoArea;
            View repeatInfoArea;
            View horizontalLine;
            TextView repeatCountText;
            TextView editRepeatButton;
            TextView disbandRepeatButton;

            public GroupViewHolder(View itemView) {
                super(itemView);
                infoArea = (RecyclerView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.info_area);
                repeatCountText = (TextView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.repeat_count);
                editRepeatButton = (TextView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.edit_repeat_count);
                disbandRepeatButton = (TextView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.disband_repeat);
                repeatInfoArea = itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.repeat_info_area);
                horizontalLine = itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.horizontal_line);
                // The inner list gets its layout manager once per holder, while a new adapter is
                // set on each bind.
                infoArea.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            }
        }
    }

    /**
     * Inner list for one group, which it finds by id on each call. Dragging an item starts only
     * from the long press handled in bindItemHolder, and dropping it refreshes all rows.
     */
    class GroupItemAdapter extends RecyclerView.Adapter {
        ItemTouchHelper dragHelper;
        long groupId;

        public GroupItemAdapter(long groupId) {
            this.groupId = groupId;
            // The drag callback swaps items inside this list reference, which is taken once here.
            // If a group's item list is replaced later, the next group rebind builds a new adapter
            // with the new list.
            final List<IntervalItemInfo> list = findGroup(this.groupId).getItemInfoList();
            dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public boolean isLongPressDragEnabled() {
                    // Automatic long-press dragging is turned off so that bindItemHolder can
                    // refuse a drag in a one-item group.
                    return false;
                }

                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(dragFlags, 0);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {
                    int fromPosition = sourceHolder.getAdapterPosition();
                    int toPosition = targetHolder.getAdapterPosition();
                    Collections.swap(list, fromPosition, toPosition);
                    notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);
                    // A null holder means the drag has ended. Rebinding every row refreshes the
                    // positions that the click listeners captured at bind time.
                    if (viewHolder == null) {
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public ItemTouchHelper getDragHelper() {
            return dragHelper;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the group list, the group or its item list is missing, for example
            // when the group was removed while this adapter was still attached.
            if (training.getGroupList() == null) return 0;
            IntervalGroupInfo groupInfo = findGroup(this.groupId);
            if (groupInfo == null) return 0;
            if (groupInfo.getItemInfoList() == null) return 0;
            return groupInfo.getItemInfoList().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // The layout is fixed when the holder is created, according to the mode at that
            // moment; repeat mode uses the edit layout.
            int layoutId = isRepeatMode ? com.normezo.watch.hmwatchmanager.R.layout.list_item_training_info_edit : com.normezo.watch.hmwatchmanager.R.layout.list_item_training_info;
            return new ItemViewHolder(inflater.inflate(layoutId, parent, false));
        }

        public void bindItemHolder(final ItemViewHolder holder, final int position) {
            IntervalGroupInfo groupInfo = findGroup(groupId);
            if (groupInfo == null || groupInfo.getItemInfoList() == null) return;

            List<IntervalItemInfo> list = groupInfo.getItemInfoList();
            boolean isRepeat = groupInfo.getRepeatCount() > 0;
            final IntervalItemInfo item = list.get(position);

            if (dragHelper != null) {
                holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press starts a drag only when the group has more than one item.
                        // Otherwise it returns false, so the long click is not consumed.
                        if (getItemCount() > 1) {
                            dragHelper.startDrag(holder);
                            return true;
                        }
                        return false;
                    }
                });
            }

            holder.bindItem(item, position, isRepeat);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView durationTitle;
            TextView durationSetting;
            TextView reminderTitle;
            TextView reminderSetting;
            ImageView deleteIcon;
            CheckBox checkBox;
            ImageView sortFlagIcon;
            View rootView;
            View divider;

            public ItemViewHolder(View itemView) {
                super(itemView);
                deleteIcon = (ImageView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.delete_icon);
                sortFlagIcon = (ImageView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.sort_flag);
                durationTitle = (TextView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.duration_title);
                durationSetting = (TextView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.duration_setting);
                reminderTitle = (TextView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.reminder_title);
                reminderSetting = (TextView) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.reminder_setting);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                divider = itemView.findViewById(com.normezo.midong.webview.R.id.line);
                rootView = itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.item_root_view);
            }

            /**
             * In repeat mode this disables the duration and reminder taps, shows the sort handle,
             * and shows a checkbox only for items of non-repeat groups. In normal mode it enables
             * the taps and shows a delete icon. Either way, the length and reminder texts are then
             * filled in by type.
             */
            public void bindItem(final IntervalItemInfo item, final int position, boolean isRepeat) {
                if (isRepeatMode) {
                    durationSetting.setEnabled(false);
                    reminderSetting.setEnabled(false);
                    sortFlagIcon.setVisibility(View.VISIBLE);

                    if (isRepeat) {
                        checkBox.setVisibility(View.GONE);
                    } else {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The map key is the item's group id, so ticking the same row
                                // again overwrites its entry instead of adding a second one. The
                                // count setting is enabled exactly while the selection is
                                // non-empty.
                                if (isChecked) {
                                    selectedItems.put(item.getGroupId(), item);
                                } else if (selectedItems.containsKey(item.getGroupId())) {
                                    selectedItems.remove(item.getGroupId());
                                }

                                if (selectedItems == null || selectedItems.size() <= 0) {
                                    repeatCountSettingView.setEnabled(false);
                                } else {
                                    repeatCountSettingView.setEnabled(true);
                                }
                            }
                        });
                    }
                } else {
                    durationSetting.setEnabled(true);
                    reminderSetting.setEnabled(true);
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            titleEdit.setCursorVisible(false);
                            IntervalGroupInfo info = findGroup(groupId);
                            if (info != null) {
                                List<IntervalItemInfo> list = info.getItemInfoList();
                                if (list != null) {
                                    // Removes the item at the position captured at bind time. A
                                    // group left empty is removed from the plan, which may disable
                                    // the repeat button.
                                    list.remove(position);
                                    if (list.isEmpty()) {
                                        training.getGroupList().remove(info);
                                    }
                                }
                                groupAdapter.notifyDataSetChanged();
                            }
                            repeatButton.setEnabled(hasGroups());
                            updateSaveButton();
                        }
                    });
                }
                // The divider shows only inside repeat groups.
                divider.setVisibility(isRepeat ? View.VISIBLE : View.GONE);
                int lengthType = item.getLengthType();
                int lengthValue = item.getLengthValue();
                // Length types: 0 is a distance shown through formatDistance with the unit; 1 is a
                // time in whole minutes, seconds divided by 60, so 90 shows 1; 2 is click; any
                // other value shows the prompt to set it.
                switch (lengthType) {
                    case 0:
                        String unit = isDistanceKm ? getString(com.normezo.watch.dataflow.chart.R.string.unit_kilometer) : getString(com.normezo.watch.dataflow.chart.R.string.unit_mile_space);
                        durationSetting.setText(SportFormatUtils.formatDistance(lengthValue, !isDistanceKm, 4) + unit);
                        break;
                    case 1:
                        durationSetting.setText((lengthValue / 60) + getString(com.normezo.watch.dataflow.chart.R.string.unit_min_space));
                        break;
                    case 2:
                        durationSetting.setText(com.normezo.watch.hmwatchmanager.R.string.training_menu_click);
                        break;
                    default:
                        durationSetting.setText(com.normezo.watch.hmwatchmanager.R.string.training_click_setting);
                        break;
                }
                double[] reminderValue = item.getReminderValue();
                switch (item.getReminderType()) {
                    case 3:
                        reminderTitle.setText(com.normezo.watch.hmwatchmanager.R.string.training_pace_title);
                        // The stored pace is scaled back for display. With kilometres it is
                        // multiplied by 1000, so 0.3 shows 300. With miles it is multiplied by
                        // 1000, divided by 1.6093440055847168 and passed through
                        // NumberFormatter.format, so 0.4828 shows about 300.
                        long min = isDistanceKm ? (long) (reminderValue[0] * 1000) : (long) NumberFormatter.format(reminderValue[0] * 1000 / 1.6093440055847168, 0, 4);
                        long max = isDistanceKm ? (long) (reminderValue[1] * 1000) : (long) NumberFormatter.format(reminderValue[1] * 1000 / 1.6093440055847168, 0, 4);
                        if (reminderValue != null) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(SportFormatUtils.formatTimeInSportForm(min)).append("-").append(SportFormatUtils.formatTimeInSportForm(max));
                            reminderSetting.setText(builder.toString());
                        }
                        break;
                    case 4:
                        reminderTitle.setText(com.normezo.watch.hmwatchmanager.R.string.training_hr_title);
                        if (reminderValue != null) {
                            int heartRateType = (int) reminderValue[0];
                            // A first value from 0 to 4 is a preset zone and is shown by name, in
                            // the same order as the heart-rate menu. Any other first value is
                            // shown as a low-high range followed by the unit.
                            switch (heartRateType) {
                                case 0:
                                    reminderSetting.setText(R.string.heart_section4);
                                    break;
                                case 1:
                                    reminderSetting.setText(R.string.heart_section3);
                                    break;
                                case 2:
                                    reminderSetting.setText(R.string.heart_section2);
                                    break;
                                case 3:
                                    reminderSetting.setText(R.string.heart_section1);
                                    break;
                                case 4:
                                    reminderSetting.setText(R.string.heart_section0);
                                    break;
                                default:
                                    StringBuilder builder = new StringBuilder();
                                    builder.append((int) reminderValue[0]).append("-").append((int) reminderValue[1]).append(getString(R.string.hr_unit_name_space));
                                    reminderSetting.setText(builder.toString());
                                    break;
                            }
                        } else {
                            reminderSetting.setText(com.normezo.watch.hmwatchmanager.R.string.training_click_setting);
                        }
                        break;
                    case 5:
                        reminderTitle.setText(com.normezo.watch.hmwatchmanager.R.string.training_reminder);
                        reminderSetting.setText(com.normezo.watch.hmwatchmanager.R.string.training_menu_reminder_empty);
                        break;
                    default:
                        reminderTitle.setText(com.normezo.watch.hmwatchmanager.R.string.training_reminder);
                        reminderSetting.setText(com.normezo.watch.hmwatchmanager.R.string.training_click_setting);
                        break;
                }
                // Both taps carry the position from bind time and do nothing in repeat mode.
                durationSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isRepeatMode) return;
                        titleEdit.setCursorVisible(false);
                        showDurationMenu(groupId, position);
                    }
                });
                reminderSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isRepeatMode) return;
                        titleEdit.setCursorVisible(false);
                        showReminderMenu(groupId, position);
                    }
                });
            }
        }
    }
}
