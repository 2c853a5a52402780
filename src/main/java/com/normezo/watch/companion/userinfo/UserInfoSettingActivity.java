/*
 * Profile screen that loads the stored UserInfo into a nickname field and four list rows, then
 * lets the user edit each one. Rows sit at fixed indices: gender 0, birthday 1, height 2, weight
 * 3. updateHeightItem, updateWeightItem, the change hooks and the click listener all address rows
 * by these indices, so reordering loadUserInfo would break them. Each overridden onGetNew* hook
 * compares the new value with the stored one, and only on a change updates the row, sets both sync
 * flags, saves, and starts cloud and watch sync. Nickname editing goes through a separate activity
 * and comes back by request code 0.
 */
package com.normezo.watch.companion.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.event.UserAvatarModifiedEvent;
import com.normezo.watch.companion.event.UserNicknameModifiedEvent;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.ImageLoader;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.Transporter;

public class UserInfoSettingActivity extends UserInfoBaseActivity{

    private final int mode=0;
    private TextView nicknameView;

    /**
     * Rebuilds all rows from the stored profile; clearing first keeps a second call from adding
     * duplicate rows.
     */
    private void loadUserInfo() {
        mUserInfoItems.clear();
        mInfo = UserInfoManager.get();
        // Shows a fallback title from resources when the stored nickname is empty.
        mNickName=getString(R.string.user_info_setting);
        if(!TextUtils.isEmpty(mInfo.getNickname())){
            mNickName=mInfo.getNickname();
        }

        String defaultStr=getString(R.string.user_info_setting_select);
        UserInfoPair item = new UserInfoPair();
        item.title=getString(R.string.userinfo_gender);
        item.value=defaultStr;
        // Any gender below 0 keeps the placeholder; 1 shows male and any other non-negative value
        // shows female, so 0 shows female.
        if (mInfo.getGender() > -1) {
            item.value = mInfo.getGender() == 1 ? getString(R.string.userinfo_male) : getString(R.string.userinfo_female);
        }
        mUserInfoItems.add(item);

        item=new UserInfoPair();
        item.title=getString(R.string.userinfo_birthday);
        item.value = defaultStr;
        UserInfo.Birthday birthday=mInfo.getBirthday();
        // The formatted date appears only when both year and month are 0 or greater; otherwise the
        // placeholder stays.
        if (birthday.getYear()>-1&&birthday.getMonth()>-1) {
            item.value=String.format(getString(R.string.userinfo_birthday_value), birthday.getYear(),
                    birthday.getMonth());
        }
        mUserInfoItems.add(item);

        item=new UserInfoPair();
        item.title=getString(R.string.userinfo_height);
        item.value=defaultStr;
        // The row must be in the list before updateHeightItem runs, since that method writes into
        // index 2 and would throw if the row were missing.
        mUserInfoItems.add(item);
        updateHeightItem(mInfo.getHeight());

        item=new UserInfoPair();
        item.title=getString(R.string.userinfo_weight);
        item.value=defaultStr;
        // Likewise, updateWeightItem writes into index 3, so the row is added first.
        mUserInfoItems.add(item);
        updateWeightItem(mInfo.getWeight());

    }

    /**
     * A negative weight leaves the row as it is. Unit 1 shows kilograms, 2 converts to pounds, and
     * any other value converts to jin.
     */
    private void updateWeightItem(float kg) {
        if(kg<0) return;
        int unit=UnitManager.getInstance().getWeightUnit();
        String unitText;
        if(unit==1){
            unitText=getString(com.normezo.watch.companion.R.string.unit_kg);
        }else if(unit==2){
            unitText=getString(com.normezo.watch.companion.R.string.unit_lb);
            kg= UnitUtil.kgToLb(kg);
        }else{
            unitText=getString(com.normezo.watch.companion.R.string.unit_jin);
            kg= UnitUtil.kgToJin(kg);
        }
        // Rounded to the nearest whole number, so 70.6 kg with unit 1 shows as 71 followed by the
        // unit text.
        String value= Math.round(kg)+" "+unitText;
        // Only changes the pair; callers must call notifyDataSetChanged to redraw the list.
        UserInfoPair item=mUserInfoItems.get(3);
        item.value=value;
    }

    /**
     * A negative height leaves the row as it is. Unit 0 shows centimeters; any other unit shows
     * feet and inches from cmToFtIn, with feet at index 0 and inches at index 1.
     */
    private void updateHeightItem(int cm){
        if(cm<0) return;
        int unit=UnitManager.getInstance().getHeightUnit();
        String value="";
        if(unit==0){
            value=cm+" "+getString(R.string.userinfo_centimeter);
            UserInfoPair item=mUserInfoItems.get(2);
            item.value=value;
        }else{
            int[] ftin= UnitUtil.cmToFtIn(cm);
            value=ftin[0]+" "+getString(com.normezo.watch.companion.R.string.unit_ft)+" "+ftin[1]+" "+getString(com.normezo.watch.companion.R.string.unit_in);
            UserInfoPair item=mUserInfoItems.get(2);
            item.value=value;
        }
    }

    /**
     * Must run after loadUserInfo, because it shows mNickName and binds the adapter to the rows
     * already built.
     */
    public void initView(){
        ActionbarLayout setting = (ActionbarLayout) findViewById(R.id.actionbar_settings_user_info);
        setting.setTitleText(getString(R.string.status_user_info_setting));
        setting.setBackArrowClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mUserAvatar = (ImageView) findViewById(R.id.userinfo_avatar_img);
        findViewById(R.id.userinfo_avatar).setOnClickListener(onAvatarClicked);

        nicknameView= (TextView) findViewById(R.id.userinfo_name_txt);
        nicknameView.setText(mNickName);
        findViewById(R.id.userinfo_name).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserInfoSettingActivity.this,NicknameSettingActivity.class);
                // The current name is passed to the nickname screen, and request code 0 routes its
                // result to the branch in onActivityResult.
                intent.putExtra("current_nickname", mNickName);
                UserInfoSettingActivity.this.startActivityForResult(intent, 0);
                Analytics.event(UserInfoSettingActivity.this, "Nickname");
            }
        });

        mListView = (ListView) findViewById(R.id.userinfo_listview);
        mAdapter = new UserInfoItemAdapter(this, R.layout.list_item_userinfo, mUserInfoItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemClickListener);

        ImageLoader.UserAvatar.loadTo(UserInfoSettingActivity.this, mUserAvatar);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new nickname counts only for request 0 with result code 1. The base class also treats
        // request 0 as an image result, but only for RESULT_OK (-1), so a result of 1 does not
        // reach that branch when super runs.
        if(requestCode==0){
            if(resultCode==1){
                Bundle bundle=data.getExtras();
                String newName=bundle.getString("new_nickname");
                if(newName!=null)
                    onGetNewNickName(newName);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView looks up views, and loadUserInfo must fill
        // the rows first.
        setContentView(R.layout.activity_setting_user_info);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        loadUserInfo();
        initView();
    }

    /**
     * Click positions follow the row order built in loadUserInfo.
     */
    AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0: {
                    showGenderPickerDialog();
                    Analytics.event(UserInfoSettingActivity.this, "Gender");
                    break;
                }
                case 1: {
                    showDatePickerDialog();
                    Analytics.event(UserInfoSettingActivity.this, "Birthday");
                    break;
                }
                case 2: {
                    showHeightPickerDialog();
                    Analytics.event(UserInfoSettingActivity.this, "Height");
                    break;
                }
                case 3: {
                    showWeightPickerDialog();
                    Analytics.event(UserInfoSettingActivity.this, "Weight");
                    break;
                }
            }
        }

    };

    @Override
    public void onGetNewNickName(String newName) {

        // An empty name shows a toast and leaves the stored name unchanged.
        if(newName==null||newName.equals("")){
            Toast.makeText(UserInfoSettingActivity.this,getString(R.string.userinfo_nickname_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving and syncing happen only when the name actually differs; the nickname event lets
        // other screens update.
        if(!newName.equals(mInfo.getNickname())){
            mInfo.setNickname(newName);
            mNickName = newName;
            nicknameView.setText(newName);
            RxBus.get().post(new UserNicknameModifiedEvent(newName));
            mInfo.setCloudNeedSync();
            mInfo.setWatchNeedSync();
            UserInfoManager.save(mInfo);
            SyncUtil.syncUserInfoToCloudAsync(this,mInfo);
            SyncUtil.syncUserInfoToWatch(this, Transporter.get(this,"com.normezo.watch.companion"));
        }
    }

    @Override
    public void onGetNewBirthday(int year, int month) {
        Log.v("yl", "new birthday got: " + year + "-" + month);
        UserInfo.Birthday birthday = mInfo.getBirthday();
        // Either the year or the month differing counts as a change.
        if(birthday.getYear()!=year||birthday.getMonth()!=month){
            birthday.setYear(year);
            birthday.setMonth(month);
            // Updates the birthday row in place, using the same format as loadUserInfo.
            mUserInfoItems.get(1).value = String.format(getString(R.string.userinfo_birthday_value), birthday.getYear(), birthday.getMonth());
            mAdapter.notifyDataSetChanged();

            mInfo.setCloudNeedSync();
            mInfo.setWatchNeedSync();
            UserInfoManager.save(mInfo);
            SyncUtil.syncUserInfoToCloudAsync(this,mInfo);
            SyncUtil.syncUserInfoToWatch(this, Transporter.get(this,"com.normezo.watch.companion"));
        }
    }

    @Override
    public void onGetNewGender(int gender) {
        if(mInfo.getGender()!=gender){
            mInfo.setGender(gender);
            // Uses the same mapping as loadUserInfo: 1 shows male, anything else shows female.
            mUserInfoItems.get(0).value=mInfo.getGender()==1?getString(R.string.userinfo_male):getString(R.string.userinfo_female);
            mAdapter.notifyDataSetChanged();
            // Besides the row, a gender change reloads the avatar image and posts an avatar change
            // event.
            ImageLoader.UserAvatar.loadTo(UserInfoSettingActivity.this, mUserAvatar);

            RxBus.get().post(new UserAvatarModifiedEvent());

            mInfo.setCloudNeedSync();
            mInfo.setWatchNeedSync();
            UserInfoManager.save(mInfo);
            SyncUtil.syncUserInfoToCloudAsync(this,mInfo);
            SyncUtil.syncUserInfoToWatch(this, Transporter.get(this,"com.normezo.watch.companion"));
        }
    }

    @Override
    public void onGetNewHeight(int cm) {
        Log.v("UserInfoSettingActivity","new height got: "+cm+"cm");
        // An unchanged height returns with no save or sync.
        if(mInfo.getHeight()!=cm){
            mInfo.setHeight(cm);
            updateHeightItem(cm);
            mAdapter.notifyDataSetChanged();

            mInfo.setCloudNeedSync();
            mInfo.setWatchNeedSync();
            UserInfoManager.save(mInfo);
            SyncUtil.syncUserInfoToCloudAsync(this,mInfo);
            SyncUtil.syncUserInfoToWatch(this, Transporter.get(this,"com.normezo.watch.companion"));
        }
    }

    @Override
    public void onGetNewWeight(float kg) {
        Log.v("UserInfoSettingActivity","new weight got: "+kg+"kg");
        // Exact float comparison, so any difference in the picked weight counts as a change.
        if(mInfo.getWeight()!=kg){
            mInfo.setWeight(kg);
            updateWeightItem(kg);
            mAdapter.notifyDataSetChanged();
            mInfo.setCloudNeedSync();
            mInfo.setWatchNeedSync();
            UserInfoManager.save(mInfo);
            SyncUtil.syncUserInfoToCloudAsync(this,mInfo);
            SyncUtil.syncUserInfoToWatch(this, Transporter.get(this,"com.normezo.watch.companion"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens an analytics session that the onPause below closes.
        Analytics.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }
}
