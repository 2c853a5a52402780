package com.normezo.watch.companion.cloud.bean;

import java.util.List;

/**
 * The weather alerts in force for a city.
 */
public class CloudWeatherAlerts {

    private List<Alert> alerts;

    public List<Alert> getAlerts() {
        return alerts;
    }

    /**
     * One alert; all fields are plain strings, the publishing time as the cloud sends it.
     */
    public static class Alert {
        private String detail;
        private String level;
        private String pubTime;
        private String title;
        private String type;

        public String getDetail() {
            return detail;
        }

        public String getLevel() {
            return level;
        }

        public String getPubTime() {
            return pubTime;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
