package com.normezo.watch.companion.health;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.health.view.IHealthDataInfo;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The sleep detail page: the night's stages of the day shown and, below, its sleep figures.
 */
public class SleepDetailFragment extends BaseDetailFragment {

    @Override
    protected int rootLayout() {
        return R.layout.fragment_health_sleep_detail;
    }

    @Override
    protected int getType() {
        return 16;
    }

    @Override
    protected void initCustomViews(View view) {
        ViewGroup container = (ViewGroup) view.findViewById(R.id.info_container);
        mDataInfoView = LayoutInflater.from(getContext()).inflate(R.layout.health_sleep_detail_info, container, false);
        container.addView(mDataInfoView);
    }

    @Override
    protected void updateDataInfoView(String date) {
        // a late load of a day no longer shown is dropped
        if (!isAdded() || !mCurrentDay.equals(date)) {
            return;
        }
        ((IHealthDataInfo) mDataInfoView).update(HealthData.requestSummary(date));
    }
}
