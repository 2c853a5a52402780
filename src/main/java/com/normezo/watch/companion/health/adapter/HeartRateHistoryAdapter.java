/*
 * Lists heart rate readings as time and value rows and tracks one selected reading, which is
 * highlighted by a background view. The 24- or 12-hour format is read from the system setting
 * once, in the constructor, so a later change to that setting does not reach this adapter.
 */
package com.normezo.watch.companion.health.adapter;

import android.content.Context;
import android.text.format.DateFormat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.hmwatchmanager.R;

public class HeartRateHistoryAdapter extends BaseQuickAdapter<HealthHRDataItem, BaseViewHolder> {
    private Context context;
    private HealthHRDataItem selectedItem;
    private boolean use24Hour = false;
    private String datePattern = null;

    public HeartRateHistoryAdapter(Context context) {
        super(R.layout.health_heart_rate_history_item);
        this.context = context;
        if(DateFormat.is24HourFormat(context)) {
            use24Hour = true;
            datePattern = context.getString(R.string.hr_date_month_pattern_24);
        } else {
            use24Hour = false;
            datePattern = context.getString(R.string.hr_date_month_pattern_12);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, HealthHRDataItem item) {
        // The timestamp is multiplied by 1000L, turning seconds into milliseconds in long
        // arithmetic.
        helper.setText(com.normezo.watch.companion.R.id.time,
                TimeUtil.Chart.formatTime(context, item.getTimestamp() * 1000L, datePattern, use24Hour));
        helper.setText(R.id.value, String.valueOf(item.getHeartRate()));
        // With nothing selected, the item bound at position 0 becomes the selection, so the first
        // row is highlighted by default.
        if(selectedItem == null && helper.getAdapterPosition() == 0) {
            selectedItem = item;
        }
        // This is an identity comparison, so the selection must be the same object that is held in
        // the list.
        if(selectedItem == item) {
            helper.setVisible(R.id.select_bg, true);
        } else {
            helper.setVisible(R.id.select_bg, false);
        }
    }

    public HealthHRDataItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(HealthHRDataItem item) {
        this.selectedItem = item;
        // Every row is rebound so that the old highlight clears.
        notifyDataSetChanged();
    }
}
