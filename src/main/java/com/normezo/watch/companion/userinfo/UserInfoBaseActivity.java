/*
 * Abstract base activity for profile editing that holds the loaded UserInfo, the title/value rows
 * an adapter shows, and the avatar view. The avatar flow runs from a click on the avatar to a
 * dialog, then through onActivityResult: request 0 or 1 yields a source image, startAvatarCrop
 * launches the crop screen with request 2, and a good result calls updateAvatar, which saves and
 * syncs. Picker dialogs for birthday, gender, height and weight pass their values to empty
 * onGetNew* hooks that subclasses override. Subclasses must set mInfo before any result callback
 * or onDestroy runs, as these read it without a null check.
 */
package com.normezo.watch.companion.userinfo;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.event.UserAvatarModifiedEvent;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.AvatarTools;
import com.normezo.watch.companion.util.ImageLoader;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.Transporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class UserInfoBaseActivity extends Activity {

    /**
     * Written by startAvatarCrop just before the crop screen starts and read by updateAvatar when
     * request 2 returns; while null, updateAvatar does nothing.
     */
    private Uri croppedAvatarUri;

    /**
     * Starts empty; subclasses fill it when they load the profile.
     */
    protected String mNickName="";

    protected UserInfo mInfo;
    /**
     * The adapter is built over this same list, so rows changed in place show up after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    protected ArrayList<UserInfoPair> mUserInfoItems=new ArrayList<>();
    protected ImageView mUserAvatar;
    protected ListView mListView;
    protected UserInfoItemAdapter mAdapter;

    /**
     * Kept as a field, unlike the other dialogs, so onResume can close it later.
     */
    private AlertDialogFragment settingDialog;

    /**
     * Shared listener that subclasses attach to their avatar view; it opens the avatar dialog and
     * records an analytics event.
     */
    protected View.OnClickListener onAvatarClicked=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAvatarSettingDialog();
            Analytics.event(UserInfoBaseActivity.this, "HeadPortrait");
        }
    };

    /**
     * Caches a row's two text views so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView keyView;
        TextView valueView;

        private ViewHolder(){
        }
    }

    /**
     * Binds each UserInfoPair to a row of the given layout, which must contain userinfo_key and
     * userinfo_value text views.
     */
    public class UserInfoItemAdapter extends ArrayAdapter<UserInfoPair> {

        private Context context;
        private int layoutResId;
        private List<UserInfoPair> items;

        public UserInfoItemAdapter(Context ctx,int resId, List<UserInfoPair> items) {
            super(ctx,resId,items);
            context=ctx;
            layoutResId=resId;
            this.items=items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v=convertView;
            ViewHolder holder;
            // A fresh row is inflated and gets a holder through setTag; a recycled row reuses the
            // holder stored in its tag.
            if(v==null){
                LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v=inflater.inflate(layoutResId,parent,false);
                holder=new ViewHolder();
                holder.keyView= (TextView) v.findViewById(R.id.userinfo_key);
                holder.valueView=(TextView) v.findViewById(R.id.userinfo_value);
                v.setTag(holder);
            }else{
                holder= (ViewHolder) v.getTag();
            }
            // Reads title and value straight from the backing list, so a row shows whatever the
            // pair holds when it is drawn.
            holder.keyView.setText(items.get(position).title);
            holder.valueView.setText(items.get(position).value);
            return v;
        }
    }

    /**
     * One list row; subclasses set title and value directly or through setValue.
     */
    public class UserInfoPair{
        String title;
        String value;
        public UserInfoPair(){

        }

        public UserInfoPair(String t,String v){
            title=t;
            value=v;
        }

        public void setValue(String v){
            value=v;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the avatar dialog each time the activity comes back to the front, so it is not
        // still open after returning from another screen.
        if(settingDialog!=null){
            settingDialog.dismiss();
        }
    }

    /******Operations******/
    private void updateAvatar() {
        // No crop has started, so there is no new image to record.
        if (croppedAvatarUri == null) {
            return;
        }
        // The old local avatar file is deleted before the new URI replaces it; if the stored URI
        // is empty, has no path, or the file is gone, this step is skipped.
        final String oldAvatarUri = mInfo.getAvatarLocalUri();
        if (!TextUtils.isEmpty(oldAvatarUri)) {
            final String oldAvatarPath = Uri.parse(oldAvatarUri).getPath();
            if (oldAvatarPath != null) {
                final File oldAvatarFile = new File(oldAvatarPath);
                if (oldAvatarFile.exists()) {
                    oldAvatarFile.delete();
                }
            }
        }

        // The stored avatar value is cleared and the local URI now points at the crop output, so
        // the image loaded next comes from the new file.
        mInfo.setAvatar(null);
        mInfo.setAvatarLocalUri(croppedAvatarUri.toString());
        ImageLoader.UserAvatar.loadTo(this, mUserAvatar);

        // Tells other subscribers that the avatar changed so they can refresh.
        RxBus.get().post(new UserAvatarModifiedEvent());

        // The cloud flag is set before saving so it is persisted; onDestroy checks the same flag
        // and syncs again if it is still set.
        mInfo.setCloudNeedSync();
        UserInfoManager.save(mInfo);
        SyncUtil.syncUserInfoToCloudAsync(this,mInfo);
    }

    /**
     * A null source means there is nothing to crop.
     */
    private void startAvatarCrop(Uri src) {
        if (src == null) return;
        // The output URI is created before launch so the crop screen can write to it and
        // updateAvatar can find it afterward.
        croppedAvatarUri = AvatarTools.getCroppedImageUri(UserInfoBaseActivity.this);

        Intent cropIntent = new Intent(UserInfoBaseActivity.this, ClipAvatarActivity.class);
        cropIntent.setDataAndType(src, "image/*");
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedAvatarUri);
        // Request code 2 matches the crop branch in onActivityResult.
        startActivityForResult(cropIntent, 2);
    }

    /**
     * Callbacks
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        result data; for request code 2 a non-null value means the cropped avatar was written
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns here, and super.onActivityResult is not called
        // for it.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 0: {
                // Request 0 turns the returned content URI into a filesystem path with AvatarTools
                // and wraps it as a file URI for cropping.
                final Uri src = Uri.parse("file:///" + AvatarTools.getPath(UserInfoBaseActivity.this, data.getData()));
                startAvatarCrop(src);
                break;
            }
            case 1: {
                // Without external storage the crop is not started and the user sees a toast.
                if (AvatarTools.isSdcardExisting()) {
                    startAvatarCrop(AvatarTools.getImageUri(UserInfoBaseActivity.this));
                } else {
                    Toast.makeText(UserInfoBaseActivity.this,
                            getString(R.string.no_sdcard_tip), Toast.LENGTH_LONG).show();
                }

                break;
            }
            case 2: {
                if (data != null) {
                    updateAvatar();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {

        // Pending sync flags are flushed when the screen closes; watch sync goes through a
        // Transporter obtained for the companion package.
        if(mInfo.isCloudNeedSync()){
            SyncUtil.syncUserInfoToCloudAsync(this,mInfo);
        }

        if(mInfo.isWatchNeedSync()){
            SyncUtil.syncUserInfoToWatch(this, Transporter.get(this, "com.normezo.watch.companion"));
        }

        super.onDestroy();
    }


    /**
     * Default hooks do nothing; subclasses override them to store the value picked in each dialog.
     */
    public void onGetNewBirthday(int year,int month){

    }

    public void onGetNewNickName(String newname){

    }

    public void onGetNewGender(int gender){

    }

    public void onGetNewHeight(int height){

    }

    public void onGetNewWeight(float kg){

    }

    protected void showAvatarSettingDialog(){
        settingDialog= AlertDialogFragment.newInstance(6);
        FragmentManager fm=getFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        final AvatarSettingFragment fragment=new AvatarSettingFragment();
        settingDialog.setContent(fragment);
        // The only button is cancel, which just dismisses; the content fragment shows the avatar
        // choices.
        settingDialog.setNeutral(getString(com.normezo.watch.companion.R.string.btn_cancel),new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
            }
        });
        settingDialog.show(transaction, "Avatar setting");
    }

    /**
     * Opens a birthday picker; confirm passes the fragment's year and month to onGetNewBirthday
     * and then dismisses, while cancel only dismisses.
     */
    protected void showDatePickerDialog(){
        // A local final dialog, unlike settingDialog, so the button listeners can close it.
        final AlertDialogFragment dialog= AlertDialogFragment.newInstance(5);
        FragmentManager fm=getFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        final BirthdaySettingFragment fragment=new BirthdaySettingFragment();
        dialog.setContent(fragment);
        dialog.setTitle(getString(R.string.userinfo_birthday));
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGetNewBirthday(fragment.getYear(),fragment.getMonth());
                dialog.dismiss();
            }
        });
        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(transaction, "Birthday setting");
    }

    /**
     * Same pattern as the birthday dialog, passing the fragment's gender value to onGetNewGender
     * on confirm.
     */
    protected void showGenderPickerDialog(){
        final AlertDialogFragment dialog= AlertDialogFragment.newInstance(5);
        FragmentManager fm=getFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        final GenderSettingFragment fragment=new GenderSettingFragment();
        dialog.setContent(fragment);
        dialog.setTitle(getString(R.string.userinfo_gender));
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGetNewGender(fragment.getGender());
                dialog.dismiss();
            }
        });
        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(transaction, "Gender setting");
    }

    /**
     * Same pattern, passing the fragment's height to onGetNewHeight on confirm.
     */
    protected void showHeightPickerDialog(){

        final AlertDialogFragment dialog= AlertDialogFragment.newInstance(5);
        FragmentManager fm=getFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        final HeightSettingFragment fragment=new HeightSettingFragment();
        dialog.setContent(fragment);
        dialog.setTitle(getString(R.string.userinfo_height));
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGetNewHeight(fragment.getHeight());
                dialog.dismiss();
            }
        });
        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(transaction, "Height setting");
    }

    /**
     * Same pattern, passing the fragment's weight in kilograms to onGetNewWeight on confirm.
     */
    protected void showWeightPickerDialog(){
        final AlertDialogFragment dialog= AlertDialogFragment.newInstance(5);
        FragmentManager fm=getFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        final WeightSettingFragment fragment=new WeightSettingFragment();
        dialog.setContent(fragment);
        dialog.setTitle(getString(R.string.userinfo_weight));
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGetNewWeight(fragment.getWeight());
                dialog.dismiss();
            }
        });
        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(transaction, "Weight setting");
    }



}
