package com.normezo.watch.companion.firstbeat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The sport load page: the latest week's load on the dial, with the advice that goes with it, and
 * the chart of the daily loads (SportLoadView).
 */
public class SportLoadFragment extends BaseFirstbeatFragment {

    private SportLoadView sportLoadView;
    private TextView supportTipsView;

    /**
     * The advice for a week's load: below its optimal range, within it, above it, or at the
     * overreaching limit or beyond (all in the same units).
     */
    public static String getSuggestTextByCurrentLoad(Context context, int weeklyLoad, int optimalMin, int optimalMax, int overreaching) {
        int text;
        if (weeklyLoad < optimalMin) {
            text = R.string.sports_load_suggest_status_less;
        } else if (weeklyLoad <= optimalMax) {
            text = R.string.sports_load_suggest_status_optimal;
        } else if (weeklyLoad < overreaching) {
            text = R.string.sports_load_suggest_status_high;
        } else {
            text = R.string.sports_load_suggest_status_overreaching;
        }
        return context.getString(text);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sport_load;
    }

    @Override
    protected void initView(View rootView) {
        supportTipsView = (TextView) rootView.findViewById(R.id.support_tips);
        sportLoadView = (SportLoadView) rootView.findViewById(R.id.view_sports_load);
        updateTips();
    }

    @Override
    public boolean isExistData() {
        return SportLoadManager.getManager().getLatest() != null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SportLoadDataItem latest = SportLoadManager.getManager().getLatest();
        if (latest == null) {
            return;
        }
        sportLoadView.setSportsLoadValue(latest.getWeeklyTLSum() / 65536);
        if (latest.getWeeklyTLSumOverreaching() > 0) {
            sportLoadView.setPercent((float) latest.getWeeklyTLSum() / latest.getWeeklyTLSumOverreaching());
        }
        sportLoadView.setSportsLoadDvLevel(getSuggestTextByCurrentLoad(getContext(), latest.getWeeklyTLSum(),
                latest.getWeeklyTLSumOptimalMin(), latest.getWeeklyTLSumOptimalMax(), latest.getWeeklyTLSumOverreaching()));
    }

    @Override
    public void updateTips() {
        if (!mBindedEverest) {
            if (!mExistData) {
                supportTipsView.setVisibility(View.VISIBLE);
            } else {
                showUpdateToast();
            }
        }
    }
}
