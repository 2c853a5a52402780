package com.normezo.watch.companion.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normezo.midong.webview.jsbridge.JsBridgeWebView;
import com.normezo.midong.webview.nativejsapi.JsBridgeNativeAPITest;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.facestore.SkinStoreFragment;
import com.normezo.watch.companion.ui.activity.DeviceStatusActivity;
import com.normezo.watch.companion.ui.activity.ClipWatchFaceBgActivity;
import com.normezo.watch.companion.watchfaces.WatchFaceServer;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(NewProcessTestRunner.class)
public class WatchFaceActivityTest {
    private static final String FILE_CHANNEL = "c37721af-c98f-49d9-af33-329bb84e17f2";

    /** Binds the stand-in watch of the model as the current one, connected, and opens its faces. */
    private static WatchFaceActivity openFaces(String model) throws Exception {
        Application app = linkWatch(model);
        Intent intent = new Intent(app, WatchFaceActivity.class).putExtra(WatchFaceActivity.KEY_DEVICE_ID, "CPU1");
        return Robolectric.buildActivity(WatchFaceActivity.class, intent).setup().visible().get();
    }

    /** Binds the stand-in watch of the model (cpu id CPU1) as the current one, connected. */
    private static Application linkWatch(String model) {
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Gson().fromJson("{\"address\":\"" + StandInWatch.ADDRESS
                + "\",\"active\":true,\"cpuId\":\"CPU1\",\"info\":{\"normezoModel\":\"" + model + "\"}}", Device.class);
        DeviceManager.getManager(app).save(device);
        Transporter.get(app, "com.normezo.watch.companion").connectTransportService();
        ServiceHost.startTransportService();
        DeviceManager.getManager(app).setConnected(StandInWatch.ADDRESS, true);
        return app;
    }

    /** A face of the watch as it lists it. */
    private static JSONObject listed(String pkg, String service, String label) throws Exception {
        Bitmap preview = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        return new JSONObject().put("packagename", pkg).put("servicename", service).put("label", label).put("slpt", true)
                .put("preview", Base64.encodeToString(WatchFaceManager.getManager().Bitmap2Bytes(preview), Base64.DEFAULT));
    }

    private static WatchFace face(String pkg, String service, String label) {
        Bitmap preview = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        WatchFace face = new WatchFace(pkg, service, label, WatchFaceManager.getManager().Bitmap2Bytes(preview));
        face.setDeviceId("CPU1");
        return face;
    }

    /** Stores two faces for the watch, opens its faces and waits until the grid lists both. */
    private static WatchFaceActivity openTwoFaces() throws Exception {
        WatchFaceManager.getManager().add(Arrays.asList(face("com.example.one", "com.example.One", "One"),
                face("com.example.two", "com.example.Two", "Two")));
        WatchFaceActivity activity = openFaces("A1602");
        GridView grid = activity.findViewById(R.id.grid_view);
        assertTrue(ServiceHost.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        return activity;
    }

    @Test
    public void theGridListsTheWatchsFacesAndATapSetsOneOnTheWatch() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        WatchFaceActivity activity = openTwoFaces();
        final GridView grid = activity.findViewById(R.id.grid_view);

        WatchFace chosen = (WatchFace) grid.getAdapter().getItem(1);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals(chosen.label, ((TextView) cell.findViewById(R.id.watchface_title)).getText().toString());
        cell.performClick();

        TransportDataItem set = (TransportDataItem) StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID,
                item -> item instanceof TransportDataItem
                        && "com.normezo.watch.companion.transport.SetWatchFace".equals(((TransportDataItem) item).getAction()), 5000);
        assertNotNull(set);
        assertEquals(chosen.packageName, set.getData().getString("packagename"));
        assertEquals(chosen.serviceName, set.getData().getString("servicename"));
        // the watch answers once the face is on: the grid marks it as the current one
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID, new TransportDataItem("com.normezo.watch.companion",
                "com.normezo.watch.companion.transport.SetWatchFace", set.getData()));
        assertTrue(ServiceHost.await(() -> grid.getAdapter().getView(1, null, grid).findViewById(R.id.watchface_title).isSelected()));
        cloud.stop();
    }

    @Test
    public void facesCheckedInEditModeAreDeletedOnceConfirmed() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        WatchFaceActivity activity = openTwoFaces();
        final GridView grid = activity.findViewById(R.id.grid_view);

        String kept = ((WatchFace) grid.getAdapter().getItem(1)).label;
        activity.findViewById(R.id.delete).performClick();
        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(com.normezo.watch.companion.R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.delete_area).findViewById(R.id.delete).performClick();
        activity.getFragmentManager().executePendingTransactions();
        ((AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("delete_confirm_dialog")).getView()
                .findViewById(com.normezo.watch.companion.R.id.dialog_btn_confirm).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        List<WatchFace> stored = WatchFaceManager.getManager().getAll("CPU1");
        assertEquals(1, stored.size());
        assertEquals(kept, stored.get(0).label);
        cloud.stop();
    }

    @Test
    public void aPickedPictureIsCutIntoTheBackgroundAndSentToTheWatch() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        WatchFaceActivity activity = openFaces("A1609");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the gallery hands back the picture: it goes to the clipping screen
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent clip = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipWatchFaceBgActivity.class.getName(), clip.getComponent().getClassName());
        Activity clipping = Robolectric.buildActivity(ClipWatchFaceBgActivity.class, clip).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        clipping.findViewById(R.id.finish_clipping).performClick();
        assertTrue(clipping.isFinishing());

        File background = new File(((Uri) clip.getParcelableExtra("output")).getPath());
        assertTrue(background.exists());
        StandInWatch watch = StandInWatch.get();
        FileInfo offer = (FileInfo) watch.awaitReceived(FILE_CHANNEL, data -> data instanceof FileInfo, 5000);
        assertEquals(background.getName(), offer.name);
        watch.send(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE);
        assertTrue(ServiceHost.await(() -> Arrays.equals(Files.readAllBytes(background.toPath()), watch.file(background.getName()))));
        cloud.stop();
    }

    @Test
    public void theWatchsFacesShowInTheGridAndTheirCountOnTheDeviceScreen() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        Application app = linkWatch("A1602");
        DeviceStatusActivity status = Robolectric.buildActivity(DeviceStatusActivity.class,
                new Intent().putExtra("Device", StandInWatch.ADDRESS)).setup().visible().get();
        TextView count = status.findViewById(R.id.setting_watchface).findViewById(com.normezo.watch.companion.R.id.info);
        assertEquals("1 watch faces", count.getText().toString());

        // the user opens the faces: the app asks the watch for its faces and it answers
        status.findViewById(R.id.setting_watchface).performClick();
        WatchFaceActivity faces = Robolectric.buildActivity(WatchFaceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        String action = "com.normezo.watch.companion.transport.SyncWatchFaces";
        assertNotNull(StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID,
                item -> item instanceof TransportDataItem && action.equals(((TransportDataItem) item).getAction()), 5000));
        DataBundle answer = new DataBundle();
        answer.putString("WatchFaces", new JSONArray().put(listed("com.example.one", "com.example.One", "One"))
                .put(listed("com.example.two", "com.example.Two", "Two")).toString());
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID, new TransportDataItem("com.normezo.watch.companion", action, answer));

        GridView grid = faces.findViewById(R.id.grid_view);
        assertTrue(ServiceHost.await(() -> grid.getAdapter().getCount() == 2));
        assertEquals("Two", ((WatchFace) grid.getAdapter().getItem(1)).label);
        assertTrue(ServiceHost.await(() -> "2 watch faces".equals(count.getText().toString())));
        cloud.stop();
    }

    @Test
    public void theStoresPageSendsTheFacesItsCallsChooseToTheWatch() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        byte[] ocean = {1, 2, 3};
        byte[] forest = {4, 5, 6, 7};
        cloud.cloud.putFace("ocean.bin", ocean);
        cloud.cloud.putFace("forest.bin", forest);
        Application app = linkWatch("A1609");
        DeviceStatusActivity status = Robolectric.buildActivity(DeviceStatusActivity.class,
                new Intent().putExtra("Device", StandInWatch.ADDRESS)).setup().visible().get();
        status.findViewById(R.id.setting_watchface).performClick();
        WatchFaceActivity faces = Robolectric.buildActivity(WatchFaceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        JsBridgeWebView page = (JsBridgeWebView) faces.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SkinStoreFragment).findFirst().get().getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(Cloud.urlFaceStore(), url);

        // the user taps each face on the store's page: its syncWatchSkin call goes through the bridge
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher tap = Pattern.compile("callHandler\\(\"syncWatchSkin\", (\\{.*?\\})\\)").matcher(html);
        ServiceController<WatchFaceServer> server = Robolectric.buildService(WatchFaceServer.class).create();
        for (int n = 1; tap.find(); n++) {
            assertTrue(JsBridgeNativeAPITest.call(page, "syncWatchSkin", tap.group(1)).contains("success"));
            Intent[] upload = new Intent[1];
            assertTrue(ServiceHost.await(() -> (upload[0] = shadowOf(app).getNextStartedService()) != null
                    && WatchFaceServer.ACTION_UPLOAD_FILE.equals(upload[0].getAction())));
            server.withIntent(upload[0]).startCommand(0, n);
        }
        StandInWatch watch = StandInWatch.get();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            FileInfo offer = (FileInfo) watch.awaitReceived(FILE_CHANNEL,
                    data -> data instanceof FileInfo && !offered.contains(((FileInfo) data).name), 10000);
            offered.add(offer.name);
            watch.send(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE);
        }
        assertTrue(ServiceHost.await(() -> Arrays.equals(ocean, watch.file("ocean.bin")) && Arrays.equals(forest, watch.file("forest.bin"))));

        // a call without skin_bin is refused and sends nothing
        assertTrue(JsBridgeNativeAPITest.call(page, "syncWatchSkin", "{\"name\":\"sky.bin\"}").contains("4050101"));
        assertTrue(shadowOf(app).getAllStartedServices().stream().noneMatch(i -> WatchFaceServer.ACTION_UPLOAD_FILE.equals(i.getAction())));
        cloud.stop();
    }
}
