package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.normezo.watch.companion.util.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class Vo2MaxLevelsTest {

    private static void user(int gender, int age) {
        int year = Calendar.getInstance().get(Calendar.YEAR) - age;
        Box.putUserInfo("{\"gender\":" + gender + ",\"birthday\":{\"year\":" + year + "}}");
    }

    @Test
    public void levelBandsFollowTheUsersGenderAndAgeGroup() {
        // no profile: a man of 20 to 24
        assertEquals(1, Vo2MaxLevels.levelOf(31));
        assertEquals(2, Vo2MaxLevels.levelOf(32));
        assertEquals(7, Vo2MaxLevels.levelOf(63));
        assertEquals(0, Vo2MaxLevels.levelOf(0));
        assertArrayEquals(new int[]{26, 69}, Vo2MaxLevels.levelBounds());

        user(0, 42);
        assertEquals(4, Vo2MaxLevels.levelOf(30));
        assertEquals(7, Vo2MaxLevels.levelOf(42));
        user(1, 80);
        assertEquals(7, Vo2MaxLevels.levelOf(41));
        user(0, 15);
        assertEquals(1, Vo2MaxLevels.levelOf(26));
    }
}
