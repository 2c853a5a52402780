package com.normezo.watch.companion.ximalaya;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.PagerSlidingTabStrip;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The audio content search screen, opened from the category grid's search box. The keyword typed
 * is searched on the keyboard's action: three pages follow, the summary (XimaSearchAllFragment, up
 * to three albums and three tracks), all albums (XimaSearchAlbumFragment) and all tracks
 * (XimaSearchSoundFragment); each reads the keyword from getSearchString, and a new keyword
 * reloads them.
 */
public class XimalayaSearchingActivity extends FragmentActivity {
    private String searchString;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private TextView noResultView;
    private XimaSearchAllFragment allFragment = new XimaSearchAllFragment();
    private XimaSearchAlbumFragment albumFragment = new XimaSearchAlbumFragment();
    private XimaSearchSoundFragment soundFragment = new XimaSearchSoundFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_searching_layout);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar_title);
        actionbar.setTitleText(getString(R.string.widget_ximalaya));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        noResultView = (TextView) findViewById(R.id.nodata);
        EditText searchEdit = (EditText) findViewById(R.id.searching_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String keyword = view.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    search(keyword);
                }
                return true;
            }
        });
    }

    private void search(String keyword) {
        searchString = keyword;
        noResultView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.VISIBLE);
        if (pager.getAdapter() == null) {
            final Fragment[] pages = {allFragment, albumFragment, soundFragment};
            final int[] titles = {R.string.xima_search_all, R.string.xima_search_albums, R.string.xima_search_tracks};
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return pages[position];
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Object item = super.instantiateItem(container, position);
                    if (item instanceof XimaSearchAllFragment) {
                        allFragment = (XimaSearchAllFragment) item;
                    } else if (item instanceof XimaSearchAlbumFragment) {
                        albumFragment = (XimaSearchAlbumFragment) item;
                    } else if (item instanceof XimaSearchSoundFragment) {
                        soundFragment = (XimaSearchSoundFragment) item;
                    }
                    return item;
                }

                @Override
                public int getCount() {
                    return pages.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(titles[position]);
                }
            });
            pager.setOffscreenPageLimit(2);
            tabStrip.setViewPager(pager);
        } else {
            allFragment.loadData(keyword, true);
            albumFragment.loadData(keyword, true);
            soundFragment.loadData(keyword);
        }
        pager.setCurrentItem(0);
    }

    /** The keyword searched last, null before the first search. */
    public String getSearchString() {
        return searchString;
    }

    /** Shows that nothing was found once neither albums nor tracks were. */
    public void showNoSearchResult(boolean noAlbum, boolean noTrack) {
        if (noAlbum && noTrack) {
            noResultView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            tabStrip.setVisibility(View.GONE);
        }
    }

    /** Shows the page at index: 1 all albums, 2 all tracks. */
    public void slidingSelectFragment(int index) {
        pager.setCurrentItem(index);
    }
}
