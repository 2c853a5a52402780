/*
 * Shows the details of one album passed in the launching intent, with a paged list of its tracks
 * fetched through CommonRequest. onCreate reads the album, wires the views, fills the header and
 * then requests the first page. Each successful response goes to handleTrackList, which appends
 * tracks to trackList, grows the parallel downloadIcons list and advances page. The fields page,
 * loading and requestGeneration control paging: loading blocks overlapping requests, and bumping
 * requestGeneration when the list restarts (order toggle or package choice) makes callbacks from
 * older requests be dropped. Tapping a row sends that track to the connected watch.
 */
package com.normezo.watch.companion.ximalaya;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one album: a header, a track list that loads more rows when scrolled near its end,
 * and a grid of 20-track package buttons that jumps the list to a chosen block.
 */
public class XimaAlbumActivity extends Activity {

    /**
     * Read from the "search_album_key" extra. It stays null when the extra is missing, and
     * bindAlbumInfo then leaves the header empty.
     */
    private Album album;

    private TextView introTitle;
    private TextView introAuthor;
    private TextView introTimes;
    private TextView introUpdate;
    private TextView introCategory;
    private TextView totalCount;
    private TextView packageButton;
    private TextView orderButton;
    private ImageView coverImage;
    private TextView watchSpaceText;
    private ListView trackListView;
    private TrackAdapter adapter;
    /**
     * Sort order sent as "asc" or "desc". It starts true in the constructor and is flipped only by
     * the order button.
     */
    private boolean ascending;
    /**
     * 1-based number of the next page to request, not of the last one loaded. handleTrackList
     * increments it only when a non-empty page arrives.
     */
    private int page = 1;
    private Button introduceButton;
    private Button downloadButton;
    private RadiogroupCL packageGroup;
    /**
     * Copied from the album's included-track count in bindAlbumInfo. The package grid splits it
     * into blocks of 20.
     */
    private long trackCount = 0;
    private ProgressBar watchSpaceProgress;
    /**
     * Id of the package button last highlighted, or -1 before any. Button ids equal their child
     * positions, so it also serves as a child index.
     */
    private int checkedIndex = -1;
    private ScrollView packageScroll;
    private View footerView;
    /**
     * Measured height of the load-more footer. Used as a negative bottom padding to hide the
     * footer without removing it from the list.
     */
    private int footerHeight;
    private boolean packageVisible = false;
    /**
     * True while a track request is pending. Cleared by every completed current request and by
     * each list restart.
     */
    private boolean loading = false;
    /**
     * Incremented on each list restart. A request remembers the value it started with and ignores
     * its callback if the value has changed since.
     */
    private int requestGeneration = 0;
    /**
     * One drawable id per loaded track, at the same index as trackList's tracks. It holds download
     * until the row is tapped, then download_p, and is cleared whenever the list restarts.
     */
    private List<Integer> downloadIcons = new ArrayList<>();
    /**
     * Accumulated tracks. The first response object is kept and later pages are appended into its
     * list; null means nothing is loaded.
     */
    private TrackList trackList = null;

    public XimaAlbumActivity() {
        ascending = true;
    }

    private void loadAlbumFromIntent() {
        Intent intent = getIntent();
        album = intent.getParcelableExtra("search_album_key");
    }

    /**
     * Highlights the newly checked package button and restores the normal colour of the previous
     * one. It passes id straight to getChildAt, which works only because each button's id is set
     * to its child position.
     */
    private void onPackageChecked(RadioGroup group, int id) {
        RadioButton button = (RadioButton) group.getChildAt(id);
        if (button != null) {
            button.setTextColor(getResources().getColor(R.color.xima_button_checked_color));
        }
        // No reset is needed when the same button is checked again or none was checked before.
        if (checkedIndex != -1 && checkedIndex != id) {
            RadioButton lastChecked = (RadioButton) group.getChildAt(checkedIndex);
            if (lastChecked != null) {
                lastChecked.setTextColor(getResources().getColor(R.color.xima_category_title_color));
            }
        }
        checkedIndex = id;
    }

    /**
     * maxPage is a zero-based package index, and the request page is one higher. For example, the
     * "41-60" button is index 2 and requests page 3. Nulling trackList before notifying makes the
     * adapter report 0 rows, so the list empties at once.
     */
    private void resetToPage(int maxPage) {
        trackList = null;
        adapter.notifyDataSetChanged();
        page = maxPage + 1;
        // Superseding the pending request and clearing loading lets the new request start
        // immediately. The older callback, if it arrives, is discarded.
        requestGeneration++;
        loading = false;
        reloadTracks();
    }

    /**
     * Order matters: the album must be read before the header is bound and tracks are requested.
     * initViews must create the adapter and footer before any response can reach handleTrackList.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_album);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        loadAlbumFromIntent();
        initViews();
        bindAlbumInfo();
        loadTracks(ascending);
    }

    protected void onResume() {
        super.onResume();
        // The page size is set back to 20 here and in onNewIntent and initViews, because the page
        // numbers and package ranges in this screen all assume 20 tracks per page.
        CommonRequest.getInstanse().setDefaultPagesize(20);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonRequest.getInstanse().setDefaultPagesize(20);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        CommonRequest.getInstanse().setDefaultPagesize(20);
        ActionbarLayout actionbarSearch = (ActionbarLayout) findViewById(R.id.actionbar_search);
        actionbarSearch.setTitleText(getString(R.string.xima_detail_album));
        actionbarSearch.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XimaAlbumActivity.this.onBackPressed();
            }
        });
        introTitle = (TextView) findViewById(R.id.album_introduce_title);
        introAuthor = (TextView) findViewById(R.id.album_introduce_author);
        introTimes = (TextView) findViewById(R.id.album_introduce_times);
        introUpdate = (TextView) findViewById(R.id.album_introduce_update);
        introCategory = (TextView) findViewById(R.id.album_introduce_category);
        totalCount = (TextView) findViewById(R.id.album_totalcount);
        packageButton = (TextView) findViewById(R.id.album_package);
        orderButton = (TextView) findViewById(R.id.album_order);
        coverImage = (ImageView) findViewById(R.id.album_largeicon);
        watchSpaceText = (TextView) findViewById(R.id.album_watch_space);
        watchSpaceProgress = (ProgressBar) findViewById(R.id.album_watch_space_progress);
        trackListView = (ListView) findViewById(R.id.album_list);
        introduceButton = (Button) findViewById(R.id.detail_introduce);
        downloadButton = (Button) findViewById(R.id.pack_download);
        packageGroup = (RadiogroupCL) findViewById(R.id.album_package_group);
        packageScroll = (ScrollView) findViewById(R.id.album_package_group_par);
        // The handler receives checkedId, which equals the button's child index. The id read from
        // the group is only logged.
        packageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                onPackageChecked(group, checkedId);
                Log.d("XimaAlbum", "checked id is " + id);
            }
        });

        ActionClickListener listener = new ActionClickListener();
        introduceButton.setOnClickListener(listener);
        downloadButton.setOnClickListener(listener);
        orderButton.setOnClickListener(listener);
        packageButton.setOnClickListener(listener);
        adapter = new TrackAdapter();
        addLoadMoreFooter();
        trackListView.setAdapter(adapter);
        trackListView.setVerticalScrollBarEnabled(false);
        trackListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The list is checked only when scrolling stops, so one fling triggers at most one
                // load check.
                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }
                // The count includes the footer row. Loading starts once the last visible position
                // passes count minus 5. For example, 20 tracks plus the footer give 21 and a
                // threshold of 16, so loading begins when position 17 is visible. With 5 or fewer
                // rows the threshold becomes count - 1, which the last position can't exceed, so
                // no further page is requested.
                int count = view.getCount();
                int loadMoreThreshold = count - 4 - 1;
                if (loadMoreThreshold <= 0) {
                    loadMoreThreshold = count - 1;
                }
                if (view.getLastVisiblePosition() > loadMoreThreshold) {
                    // page has passed the total once every page is loaded. For example, with 3
                    // total pages, page is 4 after the third arrives and no request is made.
                    if (trackList != null && page > trackList.getTotalPage()) {
                        return;
                    }
                    // The footer is shown before the request. handleTrackList or onError hides it
                    // again; a call rejected by the loading flag leaves it as it is.
                    showLoadMoreFooter();
                    loadTracks(ascending);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The event is recorded on every tap, whether or not a device is connected.
                Analytics.event(XimaAlbumActivity.this, "AlbumDownload");
                if (DeviceManager.getManager(XimaAlbumActivity.this).isBoundDeviceConnected()) {
                    // Tapping the footer gives a position equal to the track count, which this
                    // bound rejects.
                    if (position >= downloadIcons.size()) return;
                    downloadIcons.set(position, R.drawable.download_p);
                    // Only the tapped row's icon is updated directly, avoiding a full list
                    // refresh. downloadIcons keeps the state for when the row is rebound.
                    view.findViewById(R.id.content_download_ig).setBackgroundResource(downloadIcons.get(position));
                    if (position >= trackList.getTracks().size()) return;
                    // Only the tapped track is converted to JSON and sent as a download command.
                    XimalayaUtils.sendDownLoadCommand(XimalayaUtils.tracksToJsonList(trackList.getTracks().get(position)));
                } else {
                    XimalayaUtils.showChannelDialog(XimaAlbumActivity.this);
                }
            }
        });
    }


    /**
     * Reads trackList directly, so every change to trackList must be followed by
     * notifyDataSetChanged.
     */
    public class TrackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list or track list yields no rows. The restart paths rely on this to empty
            // the list.
            if (trackList == null || trackList.getTracks() == null) {
                return 0;
            }
            Log.d("XimaAlbum", "size is " + trackList.getTracks().size());
            return trackList.getTracks().size();
        }

        @Override
        public Object getItem(int i) {
            return trackList.getTracks().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.album_content, viewGroup, false);
                holder = new ViewHolder();
                holder.content = (ViewGroup) view;
                holder.title = (TextView) view.findViewById(R.id.content_title);
                holder.size = (TextView) view.findViewById(R.id.content_size);
                holder.time = (TextView) view.findViewById(R.id.content_long);
                holder.downloadStatue = (ImageView) view.findViewById(R.id.content_download_ig);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Track track = trackList.getTracks().get(i);
            holder.title.setText(track.getTrackTitle());
            holder.size.setText(XimalayaUtils.getAlbumSize(track.getPlaySize64(), XimaAlbumActivity.this));
            holder.time.setText(getAlbumTime(track.getDuration()));
            Log.d("XimaAlbum", "title is " + track.getTrackTitle());

            // The background and icon are set on every bind because a recycled view still carries
            // the previous row's state.
            holder.content.setBackgroundColor(Color.WHITE);
            // handleTrackList grows downloadIcons before notifying, so an entry exists for each
            // row index.
            if (downloadIcons.get(i) != null) {
                holder.downloadStatue.setBackgroundResource(downloadIcons.get(i));
            }
            return view;
        }
    }

    /**
     * Fills the header from the album and stores trackCount for the package grid. It does nothing
     * when no album was passed.
     */
    private void bindAlbumInfo() {
        if (album == null) {
            return;
        }
        introTitle.setText(album.getAlbumTitle());
        Glide.with(this).load(album.getCoverUrlLarge()).into(coverImage);
        introAuthor.setText(getString(R.string.xima_album_author, album.getAnnouncer().getNickname()));
        introTimes.setText(getString(R.string.xima_album_times, XimalayaUtils.getStringPlayCount(album.getPlayCount())));
        // updatedAt is passed to getDates as milliseconds since the epoch.
        introUpdate.setText(getString(R.string.xima_album_update, getDates(album.getUpdatedAt())));
        trackCount = album.getIncludeTrackCount();
        totalCount.setText(getString(R.string.xima_album_totalcounts, String.valueOf(album.getIncludeTrackCount())));
        SharedPreferences sp = getSharedPreferences("categories", Activity.MODE_PRIVATE);
        Log.d("XimaAlbum", "categories id is " + album.getCategoryId());
        // The category name is looked up in the "categories" preferences by category id. The
        // literal default is shown when no entry exists.
        introCategory.setText(getString(R.string.xima_album_category, sp.getString(String.valueOf(album.getCategoryId()), "无分类")));
        watchSpaceText.setText(getString(R.string.xima_watchspace,
                XimalayaUtils.getWatchSpace(XimaAlbumActivity.this)));
        // The bar's maximum is the watch's total space, and its progress is the space remaining.
        // Both are cast to int.
        watchSpaceProgress.setMax((int) XimalayaUtils.getWatchSpaceTotal(this));
        watchSpaceProgress.setProgress((int) XimalayaUtils.getWatchSpaceRest(this));
    }

    /**
     * Shared by the four action buttons and dispatched on the clicked view's id.
     */
    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pack_download:
                    Analytics.event(XimaAlbumActivity.this, "AlbumPackageDownload");
                    Intent intent = new Intent(XimaAlbumActivity.this, XimaDownloadActivity.class);
                    // The download screen receives the album id and its track count.
                    intent.putExtra("album_id", album.getId());
                    intent.putExtra("album_count", album.getIncludeTrackCount());
                    XimaAlbumActivity.this.startActivity(intent);
                    break;
                case R.id.detail_introduce:
                    Analytics.event(XimaAlbumActivity.this, "AlbumIntroduce");
                    Intent intentAlb = new Intent(XimaAlbumActivity.this, XimaIntroduceActivity.class);
                    intentAlb.putExtra("detail_introduce", album.getAlbumIntro());
                    XimaAlbumActivity.this.startActivity(intentAlb);
                    break;
                case R.id.album_order:
                    Analytics.event(XimaAlbumActivity.this, "AlbumOrder");
                    // Restarts the list from page 1 in the new order. downloadIcons is cleared
                    // along with trackList so indexes stay aligned. The generation bump drops any
                    // pending response in the old order, and clearing loading keeps loadTracks
                    // from being blocked by it.
                    ascending = !ascending;
                    trackList = null;
                    adapter.notifyDataSetChanged();
                    downloadIcons.clear();
                    page = 1;
                    requestGeneration++;
                    loading = false;
                    loadTracks(ascending);
                    // While ascending, the label shows the desc string, naming the order the next
                    // tap switches to.
                    orderButton.setText(ascending ? getString(R.string.xima_album_order_desc)
                            : getString(R.string.xima_album_order_asc));
                    break;
                case R.id.album_package:
                    Analytics.event(XimaAlbumActivity.this, "AlbumPackage");
                    packageVisible = !packageVisible;
                    if (packageVisible) {
                        packageButton.setTextColor(getResources().getColor(R.color.xima_album_button_text_color));
                        trackListView.setVisibility(View.INVISIBLE);
                        packageScroll.setVisibility(View.VISIBLE);
                        // The order button is disabled while the package grid is shown and
                        // re-enabled when the grid closes.
                        orderButton.setTextColor(Color.GRAY);
                        orderButton.setFocusable(false);
                        orderButton.setClickable(false);
                        // Buttons are built only the first time the grid opens, from the
                        // trackCount stored at that point.
                        if (packageGroup.getChildCount() == 0) {
                            long number;
                            // The button count is trackCount / 20, rounded up. For example, 45
                            // tracks give pages 2 and remainder 5, so 3 buttons: "1-20", "21-40"
                            // and "41-45". With 0 tracks no buttons are made.
                            long pages = trackCount / 20;
                            int remainder = (int) (trackCount % 20);
                            // When the last block holds exactly one track, its label is just that
                            // number. For example, 41 tracks end with a button labelled "41".
                            boolean trackSingle = trackCount % 20 == 1;
                            if (pages >= 0) {

                                Resources reso = getResources();
                                float leftm = reso.getDimension(R.dimen.xima_album_package_button_left);
                                float topm = reso.getDimension(R.dimen.xima_album_package_button_top);
                                float buttonEms = reso.getDimension(R.dimen.xima_album_package_button_textsize);

                                if (remainder == 0) {
                                    number = pages;
                                } else {
                                    number = pages + 1;
                                }

                                for (int ii = 0; ii < number; ii++) {
                                    RadioButton radioButton = new RadioButton(XimaAlbumActivity.this);
                                    RadioGroup.LayoutParams layoutParams
                                            = new RadioGroup.LayoutParams(
                                            (int) reso.getDimension(R.dimen.xima_album_package_width),
                                            (int) reso.getDimension(R.dimen.xima_album_package_height));
                                    layoutParams.setMargins((int) leftm, (int) topm, 0, 0);
                                    // The id equals the child index. onPackageChecked and the
                                    // check(page - 2) call below rely on this.
                                    radioButton.setId(ii);
                                    radioButton.setGravity(Gravity.CENTER);
                                    radioButton.setBackgroundResource(R.drawable.bg_albumpackage_radiobutton);
                                    radioButton.setButtonDrawable(R.drawable.bg_albumpackage_radiobutton);
                                    radioButton.setTextColor(getResources().getColor(R.color.xima_category_title_color));
                                    if (ii == number - 1) {
                                        radioButton.setText(trackSingle ? String.valueOf(
                                                ii * 20 + 1)
                                                : (ii * 20 + 1) + "-"
                                                + ((ii + 1) * 20 > trackCount
                                                ? trackCount : (ii + 1) * 20));
                                    } else {
                                        radioButton.setText((ii * 20 + 1)
                                                + "-"
                                                + ((ii + 1) * 20 > trackCount
                                                ? trackCount : (ii + 1) * 20));
                                    }
                                    final int pageValue = ii;
                                    radioButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Choosing a package closes the grid, restores the
                                            // order button, clears the download icons and reloads
                                            // from that block's page.
                                            packageVisible = !packageVisible;
                                            packageButton.setTextColor(getResources()
                                                    .getColor(R.color.xima_category_title_color));
                                            orderButton.setTextColor(Color.BLACK);
                                            orderButton.setFocusable(true);
                                            orderButton.setClickable(true);
                                            packageScroll.setVisibility(View.INVISIBLE);
                                            trackListView.setVisibility(View.VISIBLE);
                                            downloadIcons.clear();
                                            resetToPage(pageValue);
                                        }
                                    });
                                    packageGroup.addView(radioButton, layoutParams);
                                }
                            }
                        }
                        // page is the next page to load, so page - 2 is the index of the last loaded package
                        packageGroup.check(page - 2);
                    } else {
                        // Closing the grid without choosing a package leaves the loaded list
                        // unchanged.
                        packageButton.setTextColor(getResources()
                                .getColor(R.color.xima_category_title_color));
                        trackListView.setVisibility(View.VISIBLE);
                        packageScroll.setVisibility(View.INVISIBLE);
                        orderButton.setTextColor(Color.BLACK);
                        orderButton.setFocusable(true);
                        orderButton.setClickable(true);
                    }
                    break;
            }
        }
    }


    /**
     * Inflates the load-more footer and hides it by a negative bottom padding equal to its
     * measured height. measure(0, 0) measures with unspecified size limits. It is added before
     * setAdapter in initViews, which older ListView versions require for footers.
     */
    private void addLoadMoreFooter() {
        footerView = View.inflate(this, R.layout.footview_loadmore, null);
        try {
            footerView.measure(0, 0);
            footerHeight = footerView.getMeasuredHeight();
            footerView.setPadding(0, 0, 0, -footerHeight);
            trackListView.addFooterView(footerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoadMoreFooter() {
        footerView.setPadding(0, 0, 0, -footerHeight);
    }

    private void showLoadMoreFooter() {
        footerView.setPadding(0, 0, 0, 0);
    }

    private void loadTracks(boolean asc) {
        // Only one request may be in flight. Without this, repeated scroll-idle events would fetch
        // the same page twice and append duplicate rows. The flag is cleared on both success and
        // error. Restarting from a new first page supersedes a pending request, whose result is
        // then ignored.
        if (loading) {
            return;
        }
        loading = true;
        // Remembered so the callbacks can tell whether a restart has happened since this request
        // began.
        final int generation = requestGeneration;
        Map<String, String> requestMap = new HashMap<>();
        // The request asks for the current page of this album in the chosen order; the page size
        // comes from the CommonRequest default of 20.
        requestMap.put("album_id", album.getId() + "");
        requestMap.put("sort", asc ? "asc" : "desc");
        requestMap.put("page", page + "");
        Log.d("order",
                "mAlbum.getId" + album.getId() + " mAlbum.getCategoryId " + album.getCategoryId()
                        + " mAlbum.getBasedRelativeAlbumId " + album.getBasedRelativeAlbumId());
        CommonRequest.getTracks(requestMap, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(final TrackList tList) {
                // A stale response is dropped without touching loading, because the restart that
                // made it stale already cleared the flag.
                if (generation != requestGeneration) {
                    return;
                }
                handleTrackList(tList);
            }

            @Override
            public void onError(int i, String s) {
                if (generation != requestGeneration) {
                    return;
                }
                // On failure, page is not advanced, so the next scroll-idle event retries the same
                // page.
                hideLoadMoreFooter();
                loading = false;
            }
        });
    }

    /**
     * Formats a millisecond timestamp with the pattern taken from the string resources.
     */
    public String getDates(Long dates) {
        Date d = new Date(dates);
        SimpleDateFormat sf = new SimpleDateFormat(getString(R.string.xima_date_format));
        return sf.format(d);
    }

    /**
     * Turns a duration in seconds into zero-padded minutes and seconds. For example, 125 gives
     * "02:05". Minutes are not folded into hours, so 3725 gives "62:05".
     */
    public String getAlbumTime(int time) {
        int min;
        int sec;
        int remain;
        min = time / 60;
        remain = time - min * 60;
        sec = remain;
        StringBuffer minSec = new StringBuffer();
        if (min < 10) {
            minSec.append("0").append(min).append(":");
        } else {
            minSec.append(min).append(":");
        }
        if (sec < 10) {
            minSec.append("0").append(sec);
        } else {
            minSec.append(sec);
        }
        return minSec.toString();
    }

    private void reloadTracks() {
        loadTracks(ascending);
    }

    /**
     * A null or empty response leaves page and trackList as they were but still hides the footer
     * and clears loading, so a later scroll can ask again.
     */
    private void handleTrackList(final TrackList tList) {
        Log.e("XimaAlbum", "onSuccess " + (tList != null)
                + "tracks is null " + (tList == null || tList.getTracks() == null || tList.getTracks()
                .size() < 1));
        if (tList != null && tList.getTracks() != null && tList.getTracks().size() != 0) {
            page++;
            if (trackList == null) {
                trackList = tList;
            } else {
                // Later pages are appended into the first response's track list rather than
                // replacing it.
                trackList.getTracks().addAll(tList.getTracks());
            }
            List<Track> tracks = trackList.getTracks();
            // Extends downloadIcons to the new track count, keeping the states already set for
            // earlier rows.
            for (int i = 0; i < tracks.size(); i++) {
                if (i >= downloadIcons.size()) {
                    downloadIcons.add(R.drawable.download);
                }
            }
            adapter.notifyDataSetChanged();
        }
        hideLoadMoreFooter();
        loading = false;
    }

}
