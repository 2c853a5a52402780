/*
 * Builds a wheel picker for one of five value kinds, chosen by the "type" argument, and turns the
 * wheel positions into numbers. onCreateView reads the type and the distance unit. initView then
 * picks one WheelSpec per wheel, inflates the matching one-, two- or four-wheel ViewStub, and
 * configures each wheel through setupWheel. getPickerValue reads the current items back, adding
 * each spec's start value to the item index, and returns a pair. A change listener may be set
 * before or after the wheels exist, because initView attaches the stored one.
 */
package com.normezo.watch.companion.intervalrun.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.ui.view.WheelAdapter;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.UnitUtil;
import com.kankan.wheel.widget.OnWheelChangedListener;
import com.kankan.wheel.widget.WheelView;

public class TrainingPickerFragment extends Fragment {

    /**
     * Passed to WheelAdapter as the item height for every wheel here.
     */
    public static final int WHEEL_HEIGHT_LARGE = 64;
    public static final float INIT_WHEEL_CENTER_UNIT_TEXT_X_OFF_MID = 10.0f;
    public static final int NORMAL_CENTER_TEXT_SIZE = 14;
    public static final int NORMAL_NORMAL_TEXT_SIZE = 13;
    public static final int NORMAL_LIGHTER_TEXT_SIZE = 12;
    private WheelView primaryWheel;
    private WheelView secondWheel;
    private WheelView thirdWheel;
    private WheelView fourthWheel;
    /**
     * Values 0 to 4 select the layout and the conversion; other values give no specs and no
     * conversion.
     */
    private int pickerType = 0;
    private OnWheelChangedListener wheelListener;
    private boolean distanceInKm = false;

    /**
     * Describes one wheel: the inclusive value range and step, the unit label drawn at the centre,
     * the item format, an optional suffix, and the initial index.
     */
    class WheelSpec {
        int startValue;
        int endValue;
        int step = 1;
        int defaultIndex = 0;
        String unit = "";
        String format = "%02d";
        String suffix = "";

        public WheelSpec(int startValue, int endValue, int step, String unit) {
            this.startValue = startValue;
            this.endValue = endValue;
            this.step = step;
            this.unit = unit;
        }

        public void setDefaultIndex(int defaultIndex) {
            this.defaultIndex = defaultIndex;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }
    }

    /**
     * Every wheel shares the same colours, text sizes, five visible items and transparent centre;
     * only the range, step, format, suffix and unit label come from the spec.
     */
    private void setupWheel(Context context, WheelView wheelView, WheelSpec spec) {
        Resources res = context.getResources();
        WheelAdapter adapter = new WheelAdapter(context,
                spec.startValue,
                spec.endValue,
                wheelView,
                res.getColor(R.color.wheel_normal_center), res
                .getColor(R.color.wheel_normal_normal), res
                .getColor(R.color.wheel_normal_lighter), true,
                WHEEL_HEIGHT_LARGE, NORMAL_CENTER_TEXT_SIZE,
                NORMAL_NORMAL_TEXT_SIZE, NORMAL_LIGHTER_TEXT_SIZE,
                spec.step);

        adapter.setUIStyle("normal");
        adapter.setFormatStr(spec.format);
        adapter.setSuffixStr(spec.suffix);
        wheelView
                .setVisibleItems(5)
                .setCenterDrawable(R.color.transparent)
                .setCenterStyle(spec.unit, R.color.dark_red_text,
                        INIT_WHEEL_CENTER_UNIT_TEXT_X_OFF_MID)
                .setViewAdapter(adapter);

        // Index 0 is already the wheel's starting item, so only a nonzero default needs to be set.
        if (spec.defaultIndex > 0) {
            wheelView.setCurrentItem(spec.defaultIndex);
        }
    }

    /**
     * Returns {low, high}. value[0] stays -1 for single-value types, so it is never above value[1]
     * and the swap leaves those alone. For range types the swap orders the ends: type 2 with
     * wheels at 3,30 and 1,0 gives (3+2)*60+30=330 and (1+2)*60=180, returned as {180, 330}.
     */
    public double[] getPickerValue() {
        double[] value = new double[2];
        value[0] = -1;
        value[1] = 0;
        switch (pickerType) {
            case 0:
                if (distanceInKm) {
                    double intPart = primaryWheel.getCurrentItem() + 0;
                    double floatPart = secondWheel.getCurrentItem();
                    // Kilometres to metres: wheels at 3 and 5 give 3*1000+5*100 = 3500.
                    value[1] = (int) intPart * 1000 + (int) floatPart * 100;
                } else {
                    double intPart = primaryWheel.getCurrentItem() + 0;
                    // The second wheel is tenths of a mile: wheels at 2 and 5 give 2.5 miles, and
                    // 2.5 * 1609.343994140625 = 4023.3599853515625 before rounding.
                    double floatPart = (double)secondWheel.getCurrentItem() / 10;
                    double distanceMile = intPart + floatPart;
                    // miles to meters
                    value[1] = NumberFormatter.format(1609.343994140625 * distanceMile, 4);
                }
                break;
            case 1:
                // The spec starts at 1, so item 0 is 1 minute, returned as 60 seconds.
                int min = primaryWheel.getCurrentItem() + 1;
                value[1] = min * 60;
                break;
            case 2:
                int minStart = primaryWheel.getCurrentItem();
                int secStart = secondWheel.getCurrentItem();
                int minEnd = thirdWheel.getCurrentItem();
                int secEnd = fourthWheel.getCurrentItem();
                value[0] = (minStart + 2) * 60 + (secStart + 0);
                value[1] = (minEnd + 2) * 60 + (secEnd + 0);
                break;
            case 3:
                // Both wheels start at 92, so item 0 reads as 92 and the last item as 180.
                value[0] = primaryWheel.getCurrentItem() + 92;
                value[1] = secondWheel.getCurrentItem() + 92;
                break;
            case 4:
                // The spec starts at 1, so item 0 means a count of 1.
                value[1] = primaryWheel.getCurrentItem() + 1;
                break;
            default:
                break;
        }

        if (value[0] > value[1]) {
            double temp = value[0];
            value[0] = value[1];
            value[1] = temp;
        }
        return value;
    }

    /**
     * Each case fills only the specs it uses and sets wheelSize; a one-wheel type keeps the
     * default of 1.
     */
    protected void initView(View rootView) {
        WheelSpec primary = null, second = null, third = null, fourth = null;
        int wheelSize = 1;
        switch (pickerType) {
            case 0:
                primary = new WheelSpec(0, 10, 1, "");
                if (distanceInKm) {
                    second = new WheelSpec(0, 9, 1, getString(com.normezo.watch.dataflow.chart.R.string.unit_kilometer));
                } else {
                    second = new WheelSpec(0, 9, 1, getString(com.normezo.watch.dataflow.chart.R.string.unit_mile_space));
                }
                primary.setSuffix(" .");
                second.setFormat("%01d");
                // Starts the decimal wheel at 1, so the initial distance is 0.1 of the unit, for
                // example 100 m in kilometres.
                second.setDefaultIndex(1);
                wheelSize = 2;
                break;
            case 1:
                primary = new WheelSpec(1, 30, 1, getString(com.normezo.watch.hmwatchmanager.R.string.unit_min_long));
                break;
            case 2:
                primary = new WheelSpec(2, 14, 1, getString(com.normezo.watch.dataflow.chart.R.string.unit_min_short));
                second = new WheelSpec(0, 59, 1, getString(com.normezo.watch.dataflow.chart.R.string.unit_sec_short));
                third = new WheelSpec(2, 14, 1, getString(com.normezo.watch.dataflow.chart.R.string.unit_min_short));
                fourth = new WheelSpec(0, 59, 1, getString(com.normezo.watch.dataflow.chart.R.string.unit_sec_short));
                wheelSize = 4;
                break;
            case 3:
                primary = new WheelSpec(92, 180, 1, getString(R.string.hr_unit_name));
                // Both wheels use the same spec object; setupWheel only reads from it, so sharing
                // it is harmless.
                second = primary;
                wheelSize = 2;
                break;
            case 4:
                primary = new WheelSpec(1, 99, 1, getString(R.string.count_unit_name));
                break;
            default:
                break;
        }

        // Only type 2 sets wheelSize to 4, so the last branch serves the four-wheel layout.
        if (wheelSize == 1) {
            ViewStub stubOne = (ViewStub) rootView.findViewById(com.normezo.watch.hmwatchmanager.R.id.stub_wheel_one);
            stubOne.inflate();
            primaryWheel = (WheelView) rootView.findViewById(R.id.wheel);
            setupWheel(getActivity(), primaryWheel, primary);
        } else if (wheelSize == 2) {
            ViewStub stubTwo = (ViewStub) rootView.findViewById(com.normezo.watch.hmwatchmanager.R.id.stub_wheel_two);
            stubTwo.inflate();
            // The distance picker shows a vertical line between the whole and decimal wheels; the
            // other two-wheel type shows the center_info view instead.
            if (pickerType == 0) {
                View line = rootView.findViewById(com.normezo.watch.hmwatchmanager.R.id.vertical_line);
                line.setVisibility(View.VISIBLE);
            } else {
                View centerInfo = rootView.findViewById(R.id.center_info);
                centerInfo.setVisibility(View.VISIBLE);
            }
            primaryWheel = (WheelView) rootView.findViewById(R.id.wheel);
            secondWheel = (WheelView) rootView.findViewById(R.id.wheel_2);
            setupWheel(getActivity(), primaryWheel, primary);
            setupWheel(getActivity(), secondWheel, second);
        } else {
            ViewStub stubFour = (ViewStub) rootView.findViewById(com.normezo.watch.hmwatchmanager.R.id.stub_wheel_four);
            stubFour.inflate();
            primaryWheel = (WheelView) rootView.findViewById(R.id.wheel);
            secondWheel = (WheelView) rootView.findViewById(R.id.wheel_2);
            thirdWheel = (WheelView) rootView.findViewById(R.id.wheel_3);
            fourthWheel = (WheelView) rootView.findViewById(R.id.wheel_4);
            setupWheel(getActivity(), primaryWheel, primary);
            setupWheel(getActivity(), secondWheel, second);
            setupWheel(getActivity(), thirdWheel, third);
            setupWheel(getActivity(), fourthWheel, fourth);
        }

        // Attaches a listener that was stored before the wheels existed.
        setOnWheelChangedListener(wheelListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the type stays 0, the distance picker.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pickerType = bundle.getInt("type", 0);
        }

        // The unit is read each time the view is created, and it decides both the labels and the
        // conversion in getPickerValue.
        distanceInKm = UnitUtil.isDistanceKM();
        View rootView = inflater.inflate(com.normezo.watch.hmwatchmanager.R.layout.fragment_training_picker, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * The listener is stored even when no wheels exist yet, so initView can attach it later.
     * Removing before adding avoids a double registration if this runs twice with the same
     * listener. Passing null stores null and returns without detaching a listener added earlier.
     */
    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        wheelListener = listener;
        if (wheelListener == null) {
            return;
        }
        if (primaryWheel != null ) {
            primaryWheel.removeChangingListener(wheelListener);
            primaryWheel.addChangingListener(wheelListener);
        }

        if (secondWheel != null) {
            secondWheel.removeChangingListener(wheelListener);
            secondWheel.addChangingListener(wheelListener);
        }

        if (thirdWheel != null) {
            thirdWheel.removeChangingListener(wheelListener);
            thirdWheel.addChangingListener(wheelListener);
        }

        if (fourthWheel != null) {
            fourthWheel.removeChangingListener(wheelListener);
            fourthWheel.addChangingListener(wheelListener);
        }
    }
}
