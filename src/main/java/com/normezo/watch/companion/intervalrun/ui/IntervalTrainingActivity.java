/*
 * Shows the interval trainings kept as JSON in a user setting and lets the user create, edit,
 * delete and sync them. The trainingInfos list is the shared state. loadTrainingInfos fills it
 * when the activity is created and again whenever the editor returns RESULT_OK. The adapter reads
 * that same list for every row. deleteTraining changes it, writes it back to the setting and sends
 * it to the watch. The explicit sync button sends it with a callback, whose result is moved to the
 * main thread before a success or failure tip is shown.
 */
package com.normezo.watch.companion.intervalrun.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.companion.intervalrun.model.IntervalTrainingInfo;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.tips.TipCenter;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the interval trainings stored as a JSON array in the "normezo.watch.sport.intervalrun" user
 * setting. From here the user can add or edit them through EditTrainingActivity, delete them, and
 * push the list to the watch.
 */
public class IntervalTrainingActivity extends Activity {
    private static final String TAG = "IntervalTrainingActivity";
    /**
     * Holds Activity.RESULT_OK and is compared with the result code in onActivityResult, not with
     * a request code.
     */
    private static final int REQUEST_OK = Activity.RESULT_OK;
    /**
     * Used both when adding and when editing a row; onActivityResult does not look at the request
     * code, so both paths reload the same way.
     */
    private static final int REQUEST_CREATE_TRAINING = 1;
    /**
     * Starts empty so the adapter and updateEmptyState have a list when the setting is missing;
     * loadTrainingInfos may replace it with whatever Gson returns, which is why readers check for
     * null.
     */
    private List<IntervalTrainingInfo> trainingInfos = new ArrayList<>();
    private RecyclerView recyclerView;
    private TrainingRecordAdapter adapter;
    private TextView syncButton;
    private View emptyTips;
    private TipCenter tipCenter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval_training);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        // Loading must come before initViews, because initViews calls updateEmptyState and creates
        // the adapter, and both read trainingInfos.
        loadTrainingInfos();
        initViews();
    }

    /**
     * A missing or empty setting leaves the current list untouched, while a parse failure resets
     * it to an empty list so the screen shows the empty state instead of failing.
     */
    private void loadTrainingInfos() {
        String infoStr = UserSettings.get(getContentResolver(), "normezo.watch.sport.intervalrun");
        if (!TextUtils.isEmpty(infoStr)) {
            Gson gson = new Gson();
            try {
                trainingInfos = gson.fromJson(infoStr, new TypeToken<List<IntervalTrainingInfo>>(){}.getType());
            } catch (Exception e) {
                Log.d(TAG, "parse training info error:" + e.getMessage());
                trainingInfos = new ArrayList<>();
            }
        }
    }

    private void initViews() {
        FrameLayout container = (FrameLayout) findViewById(com.normezo.watch.companion.R.id.container);
        tipCenter = TipCenter.create(container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyTips = findViewById(R.id.empty_tips);
        syncButton = (TextView) findViewById(R.id.sync);

        // Must run after emptyTips and syncButton are looked up, since it changes both.
        updateEmptyState();

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, com.normezo.watch.companion.R.drawable.divider_line_item));
        recyclerView.addItemDecoration(divider);

        ActionbarLayout actionbarLayout = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbarLayout.setTitleText(getString(R.string.interval_training));
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncToWatch();
            }
        });

        // Opens the editor without an "index" extra, unlike a row click, which passes the row
        // position.
        findViewById(com.normezo.watch.companion.R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EditTrainingActivity.class);
                startActivityForResult(intent, REQUEST_CREATE_TRAINING);
            }
        });

        adapter = new TrainingRecordAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * An index at or beyond the size skips the removal but still saves and syncs the unchanged
     * list. When count was 1 the list has just become empty, so the empty tip is shown and the
     * sync button disabled; otherwise the button stays enabled. The saved JSON is sent through the
     * overload that takes no result callback.
     */
    private void deleteTraining(int index) {
        if (trainingInfos != null) {
            int count = trainingInfos.size();
            if (index < count) {
                trainingInfos.remove(index);
                // Every row is rebound because each row's listeners capture its position at bind
                // time; after removing item 2, the old item 3 must be rebound as position 2.
                adapter.notifyDataSetChanged();
                if (count == 1) {
                    updateEmptyState();
                }
            }

            String text = new Gson().toJson(trainingInfos);
            UserSettings.put(getContentResolver(), "normezo.watch.sport.intervalrun", text);

            SyncUtil.syncIntervalRunToWatch(getApplicationContext(), text);
        }
    }

    /**
     * Serializes the list as it is at click time. The callback's result code is copied into a
     * final local and posted through Rx.mainThread before any view is touched. Code 0 shows the
     * success tip; any other code shows the failure tip.
     */
    private void syncToWatch() {
        Gson gson = new Gson();
        String intervalTrainings = gson.toJson(trainingInfos);
        SyncUtil.syncIntervalRunToWatch(getApplicationContext(), intervalTrainings,
                new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult dataTransportResult) {
                final int result = dataTransportResult.getResultCode();
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            showSyncSuccessTip();
                        } else {
                            showSyncFailTip();
                        }
                    }
                });
            }
        });
    }

    /**
     * Auto-hides after showing; the down arrow on the right hides it early.
     */
    private void showSyncSuccessTip() {
        tipCenter.getSyncTip().setAnimDuration(400L).setLeftImg(R.drawable.ic_tips_icon_upgrade_green)
                .setRightImg(R.drawable.ic_tips_btn_down_n)
                .setTitle(R.string.training_sync_title)
                .setInfo(R.string.sync_data_success)
                .setBgColor(R.color.tip_bg_sync_success)
                .setOnRightImgClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipCenter.getSyncTip().hide();
                    }
                }).autoHide(true).show();
    }

    /**
     * Stays visible until dismissed (autoHide false). The retry icon hides the tip and calls
     * syncToWatch again, which then shows a fresh success or failure tip.
     */
    private void showSyncFailTip() {
        tipCenter.getSyncTip().setAnimDuration(400L).setLeftImg(R.drawable.ic_tips_icon_upgrade_red)
                .setRightImg(R.drawable.ic_tips_btn_close_n)
                .setRightBottomImg(R.drawable.ic_tips_btn_retry_n)
                .setTitle(R.string.training_sync_title)
                .setInfo(R.string.sync_data_fail)
                .setBgColor(R.color.tip_bg_sync_failed)
                .setOnRightImgClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipCenter.getSyncTip().hide();
                    }
                }).setOnRightBottomImgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipCenter.getSyncTip().hide();
                syncToWatch();
            }
        }).autoHide(false).show();
    }

    private void updateEmptyState() {
        if (trainingInfos == null || trainingInfos.isEmpty()) {
            emptyTips.setVisibility(View.VISIBLE);
            syncButton.setEnabled(false);
        } else {
            emptyTips.setVisibility(View.GONE);
            syncButton.setEnabled(true);
        }
    }

    /**
     * The list is re-read from the user setting rather than taken from the returned Intent. The
     * adapter null check skips the reload if a result arrives before initViews has built the
     * adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == REQUEST_OK) {
            if (adapter != null) {
                loadTrainingInfos();
                updateEmptyState();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads trainingInfos directly with no copy, so the caller must notify it after every change
     * to that list.
     */
    class TrainingRecordAdapter extends RecyclerView.Adapter<TrainingRecordAdapter.TrainingRecordViewHolder> {
        @Override
        public TrainingRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.list_item_training_record, parent, false);
            return new TrainingRecordViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TrainingRecordViewHolder holder, final int position) {
            // position is captured by both listeners below, so it stays correct only until the
            // list changes and the rows are rebound.
            holder.titleView.setText(trainingInfos.get(position).getTitle());
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog(position);
                }
            });

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(IntervalTrainingActivity.this, EditTrainingActivity.class);
                    // Tells the editor which entry of the stored list to open.
                    intent.putExtra("index", position);
                    startActivityForResult(intent, REQUEST_CREATE_TRAINING);
                }
            });
        }

        @Override
        public int getItemCount() {
            return trainingInfos != null ? trainingInfos.size() : 0;
        }

        class TrainingRecordViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView deleteIcon;
            View rootView;

            public TrainingRecordViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(com.normezo.watch.companion.R.id.title);
                deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
                rootView = itemView.findViewById(R.id.root_view);
            }
        }
    }

    /**
     * Confirm first dismisses the dialog, then deletes the index that was captured when the row
     * was bound; cancel only dismisses it.
     */
    private void showDeleteConfirmDialog(final int index) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(7);
        dialog.setMessage(getString(R.string.delete_tips));
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                deleteTraining(index);
            }
        });
        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        });

        dialog.show(getFragmentManager(), "delete_confirm_dialog");
    }
}
