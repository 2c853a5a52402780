package com.normezo.watch.companion.settings.devchannel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.normezo.watch.companion.cloud.api.DevChannelAPI;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Joins or leaves the cloud's ROM preview (developer) channel with the current watch; the switch
 * shows whether the user is in it.
 */
public class DevChannelActivity extends Activity {
    private Switch channelSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_channel);
        channelSwitch = (Switch) findViewById(R.id.enable_dev_channel);
        update(null);
        channelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(channelSwitch.isChecked());
            }
        });
    }

    /**
     * On an io thread joins (true), quits (false) or only asks (null); the switch waits disabled
     * and then shows the outcome.
     */
    private void update(final Boolean join) {
        final Context context = getApplicationContext();
        channelSwitch.setEnabled(false);
        Rx.io(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (join == null) {
                    emitter.onNext(DevChannelAPI.isInGroup(context));
                } else if (join) {
                    emitter.onNext(DevChannelAPI.isSuccess(DevChannelAPI.joinGroup(context)));
                } else {
                    emitter.onNext(!DevChannelAPI.quitGroup(context));
                }
                emitter.onComplete();
            }
        }).safeSubscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean inGroup) {
                channelSwitch.setChecked(inGroup);
                channelSwitch.setEnabled(true);
            }
        });
    }
}
