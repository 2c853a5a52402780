package com.normezo.watch.companion.ximalaya;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads an album to the watch by packages ("album_id", "album_count" from the album screen):
 * one row per package of 20 tracks ("1-20", "21-40", ...); a tap sends that package's tracks to
 * the watch, in the album's order, while the watch is connected.
 */
public class XimaDownloadActivity extends Activity {
    private static final int PACKAGE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_download);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar_title);
        actionbar.setTitleText(getString(R.string.xima_download_title));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final long albumId = getIntent().getLongExtra("album_id", 0);
        long count = getIntent().getLongExtra("album_count", 0);
        List<String> packages = new ArrayList<>();
        for (long first = 1; first <= count; first += PACKAGE) {
            packages.add(first + "-" + Math.min(first + PACKAGE - 1, count));
        }
        ListView list = (ListView) findViewById(R.id.download_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packages));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DeviceManager.getManager(XimaDownloadActivity.this).isBoundDeviceConnected()) {
                    sendPackage(albumId, position);
                } else {
                    XimalayaUtils.showChannelDialog(XimaDownloadActivity.this);
                }
            }
        });
    }

    private void sendPackage(long albumId, int index) {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", String.valueOf(albumId));
        params.put("sort", "asc");
        params.put("page", String.valueOf(index + 1));
        params.put("count", String.valueOf(PACKAGE));
        CommonRequest.getTracks(params, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList tracks) {
                if (tracks == null || tracks.getTracks() == null || tracks.getTracks().isEmpty()) {
                    return;
                }
                XimalayaUtils.sendDownLoadCommand(XimalayaUtils.tracksToJsonList(tracks.getTracks().toArray(new Track[0])));
                Toast.makeText(XimaDownloadActivity.this, R.string.xima_download_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(XimaDownloadActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
