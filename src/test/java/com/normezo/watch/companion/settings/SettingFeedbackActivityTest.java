package com.normezo.watch.companion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Feedback from the settings: the user's text and contact go to the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackActivityTest {

    @Test
    public void feedbackWithoutLogsIsSentWithItsContactAndText() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        try {
            SettingFeedbackActivity feedback = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
            assertFalse(new File(feedback.getFilesDir(), "slog").exists());
            ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("ann@mail.example");
            ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Steps stop at midnight");
            feedback.findViewById(R.id.feedback_submit).performClick();
            assertTrue(ServiceHost.await(feedback::isFinishing));
            assertEquals(feedback.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
            List<JsonObject> sent = cloud.cloud.filesOf(cloud.uid);
            assertEquals(1, sent.size());
            JsonObject log = sent.get(0).getAsJsonObject("logFile");
            assertEquals("ann@mail.example", log.get("contact").getAsString());
            assertEquals("Steps stop at midnight", log.get("content").getAsString());
        } finally {
            cloud.stop();
        }
    }
}
