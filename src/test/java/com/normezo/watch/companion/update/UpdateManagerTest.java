package com.normezo.watch.companion.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.ui.fragment.UpgradeTipFragment;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: the app update check against the stand-in cloud and app store.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void aNewerVersionIsOfferedWithItsChangesAndWithoutOneTheAppIsUpToDate() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        try {
            // only the installed version on the cloud: the app store (stand-in) has none either
            cloud.cloud.putAppUpgrade("{\"appType\":\"android_phone\",\"appChannel\":\"normezo\",\"versionCode\":1,"
                    + "\"versionName\":\"1.0\",\"forceUpgrade\":0}");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UpdateManager.getInstance().checkUpdate(true, activity);
            assertTrue(ServiceHost.await(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(activity.getString(R.string.update_up_to_date), ShadowToast.getTextOfLatestToast());
            assertFalse(UpdateManager.getInstance().shouldRedDotDisplay());

            cloud.cloud.putAppUpgrade("{\"appType\":\"android_phone\",\"appChannel\":\"normezo\",\"versionCode\":7,"
                    + "\"versionName\":\"1.7\",\"forceUpgrade\":0,\"channelUrl\":\"https://dl.example/app.apk\","
                    + "\"changeLog\":\"Faster sync\"}");
            UpdateManager.getInstance().checkUpdate(true, activity);
            UpgradeTipFragment[] tip = new UpgradeTipFragment[1];
            assertTrue(ServiceHost.await(() -> {
                AlertDialogFragment dialog = (AlertDialogFragment) activity.getFragmentManager()
                        .findFragmentByTag("updateConfirmDialog");
                for (Fragment child : dialog == null ? new java.util.ArrayList<Fragment>() : dialog.getChildFragmentManager().getFragments()) {
                    if (child instanceof UpgradeTipFragment && child.getView() != null) {
                        tip[0] = (UpgradeTipFragment) child;
                    }
                }
                return tip[0] != null;
            }));
            assertTrue(UpdateManager.getInstance().shouldRedDotDisplay());
            assertEquals("Version 1.7 is available",
                    ((TextView) tip[0].getView().findViewById(com.normezo.watch.companion.R.id.title)).getText().toString());
            assertEquals("Faster sync", ((TextView) tip[0].getView().findViewById(R.id.upgrade_text)).getText().toString());
        } finally {
            cloud.stop();
        }
    }
}
