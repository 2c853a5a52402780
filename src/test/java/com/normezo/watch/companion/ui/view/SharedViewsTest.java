package com.normezo.watch.companion.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aSettingItemShowsWhatItsAttributesAndSettersGiveIt() {
        SettingItemView item = new SettingItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.settingTitle, "Units")
                .addAttribute(R.attr.settingIcon, "@drawable/ic_red_dot")
                .addAttribute(R.attr.settingShowDivider, "false")
                .addAttribute(R.attr.settingIndicator, "false").build());
        assertEquals("Units", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) item.findViewById(R.id.icon)).getDrawable());
        assertEquals(View.GONE, item.findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.arrow).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.red_dot).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.info).getVisibility());

        item.setInfoText("Metric");
        item.showIndicator(true);
        assertEquals("Metric", ((TextView) item.findViewById(R.id.info)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.info).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.red_dot).getVisibility());

        SettingItemView plain = new SettingItemView(activity);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.divider).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.arrow).getVisibility());
    }

    @Test
    public void theActionBarShowsItsTitleAndHandsOnTheBackArrow() {
        ActionbarLayout actionbar = new ActionbarLayout(activity);
        final List<View> clicked = new ArrayList<>();
        actionbar.setTitleText("Help");
        actionbar.setBackArrowClickListener(clicked::add);
        actionbar.findViewById(R.id.btn_back).performClick();
        assertEquals("Help", ((TextView) actionbar.findViewById(R.id.title)).getText().toString());
        assertEquals(1, clicked.size());

        actionbar.disableBackArrow();
        assertEquals(View.INVISIBLE, actionbar.findViewById(R.id.btn_back).getVisibility());
    }
}
