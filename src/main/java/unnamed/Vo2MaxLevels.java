package unnamed;

import com.normezo.watch.companion.util.Box;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VO2max fitness levels (1 very poor to 7 excellent) of the user's gender and age, by the
 * aerobic capacity norms of Shvartz and Reibold (1990), in age groups of five years from 20 to 65.
 * The user is read from the stored profile (Box.getUserInfo: gender 1 male, 0 female; birthday
 * year); without one the user counts as a man of 20 to 24.
 */
public final class Vo2MaxLevels {

    /** Per age group (20-24, 25-29, ... 60-65): the lowest value of levels 2 to 7. */
    private static final int[][] MEN = {
            {32, 38, 44, 51, 57, 63}, {31, 36, 43, 49, 54, 60}, {29, 35, 41, 46, 52, 57},
            {28, 33, 39, 44, 49, 55}, {26, 32, 36, 42, 47, 52}, {25, 30, 35, 40, 44, 49},
            {24, 28, 33, 37, 42, 47}, {22, 27, 31, 35, 40, 44}, {21, 25, 29, 33, 37, 41}};
    private static final int[][] WOMEN = {
            {27, 32, 37, 42, 47, 52}, {26, 31, 36, 41, 45, 50}, {25, 30, 34, 38, 43, 47},
            {24, 28, 32, 36, 41, 45}, {22, 26, 30, 34, 38, 42}, {21, 24, 28, 32, 36, 39},
            {19, 23, 26, 30, 33, 37}, {18, 21, 24, 28, 31, 34}, {16, 19, 22, 25, 28, 31}};

    private Vo2MaxLevels() {
    }

    /** The level of value, 1 to 7; 0 for a value of 0 or less (none measured). */
    public static int levelOf(int value) {
        if (value <= 0) {
            return 0;
        }
        int[] row = userRow();
        int level = 1;
        while (level <= row.length && value >= row[level - 1]) {
            level++;
        }
        return level;
    }

    /**
     * The values at the two ends of the level dial: one band's width below level 2 and one above
     * the start of level 7.
     */
    public static int[] levelBounds() {
        int[] row = userRow();
        return new int[]{2 * row[0] - row[1], 2 * row[5] - row[4]};
    }

    private static int[] userRow() {
        int gender = 1;
        int age = 20;
        String json = Box.getUserInfo();
        if (json != null) {
            try {
                JSONObject info = new JSONObject(json);
                gender = info.optInt("gender", 1);
                int year = info.has("birthday") ? info.getJSONObject("birthday").optInt("year", -1) : -1;
                if (year > 0) {
                    age = Calendar.getInstance().get(Calendar.YEAR) - year;
                }
            } catch (JSONException e) {
                // an unreadable profile counts as none
            }
        }
        int group = Math.max(0, Math.min(MEN.length - 1, (age - 20) / 5));
        return gender == 0 ? WOMEN[group] : MEN[group];
    }
}
