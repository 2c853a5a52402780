/*
 * Settings screen for a message keyword filter, backed by NotificationManager, which stores both
 * the on/off flag and the keyword list. Each add or remove writes to the manager, reloads the
 * whole list from it, then refreshes the adapter and the panel visibility. The stored filter flag
 * decides whether the add container appears at all, and the keyword count decides whether the add
 * row and the list appear. Deleting can ask for confirmation; after one confirmed delete the
 * manager's flag is turned off, and later deletes happen at once.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

import java.util.List;

public class WechatFriendMsgSettingActivity extends Activity implements View.OnClickListener {

    private View enableFilterView;
    private Switch enableFilterSwitch;
    private ListView friendList;

    private View addFriendView;
    private EditText friendInput;
    private TextView addFriendButton;

    private View friendListView;
    private View addContainer;

    private NotificationManager notificationManager;
    /**
     * Snapshot of the stored keywords, replaced after every add or remove; the adapter reads this
     * field directly.
     */
    private List<String> keywords;

    private Context context;
    private WechatFriendAdapter friendAdapter;

    private void setupActionBar() {
        ActionbarLayout layout = findViewById(R.id.actionbar);
        layout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout.setTitleText(getString(R.string.noti_wechat_friends_msg_setting));
    }

    private void findViews() {
        enableFilterView = findViewById(R.id.enable_filter_view);
        enableFilterSwitch = (Switch) findViewById(R.id.enable_filter_switch);
        friendList = (ListView) findViewById(R.id.friend_list);

        addFriendView = findViewById(R.id.add_wechat_friend_view);
        friendInput = (EditText) findViewById(R.id.add_wechat_friend_et);
        addFriendButton = (TextView) findViewById(R.id.add_wechat_friend_btn);

        friendListView = findViewById(R.id.friend_list_view);
        addContainer = findViewById(R.id.add_wechat_friend_container);
    }

    private void bindListeners() {
        enableFilterView.setOnClickListener(this);
        enableFilterSwitch.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
    }


    /**
     * Runs after findViews because it sets the switch and the list; context must be set before the
     * adapter inflates rows.
     */
    private void initData() {
        context = this;
        notificationManager = NotificationManager.getManager(this);
        enableFilterSwitch.setChecked(notificationManager.isKeywordFilterON());
        keywords = notificationManager.getAllKeywords();
        friendAdapter = new WechatFriendAdapter();
        friendList.setAdapter(friendAdapter);
        updateListVisibility();
        updateFilterVisibility();
    }

    /**
     * The add container follows the stored filter flag, not the switch widget.
     */
    private void updateFilterVisibility(){
        addContainer.setVisibility(notificationManager.isKeywordFilterON() ? View.VISIBLE : View.GONE);
    }

    /**
     * Input is trimmed; blank input is ignored and left in the field.
     */
    private void addKeyword() {
        String keyWord = friendInput.getText().toString().trim();
        if (!TextUtils.isEmpty(keyWord)) {
            friendInput.setText("");
            notificationManager.addKeyword(keyWord);
            keywords = notificationManager.getAllKeywords();
            friendAdapter.notifyDataSetChanged();
            updateListVisibility();
        }
    }

    /**
     * Any count other than 0 or 3 takes the last branch, where both parts are shown.
     */
    private void updateListVisibility(){
        if(keywords.size()==3) {//达到三个的时候隐藏add部分，显示list
            addFriendView.setVisibility(View.GONE);
            friendListView.setVisibility(View.VISIBLE);
        }else if(keywords.size() == 0){//等于0的时候显示add部分，隐藏list部分
            addFriendView.setVisibility(View.VISIBLE);
            friendListView.setVisibility(View.GONE);
        }else {//大于零小于三的时候都显示
            addFriendView.setVisibility(View.VISIBLE);
            friendListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wechat_friend_msg_setting);

        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        setupActionBar();
        findViews();
        bindListeners();

        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_filter_view:
                // Tapping the row toggles the switch by hand and saves the new value.
                boolean switchStatus = !enableFilterSwitch.isChecked();
                enableFilterSwitch.setChecked(switchStatus);
                notificationManager.setKeywordFilterON(switchStatus);
                updateFilterVisibility();
                break;
            case R.id.enable_filter_switch:
                // A Switch click arrives after the switch has toggled itself, so its current state
                // is what gets saved.
                notificationManager.setKeywordFilterON(enableFilterSwitch.isChecked());
                updateFilterVisibility();
                break;
            case R.id.add_wechat_friend_btn:
                addKeyword();
                break;
        }
    }

    /**
     * Adapter over the outer keywords list; getItemId is always 0, so rows are told apart only by
     * position.
     */
    public class WechatFriendAdapter extends BaseAdapter{
        /**
         * Blocks a second delete tap while a confirmation dialog is open or a delete is running.
         */
        private boolean deleting = false;

        public class ViewHolder{
            TextView friendName;
            ImageView deleteIcon;
        }

        /**
         * Removes the keyword from storage and reloads the list, so the adapter count and the
         * add/list panels match the manager.
         */
        private void removeKeyword(String keyWord) {
            notificationManager.removeKeyword(keyWord);
            keywords = notificationManager.getAllKeywords();
            this.notifyDataSetChanged();
            updateListVisibility();
        }

        @Override
        public int getCount() {
            return keywords.size();
        }

        @Override
        public Object getItem(int position) {
            return keywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_wechat_friend, parent, false);
                holder = new ViewHolder();
                holder.friendName = (TextView) convertView.findViewById(R.id.friend_name_tv);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_friend_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.friendName.setText(keywords.get(position));
            // position is captured when the row is bound, and the keyword at that position is read
            // again at delete time.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleting)
                        return;
                    deleting = true;
                    // While the manager's flag is true a confirmation dialog comes first;
                    // confirming turns the flag off, so later deletes skip the dialog.
                    if (notificationManager.isDelKeywordDialogDisplayed()) {//展示删除提示框
                        final AlertDialogFragment fragment = AlertDialogFragment.newInstance(0);
                        fragment.setMessage(getString(R.string.del_keyword_msg));
                        fragment.setConfirm(getString(com.normezo.watch.companion.R.string.dialog_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleting = false;
                                fragment.dismiss();
                                // If the list is already empty, confirming only closes the dialog.
                                if (keywords.size() == 0)
                                    return;
                                notificationManager.setDelKeywordDialogDisplayed(false);
                                removeKeyword(keywords.get(position));
                            }
                        });
                        fragment.setCancel(getString(com.normezo.watch.companion.R.string.dialog_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleting = false;
                                fragment.dismiss();
                            }
                        });
                        // Not cancelable, so the dialog closes only through its two buttons, and
                        // both reset deleting.
                        fragment.setCancelable(false);
                        fragment.show(getFragmentManager(), "");
                    } else {//无须展示提示框，直接删除关键字
                        removeKeyword(keywords.get(position));
                        deleting = false;
                    }
                }
            });
            return convertView;
        }
    }
}
