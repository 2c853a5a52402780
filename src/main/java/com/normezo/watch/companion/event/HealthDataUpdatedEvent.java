package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when stored health data changed: for the day date (null: no one day), or only
 * the heart rates, the step goal or the all-day heart rate switch, as the flags say.
 */
public class HealthDataUpdatedEvent {
    public String date;
    public boolean onlyUpdateHR;
    public boolean onlyUpdateStepGoal;
    public boolean onlyUpdateHRIsAllDay;

    public HealthDataUpdatedEvent() {
    }

    public HealthDataUpdatedEvent(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "HealthDataUpdatedEvent<" + date + ", HR : " + onlyUpdateHR + ", StepGoal : " + onlyUpdateStepGoal
                + ", AllDayHR : " + onlyUpdateHRIsAllDay + ">";
    }
}
