package com.normezo.watch.companion.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.util.DateDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    @Test
    public void pagingBackShowsTheMonthWithItsMarkedDaysAndATapPicksTheDay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateDay today = DateDay.today();
        CalendarView calendar = new CalendarView(activity, today.addMonth(-3), today, today, "#FF0000");
        final List<String> picked = new ArrayList<>();
        calendar.setLoadMarkListener(month -> Collections.singletonList(month.substring(0, 8) + "05"));
        calendar.setOnDayChangeListener(picked::add);
        activity.setContentView(calendar);
        ViewPager pager = calendar.findViewById(R.id.view_pager);
        assertEquals(3, pager.getCurrentItem());

        pager.setCurrentItem(2);
        for (int i = 0; i < 200 && DateManager.get().getMonthMasks() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String month = today.addMonth(-1).str().substring(0, 7);
        assertEquals(month, ((TextView) calendar.findViewById(R.id.tv_calendar_title)).getText().toString());
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            List<CalendarDate> days = ((CalendarAdapter) page.getAdapter()).getData();
            int fifth = days.size() - CalendarUtil.getDaysOfMonth(days.get(days.size() - 1)) + 4;
            View cell = page.findViewHolderForAdapterPosition(fifth).itemView;
            boolean shown = days.get(fifth).date().startsWith(month);
            assertEquals(shown ? View.VISIBLE : View.INVISIBLE, cell.findViewById(R.id.iv_mask).getVisibility());
            assertEquals("5", ((TextView) cell.findViewById(R.id.tv_day)).getText().toString());
            if (shown) {
                cell.performClick();
            }
        }
        assertEquals(Collections.singletonList(month + "-05"), picked);
    }

    @Test
    public void monthGridsStartOnMondayAndMonthsAddUpAcrossYears() {
        List<CalendarDate> february = CalendarUtil.generateDayData(new CalendarDate(2024, 2, 10));
        // 1 February 2024 is a Thursday: three blanks, then 29 days
        assertEquals(32, february.size());
        assertEquals(0, february.get(2).getDay());
        assertEquals("2024-02-01", february.get(3).date());
        assertEquals("2024-02-29", february.get(31).date());
        // 1 September 2024 is a Sunday: index 7, six blanks
        assertEquals(7, CalendarUtil.getWeekIndex(new CalendarDate(2024, 9, 1)));
        assertEquals(36, CalendarUtil.generateDayData(new CalendarDate(2024, 9, 1)).size());
        assertEquals("2024-02-01", new CalendarDate(2024, 1, 32).date());

        assertEquals("2024-02-29", DateDay.from("2024-03-31").addMonth(-1).str());
        assertEquals("2025-01-31", DateDay.from("2024-10-31").addMonth(3).str());
        assertEquals(2, DateDay.from("2025-01-01").offsetMonth(DateDay.from("2024-11-30")));
        assertEquals(-14, DateDay.from("2024-01-31").offsetMonth(DateDay.from("2025-03-01")));
    }
}
