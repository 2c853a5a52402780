/*
 * Shows a short combined search result: up to three albums and up to three tracks for a keyword,
 * with links that switch the hosting search activity to another view. loadData sends an album
 * search and a track search with the same parameters. Each callback stores its results, adds rows
 * to its own container and reports empty results back to the activity. The destroyed flag is set
 * in onDestroyView and cleared in onActivityCreated, and it stops late responses from touching the
 * views. onCreateView must run first, since the callbacks need the containers it looks up.
 */
package com.normezo.watch.companion.ximalaya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimaSearchAllFragment extends Fragment {
    private static final String TAG = "XimaSearchAllFragment";

    /**
     * Sent as the page parameter. Nothing in this class advances it, so repeated loads ask for the
     * same page.
     */
    private int page = 1;
    private Context context;

    private TrackHotList hotList = null;
    private CommonRequest request;

    private boolean loading = false;

    private XimalayaSearchingActivity searchActivity;

    private String keyword = null;
    private SearchTrackList trackList = null;
    private SearchAlbumList albumList = null;
    /**
     * True between onDestroyView and the next onActivityCreated; loadData and the response
     * callbacks check it before doing anything.
     */
    private boolean destroyed = false;

    /**
     * Returns true while hotList is null; otherwise true only when the total page count exceeds
     * page.
     */
    private boolean hasMorePages() {
        return hotList == null || hotList.getTotalPage() > page;
    }

    private LinearLayout albumContainer;
    private LinearLayout soundContainer;
    private View divider;
    /**
     * Each flag is set when its search comes back empty, and both are passed together to the
     * activity's no-result display. Only a refreshing loadData clears them.
     */
    private boolean noAlbumResult = false;
    private boolean noTrackResult = false;

    private void clearResults() {
        if (albumContainer != null) {
            // Removes children from the last down to index 1, so the first child of each container
            // stays. Going backwards keeps the remaining indices valid as views are removed.
            for (int i = albumContainer.getChildCount() - 1; i > 0; i--) {
                albumContainer.removeViewAt(i);
            }
        }
        if (soundContainer != null) {
            for (int i = soundContainer.getChildCount() - 1; i > 0; i--) {
                soundContainer.removeViewAt(i);
            }
        }
    }

    public void loadData(String keyword) {
        loadData(keyword, false);
    }

    /**
     * Both requests share one loading flag: it is set once here and either callback clears it, so
     * a new call can start as soon as the first of the two responses finishes.
     */
    public void loadData(String keyword, boolean isRefresh) {
        if (loading) {
            return;
        }
        if (keyword == null) {
            return;
        }

        if (destroyed) {
            return;
        }
        loading = true;

        if (isRefresh) {
            albumList = null;
            trackList = null;
            page = 1;
            noAlbumResult = false;
            noTrackResult = false;
        }
        // Old rows are removed before every request, refresh or not, so the containers show only
        // what the new responses add.
        clearResults();
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", keyword);
        params.put("page", "" + page);
        params.put("calc_dimension", "3");

        // The album and track requests are sent together and may answer in either order.
        CommonRequest.getSearchedAlbums(params, new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList albums) {
                if (destroyed) {
                    loading = false;
                    return;
                }
                Log.d(TAG, "onSuccess " + (albums != null));
                if (albums != null && albums.getAlbums() != null && albums.getAlbums().size() != 0) {

                    if (albumList == null) {
                        albumList = albums;
                    } else {
                        albumList.getAlbums().addAll(albums.getAlbums());
                    }
                    if (albumContainer == null) {
                        return;
                    }
                    albumContainer.setVisibility(View.VISIBLE);

                    // Album rows are built from this response only, while albumList keeps all
                    // responses joined.
                    List<Album> list = albums.getAlbums();

                    for (Album album : list) {
                        Log.d(TAG, album.toString());
                    }

                    // Only indices 0, 1 and 2 pass, so at most three rows are added; onCreateView
                    // sets the page size to 3 to match.
                    for (int i = 0; i < list.size(); i++) {
                        if (i > 2) {
                            break;
                        }
                        // The album_item layout's root is cast to AlbumItem, which fills itself
                        // from the selected Album.
                        final AlbumItem item = (AlbumItem) LayoutInflater.from(context).inflate(R.layout.album_item, null);
                        final Album selected = list.get(i);
                        item.displayData(selected);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.event(searchActivity,"InsertSearchAlbum");
                                Intent intent = new Intent(context, XimaAlbumActivity.class);
                                intent.putExtra("album_id", selected.getId());
                                intent.putExtra("search_album_key", selected);
                                startActivity(intent);
                            }
                        });
                        albumContainer.addView(item);
                    }
                } else {
                    // Reports both flags, although the other request may not have answered yet.
                    // Example: empty albums arriving first send (true, false); if the tracks are
                    // then empty too, the track callback sends (true, true).
                    noAlbumResult = true;
                    if (searchActivity == null) {
                        return;
                    }
                    searchActivity.showNoSearchResult(noAlbumResult, noTrackResult);
                }
                loading = false;
            }

            @Override
            public void onError(int i, String reason) {
                Log.d(TAG, "edittext onerror reason is " + reason);
                loading = false;
            }
        });
        CommonRequest.getSearchedTracks(params, new IDataCallBack<SearchTrackList>() {

            @Override
            public void onSuccess(SearchTrackList tracks) {
                if (destroyed) {
                    return;
                }
                Log.d(TAG, "onSuccess " + (tracks != null));
                if (tracks != null && tracks.getTracks() != null && tracks.getTracks().size() != 0) {
                    if (trackList == null) {
                        trackList = tracks;
                    } else {
                        trackList.getTracks().addAll(tracks.getTracks());
                    }
                    if (soundContainer == null) {
                        return;
                    }
                    if (divider == null) {
                        return;
                    }
                    soundContainer.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);

                    // Unlike albums, track rows come from the whole joined trackList, so after
                    // repeated loads the first three stored tracks are shown.
                    List<Track> list = trackList.getTracks();

                    for (Track track : list) {
                        Log.d(TAG, track.toString());
                    }

                    for (int i = 0; i < list.size(); i++) {
                        if (i > 2) {
                            break;
                        }
                        final SoundItem item = (SoundItem) LayoutInflater.from(context).inflate(R.layout.sound_item, null);
                        item.setData(list.get(i));
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.event(searchActivity,"DownloadSearchSound");
                                // With the bound device connected, the row switches its download
                                // state and a download command for that one track is sent.
                                // Otherwise XimalayaUtils.showChannelDialog is called instead.
                                if (DeviceManager.getManager(context).isBoundDeviceConnected()) {
                                    final Track selectedTrack = item.getData();
                                    item.changeDownState();
                                    XimalayaUtils.sendDownLoadCommand(XimalayaUtils.tracksToJsonList(selectedTrack));
                                } else {
                                    XimalayaUtils.showChannelDialog(searchActivity);
                                }
                            }
                        });
                        item.displayData(context);
                        soundContainer.addView(item);
                    }
                } else {
                    noTrackResult = true;
                    if (searchActivity == null) {
                        return;
                    }
                    searchActivity.showNoSearchResult(noAlbumResult, noTrackResult);
                }
                loading = false;
            }

            @Override
            public void onError(int i, String reason) {
                Log.d(TAG, "edittext onerror reason is " + reason);
                loading = false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Cleared here so that a fragment whose view was destroyed and recreated can load again.
        destroyed = false;
        context = getActivity();
        request = CommonRequest.getInstanse();
        if (getActivity() instanceof XimalayaSearchingActivity) {
            searchActivity = (XimalayaSearchingActivity) getActivity();
            // The keyword comes from the hosting search activity when there is one; otherwise the
            // value passed to setResource is used. A null keyword makes loadData do nothing.
            keyword = searchActivity.getSearchString();
        }
        loadData(keyword);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Three results per page for requests through CommonRequest, the most this view shows of
        // each kind; XimaSearchAlbumFragment sets 20 through the same call.
        CommonRequest.getInstanse().setDefaultPagesize(3);

        View view = inflater.inflate(R.layout.fragment_xima_search_all, container, false);
        albumContainer = (LinearLayout) view.findViewById(R.id.searching_result_album);
        soundContainer = (LinearLayout) view.findViewById(R.id.searching_result_sound);
        MoreClickListener listener = new MoreClickListener();
        TextView moreAlbum = (TextView) view.findViewById(R.id.more_album);
        TextView moreSound = (TextView) view.findViewById(R.id.more_sound);
        divider = view.findViewById(R.id.divider);
        moreAlbum.setOnClickListener(listener);
        moreSound.setOnClickListener(listener);
        return view;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        // Set before the view goes away, so responses still pending are ignored instead of adding
        // rows to the old containers.
        destroyed = true;
        super.onDestroyView();
    }

    public void refresh() {
        Log.d(TAG, "---refresh");
        // Loads again only while hasMorePages allows it. Since page is not advanced, this repeats
        // the current page.
        if (hasMorePages()) {
            loadData(keyword);
        }
    }

    /**
     * Only stores the keyword; no request is sent.
     */
    public void setResource(String keyword) {
        this.keyword = keyword;
    }

    /**
     * One listener serves both "more" links and tells them apart by view id. more_album passes 1
     * and more_sound passes 2 to slidingSelectFragment, and any other id does nothing.
     */
    class MoreClickListener implements View.OnClickListener {

        private MoreClickListener() {}

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_album:
                    searchActivity.slidingSelectFragment(1);
                    break;
                case R.id.more_sound:
                    searchActivity.slidingSelectFragment(2);
                    break;
            }
        }
    }
}
