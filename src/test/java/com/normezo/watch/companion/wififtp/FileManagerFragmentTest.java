package com.normezo.watch.companion.wififtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.ui.activity.FileManagerActivity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/**
 * The file manager lists the phone's .mp3 and .gpx files and uploads the selected ones to the
 * watch: the (stand-in) watch opens its access point and FTP server (an FTP server on loopback),
 * the phone joins the AP (Robolectric's Wi-Fi) and uploads over FTP.
 */
@RunWith(NewProcessTestRunner.class)
public class FileManagerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's media store: the files on its storage, in an SQLite table. */
    public static class Media extends ContentProvider {
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE files (_data TEXT, title TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("files", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File mediaFile(Media media, String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        byte[] content = new byte[size];
        content[size - 1] = 7;
        Files.write(file.toPath(), content);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", name);
        media.insert(null, values);
        return file;
    }

    /** What the watch got from the phone's wififtp module under action. */
    private static boolean watchGot(String action) {
        for (Object item : StandInWatch.get().received(DataTransportService.TRANSACTOR_UUID)) {
            if (item instanceof TransportDataItem && "com.normezo.wififtp".equals(((TransportDataItem) item).getModuleName())
                    && action.equals(((TransportDataItem) item).getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void watchSends(String action, int oldState, int newState) {
        DataBundle bundle = new DataBundle();
        bundle.putInt("key_old_state", oldState);
        bundle.putInt("key_new_state", newState);
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID, new TransportDataItem("com.normezo.wififtp", action, bundle));
    }

    /** The watch's FTP server: anonymous users write under root. */
    private static FtpServer watchFtpServer(File root) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(root.getPath());
        anonymous.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(anonymous);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        PhoneWifiFtpUtil.setFtpPort(factory.getListener("default").getPort());
        return server;
    }

    @Test
    public void selectedFilesGoToTheWatchOverItsAccessPointAndFtp() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        File song = mediaFile(media, "song.mp3", 300000);
        File track = mediaFile(media, "run.gpx", 2000);
        ServiceHost.startTransportService();
        BoundDevices.fresh();
        BoundDevices.bind(StandInWatch.ADDRESS, true, "A1609", "Sports Watch");
        DeviceManager.getManager(app).setConnected(StandInWatch.ADDRESS, true);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        ListView music = (ListView) pager.getChildAt(0);
        ListView gpx = (ListView) pager.getChildAt(1);
        assertTrue(ServiceHost.await(() -> music.getCount() == 1 && gpx.getCount() == 1));
        music.performItemClick(null, 0, 0);
        gpx.performItemClick(null, 0, 0);
        activity.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Connect ap warning")).getDialog()
                .findViewById(R.id.dialog_btn_confirm).performClick();

        // the watch opens its access point, then its FTP server
        assertTrue(ServiceHost.await(() -> watchGot("enable_ap")));
        watchSends("on_ap_state_changed", WatchWifiFtpUtil.WIFI_AP_STATE_ENABLING, WatchWifiFtpUtil.WIFI_AP_STATE_ENABLED);
        assertTrue(ServiceHost.await(() -> watchGot("enable_ftp")));
        File root = Files.createTempDirectory("watch").toFile();
        new File(root, "Music").mkdir();
        new File(root, "gpxdata").mkdir();
        FtpServer server = watchFtpServer(root);
        watchSends("ftp_on_state_changed", WatchWifiFtpUtil.FTP_STATE_DISABLE, WatchWifiFtpUtil.FTP_STATE_ENABLE);

        // the phone joins the watch's network (Robolectric's Wi-Fi), whose gateway is the watch
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertTrue(ServiceHost.await(() -> wifi.getDhcpInfo() != null));
        assertEquals("\"example-watch-a1609-2211\"", wifi.getConnectionInfo().getSSID());
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        File uploaded = new File(root, "Music/song.mp3");
        assertTrue(ServiceHost.await(() -> new File(root, "gpxdata/run.gpx").length() == 2000
                && PhoneWifiFtpUtil.get().getTaskCount() == 0));
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(uploaded.toPath()));
        server.stop();
    }
}
