/*
 * Shows segment details for one track as pages of SportDetailSegmentInfoFragment in a ViewPager
 * with a dot indicator. loadFragments counts the segment titles for the sport and segment type,
 * and creates one page, or two when there are more than five titles. Each page gets the same track
 * arguments plus its page index. initViews attaches the pager adapter and hides the indicator for
 * a single page, so loadFragments must run first. A share image is taken from whichever page is
 * currently shown.
 */
package com.normezo.watch.companion.sport.ui.fragment.segment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.utils.SportSegmentDataHelper;
import com.normezo.watch.companion.ui.view.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class SportDetailSegmentContainerFragment extends Fragment {
    private List<SportDetailSegmentInfoFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private SegmentPagerAdapter pagerAdapter;
    private CircleIndicator indicator;
    private int segmentType = 0;

    private long trackId;
    private String source;
    protected int mSportType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The track id defaults to 0 when missing. The source falls back to a fixed default
            // string.
            trackId = bundle.getLong("trackid");
            source = bundle.getString("source", "run.watch.normezo.com");
            segmentType = bundle.getInt("segment_type");
            mSportType = bundle.getInt("sport_type", 1);
        }
        return inflater.inflate(R.layout.fragment_sport_detail_segment_container, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFragments();
        initViews(getView());
    }

    private void loadFragments() {
        TrackData trackData = SportDataHelper.getCacheTrackData(trackId, source, mSportType);
        // With no cached track data the list stays null, which counts as zero titles and still
        // yields one page.
        List list = null;
        if (trackData != null) {
            // A segment type of 0 requests title set 0; any other value requests set 1.
            if (segmentType == 0) {
                list = SportSegmentDataHelper.initSegmentTitleList(mSportType, 0);
            } else {
                list = SportSegmentDataHelper.initSegmentTitleList(mSportType, 1);
            }
        }

        int size = list == null ? 0 : list.size();
        // More than five titles splits the view over two pages, so 7 titles give 2 pages and 5
        // give 1. Each page reads its "index" argument.
        int pagerSize = size > 5 ? 2 : 1;

        fragments.clear();
        for (int i = 0; i < pagerSize; i++) {
            SportDetailSegmentInfoFragment fragment = new SportDetailSegmentInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("trackid", trackId);
            bundle.putString("source", source);
            bundle.putInt("segment_type", segmentType);
            bundle.putInt("sport_type", mSportType);
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    private void initViews(View container) {
        viewPager = container.findViewById(R.id.view_pager);
        indicator = container.findViewById(R.id.indicator);
        pagerAdapter = new SegmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);

        if (pagerAdapter.getCount() < 2) {
            indicator.setVisibility(View.GONE);
        }


    }

    public Bitmap getShareBitmap() {
        if (fragments.size() < pagerAdapter.getCount()) {
            return null;
        }

        // Delegates to the fragment at the pager's current position.
        return fragments.get(viewPager.getCurrentItem()).getShareBitmap();
    }

    class SegmentPagerAdapter extends FragmentPagerAdapter {
        public SegmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After state restoration, FragmentPagerAdapter can return an existing fragment from
            // the FragmentManager instead of calling getItem. Writing it back into the list keeps
            // getShareBitmap pointed at the instance actually on screen.
            Object item = super.instantiateItem(container, position);
            if (item instanceof SportDetailSegmentInfoFragment) {
                fragments.set(position, (SportDetailSegmentInfoFragment) item);
            }
            return item;
        }
    }
}
