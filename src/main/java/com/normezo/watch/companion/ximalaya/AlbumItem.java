package com.normezo.watch.companion.ximalaya;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.normezo.watch.hmwatchmanager.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;

/** An album's row (layout album_item): its cover, title, author, play count and track count. */
public class AlbumItem extends LinearLayout {

    public AlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayData(Album album) {
        ((TextView) findViewById(R.id.item_title)).setText(album.getAlbumTitle());
        ((TextView) findViewById(R.id.item_author)).setText(
                getContext().getString(R.string.xima_album_author, album.getAnnouncer().getNickname()));
        ((TextView) findViewById(R.id.item_displaycount)).setText(XimalayaUtils.getStringPlayCount(album.getPlayCount()));
        ((TextView) findViewById(R.id.item_totalcount)).setText(
                getContext().getString(R.string.xima_album_counts, String.valueOf(album.getIncludeTrackCount())));
        Glide.with(getContext()).load(album.getCoverUrlMiddle()).into((ImageView) findViewById(R.id.item_icon));
    }
}
