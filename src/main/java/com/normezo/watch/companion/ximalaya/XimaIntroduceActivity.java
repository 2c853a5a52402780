package com.normezo.watch.companion.ximalaya;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;

/** An album's introduction ("detail_introduce", from the album screen). */
public class XimaIntroduceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_introduce);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar_title);
        actionbar.setTitleText(getString(R.string.xima_album_introduce));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.introduce_text)).setText(getIntent().getStringExtra("detail_introduce"));
    }
}
