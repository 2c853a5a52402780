package com.normezo.watch.companion.ximalaya;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The search screen's track page (its "more" link from the summary): the first 20 tracks the
 * keyword finds; a tap sends the track to the watch as the summary does.
 */
public class XimaSearchSoundFragment extends Fragment {
    private final List<Track> tracks = new ArrayList<>();
    private BaseAdapter adapter;
    private ListView listView;
    private TextView noDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xima_search_album, container, false);
        listView = (ListView) view.findViewById(R.id.search_album);
        noDataView = (TextView) view.findViewById(R.id.nodata);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return tracks.size();
            }

            @Override
            public Object getItem(int position) {
                return tracks.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SoundItem item = (SoundItem) (convertView != null ? convertView
                        : LayoutInflater.from(getActivity()).inflate(R.layout.sound_item, parent, false));
                item.setData(tracks.get(position));
                item.displayData(getActivity());
                return item;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.event(getActivity(), "DownloadSearchSound");
                if (DeviceManager.getManager(getActivity()).isBoundDeviceConnected()) {
                    ((SoundItem) view).changeDownState();
                    XimalayaUtils.sendDownLoadCommand(XimalayaUtils.tracksToJsonList(tracks.get(position)));
                } else {
                    XimalayaUtils.showChannelDialog(getActivity());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(((XimalayaSearchingActivity) getActivity()).getSearchString());
    }

    /** Shows the first page of the tracks that keyword finds (none for a null keyword). */
    public void loadData(String keyword) {
        if (keyword == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("q", keyword);
        params.put("page", "1");
        params.put("count", "20");
        CommonRequest.getSearchedTracks(params, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList found) {
                tracks.clear();
                if (found != null && found.getTracks() != null) {
                    tracks.addAll(found.getTracks());
                }
                adapter.notifyDataSetChanged();
                noDataView.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setVisibility(tracks.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(int code, String message) {
                noDataView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        });
    }
}
