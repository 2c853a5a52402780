/*
 * Draggable list adapter that shows each WatchWidget as a row with its title, a round icon, an
 * arrange handle and an enable switch. It is created with no data, and clicks on click_area go to
 * the adapter's child click listener.
 */
package com.normezo.watch.companion.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.Switch;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.hmwatchmanager.R;

import java.lang.reflect.Method;

public class WatchWidgetAdapter extends BaseItemDraggableAdapter<WatchWidget, BaseViewHolder> {
    public WatchWidgetAdapter() {
        super(R.layout.list_item_app_widget, null);
    }

    // moves the thumb to the opposite end without animation
    private void updateThumbPosition(Switch toggle) {
        try {
            // The method is reached by reflection, so any failure is only printed and the switch
            // is still set in convert.
            Method m = Switch.class.getDeclaredMethod("setThumbPosition", float.class);
            m.setAccessible(true);
            m.invoke(toggle, toggle.isChecked() ? 0 : 1);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void convert(BaseViewHolder helper, WatchWidget item) {
        helper.setText(com.normezo.watch.companion.R.id.text, item.title);
        // The icon comes only from iconRes; iconByte is not used here.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),item.iconRes);
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(),bitmap);
        // A corner radius of half the height makes a square bitmap a circle.
        roundedBitmapDrawable.setCornerRadius(roundedBitmapDrawable.getIntrinsicHeight()/2);
        helper.setImageDrawable(com.normezo.watch.companion.R.id.icon, roundedBitmapDrawable);
        helper.setImageResource(R.id.dot_or_menu, com.normezo.watch.companion.R.drawable.device_list_icon_arrange);
        // The switch row is shown only when DeviceUtil says the ROM supports hiding widgets.
        helper.setVisible(R.id.enable_widget_view, DeviceUtil.isRomWidgetSupportHidden(mContext));
        Switch enableView = helper.getView(R.id.enable_widget);
        // Rows are recycled, so the switch can still hold an earlier item's state; when it
        // differs, the thumb is placed first so that setChecked shows the item's state without
        // animating from the old one.
        if(enableView.isChecked() != item.enable){
            updateThumbPosition(enableView);
        }
        enableView.setChecked(item.enable);
        helper.addOnClickListener(R.id.click_area);
    }
}
