/*
 * A daily health summary that Gson fills from JSON whose short keys are mapped to readable fields
 * through @SerializedName. The top level holds the goal, active and floor counts and a version,
 * and it nests one Sleep object and one Step object. The Step object in turn holds a list of
 * StageStep segments. The date comes from DataSummaryItem, and toString builds an indented dump by
 * calling each nested object's own toString.
 */
package com.normezo.watch.dataflow.model.health.bean;

import com.google.gson.annotations.SerializedName;
import com.normezo.watch.dataflow.model.DataSummaryItem;

import java.util.ArrayList;

public class HealthSummaryItem extends DataSummaryItem {

    @SerializedName("active")
    private int active;
    @SerializedName("floor_count")
    private int floorCount;
    @SerializedName("goal")
    private int goal;
    /**
     * The nested "slp" object maps to Sleep. If the key is missing, this field stays null and
     * toString prints "Sleep<null>".
     */
    @SerializedName("slp")
    private Sleep sleep;
    /**
     * The nested "stp" object maps to Step. Like sleep, it stays null when the key is missing, so
     * callers of getStep must check for null.
     */
    @SerializedName("stp")
    private Step step;
    /**
     * The key "v" maps to the version. A missing numeric key leaves the int at 0.
     */
    @SerializedName("v")
    private int version;

    public int getActive() {
        return active;
    }

    public int getFloorCount() {
        return floorCount;
    }

    public int getGoal() {
        return goal;
    }

    public Sleep getSleep() {
        return sleep;
    }

    public Step getStep() {
        return step;
    }

    public int getVersion() {
        return version;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setFloorCount(int floorCount) {
        this.floorCount = floorCount;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setSleep(Sleep sleep) {
        this.sleep = sleep;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The leading newline and the tabbed nested lines let a list of summaries print one per
        // block in logs.
        builder.append("\nHealthSummary<");
        builder.append(date);
        builder.append(", goal : ");
        builder.append(goal);
        builder.append(", active : ");
        builder.append(active);
        builder.append(", floor : ");
        builder.append(floorCount);
        builder.append("\n\t\tStep<");
        builder.append(step);
        builder.append(">");
        builder.append("\n\t\tSleep<");
        builder.append(sleep);
        builder.append(">");
        builder.append(">");
        return builder.toString();
    }

    /**
     * Sleep data for one summary. All five values are ints read from the two-letter keys wk, dp,
     * ed, lt and st.
     */
    public static class Sleep {

        @SerializedName("wk")
        private int awakeTime;
        @SerializedName("dp")
        private int deepTime;
        @SerializedName("ed")
        private int endTime;
        @SerializedName("lt")
        private int shallowTime;
        @SerializedName("st")
        private int startTime;

        public int getAwakeTime() {
            return awakeTime;
        }

        public int getDeepTime() {
            return deepTime;
        }

        /**
         * Awake time is left out, and the sum of deep and shallow time is scaled by 60. For
         * example, deep 90 and shallow 300 give 390 * 60 = 23400.
         */
        public int getDuration() {
            return (deepTime + shallowTime) * 60;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getShallowTime() {
            return shallowTime;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setAwakeTime(int awakeTime) {
            this.awakeTime = awakeTime;
        }

        public void setDeepTime(int deepTime) {
            this.deepTime = deepTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setShallowTime(int shallowTime) {
            this.shallowTime = shallowTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("startTime : ");
            builder.append(startTime);
            builder.append(", endTime : ");
            builder.append(endTime);
            builder.append(", deepTime : ");
            builder.append(deepTime);
            builder.append(", shallowTime : ");
            builder.append(shallowTime);
            builder.append(", awakeTime : ");
            builder.append(awakeTime);
            return builder.toString();
        }
    }

    /**
     * One segment of stepping activity. Each of its four values is an int, including calories,
     * unlike Step, whose total calories are a float.
     */
    public static class StageStep {

        @SerializedName("cal")
        private int calories;
        @SerializedName("dis")
        private int distance;
        @SerializedName("step")
        private int step;
        @SerializedName("time")
        private int time;

        public int getCalories() {
            return calories;
        }

        public int getDistance() {
            return distance;
        }

        public int getStep() {
            return step;
        }

        public int getTime() {
            return time;
        }

        public void setCalories(int calories) {
            this.calories = calories;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setTime(int time) {
            this.time = time;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("time : ");
            builder.append(time);
            builder.append(", step : ");
            builder.append(step);
            builder.append(", calories : ");
            builder.append(calories);
            builder.append(", distance : ");
            builder.append(distance);
            return builder.toString();
        }
    }

    public static class Step {

        @SerializedName("cal")
        private float calories;
        /**
         * The "stage" array becomes an ArrayList of StageStep. It is null when the key is absent,
         * and it is left out of toString.
         */
        @SerializedName("stage")
        private ArrayList<StageStep> stageList;
        @SerializedName("ttl")
        private int total;

        public float getCalories() {
            return calories;
        }

        public ArrayList<StageStep> getStageList() {
            return stageList;
        }

        public int getTotal() {
            return total;
        }

        public void setCalories(float calories) {
            this.calories = calories;
        }

        public void setStageList(ArrayList<StageStep> stageList) {
            this.stageList = stageList;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Only the total and the calories are printed, so the stage segments never show up in the
         * summary's log output.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("total : ");
            builder.append(total);
            builder.append(", calories : ");
            builder.append(calories);
            return builder.toString();
        }
    }
}
