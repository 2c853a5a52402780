package com.normezo.watch.dataflow.model.health.process;

/**
 * The wearer as the health analysis needs them: stride and calories follow height and weight.
 */
public class PersonInfo {
    /** Gender as the user settings keep it; age in years, height in cm, weight in kg. */
    private final int gender;
    private final int age;
    private final int height;
    private final float weight;

    public PersonInfo(int gender, int age, int height, float weight) {
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "PersonInfo<gender " + gender + ", age " + age + ", height " + height + ", weight " + weight + ">";
    }
}
