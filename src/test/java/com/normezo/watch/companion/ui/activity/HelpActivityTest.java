package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.settings.WebActivity;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void listsTheHelpTopicsAndOpensTheTappedTopicsPage() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText()).append("; ");
        }
        assertEquals("Amazfit Sports Watch; Amazfit Sports Watch 2; The App; Common Problems; ", titles.toString());

        list.getChildAt(1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Amazfit Sports Watch 2", page.getStringExtra("webtitle"));
        assertEquals(Cloud.urlEverestHelp(), page.getStringExtra("url"));
    }
}
