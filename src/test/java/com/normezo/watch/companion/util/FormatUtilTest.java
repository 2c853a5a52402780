package com.normezo.watch.companion.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {

    @Test
    public void noDecimalsTruncatesAndDecimalsRoundHalfUp() {
        assertEquals("2", FormatUtil.in(2.7f).out());
        assertEquals("-2", FormatUtil.in(-2.7f).out());
        assertEquals("3.14", FormatUtil.in(3.14159f).scale(2).out());
        assertEquals("1.3", FormatUtil.in(1.25f).scale(1).out());
        assertEquals(".5", FormatUtil.in(0.5f).scale(1).out());
    }
}
