package com.normezo.watch.companion.sport.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bottom menu: its items with the current one marked; a tap reports the item's id, the bottom
 * button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    @Test
    public void marksTheCurrentItemAndReportsTheTappedOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MenuFragment menu = MenuFragment.newInstance(MenuFragment.STYLE_SHOW_BOTTOM, 1, true);
        menu.setMenuInfoList(Arrays.asList(new MenuFragment.MenuInfo(7, R.string.share_weixin_label),
                new MenuFragment.MenuInfo(8, R.string.share_qq_label), new MenuFragment.MenuInfo(9, R.string.share_line_label)));
        final List<Integer> clicked = new ArrayList<>();
        menu.setMenuClickListener(new MenuFragment.MenuClickListener() {
            @Override
            public void onClickMenu(int id) {
                clicked.add(id);
            }
        });
        menu.show(activity.getSupportFragmentManager(), "menu");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) menu.getView().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        assertEquals(3, list.getChildCount());
        View current = list.getChildAt(1);
        assertEquals("QQ", ((TextView) current.findViewById(R.id.menu_title)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.menu_icon).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.menu_icon).getVisibility());
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList(9), clicked);

        menu.getView().findViewById(R.id.bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
