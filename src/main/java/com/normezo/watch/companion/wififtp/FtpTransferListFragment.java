/*
 * Shows the transfer queue of the PhoneWifiFtpUtil singleton as a list split into a transferring
 * group and a failed group, each topped by a head row. onCreateView takes the singleton, snapshots
 * and sorts its tasks and registers an FTPCallback, which onDestroyView unregisters. Between those
 * two calls the callback inserts, re-sorts, drops or redraws rows as tasks change. Tasks whose
 * local names fail isSupportFileType are filtered out before they reach the list. The list is kept
 * in TaskComparator order, which the binary search in getInsertIndex depends on, and the empty
 * view fades in when the last row leaves.
 */
package com.normezo.watch.companion.wififtp;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normezo.watch.companion.wififtp.PhoneWifiFtpUtil.FTPCallback;
import com.normezo.watch.companion.wififtp.PhoneWifiFtpUtil.TransferTask;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FtpTransferListFragment extends Fragment {
    /**
     * Gates only the click logs in retryTask, removeTask and the two button handlers; the callback
     * logs are written regardless.
     */
    private boolean logEnabled = true;
    private String tag = FtpTransferListFragment.class.getSimpleName();

    private View rootView;
    private View emptyView;
    private ListView listView;
    private PhoneWifiFtpUtil ftpUtil;
    private TransferTaskAdapter adapter;
    /**
     * Backs the adapter and stays sorted by comparator. initTaskList may replace this reference
     * with the snapshot returned by ftpUtil, so the adapter and callbacks read the field each time
     * rather than holding their own alias.
     */
    private ArrayList<TransferTask> taskList = new ArrayList<>();

    /**
     * A single shared instance; its rank fields are scratch values overwritten on every
     * comparison.
     */
    private TaskComparator comparator = new TaskComparator();

    /**
     * Shared by every failed-group head row, so each of them starts the same retry of all failed
     * tasks.
     */
    private View.OnClickListener retryAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRetryAllBtnClick();
        }
    };

    /**
     * Kept so that onDestroyView unregisters the exact object initTaskList registered.
     */
    private FTPCallback ftpCallback;

    // state 3 is shown in the failed group, everything else in the transferring group
    private int getViewType(int taskState) {
        // The values 0 and 1 are the two view types declared by getViewTypeCount, and getView
        // switches on the same numbers to pick the head title and the retry button.
        if (taskState == TransferTask.STATE_FAILED) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Builds and registers the callback, then seeds the list from ftpUtil. It must run before the
     * adapter first reads taskList, because a non-empty snapshot replaces the field's reference.
     */
    private void initTaskList() {
        ftpCallback = new FTPCallback() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onTaskAdd(TransferTask task) {
                Log.d(tag, "onTaskAdd: " + task);
                // Unsupported names never enter the list, so ignoring them here keeps the list
                // consistent with the filtered snapshot.
                if (!PhoneWifiFtpUtil.isSupportFileType(task.getLocalName())) {
                    return;
                }
                // contains uses equals, so a repeated add is ignored. Inserting at the
                // binary-search point keeps the order without sorting the whole list again.
                if (!taskList.contains(task)) {
                    int index = getInsertIndex(taskList, task);
                    taskList.add(index, task);
                    adapter.notifyDataSetChanged();
                    if (emptyView.getVisibility() != View.GONE) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTaskRemove(TransferTask task) {
                if (!PhoneWifiFtpUtil.isSupportFileType(task.getLocalName())) {
                    return;
                }
                // remove does nothing when the task is absent, but the adapter is refreshed either
                // way.
                taskList.remove(task);
                adapter.notifyDataSetChanged();
                if (taskList.isEmpty() && emptyView.getVisibility() != View.VISIBLE) {
                    // Alpha is reset to 0 before showing, so the fade runs from invisible to
                    // opaque: it waits 500 ms and then lasts 150 ms. The visibility check stops a
                    // second removal from restarting the fade.
                    emptyView.setAlpha(0.0f);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.animate()
                            .alpha(1.0f)
                            .setDuration(150)
                            .setStartDelay(500)
                            .start();
                }
            }

            @Override
            public void onNeedRetryTask(TransferTask... tasks) {

            }

            @Override
            public void onTaskStateChanged(TransferTask task) {
                Log.d(tag, "onTaskStateChanged: " + task);
                if (!PhoneWifiFtpUtil.isSupportFileType(task.getLocalName())) {
                    return;
                }
                // States 0, 1 and 3 change a task's rank, so the list is re-sorted in place. States
                // 2 and 4 drop the row. Any other state causes no re-sort or refresh here.
                switch (task.getState()) {
                    case TransferTask.STATE_WAITING:
                    case TransferTask.STATE_TRANSFERRING:
                    case TransferTask.STATE_FAILED:
                        // A full re-sort is used because a state change can move a task across the
                        // group boundary. For example, a transferring task that fails goes from
                        // rank 0 to rank 2 and so into the failed group.
                        sortTasks(taskList);
                        adapter.notifyDataSetChanged();
                        break;
                    case TransferTask.STATE_SUCCEED:
                    case TransferTask.STATE_REMOVED:
                        // these states take the task out of the list
                        taskList.remove(task);
                        adapter.notifyDataSetChanged();
                        // Same delayed fade-in as onTaskRemove, applied once the last row has
                        // gone.
                        if (taskList.isEmpty() && emptyView.getVisibility() != View.VISIBLE) {
                            emptyView.setAlpha(0.0f);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.animate()
                                    .alpha(1.0f)
                                    .setDuration(150)
                                    .setStartDelay(500)
                                    .start();
                        }
                        break;
                }
            }

            @Override
            public void onFileUpload(TransferTask task, boolean succeed) {
            }

            @Override
            public void onFileDownload(TransferTask task, boolean succeed) {
            }

            @Override
            public void onFileUploadProgress(TransferTask task, int transferredSize) {
                // refresh task item view
                if (task == null) {
                    return;
                }
                if (!PhoneWifiFtpUtil.isSupportFileType(task.getLocalName())) {
                    return;
                }
                // Only the matching visible row is rebound, so a progress tick avoids a full
                // notifyDataSetChanged. transferredSize is not used here; the bar reads
                // task.getProgress() when the row is rebound.
                int id = task.getID();
                refreshTaskView(id);
            }

            @Override
            public void onFileDelete(TransferTask task, boolean succeed) {
            }
        };
        ftpUtil.registerFTPCallback(ftpCallback);
        // The local variable shadows the field. A non-empty snapshot becomes the field itself once
        // sorted; otherwise the field's existing list is emptied and kept.
        ArrayList<TransferTask> taskList = ftpUtil.getTransferTaskList();
        // Applies the same file-type filter the callbacks use, so the seeded rows match what later
        // events would add.
        PhoneWifiFtpUtil.cleanUnSupportFileType(taskList);
        if (taskList != null && taskList.size() > 0) {
            sortTasks(taskList);
            this.taskList = taskList;
        } else {
            this.taskList.clear();
        }
    }

    private void retryTask(TransferTask task) {
        if (logEnabled) {
            Log.d(tag, "onItemRetryBtnClick " + task.getID());
        }
        // Only asks ftpUtil to retry; taskList is not touched here and changes only when the
        // callback later reports a new state.
        ftpUtil.retryTransferTask(task);
    }

    private void sortTasks(List<TransferTask> taskList) {
        if (taskList != null) {
            Collections.sort(taskList, comparator);
        }
    }

    private void refreshTaskView(int id) {
        if (listView != null) {
            // get visible area; until the next layout it may still span rows of tasks gone since
            int first = listView.getFirstVisiblePosition();
            // Clamped to the last adapter index so that getItemAtPosition stays in range. For
            // example, if the last visible position is 7 while 6 rows remain, the loop stops at 5.
            int last = Math.min(listView.getLastVisiblePosition(), adapter.getCount() - 1);
            for (int position = first; position <= last; position++) {
                if (id == ((TransferTask) listView.getItemAtPosition(position)).getID()) {
                    // Children are indexed from the first visible row, so position 12 with first
                    // at 10 is child 2. Passing that child as convertView makes getView rebind it
                    // in place.
                    View view = listView.getChildAt(position - first);
                    adapter.getView(position, view, listView);
                    return;
                }
            }
        }
    }

    private void removeTask(int taskId) {
        if (logEnabled) {
            Log.d(tag, "onItemRemoveBtnClick " + taskId);
        }
        // Removal goes through ftpUtil; the row disappears only when onTaskRemove or
        // onTaskStateChanged reports it.
        ftpUtil.removeTransferTask(taskId);
    }

    /**
     * Requires taskList to be sorted by comparator. binarySearch returns -(insertion point) - 1
     * for an absent task, so -3 gives -(-3) - 1 = 2. A non-negative result means a task with the
     * same rank and ID is already at that index.
     */
    public int getInsertIndex(List<TransferTask> taskList, TransferTask task) {
        int index = Collections.binarySearch(taskList, task, comparator);
        if (index >= 0) // Value found.
            return index;
        return -index - 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ftp_transfer_list, container, false);
        // ftpUtil must be set before initTaskList, which registers the callback on it and reads
        // its tasks.
        ftpUtil = PhoneWifiFtpUtil.get();
        initTaskList();
        emptyView = rootView.findViewById(R.id.attention);
        if (ftpUtil.getTaskCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        listView = (ListView) rootView.findViewById(R.id.file_manager_transfer_list);
        // Created after initTaskList, so its first getCount already sees the seeded list. Both
        // groups use the same row layout, and getView shows or hides the head and retry parts.
        adapter = new TransferTaskAdapter(getActivity(), inflater, R.layout.list_item_ftp_transfer_task);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so later events no longer reach this
        // fragment's adapter and emptyView.
        ftpUtil.unregisterFTPCallback(ftpCallback);
        super.onDestroyView();
    }

    public void onHeaderRemoveBtnClick() {
        if (logEnabled) {
            Log.d(tag, "onHeaderRemoveBtnClick");
        }
        // Walks from the end so that, if a removal drops its row from taskList during the loop,
        // the indices still to visit stay valid.
        for (int i = taskList.size() - 1; i >= 0; i--) {
            TransferTask task = taskList.get(i);
            ftpUtil.removeTransferTask(task.getID());
        }
    }

    public void onRetryAllBtnClick() {
        if (logEnabled) {
            Log.d(tag, "onRetryAllBtnClick");
        }
        ArrayList<TransferTask> retryTaskList = new ArrayList<>();
        // Scans ftpUtil's own list rather than the displayed rows. All failed tasks are sent in a
        // single varargs call, and nothing is sent when none have failed.
        ArrayList<TransferTask> taskList = ftpUtil.getTransferTaskList();
        for (int i = 0; i < taskList.size(); i++) {
            TransferTask task = taskList.get(i);
            if (task.getState() == TransferTask.STATE_FAILED) {
                retryTaskList.add(task);
            }
        }
        if (retryTaskList.size() > 0) {
            TransferTask[] tasks = new TransferTask[retryTaskList.size()];
            retryTaskList.toArray(tasks);
            ftpUtil.retryTransferTask(tasks);
        }
    }

    /**
     * Orders tasks by state rank, then by ascending ID, giving the order shared by sortTasks and
     * getInsertIndex. As a raw Comparator it casts in compare, so a non-TransferTask element
     * throws ClassCastException.
     */
    final class TaskComparator implements Comparator {

        int firstRank;
        int secondRank;

        // state 1 sorts first, state 3 last, all others in between
        private int toRank(int taskState) {
            // Returns 0 for transferring, 2 for failed and 1 for every other state, including
            // waiting.
            switch (taskState) {
                case TransferTask.STATE_TRANSFERRING:
                    return 0;
                case TransferTask.STATE_FAILED:
                    return 2;
            }
            return 1;
        }

        public int compareTasks(TransferTask first, TransferTask second) {
            firstRank = toRank(first.getState());
            secondRank = toRank(second.getState());
            // A transferring task (rank 0) against a failed one (rank 2) gives -2, so the
            // transferring task sorts first. With equal ranks the IDs decide, so IDs 5 and 9 give
            // -4.
            if (firstRank != secondRank) {
                return firstRank - secondRank;
            } else {
                return first.getID() - second.getID();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public int compare(Object first, Object second) {
            return compareTasks((TransferTask) first, (TransferTask) second);
        }
    }

    /**
     * Caches the view lookups of one inflated row and is stored as that row's tag, so a recycled
     * row skips findViewById. The head fields belong to the group head built into every row; the
     * rest belong to the task itself.
     */
    static class ViewHolder {
        View headView;
        TextView headTitleView;
        View headRetryButton;

        View iconView;
        TextView nameView;
        ProgressBar progressBar;
        View removeButton;
        View retryButton;
    }

    /**
     * Reads the fragment's taskList directly, so each change to that list has to be followed by
     * notifyDataSetChanged, as the callbacks do.
     */
    class TransferTaskAdapter extends BaseAdapter {
        private final String musicSuffix = ".mp3";
        private final String gpxSuffix = ".gpx";
        private LayoutInflater inflater;
        private int itemLayoutId;
        private int headerTopMargin = 0;

        public TransferTaskAdapter(Context context, LayoutInflater inflater, int resource) {
            this.inflater = inflater;
            this.itemLayoutId = resource;
            // 10 dp converted to pixels and truncated, so a density of 2.0 gives 20 px. It is the
            // gap above the failed head when transferring rows come before it.
            headerTopMargin = (int) (context.getResources().getDisplayMetrics().density * 10);
        }


        @Override
        public int getViewTypeCount() {
            // Two types keep ListView from handing a failed row's view to a transferring row or
            // the reverse. They match the 0 and 1 returned by getViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            TransferTask item = ((TransferTask) getItem(position));
            return getViewType(item.getState());
        }

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so IDs shift as rows move; task IDs are not used
            // here.
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // Only a freshly inflated row pays for the lookups; a recycled row takes its holder
            // from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(itemLayoutId, parent, false);
                holder = new ViewHolder();
                holder.headView = convertView.findViewById(R.id.task_item_head);
                holder.headTitleView = (TextView) convertView.findViewById(R.id.task_item_head_title);
                holder.headRetryButton = convertView.findViewById(R.id.task_item_head_retry_btn);
                holder.iconView = convertView.findViewById(R.id.task_item_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.task_item_text);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.task_item_progress);
                holder.retryButton = convertView.findViewById(R.id.task_item_retry_btn);
                holder.removeButton = convertView.findViewById(R.id.task_item_remove_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Leaves the view unbound when the position is past the end of taskList.
            if (getCount() > position) {
                final TransferTask task = (TransferTask) getItem(position);
                int viewType = getViewType(task.getState());
                // Because failed tasks sort last, this holds for at most two rows: index 0 and the
                // first failed row. Every other row hides its head.
                if (position == 0 || getItemViewType(position - 1) != viewType) {
                    // first item of a group shows the head
                    if (holder.headView.getVisibility() != View.VISIBLE)
                        holder.headView.setVisibility(View.VISIBLE);
                    switch (viewType) {
                        case 0:
                            // TRANSFERING
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.headView.getLayoutParams();
                            param.topMargin = 0;
                            holder.headView.setLayoutParams(param);
                            holder.headTitleView.setText(R.string.file_manager_transferring);
                            if (holder.headRetryButton.getVisibility() != View.GONE) {
                                holder.headRetryButton.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            // FAILED
                            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) holder.headView.getLayoutParams();
                            // The margin separates the failed head from the transferring rows
                            // above it. At position 0 nothing is above, so it is 0.
                            param1.topMargin = position > 0 ? headerTopMargin : 0;
                            holder.headView.setLayoutParams(param1);
                            holder.headTitleView.setText(R.string.file_manager_transfer_failed);
                            if (holder.headRetryButton.getVisibility() != View.VISIBLE) {
                                holder.headRetryButton.setVisibility(View.VISIBLE);
                            }
                            holder.headRetryButton.setOnClickListener(retryAllClickListener);
                            break;
                    }
                } else {
                    if (holder.headView.getVisibility() != View.GONE) {
                        holder.headView.setVisibility(View.GONE);
                    }
                }
                // item icon by file suffix
                if (task.getLocalName().endsWith(musicSuffix)) {
                    holder.iconView.setBackgroundResource(R.drawable.ftp_icon_music);
                } else if (task.getLocalName().endsWith(gpxSuffix)) {
                    holder.iconView.setBackgroundResource(R.drawable.ftp_icon_gpx);
                }
                holder.nameView.setText(task.getLocalName());
                // The bar always shows the task's current progress, which is what a
                // progress-driven rebind in refreshTaskView picks up.
                holder.progressBar.setProgress(task.getProgress());
                final int taskId = task.getID();
                switch (viewType) {
                    case 0:
                        // TRANSFERING
                        if (holder.retryButton.getVisibility() != View.GONE) {
                            // Transferring rows hide the retry button that a recycled failed row
                            // may have left visible.
                            holder.retryButton.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // FAILED
                        if (holder.retryButton.getVisibility() != View.VISIBLE) {
                            holder.retryButton.setVisibility(View.VISIBLE);
                        }
                        // A new listener on each bind captures this row's task, so a recycled view
                        // never retries the task it showed before.
                        holder.retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                retryTask(task);
                            }
                        });
                        break;
                }
                // Captures the ID rather than the position, so the click removes this task even if
                // rows have moved since the bind.
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeTask(taskId);
                    }
                });
            }
            return convertView;
        }

    }
}
