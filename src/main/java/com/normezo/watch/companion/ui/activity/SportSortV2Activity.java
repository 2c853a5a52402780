package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.normezo.watch.companion.sport.SportSortNewManager;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;

import java.util.List;

/**
 * Sport order screen: the sports of the device model whose data items can be ordered. A click
 * opens that sport's item order (SportItemSortActivity).
 */
public class SportSortV2Activity extends Activity {
    private String deviceModel;
    private boolean supportHide;

    /**
     * One sport of the list: its name, its index on the watch, its key in the stored orders and
     * its analytics event.
     */
    public static class SportData {
        private final String sportName;
        private final int sportIndex;
        private final String sportKey;
        private final String event;

        public SportData(String sportName, int sportIndex, String sportKey, String event) {
            this.sportName = sportName;
            this.sportIndex = sportIndex;
            this.sportKey = sportKey;
            this.event = event;
        }

        /** The list shows the sport's name. */
        @Override
        public String toString() {
            return sportName;
        }
    }

    /**
     * Launches the screen for the device model; supportHide tells whether its ROM can hide items.
     */
    public static void to(Context context, String deviceModel, boolean supportHide) {
        Intent intent = new Intent(context, SportSortV2Activity.class);
        intent.putExtra(SportItemSortActivity.KEY_DEVICE_MODEL, deviceModel);
        intent.putExtra(SportItemSortActivity.KEY_SUPPORT_HIDE, supportHide);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_sort_v2);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        deviceModel = getIntent().getStringExtra(SportItemSortActivity.KEY_DEVICE_MODEL);
        supportHide = getIntent().getBooleanExtra(SportItemSortActivity.KEY_SUPPORT_HIDE, false);

        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(R.string.sport_sort_title));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final List<SportData> sports = SportSortNewManager.getManager().generateSportData(this, deviceModel);
        ListView listView = (ListView) findViewById(R.id.sport_list);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.sport_sort_list_item, sports));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SportData sport = sports.get(position);
                SportItemSortActivity.to(SportSortV2Activity.this, sport.sportIndex, sport.sportName,
                        sport.sportKey, sport.event, deviceModel, supportHide);
            }
        });
    }
}
