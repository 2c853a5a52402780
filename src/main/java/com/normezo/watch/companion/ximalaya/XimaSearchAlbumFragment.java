/*
 * Shows album search results for a keyword as a paged list that grows as the user scrolls.
 * onCreateView builds the list, its adapter and a hidden "load more" footer. onActivityCreated
 * then takes the keyword from the hosting search activity and requests page one. Each response
 * from CommonRequest.getSearchedAlbums is appended to albumList, which the adapter and the item
 * click listener both read, and page then moves up by one. The loading flag lets only one request
 * run at a time, and scrolling near the end shows the footer and asks for the next page.
 */
package com.normezo.watch.companion.ximalaya;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;

import java.util.HashMap;
import java.util.Map;

public class XimaSearchAlbumFragment extends Fragment {
    private static final String TAG = "XimaSearchAlbumFragment";

    /**
     * Next page number to request, starting at 1. It advances only after a non-empty response, so
     * a failed or empty page is requested again on the next load.
     */
    private int page = 1;
    private Context context;

    private ListView listView;
    private TrackAdapter adapter;
    /**
     * Read by hasMorePages and the scroll listener; while it is null, both treat more pages as
     * available.
     */
    private TrackHotList hotList = null;
    private CommonRequest request;

    /**
     * True from the moment a request is sent until its callback finishes. loadData returns at once
     * while it is set, so overlapping calls are dropped, not queued.
     */
    private boolean loading = false;

    private View footView;
    /**
     * Natural height of the footer, measured once in addFootView. It is 0 until then, so hiding
     * the footer before that has no visible effect.
     */
    private int footHeight;
    private XimalayaSearchingActivity searchActivity;

    private TextView noDataView;

    private String keyword = null;

    /**
     * Returns true while hotList is null; otherwise true only when the total page count exceeds
     * page. For example, a total of 3 with page 3 gives false.
     */
    private boolean hasMorePages() {
        return hotList == null || hotList.getTotalPage() > page;
    }

    /**
     * A bottom padding of minus the footer's own height collapses it to nothing while it stays
     * attached to the list, so showing it again needs only the padding reset.
     */
    private void hideFootView() {
        if (footView != null) {
            footView.setPadding(0, 0, 0, -footHeight);
        }
    }

    private void showFootView() {
        if (footView != null) {
            footView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Swaps the list for the empty-result text, and does nothing until onCreateView has found both
     * views.
     */
    private void showNoData() {
        if (noDataView == null || listView == null) {
            return;
        }

        noDataView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        if (noDataView == null || listView == null) {
            return;
        }

        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    // 初始化footview
    public void addFootView() {
        // Needs a context to inflate. The footer is inflated and measured once, then attached to
        // the list, hidden.
        if (getContext() == null) {
            return;
        }
        try {
            if (footView == null) {
                // Inflated only on the first call; later calls reuse the same view and its first
                // measured height.
                footView = View.inflate(getContext(), R.layout.footview_loadmore, null);

                footView.measure(0, 0); // 系统去测量foot的尺寸

                // 记录footview的高度
                footHeight = footView.getMeasuredHeight();
            }
            footView.setPadding(0, 0, 0, -footHeight); // 负的本身的高度
            listView.addFooterView(footView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFootView() {
        if (listView != null && footView != null)
            listView.removeFooterView(footView);
    }


    private SearchAlbumList albumList = null;

    public void loadData(String keyword) {
        loadData(keyword, false);
    }

    /**
     * Sends one search request and merges the result into albumList. With isRefresh, the page
     * counter and results start over from page 1.
     */
    public void loadData(String keyword, boolean isRefresh) {
        if (loading) {
            return;
        }
        // A null keyword leaves every field untouched, including loading.
        if (keyword == null) {
            return;
        }
        this.keyword = keyword;
        loading = true;
        if (isRefresh) {
            albumList = null;
            page = 1;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The page number goes out as text, so page 2 becomes "2". The page size comes from the
        // CommonRequest default set in onCreateView.
        params.put("q", keyword);
        params.put("page", "" + page);
        params.put("calc_dimension", "3");

        CommonRequest.getSearchedAlbums(params, new IDataCallBack<SearchAlbumList>() {

            @Override
            public void onSuccess(SearchAlbumList albums) {
                Log.d(TAG, "onSuccess " + (albums != null));
                if (albums != null && albums.getAlbums() != null && albums.getAlbums().size() != 0) {
                    // Example: page 1 returns 20 albums, so page becomes 2 and albumList holds 20.
                    // The next call sends page 2, and its albums are added to the same list,
                    // giving 40.
                    page++;
                    if (albumList == null) {
                        albumList = albums;
                    } else {
                        // Later pages are appended into the album list of the first response
                        // object, so the adapter keeps reading one growing list.
                        albumList.getAlbums().addAll(albums.getAlbums());
                    }
                    hideFootView();
                    if (adapter == null) {
                        return;
                    }
                    adapter.notifyDataSetChanged();
                    for (Album album : albums.getAlbums()) {
                        Log.d(TAG, "edittext result is " + album.toString());
                    }
                    showListView();
                } else if (page == 1) {
                    showNoData();
                }
                loading = false;
            }

            @Override
            public void onError(int i, String reason) {
                Log.d(TAG, "edittext onerror reason is " + reason);
                // An error hides the footer; the no-data view appears only when no page is listed yet.
                hideFootView();
                if (page == 1) {
                    showNoData();
                }
                loading = false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        request = CommonRequest.getInstanse();
        // The keyword comes from the hosting search activity when there is one; otherwise the
        // value passed to setResource is used. A null keyword makes loadData do nothing.
        if (getActivity() instanceof XimalayaSearchingActivity) {
            searchActivity = (XimalayaSearchingActivity) getActivity();
            keyword = searchActivity.getSearchString();
        }
        loadData(keyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the number of results per page for requests made through CommonRequest;
        // XimaSearchAllFragment sets 3 through the same call.
        CommonRequest.getInstanse().setDefaultPagesize(20);

        View view = inflater.inflate(R.layout.fragment_xima_search_album, container, false);
        listView = (ListView) view.findViewById(R.id.search_album);
        adapter = new TrackAdapter();
        addFootView();
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    // Loading starts when the last visible row passes a mark five rows before the
                    // end, and getCount includes the footer row. Example: 20 albums plus the
                    // footer give count 21 and mark 16, so a last visible position of 17 or more
                    // triggers a load. With five rows or fewer, mark becomes count - 1, which the
                    // last visible position cannot exceed.
                    int mark = view.getCount() - 5;
                    if (mark <= 0) {
                        mark = view.getCount() - 1;
                    }
                    if (view.getLastVisiblePosition() > mark) { // 到底了
                        // Unlike hasMorePages, this also allows page to equal the total; with
                        // hotList null it proceeds.
                        if (hotList == null || page <= hotList.getTotalPage()) {
                            showFootView();
                            loadData(keyword);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.event(searchActivity,"InsertSearchAlbum");
                // The footer row's position equals the album count, so tapping the footer ends
                // here; the analytics event above is still recorded for it.
                if (position >= albumList.getAlbums().size()) {
                    return;
                }
                Intent intent = new Intent(context, XimaAlbumActivity.class);
                intent.putExtra("album_id", albumList.getAlbums().get(position).getId());
                // The Album itself is passed as a Parcelable under search_album_key, alongside its
                // id.
                intent.putExtra("search_album_key", (Parcelable) albumList.getAlbums().get(position));
                startActivity(intent);
            }
        });
        noDataView = (TextView) view.findViewById(R.id.nodata);
        return view;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    public void refresh() {
        Log.d(TAG, "---refresh");
        // Loads the next page only while hasMorePages allows it, keeping the results already
        // listed.
        if (hasMorePages()) {
            loadData(keyword);
        }
    }

    /**
     * Binds albumList to list rows and holds no data of its own, so notifyDataSetChanged after
     * albumList changes is enough to redraw.
     */
    public class TrackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports 0 until the first non-empty response, leaving only the footer in the list.
            if (albumList != null && albumList.getAlbums() != null) {
                Log.d(TAG, "size is " + albumList.getAlbums().size());
                return albumList.getAlbums().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return albumList.getAlbums().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row's child views are looked up once and cached in a
            // ViewHolder on its tag, and reused rows read them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.album_item, parent, false);
                holder = new ViewHolder();
                holder.content = (ViewGroup) convertView;
                holder.cover = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.author = (TextView) convertView.findViewById(R.id.item_author);
                holder.playcount = (TextView) convertView.findViewById(R.id.item_displaycount);
                holder.totalcount = (TextView) convertView.findViewById(R.id.item_totalcount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Album item = albumList.getAlbums().get(position);
            holder.title.setText(item.getAlbumTitle());
            // The author line fills the xima_album_author string with the announcer's nickname.
            holder.author.setText(context.getString(R.string.xima_album_author, item.getAnnouncer().getNickname()));

            holder.playcount.setText(XimalayaUtils.getStringPlayCount(item.getPlayCount()));
            holder.totalcount.setText(String.valueOf(item.getIncludeTrackCount()));
            android.util.Log.d(TAG, "title is " + item.getAlbumTitle());
            // Glide is tied to this fragment, so image loads follow its lifecycle. Loading into a
            // recycled ImageView replaces any earlier request on it.
            Glide.with(XimaSearchAlbumFragment.this)
                    .load(item.getCoverUrlMiddle())
                    .into(holder.cover);
            holder.content.setBackgroundColor(Color.WHITE);
            return convertView;
        }

    }

    /**
     * Only stores the keyword; no request is sent.
     */
    public void setResource(String keyword) {
        this.keyword = keyword;
    }


}
