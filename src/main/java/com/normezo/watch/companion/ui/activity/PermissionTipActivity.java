/*
 * Shows an explanation page for one permission type, chosen together with a display style by the
 * extras that the static to method packs. onCreate reads both extras, binds the views, then
 * applies the style and the tip text; a missing extra stays at -1, which matches no case, so the
 * layout's defaults remain. The style decides whether the action bar or the button is hidden, and
 * the button acts only in STYLE_NORMAL: it closes the page for the self-start and contacts types,
 * with a toast if contacts access is still missing.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.AndroidPermissions;

public class PermissionTipActivity extends Activity {

    /**
     * Values of the permissionType extra; applyPermissionTip and the button listener switch on
     * them.
     */
    public static final int PERMISSION_TYPE_SELF_START = 2;
    public static final int PERMISSION_TYPE_NOTIFYCATION = 0;
    public static final int PERMISSION_TYPE_READ_CONTACT = 1;
    /**
     * Values of the style extra: STYLE_NORMAL hides the action bar and enables the button's
     * actions, while the other style hides the button.
     */
    public static final int STYLE_ACTIONBAR_WITHOUT_SETTING_BTN = 1;
    public static final int STYLE_NORMAL = 0;

    /**
     * Stays -1 until onCreate reads the extras; a missing extra keeps -1, so no style or tip
     * branch runs.
     */
    private int mStyle = -1;
    private int mPermissionType = -1;

    private ActionbarLayout mActionbar;
    private TextView mTitleText;
    private TextView mInfoText;
    private TextView mButtonText;
    private ImageView mImageView;

    private void bindViews() {
        mActionbar = (ActionbarLayout) findViewById(R.id.actionbar_permission);
        mTitleText = (TextView) findViewById(R.id.permission_tip_title);
        mInfoText = (TextView) findViewById(R.id.permission_tip_info);
        mButtonText = (TextView) findViewById(R.id.permission_tip_btn);
        mImageView = (ImageView) findViewById(R.id.permission_tip_img);

        mActionbar.setBackArrowClickListener(mBackClickListener);
        mButtonText.setOnClickListener(mButtonClickListener);
    }

    private void applyPermissionTip(int permissionType) {
        switch (permissionType) {

            case PERMISSION_TYPE_SELF_START:{
                mActionbar.setTitleText(getString(R.string.permission_self_starting));
                mTitleText.setText(getString(R.string.self_start_permission_tip_title));
                mInfoText.setText(getString(R.string.self_start_permission_tip));
                mButtonText.setText(getString(R.string.tip_confirm_get_it));

                // MIUI devices get their own explanation text in place of the generic one set just
                // above.
                if (DeviceCompatibility.MIUI.isMIUI(this)) {
                    mInfoText.setText(getString(R.string.self_start_permission_tip_miui));
                } else {
                    mInfoText.setText(getString(R.string.self_start_permission_tip));
                }
                mImageView.setBackgroundResource(R.drawable.guide_selfstar_pic);
                break;
            }

            // This type sets no action bar title or image, and the button listener has no branch
            // for it.
            case PERMISSION_TYPE_NOTIFYCATION:{
                mTitleText.setText(getString(R.string.notification_permission_tip_title));
                mInfoText.setText(getString(R.string.notification_permission_tip));
                mButtonText.setText(getString(R.string.to_turn_on));
                break;
            }

            case PERMISSION_TYPE_READ_CONTACT:{
                mActionbar.setTitleText(getString(R.string.permission_read_contact));
                mTitleText.setText(getString(R.string.contact_permission_tip_title));
                mButtonText.setText(getString(R.string.to_turn_on));

                // Picks the MIUI image and text on MIUI, and the generic pair elsewhere.
                if (DeviceCompatibility.MIUI.isMIUI(this)) {
                    mImageView.setBackgroundResource(R.drawable.guide_contactsmiui_pic);
                    mInfoText.setText(getString(R.string.contact_permission_tip_miui));
                } else {
                    mImageView.setBackgroundResource(R.drawable.guide_contacts_pic);
                    mInfoText.setText(getString(R.string.contact_permission_tip));
                }
                break;
            }
        }
    }

    private void applyStyle(int style) {
        switch (style) {
            case STYLE_ACTIONBAR_WITHOUT_SETTING_BTN:{
                mButtonText.setVisibility(View.GONE);
                break;
            }

            case STYLE_NORMAL:{
                mActionbar.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Entry point for other screens: packs both values as extras that onCreate reads back, then
     * starts the page from the given context.
     */
    public static void to(Context context, int permissionType, int style) {
        Intent intent = new Intent(context, PermissionTipActivity.class);
        intent.putExtra("style", style);
        intent.putExtra("permissionType", permissionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_tip);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        mStyle = getIntent().getIntExtra("style", -1);
        mPermissionType = getIntent().getIntExtra("permissionType", -1);
        // bindViews must run before the two apply calls, which use the view fields it fills.
        bindViews();
        applyStyle(mStyle);
        applyPermissionTip(mPermissionType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
    }

    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only STYLE_NORMAL acts here; with the other style the button is hidden.
            if (mStyle == PermissionTipActivity.STYLE_NORMAL) {
                if (mPermissionType == PermissionTipActivity.PERMISSION_TYPE_READ_CONTACT){
                    // The page closes either way; the toast appears only while the contacts
                    // permission is still not granted.
                    if (!AndroidPermissions.checkReadContacts(PermissionTipActivity.this))
                    {
                        Toast.makeText(PermissionTipActivity.this, R.string.open_read_contact_permission_tip, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                } else if (mPermissionType == PermissionTipActivity.PERMISSION_TYPE_SELF_START){
                    finish();
                }
            }
        }
    };

    View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

}
