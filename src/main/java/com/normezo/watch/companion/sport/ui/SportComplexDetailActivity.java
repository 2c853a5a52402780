package com.normezo.watch.companion.sport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

/**
 * A record of several sports (triathlon, multisport): its total time and one row per leg in
 * order; a tap on a leg opens that leg's detail, with this record's type as its parent.
 */
public class SportComplexDetailActivity extends FragmentActivity {
    private int sportType;
    private String source;

    public static void showActivity(Context context, int sportType, long trackId, String source) {
        Intent intent = new Intent(context, SportComplexDetailActivity.class);
        intent.putExtra("sport_type", sportType);
        intent.putExtra("trackid", trackId);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_complex_detail);
        Intent intent = getIntent();
        sportType = intent.getIntExtra("sport_type", SportType.SPORT_MIX_TYPE_TRIATHLON);
        long trackId = intent.getLongExtra("trackid", -1L);
        source = intent.getStringExtra("source");

        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(SportType.valueOf(sportType).getNameRes()));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SportSummary summary = SportSummaryManager.getManager().get(trackId, source, sportType);
        if (summary == null) {
            return;
        }
        ((TextView) findViewById(R.id.total_time)).setText(TimeUtil.getFormatDurationTime(summary.getRuntime()));
        LinearLayout legs = (LinearLayout) findViewById(R.id.child_list);
        for (SportSummary.ChildItem child : summary.getChildList()) {
            legs.addView(legView(legs, child));
        }
    }

    private View legView(LinearLayout parent, final SportSummary.ChildItem child) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_sport_child, parent, false);
        SportType type = SportType.valueOf(child.getType());
        ((ImageView) view.findViewById(R.id.sportsTypeIcon)).setImageResource(type.getDrawableRes());
        ((TextView) view.findViewById(R.id.sportsType)).setText(type.getNameRes());
        SportSummary leg = SportSummaryManager.getManager().get(child.getTrackid(), source, child.getType());
        if (leg != null) {
            ((TextView) view.findViewById(R.id.runningCostTime)).setText(TimeUtil.getFormatDurationTime(leg.getRuntime()));
            ((TextView) view.findViewById(R.id.sportPrimaryData)).setText(SportFormatUtils.formatDistance(leg.getDis()));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportDetailActivity.showActivity(SportComplexDetailActivity.this, child.getType(), child.getTrackid(),
                        source, sportType);
            }
        });
        return view;
    }
}
