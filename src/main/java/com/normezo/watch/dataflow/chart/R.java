package com.normezo.watch.dataflow.chart;

public final class R {
    public static final class attr {
        public static final int center_img = 2130968660;
        public static final int line_mode = 2130968852;
    }
    public static final class color {
        public static final int bg_mode_heartrate = 2131099685;
        public static final int bg_mode_sleep = 2131099686;
        public static final int bg_mode_step = 2131099687;
        public static final int bg_mode_unbind = 2131099688;
        public static final int bg_mode_weight = 2131099689;
        public static final int grey_trans = 2131099761;
        public static final int statistic_data_item_title = 2131099812;
        public static final int statistic_data_item_value_sleep = 2131099813;
        public static final int statistic_data_item_value_step = 2131099814;
    }
    public static final class dimen {
        public static final int draw_weight_icon_round = 2131165316;
    }
    public static final class drawable {
        public static final int ic_small_mili = 2131231201;
    }
    public static final class string {
        public static final int ampm_format = 2131689536;
        public static final int ampm_format_hhmmss = 2131689537;
        public static final int detial_ampm_format = 2131689739;
        public static final int detial_ampm_format_hhmmss = 2131689740;
        public static final int goal = 2131689865;
        public static final int time_format_hour_min = 2131690395;
        public static final int time_format_min = 2131690396;
        public static final int unit_calorie = 2131690451;
        public static final int unit_hour = 2131690460;
        public static final int unit_kilometer = 2131690465;
        public static final int unit_meter = 2131690469;
        public static final int unit_meter_short = 2131690470;
        public static final int unit_mile_space = 2131690473;
        public static final int unit_min_short = 2131690477;
        public static final int unit_min_space = 2131690478;
        public static final int unit_sec_short = 2131690481;
        public static final int unit_step = 2131690483;
        public static final int unit_yard = 2131690486;
    }
    public static final class styleable {
        public static final int[] LinePieChartView = {
                    2130968660, 2130968852
        };
        public static final int LinePieChartView_center_img = 0;
        public static final int LinePieChartView_line_mode = 1;
    }
}
