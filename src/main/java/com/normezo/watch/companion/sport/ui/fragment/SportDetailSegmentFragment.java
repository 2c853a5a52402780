/*
 * Builds the tabbed segment view of one sport track. initViews reads the summary's sport mode and
 * the cached auto and manual segment lists, decides which segment fragments apply, and binds them
 * to a ViewPager whose page titles feed the TabLayout. Tabs are chosen in priority order: an
 * interval tab alone; otherwise a skiing tab with an optional manual tab; otherwise a KM or speed
 * tab followed by auto and manual tabs, each added when its list is non-empty and the sport type
 * allows it. Every child fragment receives the track id, source and sport type as arguments, and
 * container fragments also get segment_type 1 for auto or 0 for manual. getShareBitmap delegates
 * to whichever tab is visible.
 */
package com.normezo.watch.companion.sport.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.model.SportSegmentData;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.ui.fragment.segment.SportDetailIntervalSegmentFragment;
import com.normezo.watch.companion.sport.ui.fragment.segment.SportDetailKMSegmentFragment;
import com.normezo.watch.companion.sport.ui.fragment.segment.SportDetailSegmentContainerFragment;
import com.normezo.watch.companion.sport.ui.fragment.segment.SportDetailSkiingSegmentFragment;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.ArrayList;
import java.util.List;

public class SportDetailSegmentFragment extends BaseSportDetailFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Stays 0 when no summary is found; read by loadSegmentData and by the interval check in
     * initSegmentTabs.
     */
    private int sportMode = 0;
    /**
     * fragments and tabTitles are parallel lists filled in the same order, so pager position i
     * shows fragments.get(i) under tabTitles.get(i).
     */
    private List<Fragment> fragments;
    private List<String> tabTitles;
    /**
     * Both lists stay null when the sport mode is 1 or no track data is cached; initSegmentTabs
     * treats null like an empty list.
     */
    private List<SportSegmentData> autoSegments;
    private List<SportSegmentData> manualSegments;

    @Override
    protected int getLayout() {
        return R.layout.fragment_sport_detail_segment;
    }

    @Override
    public Bitmap getShareBitmap() {
        // Returns the share bitmap of the visible tab, or null when there is no tab or for any other
        // fragment type. Valid only after initViews has built viewPager and fragments.
        int currentItem = viewPager.getCurrentItem();
        // With no tabs the current item is 0, which this check turns into a null result.
        if (currentItem >= fragments.size()) {
            return null;
        }
        Fragment fragment = fragments.get(currentItem);
        if (fragment instanceof SportDetailKMSegmentFragment) {
            return ((SportDetailKMSegmentFragment) fragment).getShareBitmap();
        } else if (fragment instanceof SportDetailSegmentContainerFragment) {
            return ((SportDetailSegmentContainerFragment) fragment).getShareBitmap();
        } else if (fragment instanceof SportDetailIntervalSegmentFragment) {
            return ((SportDetailIntervalSegmentFragment) fragment).getShareBitmap();
        } else if (fragment instanceof SportDetailSkiingSegmentFragment){
            return ((SportDetailSkiingSegmentFragment) fragment).getShareBitmap();
        }
        return null;
    }

    @Override
    protected void initViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);

        // Data must load before the tabs are built, because initSegmentTabs reads sportMode and
        // both segment lists.
        loadSegmentData();
        initSegmentTabs();

        // initSegmentTabs creates at most three tabs, so with a limit of 3 every page stays within
        // the offscreen range once created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // The count follows fragments; getPageTitle relies on tabTitles having the same
                // length.
                return fragments != null ? fragments.size() : 0;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });
        // Tab labels come from getPageTitle, so they appear in the order the titles were added.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadSegmentData() {
        SportSummary summary = SportSummaryManager.getManager().get(mTrackId,mSportSource,mSportType);
        if (summary != null) {
            sportMode = summary.getSportMode();
        }
        // No watch segment data is loaded in sport mode 1
        if (sportMode == 1) {
            return;
        }

        TrackData trackData = SportDataHelper.getCacheTrackData(mTrackId,mSportSource,mSportType);
        if (trackData != null) {
            autoSegments = trackData.getAutoSegmentDataList();
            manualSegments = trackData.getManualSegmentDataList();
        }
    }

    private boolean isAutoSegmentSupported(int sportType) {
        // A child sport type is reduced by 1000 before matching, e.g. 1006 maps to 6 when
        // isChildSportType accepts it.
        if (SportType.isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }
        // The accepted set equals that of isShowKMTab plus 14.
        switch (sportType) {
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 13:
                return true;
            default:
                return false;
        }
    }

    private boolean isManualSegmentSupported(int sportType) {
        // Every type except complex types allows manual segments; the caller still needs a
        // non-empty manual list.
        if (SportType.isComplexSportType(sportType)) {
            return false;
        }
        return true;
    }

    /**
     * Static, with the same 1000 offset as isAutoSegmentSupported; it decides whether a KM or
     * speed tab leads the tab list.
     */
    public static boolean isShowKMTab(int sportType) {
        if (SportType.isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }
        switch (sportType) {
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
                return true;
            default:
                return false;
        }
    }

    private void initSegmentTabs() {
        // The lists are recreated on each call, so the tabs are always rebuilt from scratch.
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        // Interval support takes priority over everything else: one tab is created and the method
        // returns, so no KM, auto or manual tab appears.
        if (SportType.isSupportIntervalSegment(mSportType, sportMode)) {
            SportDetailIntervalSegmentFragment fragment = new SportDetailIntervalSegmentFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("trackid",mTrackId);
            bundle.putString("source",mSportSource);
            bundle.putInt("sport_type",mSportType);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            tabTitles.add(getString(R.string.segment_tab_interval));
            return;
        }

        // Skiing tracks get the skiing tab, plus a manual tab with segment_type 0 only if manual
        // segments exist; auto segments are never shown for them.
        if (SportType.isSupportSkiingSegment(mSportType)) {
            SportDetailSkiingSegmentFragment fragment = new SportDetailSkiingSegmentFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("trackid",mTrackId);
            bundle.putString("source",mSportSource);
            bundle.putInt("sport_type",mSportType);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            tabTitles.add(getString(R.string.segment_tab_skiing));
            if (manualSegments != null && !manualSegments.isEmpty()) {
                SportDetailSegmentContainerFragment manualFragment = new SportDetailSegmentContainerFragment();
                Bundle manualBundle = new Bundle();
                manualBundle.putLong("trackid",mTrackId);
                manualBundle.putString("source",mSportSource);
                manualBundle.putInt("sport_type",mSportType);
                manualBundle.putInt("segment_type",0);
                manualFragment.setArguments(manualBundle);
                fragments.add(manualFragment);
                tabTitles.add(getString(R.string.segment_tab_manual));
            }
            return;
        }

        // 公里/英里/速度
        if (isShowKMTab(mSportType)) {
            SportDetailKMSegmentFragment fragment = new SportDetailKMSegmentFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("trackid",mTrackId);
            bundle.putString("source",mSportSource);
            bundle.putInt("sport_type",mSportType);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            // The tab title depends on the fragment's showPace for the sport type and on mIsKM,
            // which gives one of four strings.
            if (fragment.showPace(mSportType)) {
                if (mIsKM) {
                    tabTitles.add(getString(R.string.segment_tab_pace));
                } else {
                    tabTitles.add(getString(R.string.segment_tab_pace_miles));
                }
            } else {
                if (mIsKM) {
                    tabTitles.add(getString(R.string.segment_tab_speed));
                } else {
                    tabTitles.add(getString(R.string.segment_tab_speed_miles));
                }
            }
        }


        // 过滤部分手表
        boolean isWatchBrand = DeviceUtil.isDataSourceHuangehe(mSportSource);

        // Needs both a supported sport type and at least one auto segment; segment_type 1 marks
        // the container as auto.
        if (isAutoSegmentSupported(mSportType)
                && (autoSegments != null && !autoSegments.isEmpty())) {
            SportDetailSegmentContainerFragment fragment = new SportDetailSegmentContainerFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("trackid",mTrackId);
            bundle.putString("source",mSportSource);
            bundle.putInt("sport_type",mSportType);
            bundle.putInt("segment_type",1);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            tabTitles.add(getString(R.string.segment_tab_auto));
        }

        // segment_type 0 marks the container as manual; for a type that passes all three checks,
        // from another source and with both lists non-empty, the result is KM, auto and manual
        // tabs in that order.
        if (isManualSegmentSupported(mSportType) && !isWatchBrand
                && (manualSegments != null && !manualSegments.isEmpty())) {
            SportDetailSegmentContainerFragment fragment = new SportDetailSegmentContainerFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("trackid",mTrackId);
            bundle.putString("source",mSportSource);
            bundle.putInt("sport_type",mSportType);
            bundle.putInt("segment_type",0);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            tabTitles.add(getString(R.string.segment_tab_manual));
        }
    }
}
