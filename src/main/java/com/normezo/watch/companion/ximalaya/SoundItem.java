package com.normezo.watch.companion.ximalaya;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.Locale;

/**
 * A track's row (layout sound_item): its title, size and time, and whether it was sent to the
 * watch to download.
 */
public class SoundItem extends LinearLayout {
    private Track data;

    public SoundItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Track track) {
        data = track;
    }

    public Track getData() {
        return data;
    }

    /** Shows the track set by setData. */
    public void displayData(Context context) {
        ((TextView) findViewById(R.id.content_title)).setText(data.getTrackTitle());
        ((TextView) findViewById(R.id.content_size)).setText(XimalayaUtils.getAlbumSize(data.getPlaySize64(), context));
        ((TextView) findViewById(R.id.content_long)).setText(
                String.format(Locale.US, "%02d:%02d", data.getDuration() / 60, data.getDuration() % 60));
    }

    /** Marks the track as sent to the watch. */
    public void changeDownState() {
        findViewById(R.id.content_download_ig).setBackgroundResource(R.drawable.download_p);
    }
}
