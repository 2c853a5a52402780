/*
 * Shows a centred toast whose custom view is inflated from toast_with_icon and filled with the
 * given image resource and text.
 */
package com.normezo.watch.companion.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.hmwatchmanager.R;

public class ToastWithIcon {

    public static void show(Activity activity, String info, int logo, int duration) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // When the activity has no toast_root view, the lookup gives null and the layout is
        // inflated on its own and returned.
        final View layout = inflater.inflate(R.layout.toast_with_icon,(ViewGroup)activity.findViewById(R.id.toast_root));

        ImageView logoView = (ImageView) layout.findViewById(com.normezo.watch.companion.R.id.icon);
        logoView.setImageResource(logo);

        TextView body = (TextView) layout.findViewById(com.normezo.watch.companion.R.id.text);
        body.setText(info);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // duration is passed straight to the toast, so callers give Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
