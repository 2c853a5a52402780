/*
 * Binds one CalendarDate to each month-grid cell, reading the date range, selected day, mask color
 * and marked dates from the shared DateManager singleton. Out-of-range days are greyed, the
 * selected day gets a filled circle, and marked days show a small dot.
 */
package com.normezo.watch.companion.calendar;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.normezo.watch.companion.R;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.DensityUtil;

/**
 * 日历天的适配器
 */
public class CalendarAdapter extends BaseQuickAdapter<CalendarDate, BaseViewHolder> {

    public CalendarAdapter() {
        super(R.layout.item_calendar);
    }

    /**
     * Builds a new oval of the given pixel size in the DateManager mask color. Color.parseColor
     * throws on a string it cannot parse, so the mask color must be a valid color string.
     */
    @NonNull
    private GradientDrawable createMaskDrawable(int size) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(DateManager.get().getMaskColor()));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(size, size);
        return gradientDrawable;
    }

    @Override
    protected void convert(BaseViewHolder helper, CalendarDate item) {
        TextView day = (TextView) helper.getView(R.id.tv_day);

        // Compares DateDay values so only the calendar day counts, not the time part of millis.
        // Days before the start date or after the stop date lose any highlight.
        if (DateDay.from(item.millis()).after(DateDay.from(DateManager.get().getStopDate().millis()))
                || DateDay.from(item.millis()).before(DateDay.from(DateManager.get().getStartDate().millis()))) {
            day.setBackgroundResource(0);
            day.setTextColor(mContext.getResources().getColor(R.color.grey_text));
        } else {
            if (DateManager.get().getCurrentSelectDay().date().equals(item.date())) {
                day.setBackgroundDrawable(createMaskDrawable((int) DensityUtil.dpToPx(mContext, 28)));
                day.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                day.setBackgroundResource(0);
                day.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }

        // Placeholder cells from generateDayData have day 0 and show no number.
        helper.setText(R.id.tv_day, item.getDay() == 0 ? "" : String.valueOf(item.getDay()));

        View maskView = helper.getView(R.id.iv_mask);
        // Marked dates are matched as yyyy-MM-dd strings from date(). INVISIBLE rather than GONE
        // keeps the dot's space in the cell either way.
        if (DateManager.get().getMonthMasks() != null && DateManager.get().getMonthMasks().contains(item.date())) {
            maskView.setBackgroundDrawable(createMaskDrawable((int) DensityUtil.dpToPx(mContext, 4)));
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setBackgroundResource(0);
            maskView.setVisibility(View.INVISIBLE);
        }
    }
}
