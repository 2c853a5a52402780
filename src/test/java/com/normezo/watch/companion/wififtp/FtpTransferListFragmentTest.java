package com.normezo.watch.companion.wififtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normezo.watch.companion.ui.activity.FileManagerActivity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** The transfer list: waiting tasks by age, failed ones last under their own head; unsupported files left out. */
@RunWith(NewProcessTestRunner.class)
public class FtpTransferListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File file(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[10]);
        return file;
    }

    private static String rows(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.task_item_head).getVisibility() == View.VISIBLE) {
                names.append('[').append(((TextView) row.findViewById(R.id.task_item_head_title)).getText()).append("] ");
            }
            names.append(((PhoneWifiFtpUtil.TransferTask) list.getItemAtPosition(i)).getLocalName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void waitingTasksComeFirstInOrderAndFailedOnesLast() throws Exception {
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        PhoneWifiFtpUtil util = PhoneWifiFtpUtil.get();
        util.uploadFile(file("a.mp3"), "Music/a.mp3");
        util.uploadFile(file("b.gpx"), "gpxdata/b.gpx");
        // no FTP server answers at the watch's address: the waiting uploads fail
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        try (ServerSocket closed = new ServerSocket(0)) {
            PhoneWifiFtpUtil.setFtpPort(closed.getLocalPort());
        }
        util.connectFTP();
        assertTrue(ServiceHost.await(() -> util.getTransferTaskList().get(1).getState() == 3));
        util.uploadFile(file("c.mp3"), "Music/c.mp3");
        util.uploadFile(file("notes.txt"), "Music/notes.txt");
        util.uploadFile(file("d.gpx"), "gpxdata/d.gpx");
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_trans_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.file_manager_transfer_list);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fg_file_explorer).isHidden());
        assertEquals("[Transferring] c.mp3 d.gpx [Failed] a.mp3 b.gpx", rows(list));

        // a retried task waits again, in its place by age
        list.getAdapter().getView(2, null, list).findViewById(R.id.task_item_retry_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Transferring] a.mp3 c.mp3 d.gpx [Failed] b.gpx", rows(list));
        list.getAdapter().getView(3, null, list).findViewById(R.id.task_item_remove_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Transferring] a.mp3 c.mp3 d.gpx", rows(list));
    }
}
