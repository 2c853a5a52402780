package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionTipActivityTest {

    /** Opens the tip as PermissionTipActivity.to sends it. */
    private static PermissionTipActivity open(int type, int style) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionTipActivity.to(caller, type, style);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionTipActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheChosenPermissionInTheChosenStyle() {
        PermissionTipActivity tip = open(PermissionTipActivity.PERMISSION_TYPE_READ_CONTACT,
                PermissionTipActivity.STYLE_NORMAL);
        assertEquals("Allow access to contacts", text(tip, R.id.permission_tip_title));
        assertEquals("Allow the app to read your contacts, so that the watch shows who is calling.",
                text(tip, R.id.permission_tip_info));
        assertEquals("Turn on", text(tip, R.id.permission_tip_btn));
        assertEquals(View.GONE, tip.findViewById(R.id.actionbar_permission).getVisibility());

        tip.findViewById(R.id.permission_tip_btn).performClick();
        assertEquals("Please allow the app to read contacts", ShadowToast.getTextOfLatestToast());
        assertTrue(tip.isFinishing());
    }

    @Test
    public void theButtonActsOnlyInTheNormalStyleAndWarnsOnlyWithoutThePermission() {
        PermissionTipActivity tip = open(PermissionTipActivity.PERMISSION_TYPE_SELF_START,
                PermissionTipActivity.STYLE_ACTIONBAR_WITHOUT_SETTING_BTN);
        assertEquals("Auto-start", text(tip, R.id.title));
        assertEquals(View.GONE, tip.findViewById(R.id.permission_tip_btn).getVisibility());
        tip.findViewById(R.id.permission_tip_btn).performClick();
        assertFalse(tip.isFinishing());

        shadowOf(tip.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        tip = open(PermissionTipActivity.PERMISSION_TYPE_READ_CONTACT, PermissionTipActivity.STYLE_NORMAL);
        tip.findViewById(R.id.permission_tip_btn).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(tip.isFinishing());
    }
}
