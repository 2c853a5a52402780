/*
 * Shows one recorded workout, identified by a track id, sport type, source and parent sport type
 * passed as intent extras, as a row of swipeable tabs. onCreate must copy the extras into fields
 * before initViews builds the pager adapter, because initFragments copies those same fields into
 * the tab arguments. The adapter decides which tabs exist from the sport type and the stored
 * segment data. currentPage, updated by the page listener, picks the fragment that handles back
 * presses and the fragment that is shared. The share panel either shares a bitmap of the current
 * tab with a user header, or opens a confirmation that deletes the record on an IO thread and
 * posts a history update.
 */
package com.normezo.watch.companion.sport.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.share.ui.SharePanelFragment;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.api.SportDataAPI;
import com.normezo.watch.companion.sport.event.SportHistoryUpdatedEvent;
import com.normezo.watch.companion.sport.map.IGPSSolution;
import com.normezo.watch.companion.sport.ui.fragment.BaseSportDetailFragment;
import com.normezo.watch.companion.sport.ui.fragment.MenuFragment;
import com.normezo.watch.companion.sport.ui.fragment.SportDetailChartFragment;
import com.normezo.watch.companion.sport.ui.fragment.SportDetailInfoFragment;
import com.normezo.watch.companion.sport.ui.fragment.SportDetailSegmentFragment;
import com.normezo.watch.companion.sport.ui.fragment.SportDetailTrackFragment;
import com.normezo.watch.companion.sport.utils.ShareUtil;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.ImageLoader;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.sport.SportDetailManager;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SportDetailActivity extends FragmentActivity
        implements View.OnClickListener, SharePanelFragment.ShareListener, MenuFragment.MenuClickListener {

    /**
     * Index of the visible tab, kept in step by onPageSelected; it starts at 0 because the pager
     * opens on its first page.
     */
    private int currentPage = 0;
    /**
     * These four values come from the launching intent in onCreate and are passed unchanged to
     * every tab through its arguments.
     */
    private long trackId;
    private int sportType;
    private String source;
    private int parentSportType;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SportPagerAdapter pagerAdapter;

    private ImageView menuIcon;
    private ImageView backButton;

    private SharePanelFragment sharePanel;
    private MenuFragment menuFragment;
    private View userAvatarContainer;
    private View titleArea;

    /**
     * Builds its own list of tab fragments once, in the constructor, and hides and shows them
     * instead of letting the pager destroy them, so each tab keeps its state while off screen.
     */
    class SportPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order is fixed when the list is built: the track tab if supported, then the data
         * tab, then the segment tab if shown, then the chart tab. The data tab is therefore at
         * index 0 or 1.
         */
        private List<BaseSportDetailFragment> fragments;
        private FragmentManager fragmentManager;

        /**
         * initFragments reads the activity's trackId, sportType, source and parentSportType, so
         * this constructor only sees correct values once onCreate has read the intent.
         */
        public SportPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            initFragments();
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a configuration change the FragmentManager can hand back a restored fragment
            // instead of the new instance in the list. The title from initFragments is then copied
            // onto it and it replaces the list entry, so getFragment and updateFragments act on
            // the fragment actually on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container,position);
            if (fragment != fragments.get(position) && fragment instanceof BaseSportDetailFragment) {
                BaseSportDetailFragment restored = (BaseSportDetailFragment) fragment;
                restored.setTitle(fragments.get(position).getTitle());
                fragments.set(position, restored);
            }
            // This pairs with destroyItem, which only hides; a fragment hidden when the pager
            // moved away must be made visible again when its page returns.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hiding instead of calling super keeps the fragment attached with its state.
            // commitAllowingStateLoss lets the hide go through even after the activity has saved
            // its state, where a plain commit would throw.
            fragmentManager.beginTransaction().hide((Fragment)object).commitAllowingStateLoss();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getFragment(position).getTitle();
        }

        private void initFragments() {
            fragments = new ArrayList<>();

            // A single bundle serves as the arguments of every tab, and its keys are the same ones
            // used for the intent extras.
            Bundle bundle = new Bundle();
            bundle.putLong("trackid", trackId);
            bundle.putInt("sport_type", sportType);
            bundle.putString("source",source);
            bundle.putInt("parent_sport_type", parentSportType);
            if (SportType.isSupportTrackMode(sportType)) {
                BaseSportDetailFragment fragment = new SportDetailTrackFragment();
                fragment.setTitle(getString(R.string.running_detail_tab_track));
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }

            BaseSportDetailFragment infoFragment = new SportDetailInfoFragment();
            infoFragment.setTitle(getString(R.string.running_detail_tab_data));
            infoFragment.setArguments(bundle);
            fragments.add(infoFragment);

            if (SportType.isSupportSegmentMode(sportType)) {
                // The segment tab appears when isShowKMTab accepts the type. Otherwise it appears
                // only when a cached detail for this track and source holds segment info, and it
                // is left out when no detail is cached. For example, a type supporting track and
                // segment mode with segment data gives four tabs: track 0, data 1, segment 2,
                // chart 3.
                boolean showSegment = SportDetailSegmentFragment.isShowKMTab(sportType);
                if (!showSegment) {
                    SportDetail detail = SportDetailManager.getManager().get(trackId,source);
                    if (detail != null)
                        showSegment = !detail.segmentInfoIsEmpty();
                }

                if (showSegment) {
                    BaseSportDetailFragment fragment = new SportDetailSegmentFragment();
                    fragment.setTitle(getString(R.string.running_detail_tab_segment));
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }

            BaseSportDetailFragment fragment = new SportDetailChartFragment();
            fragment.setTitle(getString(R.string.running_detail_tab_diagram));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        public BaseSportDetailFragment getFragment(int position) {
            return fragments.get(position);
        }

        /**
         * Pushes an edited name and description to every tab; onActivityResult calls it after the
         * editor returns.
         */
        public void updateFragments(String name, String desc) {
            int count = getCount();

            for (int i = 0 ; i< count ; i++) {
                fragments.get(i).update(name ,desc );
            }
        }
    }

    /**
     * Depends on TabLayout's internal view tree: child 0 is the tab strip, and inside each tab
     * view the text sits at child index 1. If that layout differs, these casts fail at run time.
     */
    private void setTabTextBold(int index, boolean bold) {
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tabView = (LinearLayout) tabStrip.getChildAt(index);
        TextView textView = (TextView) tabView.getChildAt(1);
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(bold);
    }

    /***
     * 删除
     * @param trackId
     */
    private void deleteRecord(final long trackId,final String source) {
        Rx.io(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) {
                e.onNext(SportDataAPI.deleteSportRecord(getApplicationContext(), trackId,source));
            }
        }).safeSubscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean result) {
                Log.d("SportDataActivity", "delete sport record result:" + result);
                if (result) {
                    SportSummaryManager.getManager().deleteRecord(trackId,source, sportType);
                    SportDetailManager.getManager().deleteRecord( trackId, source);
                    RxBus.get().post(new SportHistoryUpdatedEvent());
                    finish();
                }

            }
        });
    }

    private void initViews() {
        titleArea = findViewById(R.id.title_area);
        menuIcon = (ImageView) findViewById(R.id.menu_icon);
        backButton = (ImageView) findViewById(R.id.btn_back);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new SportPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.indicator);
        tabLayout.setupWithViewPager(viewPager);
        // With a single tab there is nothing to switch between, so the selection indicator is
        // hidden by giving it zero height.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setSelectedTabIndicatorHeight(0);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabTextBold(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTextBold(tab.getPosition(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first tab starts selected without an onTabSelected callback, so its bold text has to
        // be set by hand.
        setTabTextBold(0, true);

        menuIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Fills in the header used in shared images. After inflate the ViewStub leaves the hierarchy,
     * so on later calls findViewById returns null and the whole block is skipped. Nickname and
     * avatar are set only when user info exists.
     */
    private void inflateUserInfo() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub);
        if (viewStub != null) {
            viewStub.inflate();
            userAvatarContainer = findViewById(R.id.user_avatar_layout);
            ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
            TextView userName = (TextView) findViewById(R.id.user_name);
            TextView sportTimes = (TextView) findViewById(R.id.user_sport_times);
            ImageView recordIconImg = (ImageView) findViewById(R.id.sport_type_img);
            TextView recordIconText = (TextView) findViewById(R.id.sport_type_txt);

            UserInfo userInfo = UserInfoManager.get();
            if (userInfo != null) {
                userName.setText(userInfo.getNickname());
                ImageLoader.UserAvatar.loadTo(SportDetailActivity.this, userAvatar);
            }

            // When no statistics are available the header shows a total of 1 record.
            int sportCount = 1;
            SportStatistics stat = SportSummaryManager.getManager().getStat();
            if (stat != null) {
                sportCount = stat.getCount();
            }
            sportTimes.setText(getString(R.string.running_record_total_number, sportCount));

            SportType type = SportType.valueOf(sportType);
            recordIconImg.setImageResource(type.getDrawableRes());
            recordIconText.setText(type.getNameRes());
        }
    }

    /**
     * The panel is created once and reused on later opens. Its delete item is hidden for child
     * sport types. inflateUserInfo runs before the panel appears, so getUserInfoBitmap has a
     * header to render when sharing starts.
     */
    private void showShareDialog() {
        if (sharePanel == null) {
            sharePanel = new SharePanelFragment();
            sharePanel.setShareListener(this);
            boolean showDelete = !SportType.isChildSportType(sportType);
            sharePanel.setShowDeleteItem(showDelete);
        }
        if (!sharePanel.isAdded()) {
            inflateUserInfo();
            sharePanel.show(getSupportFragmentManager(), "Share");
        }    
    }

    /**
     * Confirming dismisses the dialog and then deletes the current record. An
     * IllegalStateException from show, for example when the state is already saved, is caught and
     * printed, so the dialog simply does not appear. Note that this uses the framework fragment
     * manager, not the support one.
     */
    private void showDeleteDialog() {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(0);
        dialog.setMessage(getString(R.string.delete_record_title));
        dialog.setConfirm(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteRecord(trackId, source);
            }
        });
        dialog.setCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show(getFragmentManager(), "DeleteRecord");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * These extra keys must match the ones onCreate reads back.
     */
    public static void showActivity(Context context, int sportType, long trackId, String source, int parentSportType) {
        Intent intent = new Intent(context, SportDetailActivity.class);
        intent.putExtra("sport_type", sportType);
        intent.putExtra("trackid", trackId);
        intent.putExtra("source", source);
        intent.putExtra("parent_sport_type", parentSportType);
        context.startActivity(intent);
    }

    /**
     * Renders the header through the view's drawing cache and copies the cached bitmap before
     * releasing the cache. Returns null if the header was never inflated, which happens when the
     * share panel has not been shown, or if the cache could not be built.
     */
    public Bitmap getUserInfoBitmap() {
        if (userAvatarContainer == null) {
            Log.d("SportDataActivity", "mUserAvatarContainer is null");
            return null;
        }

        userAvatarContainer.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = userAvatarContainer.getDrawingCache();
        if (cacheBitmap == null) {
            Log.d("SportDataActivity", "cacheBitmap is null");
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        userAvatarContainer.destroyDrawingCache();
        userAvatarContainer.setDrawingCacheEnabled(false);
        cacheBitmap.recycle();
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one onClickMenu passes when it opens the editor. Name and
        // description are forwarded as they are, even if an extra is missing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                String name = data.getStringExtra("sport_name");
                String desc = data.getStringExtra("sport_desc");
                pagerAdapter.updateFragments(name, desc);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The current tab gets the first chance to handle back; when it returns true the activity
        // stays open.
        if (pagerAdapter != null) {
            BaseSportDetailFragment fragment = pagerAdapter.getFragment(currentPage);
            boolean ret = fragment.onBackPressed();
            if (ret)
                return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.menu_icon) {
            showShareDialog();
        }
    }

    @Override
    public void onClickMenu(int pos) {
        // Only position 0 opens the editor, but the menu, when one is shown, is dismissed for any
        // position.
        if (pos == 0) {
            EditSportInfoActivity.show(SportDetailActivity.this, 100, trackId, sportType);
        }
        if (menuFragment != null) {
            menuFragment.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_data);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to -1 for the track id, 1 for both sport types, and null
            // for the source.
            trackId = intent.getLongExtra("trackid", -1l);
            sportType = intent.getIntExtra("sport_type", 1);
            source = intent.getStringExtra("source");
            parentSportType = intent.getIntExtra("parent_sport_type", 1);
        }

        // Must follow the extras above, because building the adapter reads these fields.
        initViews();
    }

    @Override
    public void share(final int mode) {
        // Mode 10 is the delete choice from the share panel; every other mode is handed on to
        // ShareUtil as a share target.
        if (mode == 10) {
            showDeleteDialog();
        } else {
            final BaseSportDetailFragment fragment = pagerAdapter.getFragment(currentPage);
            // When the track tab is at index 0 its content is a map, so the bitmap arrives later
            // through the screenshot callback. Other tabs return their bitmap right away, and a
            // null bitmap means nothing is shared.
            if (currentPage == 0 && fragment instanceof SportDetailTrackFragment) {
                ((SportDetailTrackFragment) fragment).getGPSSportTrackLoader().mapScreenShot(new IGPSSolution.IOnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        ShareUtil.share(fragment, mode, currentPage, bitmap, getUserInfoBitmap());
                    }
                });
            } else {
                Bitmap bitmap = fragment.getShareBitmap();
                if (bitmap != null) {
                    ShareUtil.share(fragment, mode, currentPage, bitmap, getUserInfoBitmap());
                }
            }
        }
    }

    /**
     * Hiding uses GONE, so the title area also gives up its layout space instead of leaving a
     * blank gap.
     */
    public void showHeader(boolean show){
        if(show){
            titleArea.setVisibility(View.VISIBLE);
        }else{
            titleArea.setVisibility(View.GONE);

        }
    }


}
