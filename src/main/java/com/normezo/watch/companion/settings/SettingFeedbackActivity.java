package com.normezo.watch.companion.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.normezo.watch.companion.cloud.api.FileUploadAPI;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Feedback: the user's text and contact go to the cloud with the app's logs (files/slog).
 */
public class SettingFeedbackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String contact = ((EditText) findViewById(R.id.feedback_contact)).getText().toString();
        final String content = ((EditText) findViewById(R.id.feedback_content)).getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        findViewById(R.id.feedback_submit).setEnabled(false);
        final File[] logs = new File(getFilesDir(), "slog").listFiles();
        Rx.io(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                emitter.onNext(FileUploadAPI.uploadLog(getApplicationContext(), contact, content, logs));
            }
        }).safeSubscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
                Toast.makeText(SettingFeedbackActivity.this, success ? R.string.feedback_sent : R.string.feedback_failed,
                        Toast.LENGTH_SHORT).show();
                if (success) {
                    finish();
                } else {
                    findViewById(R.id.feedback_submit).setEnabled(true);
                }
            }
        });
    }
}
