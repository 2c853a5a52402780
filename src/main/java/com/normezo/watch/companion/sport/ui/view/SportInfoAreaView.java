package com.normezo.watch.companion.sport.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;

import java.util.List;

/**
 * A card of the sport detail: a title, then a row of values (each with its name below it), and
 * optionally a second row. With switching on, the title and the second title are two pages: a
 * tap on one shows its row only. The chart icon opens the card's chart through ShowChartListener.
 */
public class SportInfoAreaView extends LinearLayout {

    /** One value of a card and its name; isText for a word rather than a number. */
    public static class DataItem {
        public final String name;
        public final String value;
        public final boolean isText;

        public DataItem(String name, String value) {
            this(name, value, false);
        }

        public DataItem(String name, String value, boolean isText) {
            this.name = name;
            this.value = value;
            this.isText = isText;
        }
    }

    /** Told when the card's chart icon is tapped. */
    public interface ShowChartListener {
        void showChart();
    }

    private final TextView titleView;
    private final TextView secondTitleView;
    private final View chartIcon;
    private final LinearLayout firstRow;
    private final LinearLayout secondRow;
    private boolean switchEnabled;
    private int selectedIndex;
    private ShowChartListener showChartListener;

    public SportInfoAreaView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_sport_info_area, this, true);
        titleView = (TextView) findViewById(R.id.info_title);
        secondTitleView = (TextView) findViewById(R.id.info_second_title);
        chartIcon = findViewById(R.id.info_chart_icon);
        firstRow = (LinearLayout) findViewById(R.id.info_first_row);
        secondRow = (LinearLayout) findViewById(R.id.info_second_row);
        chartIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showChartListener != null) {
                    showChartListener.showChart();
                }
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(0);
            }
        });
        secondTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(1);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The title of the second page, shown once switching is on. */
    public void setSecondTitle(String title) {
        secondTitleView.setText(title);
    }

    public void showChartIcon(boolean show) {
        chartIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowChartListener(ShowChartListener listener) {
        showChartListener = listener;
    }

    public void setDataList(List<DataItem> items) {
        fillRow(firstRow, items);
        firstRow.setVisibility(VISIBLE);
    }

    /** The second row's values; it stays hidden until shown or switched to. */
    public void setSecondDataList(List<DataItem> items) {
        fillRow(secondRow, items);
    }

    public void showFirstRowView(boolean show) {
        firstRow.setVisibility(show ? VISIBLE : GONE);
    }

    public void showSecondRowView(boolean show) {
        secondRow.setVisibility(show ? VISIBLE : GONE);
    }

    /** Makes the title and the second title two pages, the first shown. */
    public void enableSwitch() {
        switchEnabled = true;
        secondTitleView.setVisibility(VISIBLE);
        select(0);
    }

    /** The page shown: 0 the first row, 1 the second. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void select(int index) {
        if (!switchEnabled) {
            return;
        }
        selectedIndex = index;
        titleView.setSelected(index == 0);
        secondTitleView.setSelected(index == 1);
        showFirstRowView(index == 0);
        showSecondRowView(index == 1);
    }

    private void fillRow(LinearLayout row, List<DataItem> items) {
        row.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (DataItem item : items) {
            View view = inflater.inflate(R.layout.view_sport_info_item, row, false);
            TextView value = (TextView) view.findViewById(R.id.item_value);
            value.setText(item.value);
            if (item.isText) {
                value.setTextSize(14);
            }
            ((TextView) view.findViewById(R.id.item_name)).setText(item.name);
            row.addView(view, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
