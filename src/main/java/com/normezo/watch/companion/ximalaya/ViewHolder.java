package com.normezo.watch.companion.ximalaya;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the audio content lists, kept as the row's tag: an album's (cover,
 * title, author, play and track counts) or a track's (title, size, time, download state).
 */
class ViewHolder {
    ViewGroup content;
    ImageView cover;
    TextView title;
    TextView author;
    TextView playcount;
    TextView totalcount;
    TextView size;
    TextView time;
    ImageView downloadStatue;
}
