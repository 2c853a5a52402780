/*
 * A dialog that pages through four EverestAnimFragment pages in a ViewPager, with a circle
 * indicator, a close button and a "more help" link to a web page. onCreateView configures the
 * dialog window, builds the page list with index and title arguments, and then wires up the pager.
 * The adapter and the page-change listener share the same fragments list, so selecting a page
 * plays that page's animation. On dismissal the dialog may post a help-card event, depending on
 * Box, and it always clears Box's show-dialog flag.
 */
package com.normezo.watch.companion.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.event.CardEvent;
import com.normezo.watch.companion.settings.WebActivity;
import com.normezo.watch.companion.ui.view.CircleIndicator;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.NetworkUtil;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;

import java.util.ArrayList;
import java.util.List;

public class EverestHelpFragment extends DialogFragment {

    /**
     * Argument keys that EverestAnimFragment reads back in its onCreateView.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_INDEX = "index";

    private ViewPager viewPager;
    private CircleIndicator indicator;

    /**
     * Filled by initFragments. The adapter overwrites entries with the instances the
     * FragmentManager actually attaches, so the page listener reaches the page that is on screen.
     */
    private List<EverestAnimFragment> fragments;

    /**
     * Pairs indices 0 to 3 with the first to fourth titles, in list order. This must run before
     * initViews, because the adapter and the listener both read this list.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        EverestAnimFragment fragment = new EverestAnimFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, 0);
        args.putInt(KEY_TITLE, R.string.everest_anim_title_first);
        fragment.setArguments(args);
        fragments.add(fragment);

        fragment = new EverestAnimFragment();
        args = new Bundle();
        args.putInt(KEY_INDEX, 1);
        args.putInt(KEY_TITLE, R.string.everest_anim_title_second);
        fragment.setArguments(args);
        fragments.add(fragment);

        fragment = new EverestAnimFragment();
        args = new Bundle();
        args.putInt(KEY_INDEX, 2);
        args.putInt(KEY_TITLE, R.string.everest_anim_title_third);
        fragment.setArguments(args);
        fragments.add(fragment);

        fragment = new EverestAnimFragment();
        args = new Bundle();
        args.putInt(KEY_INDEX, 3);
        args.putInt(KEY_TITLE, R.string.everest_anim_title_fourth);
        fragment.setArguments(args);
        fragments.add(fragment);

    }

    private void initViews(View rootView) {
        viewPager = rootView.findViewById(com.normezo.watch.companion.R.id.view_pager);
        viewPager.setAdapter(new HelpPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is 0 to 3 and matches the list order. Page 0 plays on its own at
                // creation, so this call covers swiping to later pages and swiping back to page 0.
                fragments.get(position).playAnimation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator = rootView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        rootView.findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss does not throw if the activity's state has already been
                // saved, which plain dismiss would.
                dismissAllowingStateLoss();
            }
        });
        rootView.findViewById(R.id.more_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continues only when offlineChecking returns true. In that case the dialog closes
                // first and then the web page opens.
                if (NetworkUtil.offlineChecking(getActivity())) {
                    dismissAllowingStateLoss();
                    Intent webIntent = new Intent(getActivity(), WebActivity.class);

                    // Oversea builds get the Everest help URL titled with the device name; other
                    // builds get the key-help URL with the generic helper title.
                    if (Config.isOversea()) {
                        webIntent.putExtra("webtitle",
                                getString(com.normezo.watch.companion.R.string.device_name_everest_all));
                        webIntent.putExtra("url", Cloud.urlEverestOverseaHelp());
                    } else {
                        webIntent.putExtra("webtitle",
                                getString(R.string.user_helper));
                        webIntent.putExtra("url", Cloud.urlKeyHelp());
                    }
                    startActivity(webIntent);
                }
            }
        });

    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The window is configured before the view is inflated. requestWindowFeature has to run
        // before the dialog's content is set.
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside the dialog does not close it.
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.fragment_everest_help, container, false);
        initFragments();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs whatever closed the dialog. The card event is posted only while Box still reports
        // the help card as shown, and the show-dialog flag is cleared every time.
        if (Box.isShowEverestHelpCard()) {
            RxBus.get().post(new CardEvent("everest_help", 0));
        }
        Box.setShowEverestHelpDialog(false);
    }

    class HelpPagerAdapter extends FragmentPagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at 4, matching the four entries built in initFragments.
            return 4;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can reuse a fragment the FragmentManager already holds, for
            // example after recreation, instead of calling getItem. Storing the returned item
            // keeps fragments.get(position) pointing at the page that is attached.
            Object item = super.instantiateItem(container, position);
            fragments.set(position, (EverestAnimFragment) item);
            return item;
        }
    }
}
