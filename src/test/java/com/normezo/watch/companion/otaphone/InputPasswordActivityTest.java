package com.normezo.watch.companion.otaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.wifi.WifiTypeInfo;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The watch asks for a network's password: the screen opens, the password goes to the watch, its outcome shows. */
@RunWith(NewProcessTestRunner.class)
public class InputPasswordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen the app opens when the watch asks for the password of ssid. */
    private InputPasswordActivity watchAsks(String ssid) throws Exception {
        StandInWatch.get().send(OtaTransportCmd.UUID_WIFI_CMD, "inputPassword#" + ssid);
        assertTrue(ServiceHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(InputPasswordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePasswordTheWatchAsksForGoesToItAndItsOutcomeShows() throws Exception {
        assertTrue(ServiceHost.await(() -> OtaTransportCmd.getInstance(app).isConnected()));
        InputPasswordActivity screen = watchAsks("Home");
        assertEquals("Connect to Home", ((TextView) screen.findViewById(R.id.textview_ssid)).getText().toString());
        assertFalse(screen.findViewById(R.id.button_submit).isEnabled());
        ((EditText) screen.findViewById(R.id.edit_text_password)).setText("secret12");
        screen.findViewById(R.id.button_submit).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(ServiceHost.await(() -> !StandInWatch.get().received(OtaTransportCmd.UUID_WIFI_CMD).isEmpty()));
        List<Object> received = StandInWatch.get().received(OtaTransportCmd.UUID_WIFI_CMD);
        WifiTypeInfo info = (WifiTypeInfo) received.get(0);
        assertEquals("Home secret12", info.ssid + " " + info.password);

        // asked again: a wrong password, then connected
        InputPasswordActivity office = watchAsks("Office");
        StandInWatch.get().send(OtaTransportCmd.UUID_WIFI_CMD, "passwordResult#1");
        assertTrue(ServiceHost.await(() -> office.getFragmentManager().findFragmentByTag("PopUpDialog") != null));
        assertEquals("Wrong password for Office", ((TextView) ((DialogFragment) office.getFragmentManager()
                .findFragmentByTag("PopUpDialog")).getDialog().findViewById(R.id.dialog_msg)).getText().toString());
        StandInWatch.get().send(OtaTransportCmd.UUID_WIFI_CMD, "passwordResult#2");
        assertTrue(ServiceHost.await(office::isFinishing));
        assertEquals(app.getString(R.string.wifi_connected), ShadowToast.getTextOfLatestToast());
    }
}
