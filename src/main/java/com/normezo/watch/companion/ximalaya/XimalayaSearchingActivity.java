package com.normezo.watch.companion.ximalaya;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The audio content search screen, opened from the category grid's search box. Here only its
 * action bar: the search and its result pages (XimaSearchAllFragment, XimaSearchAlbumFragment)
 * come with the audio content screens.
 */
public class XimalayaSearchingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_searching_layout);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar_title);
        actionbar.setTitleText(getString(R.string.widget_ximalaya));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
