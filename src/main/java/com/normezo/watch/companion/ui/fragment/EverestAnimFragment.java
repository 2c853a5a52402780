/*
 * Shows one page of the help slideshow: a title and a looping Lottie animation. The animation's
 * asset folder is picked from three things: the page index in the arguments, the locale country,
 * and whether the current device is an Everest S model. onCreateView reads the arguments, builds
 * the asset path and loads the animation. Only page 0 starts playing by itself in
 * onActivityCreated; the other pages start when the host calls playAnimation as they are selected.
 */
package com.normezo.watch.companion.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.hmwatchmanager.R;

public class EverestAnimFragment extends Fragment {

    /**
     * Page index taken from the arguments. It selects the asset subfolder "anim_<index>/" and
     * decides whether playback starts without a call from the host.
     */
    private int index = 0;

    private LottieAnimationView animationView;
    private TextView titleView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // animationView is already set here, because onCreateView runs before onActivityCreated.
        if (index == 0) {
            animationView.playAnimation();
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int title = R.string.everest_anim_title_first;
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the defaults apply: index 0 and the first title.
            index = args.getInt(EverestHelpFragment.KEY_INDEX, 0);
            title = args.getInt(EverestHelpFragment.KEY_TITLE, R.string.everest_anim_title_first);
        }
        View view = inflater.inflate(R.layout.view_everest_help, container, false);
        String country = AppUtil.getLocaleCountry(getContext());
        // Locale suffix for the base folder. "CN" gives "everest_simple/", "TW" or "HK" give
        // "everest_traditional/", and any other country gives "everest/". For example, country
        // "hk" with index 2 on a non-S device loads "everest_traditional/anim_2/data.json".
        String dir = "/";
        if ("CN".equalsIgnoreCase(country)) {
            dir = "_simple/";
        } else if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country)) {
            dir = "_traditional/";
        }

        titleView = view.findViewById(com.normezo.watch.companion.R.id.title);
        animationView = view.findViewById(R.id.animation_view);
        titleView.setText(getString(title));
        String animBaseDir = "everest" + dir;
        Device device = DeviceManager.getManager(getContext()).getCurrentDevice();
        if (device != null) {
            // An Everest S device keeps the same locale suffix on a different prefix, for example
            // "everest_s_simple/anim_0/".
            if (DeviceUtil.isModelEverestS(device)) {
                animBaseDir = "everest_s" + dir;
            }
        }
        animationView.enableMergePathsForKitKatAndAbove(true);
        // The image folder is the same page folder as data.json, so the bitmaps the animation
        // references are resolved next to it.
        animationView.setImageAssetsFolder(animBaseDir + "anim_" + index + "/");
        animationView.setAnimation(animBaseDir + "anim_" + index + "/" + "data.json");
        animationView.loop(true);
        return view;
    }

    /**
     * The host calls this when the page is selected. The null check covers a page whose view has
     * not been created yet, in which case the call does nothing.
     */
    public void playAnimation() {
        if (animationView != null) {
            animationView.playAnimation();
        }
    }
}
