package com.normezo.watch.companion.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * The hot cities as a grid of names, COLUMNS a row; a tap on a name reports it with its position
 * in the array given to setCitys.
 */
public class HotCityView extends LinearLayout {
    private static final int COLUMNS = 4;

    private onItemClickListener listener;

    public HotCityView(Context context) {
        this(context, null);
    }

    public HotCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows these names, in this order; replaces the names shown before. */
    public void setCitys(String[] names) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < names.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(cityView(names[i], i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private TextView cityView(final String name, final int position) {
        TextView view = new TextView(getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.weather_hot_city_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(getResources().getColor(R.color.black90));
        view.setText(name);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(name, position);
                }
            }
        });
        return view;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /** Told of the name tapped and its position in the names given. */
    public interface onItemClickListener {
        void onItemClick(String name, int position);
    }
}
