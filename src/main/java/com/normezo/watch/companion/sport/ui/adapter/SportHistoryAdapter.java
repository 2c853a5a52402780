/*
 * Binds a mixed list of monthly header rows and single sport record rows, picking one of two
 * layouts per item from the item's runtime class. On every bind, convert first re-reads the
 * distance unit setting, then sends headers to convertMonthlySummary and records to
 * convertSportSummary. Header rows decide between distance and calories from the sportType field
 * set through setSportType. Record rows decide from each summary's own type. Call setSportType
 * before rows bind, because headers read the field only at bind time.
 */
package com.normezo.watch.companion.sport.ui.adapter;

import android.text.format.DateFormat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.model.SportMonthlySummary;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.Calendar;
import java.util.List;

public class SportHistoryAdapter extends BaseQuickAdapter<Object,BaseViewHolder> {

    /**
     * View type ids; createMultiTypeDelegate maps each one to its row layout.
     */
    public static final int ITEM_TYPE_TITLE = 1;
    public static final int ITEM_TYPE_RECORD = 2;

    /**
     * Stays 0 until setSportType is called, and 0 takes the distance branch in header rows.
     */
    private int sportType;
    /**
     * Overwritten at the start of every convert call, so the initial true only matters before the
     * first bind.
     */
    private boolean isDistanceKm = true;

    public SportHistoryAdapter(List<Object> data)
    {
        super(data);
        // The delegate has to be in place before any row binds, or view types and layouts could
        // not be resolved.
        setMultiTypeDelegate(createMultiTypeDelegate());
    }

    private void convertMonthlySummary(BaseViewHolder helper, SportMonthlySummary summary)
    {
        if(summary == null)
        {
            return;
        }
        // The month time is in seconds; the 1000l literal makes the millisecond product long
        // arithmetic.
        helper.setText(R.id.tv_monthOfYear,
                TimeUtil.formatDateTime(summary.getMonthTime()*1000l,mContext.getString(R.string.running_history_group_time_format)))
                .setText(R.id.tv_sport_count,mContext.getString(R.string.running_sport_count,summary.getCount()));
        // Types 10, 12 and 17 show the month's calories in the header; every other type shows
        // distance.
        if (sportType != 10 && sportType != 12 &&
                sportType != 17) {
            // Dividing by 1000 turns the stored value into kilometres, e.g. 12345 becomes 12.345,
            // later formatted to two decimals.
            double distance = summary.getDistance() / 1000.0;
            // A zero or negative total hides the distance and calorie views alike, so the header
            // shows only month and count.
            if(distance <= 0)
            {
                helper.setVisible(R.id.tv_runningMonthDistance,false);
                helper.setVisible(R.id.tv_distanceUnit,false);
                // Each visibility is set explicitly in every branch because view holders are
                // reused for other months.
                helper.setVisible(R.id.tv_sport_cal,false);
            }else
            {
                helper.setVisible(R.id.tv_runningMonthDistance,true);
                helper.setVisible(R.id.tv_distanceUnit,true);
                helper.setVisible(R.id.tv_sport_cal,false);
                if (isDistanceKm) {
                    helper.setText(R.id.tv_distanceUnit, mContext.getString(R.string.unit_kilometer));
                } else {
                    // Conversion happens after the km value is computed, so the miles figure comes
                    // from the same total.
                    distance = UnitUtil.kmToMi(distance);
                    helper.setText(R.id.tv_distanceUnit, mContext.getString(R.string.unit_mile));
                }
                helper.setText(R.id.tv_runningMonthDistance, NumberFormatter.formatDouble2String(distance, 2));
            }
        }else {
            helper.setVisible(R.id.tv_runningMonthDistance,false);
            helper.setVisible(R.id.tv_distanceUnit,false);
            helper.setVisible(R.id.tv_sport_cal,true);
            // The calorie number and unit string are joined with no separator.
            helper.setText(R.id.tv_sport_cal,summary.getCal()+mContext.getString(R.string.unit_calorie));
        }
    }

    public void setSportType(int sportType)
    {
        this.sportType = sportType;
    }

    private void convertSportSummary(BaseViewHolder helper, SportSummary summary) {
        if(summary == null)
        {
            return;
        }
        int position = helper.getLayoutPosition();
        // The margin-less divider shows when the next row is a month header or this is the last
        // row, so a group's final record ends flush.
        boolean noMargin = (getItemViewType(position+1) == ITEM_TYPE_TITLE
                || position == (getItemCount() - 1))?true:false;
        helper.setVisible(R.id.divider_no_margin,noMargin);
        //set sportsIcon
        helper.setImageResource(R.id.sportsTypeIcon, SportType.valueOf(summary.getType()).getDrawableRes())
                .setText(R.id.sportsType, SportType.valueOf(summary.getType()).getNameRes(summary.getSportMode()))
                .setText(R.id.runningCostTime, TimeUtil.getFormatDurationTime(summary.getRuntime()))
                .setText(R.id.runningBurnCalorie, String.valueOf(summary.getCal()));

        // set sport time info
        try{
            boolean zhCN = AppUtil.isZhCN(mContext);
            // The track id doubles as the start time in seconds; multiplying by 1000l gives
            // milliseconds for Calendar and formatting.
            long sportTs = summary.getTrackid()*1000l;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(sportTs);
            //set day
            int day =  cal.get(Calendar.DAY_OF_MONTH);
            String dayText = "";
            // Chinese locale shows only the day number; otherwise month/day with zero padding,
            // e.g. March 5 gives "03/05".
            if(zhCN)
            {
                dayText = String.valueOf(day);
            }else
            {
                int month = cal.get(Calendar.MONTH)+1;
                StringBuffer strBuffer = new StringBuffer();
                if(month < 10 )
                {
                    strBuffer.append("0");
                }
                strBuffer.append(month).append("/");
                if(day < 10)
                {
                    strBuffer.append("0");
                }
                strBuffer.append(day);
                dayText = strBuffer.toString();
            }
            // The day text fills the placeholder of the localised date format string.
            helper.setText(R.id.sportsDay, mContext.getString(R.string.running_history_child_date_format,dayText));

            //set time
            if(DateFormat.is24HourFormat(mContext))
            {
                helper.setText(R.id.sportsTime, TimeUtil.formatDateTime(sportTs, "HH:mm"));
            }else
            {
                // The 12-hour branch formats hh:mm and takes the period label from the 24-hour
                // hour, so 14:30 formats as 02:30 plus the label for hour 14.
                String sportsTime = TimeUtil.formatDateTime(sportTs, "hh:mm");
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                String timeUnitText = TimeUtil.Chart.getTimeUnit(mContext,hour);
                // Chinese puts the period label before the time; other locales put it after, using
                // the same format string.
                if(zhCN)
                {
                    helper.setText(R.id.sportsTime, mContext.getString(R.string.running_history_12hours_format,timeUnitText,sportsTime));
                }else {
                    helper.setText(R.id.sportsTime, mContext.getString(R.string.running_history_12hours_format,sportsTime,timeUnitText));
                }
            }
        }catch (Exception e)
        {
            // On any failure the day view falls back to the summary's own date string, and the
            // time view keeps whatever text it had.
            e.printStackTrace();
            helper.setText(R.id.sportsDay, summary.getDate());
        }

        //set distance
        switch (summary.getType())
        {
            // Types 10 and 12 show average heart rate; -1 means no reading and shows the
            // empty-value placeholder.
            case 10:
            case 12:
            {
                helper.setText(R.id.sportPrimaryData, summary.getAvgHr() == -1 ? mContext.getResources().getString(R.string.empty_value) : String.valueOf(summary.getAvgHr()))
                        .setText(R.id.sportPrimaryDataUnit, R.string.unit_bike_ride);
                break;
            }
            // Type 17 shows the tennis stroke count instead of a distance.
            case 17:
            {
                helper.setText(R.id.sportPrimaryData,SportFormatUtils.format(summary.getTennisStrokes()))
                        .setText(R.id.sportPrimaryDataUnit, R.string.count_unit_name);
                break;
            }
            default:
            {
                // Swim types show the raw distance in metres, with no km or mile conversion.
                if(SportType.isShowSwim(summary.getType())){
                    helper.setText(R.id.sportPrimaryData,String.valueOf(summary.getDis()))
                            .setText(R.id.sportPrimaryDataUnit, mContext.getString(R.string.unit_meter));
                }else {
                    double value = summary.getDis()/1000.0;
                    int unitRes = R.string.unit_km;
                    // Type 11 shows the climb descent distance in place of the plain distance,
                    // using the same km/mile conversion.
                    if(summary.getType() == 11)
                    {
                        //this type shows climbdisdescend
                        value = summary.getClimbDisDescend()/1000.0;
                    }
                    if(!isDistanceKm)
                    {
                        value = UnitUtil.kmToMi(value);
                        unitRes = R.string.unit_mile;
                    }
                    helper.setText(R.id.sportPrimaryData,NumberFormatter.formatDouble2String(value,2))
                            .setText(R.id.sportPrimaryDataUnit,mContext.getString(unitRes));
                }
                break;
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Re-read per bind so a changed unit setting shows on rows as they rebind.
        isDistanceKm = UnitUtil.isDistanceKM();
        // The casts below depend on the delegate mapping SportMonthlySummary to the title type and
        // everything else to the record type.
        switch (helper.getItemViewType())
        {
            case ITEM_TYPE_TITLE:
            {
                convertMonthlySummary(helper,(SportMonthlySummary)item);
                break;
            }
            case ITEM_TYPE_RECORD:
            {
                convertSportSummary(helper,(SportSummary)item);
                break;
            }
        }
    }

    private MultiTypeDelegate<Object> createMultiTypeDelegate()
    {
        MultiTypeDelegate<Object> delegate = new MultiTypeDelegate<Object>(){

            @Override
            protected int getItemType(Object entry) {
                // Any object that is not a SportMonthlySummary counts as a record, so the list
                // must hold only these two classes for the casts in convert to succeed.
                if(entry instanceof SportMonthlySummary)
                {
                    return ITEM_TYPE_TITLE;
                }else {
                    return ITEM_TYPE_RECORD;
                }
            }
        };

        delegate.registerItemType(ITEM_TYPE_TITLE, R.layout.list_item_history_record_month_title);
        delegate.registerItemType(ITEM_TYPE_RECORD, R.layout.list_item_history_record);
        return delegate;
    }
}
