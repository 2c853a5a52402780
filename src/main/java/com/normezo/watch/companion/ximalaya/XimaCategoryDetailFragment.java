/*
 * Shows the albums of one Ximalaya category, filtered by a single metadata attribute, as a paged
 * list that fetches the next page when the user scrolls near its end. A caller sets the category
 * and attribute through setResource before the fragment's activity is created, because
 * onActivityCreated builds the footer, adapter and listeners and then starts the first loadData.
 * loadData sends one request through CommonRequest.getMetadataAlbumList, and its callbacks merge
 * the result into albumList, advance page and clear the loading flag. The adapter reads albumList
 * directly, so the list shows every page received so far.
 */
package com.normezo.watch.companion.ximalaya;

import android.content.Context;
import android.content.Intent;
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
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.metadata.Attributes;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;

import java.util.HashMap;
import java.util.Map;

public class XimaCategoryDetailFragment extends Fragment {
    private static final String TAG = "XimaCategoryDetailFragment";

    private Context activity;
    private TrackAdapter adapter;
    private CommonRequest request;
    private ListView listView;
    private TextView noDataView ;
    /**
     * Next page to request, starting at 1; it advances only when a non-empty page arrives, so a
     * value of 1 means nothing has loaded yet, and that decides whether a failure shows the
     * no-data view.
     */
    private int page = 1;
    private TrackHotList hotList = null;
    private AlbumList albumList = null;
    private long categoryId = 0;
    private int index = 0;
    private Attributes attributes = null;
    // loading
    private boolean loading = false;

    // footer view
    private View footerView;
    private int footerHeight;

    // title
    private String title = null;

    /**
     * Returns false only when hotList is set and its total page count is at most page; while
     * hotList is null it returns true.
     */
    private boolean hasMorePages() {
        if (hotList != null && hotList.getTotalPage() <= page) {
            return false;
        }
        return true;
    }

    /**
     * The footer is measured once with unspecified specs to get its natural height, then hidden by
     * a bottom padding of minus that height, so it stays attached but takes no space; it is added
     * before setAdapter, which older ListView versions require.
     */
    private void initFooterView() {
        footerView = View.inflate(this.getContext(), R.layout.footview_loadmore, null);
        try {
            footerView.measure(0,0);
            footerHeight = footerView.getMeasuredHeight();
            footerView.setPadding(0, 0, 0, -footerHeight);
            this.listView.addFooterView(footerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every completion path of a load, so the spinner row collapses again whether the
     * request succeeded, failed or returned nothing.
     */
    private void hideFooter() {
        footerView.setPadding(0, 0, 0, -footerHeight);
    }

    private void showFooter() {
        footerView.setPadding(0, 0, 0, 0);
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * The loading flag is set before the request and cleared only by the callbacks or the
     * no-attributes branch, so calls from scrolling or refresh while a request is in flight return
     * at once.
     */
    public void loadData(){
        Log.d(TAG, index + " XimaCategoryDetailFragment " + " begin loadData ");
        if (this.loading) {
            return;
        }

        this.loading = true;
        if (attributes != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("calc_dimension", "3");
            params.put("category_id", categoryId + "");
            params.put("page", "" + page);
            // The filter is the attribute key and value joined by a colon, e.g. key "10" and value
            // "20" give "10:20".
            StringBuffer filter = new StringBuffer();
            filter.append(attributes.getAttrKey())
                .append(":")
                .append(attributes.getAttrValue());
            params.put("metadata_attributes", filter.toString());
            CommonRequest.getMetadataAlbumList(params, new IDataCallBack(){
                @Override
                public void onSuccess(Object o) {
                    handleAlbumList((AlbumList) o);
                }
                @Override
                public void onError(int code, String message) {
                    Log.d(TAG, "XimaCategoryDetailFragment " + " error reason is  " + message);
                    // Only a failed first page swaps in the no-data view; a failed later page
                    // leaves the albums already shown visible, and page is unchanged so the next
                    // scroll retries it.
                    if (page == 1) {
                        noDataView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                    }
                    hideFooter();
                    loading = false;
                }
            });
        } else {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            this.loading = false;
        }
    }

    /**
     * A non-empty result advances page; the first page is kept as albumList and later pages are
     * appended to its album list in place before the adapter is notified. An empty or null result
     * on page 1 shows the no-data view, while on a later page it changes nothing.
     */
    private void handleAlbumList(AlbumList albumList) {
        Log.d(TAG, "XimaCategoryDetailFragment " + " success ");
        if (albumList != null && albumList.getAlbums() != null && albumList.getAlbums().size() != 0) {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            this.page++;

            // The parameter shadows the field, so this.albumList is the accumulated list and
            // albumList the page just received.
            if (this.albumList == null) {
                this.albumList = albumList;
            } else {
                this.albumList.getAlbums().addAll(albumList.getAlbums());
            }
            this.adapter.notifyDataSetChanged();
        } else if (this.page == 1) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
        hideFooter();
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View viewGroup = inflater.inflate(R.layout.xima_category_listview, container, false);
        listView = (ListView) viewGroup.findViewById(R.id.category_listview);
        noDataView = (TextView)viewGroup.findViewById(R.id.nodata);
        return viewGroup;
    }

    @Override
    public void onActivityCreated(Bundle save){
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(save);

        // Runs after onCreateView, so listView and noDataView exist when the footer is attached
        // and the first load begins.
        activity = getActivity();
        request = CommonRequest.getInstanse();
        adapter = new TrackAdapter();
        initFooterView();
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more once scrolling stops with the last visible row past count minus 5, or
                // past count minus 1 when that is not positive; count includes the footer row. For
                // example, 20 albums plus the footer give a count of 21 and a threshold of 16, so
                // a last visible position of 17 starts a load.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int count = view.getCount();
                    int extra = count - 5;
                    if (extra <= 0) {
                        extra = count - 1;
                    }
                    if (view.getLastVisiblePosition() > extra) {
                        if (hotList == null || page <= hotList.getTotalPage()) {
                            showFooter();
                            loadData();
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
                // Positions at or beyond the album count belong to the footer row, so taps on it
                // open nothing.
                if (position >= albumList.getAlbums().size()) {
                    return;
                }
                Intent intent = new Intent(activity, XimaAlbumActivity.class);
                // The chosen album is sent both as its id and as the Album object cast to
                // Parcelable, under the keys album_id and search_album_key.
                intent.putExtra("album_id", albumList.getAlbums().get(position).getId());
                intent.putExtra("search_album_key", (Parcelable) albumList.getAlbums().get(position));

                startActivity(intent);
            }
        });
        loadData();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Goes through loadData, so a refresh during a running request is dropped by the loading flag.
     */
    public void refresh() {
        Log.d(TAG, "---refresh");
        if (hasMorePages()) {
            this.loadData();
        }
    }

    /**
     * Reports zero rows until the first page arrives, then one row per accumulated album.
     */
    public class TrackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (albumList != null && albumList.getAlbums() != null) {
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
            ViewHolder holder = null;
            // New rows cache their child views in a ViewHolder stored as the view tag, so recycled
            // rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.album_item, parent, false);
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
            Album album = albumList.getAlbums().get(position);
            holder.title.setText(album.getAlbumTitle());
            holder.author.setText(activity.getString(R.string.xima_album_author, album.getAnnouncer().getNickname()));
            holder.playcount.setText(XimalayaUtils.getStringPlayCount(album.getPlayCount()));
            holder.totalcount.setText(activity.getString(R.string.xima_album_counts, String.valueOf(album.getIncludeTrackCount())));

            // getActivity returns null once the fragment is detached, and the cover image is then
            // skipped.
            if (getActivity() != null) {
                Glide.with(getActivity()).load(album.getCoverUrlMiddle()).into(holder.cover);
            }
            return convertView;
        }
    }

    /**
     * Must be called before the first load; with attributes left null, loadData goes straight to
     * the no-data view without any request.
     */
    public void setResource(long id, Attributes attributes) {
        this.categoryId = id;
        this.attributes = attributes;
    }

    public void setTitle(String title) {
        this.title = title;
    }
};
