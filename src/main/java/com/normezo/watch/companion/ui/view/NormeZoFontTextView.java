package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for the big numbers of the data screens, drawn in the default typeface, bold.
 */
public class NormeZoFontTextView extends TextView {

    public NormeZoFontTextView(Context context) {
        this(context, null);
    }

    public NormeZoFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setFakeBoldText(true);
    }
}
