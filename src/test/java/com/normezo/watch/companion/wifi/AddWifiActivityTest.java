package com.normezo.watch.companion.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.List;

/** A network for the watch to join, typed into AddWifiActivity, goes to the (stand-in) watch. */
@RunWith(NewProcessTestRunner.class)
public class AddWifiActivityTest {

    private static AddWifiActivity start(Intent intent) throws Exception {
        AddWifiActivity activity = Robolectric.buildActivity(AddWifiActivity.class, intent).setup().get();
        assertTrue(ServiceHost.await(() -> OtaTransportCmd.getInstance(activity).isConnected()));
        activity.findViewById(R.id.wifi_name_edit_box).requestFocus();
        return activity;
    }

    /** Taps the row of a dialog that the screen opened with the tap on opener. */
    private static void choose(Activity activity, View opener, String dialog, int row) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(dialog)).getDialog()
                .findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Commits and returns what the watch got. */
    private static WifiTypeInfo commit(Activity activity) throws Exception {
        int before = StandInWatch.get().received(OtaTransportCmd.UUID_WIFI_CMD).size();
        activity.findViewById(R.id.image_commit).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ServiceHost.await(() -> StandInWatch.get().received(OtaTransportCmd.UUID_WIFI_CMD).size() > before));
        List<Object> received = StandInWatch.get().received(OtaTransportCmd.UUID_WIFI_CMD);
        return (WifiTypeInfo) received.get(received.size() - 1);
    }

    /** The screen the app opens when the watch asks for a network to be added. */
    private static AddWifiActivity watchAsks(String command) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ServiceHost.await(() -> OtaTransportCmd.getInstance(app).isConnected()));
        StandInWatch.get().send(OtaTransportCmd.UUID_WIFI_CMD, command);
        assertTrue(ServiceHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        return start(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWpaNetworkWithItsPasswordGoesToTheWatch() throws Exception {
        AddWifiActivity activity = watchAsks("addWifi#");
        type(activity, R.id.wifi_name_edit_box, "Home");
        choose(activity, activity.findViewById(R.id.set_encode_type), "Encode setting", R.id.type_wpa);
        assertEquals("WPA/WPA2 PSK", ((TextView) activity.findViewById(R.id.encode_type_result)).getText().toString());
        type(activity, R.id.wifi_pwd_edit_box, "secret12");

        WifiTypeInfo info = commit(activity);
        assertEquals("Home", info.ssid);
        assertEquals(AddWifiActivity.WPA, info.ssidType);
        assertEquals("secret12", info.password);
        assertEquals(-1, info.eapType);
    }

    @Test
    public void offTheLinkTheScreenSaysSoAndSendsNothing() throws Exception {
        AddWifiActivity activity = watchAsks("addWifi#");
        StandInWatch.get().disconnect();
        assertTrue(ServiceHost.await(() -> !OtaTransportCmd.getInstance(activity).isConnected()));
        type(activity, R.id.wifi_name_edit_box, "Home");
        activity.findViewById(R.id.image_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.watch_disconnect), ((TextView) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("PopUpDialog")).getDialog().findViewById(R.id.dialog_msg)).getText().toString());
        assertTrue(StandInWatch.get().received(OtaTransportCmd.UUID_WIFI_CMD).isEmpty());
    }

    @Test
    public void theWatchsCancelClosesTheScreenItOpened() throws Exception {
        AddWifiActivity activity = watchAsks("addWifi#Office");
        assertEquals("Office", ((TextView) activity.findViewById(R.id.wifi_name_edit_box)).getText().toString());
        StandInWatch.get().send(OtaTransportCmd.UUID_WIFI_CMD, OtaTransportCmd.CMD_CANCEL_WIFI_ADD);
        assertTrue(ServiceHost.await(activity::isFinishing));
    }

    /** Each EAP method and phase-2 check goes to the watch under the index its chooser gives it. */
    @Test
    public void eapMethodsAndPhase2ChecksGoByTheirIndexes() throws Exception {
        AddWifiActivity peap = start(new Intent().putExtra("ssid_value", "Office"));
        assertFalse(peap.findViewById(R.id.wifi_name_edit_box).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        choose(peap, peap.findViewById(R.id.step_two_verify), "PEAP step 2 verify type setting", R.id.type_gtc);
        type(peap, R.id.id_edit_box, "ann");
        type(peap, R.id.anonymous_id_edit_box, "anon");
        type(peap, R.id.pwd_edit_box, "pw");
        WifiTypeInfo info = commit(peap);
        assertEquals("Office", info.ssid);
        assertEquals(AddWifiActivity.EAP, info.ssidType);
        assertEquals(AddWifiActivity.EAP_TYPE_PEAP, info.eapType);
        assertEquals(AddWifiActivity.VERIFY_TYPE_GTC, info.phase2Type);
        assertEquals("ann anon pw", info.id + " " + info.anonymousId + " " + info.password);

        AddWifiActivity ttls = start(new Intent().putExtra("ssid_value", "Office"));
        shadowOf(Looper.getMainLooper()).idle();
        choose(ttls, ttls.findViewById(R.id.eap_type), "EAP type setting", R.id.type_ttls);
        choose(ttls, ttls.findViewById(R.id.step_two_verify), "TTLS step 2 verify type setting", R.id.type_pap);
        type(ttls, R.id.id_edit_box, "bob");
        info = commit(ttls);
        assertEquals(AddWifiActivity.EAP_TYPE_TTLS, info.eapType);
        assertEquals(AddWifiActivity.VERIFY_TYPE_PAP, info.phase2Type);
        assertEquals("bob", info.id);

        AddWifiActivity sim = start(new Intent().putExtra("ssid_value", "Office"));
        shadowOf(Looper.getMainLooper()).idle();
        choose(sim, sim.findViewById(R.id.eap_type), "EAP type setting", R.id.type_sim);
        assertEquals(View.GONE, sim.findViewById(R.id.eap_container).getVisibility());
        assertEquals(AddWifiActivity.EAP_TYPE_SIM, commit(sim).eapType);
    }
}
