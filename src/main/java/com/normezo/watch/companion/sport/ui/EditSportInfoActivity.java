package com.normezo.watch.companion.sport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.dataflow.model.sport.SportParams;

/**
 * Edits a sport record's name and description; saving returns them (sport_name, sport_desc) to
 * the screen that asked.
 */
public class EditSportInfoActivity extends FragmentActivity {

    public static void show(Activity activity, int requestCode, long trackId, int sportType) {
        Intent intent = new Intent(activity, EditSportInfoActivity.class);
        intent.putExtra("trackid", trackId);
        intent.putExtra("sport_type", sportType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sport_info);
        final EditText name = (EditText) findViewById(R.id.sport_name);
        final EditText desc = (EditText) findViewById(R.id.sport_desc);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(SportParams.PARAM_SPORT_NAME, name.getText().toString());
                data.putExtra(SportParams.PARAM_SPORT_DESC, desc.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
