/*
 * Lists a track's interval segments as a header row followed by one row per segment. onCreateView
 * reads the track id, source and sport type from the arguments, plus the distance-unit preference.
 * onActivityCreated then takes the segments from the cached track data and attaches the adapter.
 * getShareBitmap renders the list to an image for sharing.
 */
package com.normezo.watch.companion.sport.ui.fragment.segment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.model.SportSegmentData;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.utils.ShareUtil;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;

import java.util.List;

public class SportDetailIntervalSegmentFragment extends Fragment {

	/**
	 * Read once per view creation. The formatters receive its negation, so they get true when the
	 * unit is not km.
	 */
	private boolean distanceInKm;

	/**
	 * When an argument key is missing, the defaults are -1, "" and 1. With no bundle at all, the
	 * fields keep 0, null and 0.
	 */
	protected long mTrackId;
	protected int mSportType;
	protected String mSportSource;

	/**
	 * Stays null when no cached track data exists; the adapter then shows only the header.
	 */
	private List<SportSegmentData> segments;

	private IntervalSegmentAdapter adapter;
	private RecyclerView recyclerView;

	/**
	 * Called only from onActivityCreated, so cache changes made later are not reflected.
	 */
	private void loadSegments() {
		TrackData trackData = SportDataHelper.getCacheTrackData(mTrackId, mSportSource, mSportType);
		if (trackData != null) {
			segments = trackData.getIntervalSegmentDataList();
		}
	}

	private void setupRecycler(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		adapter = new IntervalSegmentAdapter();
		recyclerView.setAdapter(adapter);
	}

	/**
	 * recyclerView is set in onActivityCreated, so call this only after that.
	 */
	public Bitmap getShareBitmap() {
		return ShareUtil.shotRecyclerView(recyclerView);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Segments are loaded before the adapter is attached, so the first layout already counts
		// them.
		loadSegments();
		setupRecycler(getView());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTrackId = bundle.getLong("trackid", -1L);
			mSportSource = bundle.getString("source", "");
			mSportType = bundle.getInt("sport_type", 1);
		}

		distanceInKm = UnitUtil.isDistanceKM();

		return inflater.inflate(R.layout.fragment_sport_detail_interval_segment, container, false);
	}

	class IntervalSegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			// Adds one header row: 4 segments give 5 rows, and null segments give 1.
			return segments == null ? 1 : segments.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof ItemViewHolder) {
				// position - 1 skips the header, so row 1 shows segment 0. The header holder is
				// not bound and keeps its layout text.
				SportSegmentData segmentData = segments.get(position - 1);
				((ItemViewHolder) holder).bind(segmentData);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(SportDetailIntervalSegmentFragment.this.getContext());
			if (viewType == 0) {
				View view = inflater.inflate(R.layout.sport_detail_interval_segment_header, parent, false);
				return new HeaderViewHolder(view);
			} else {
				View view = inflater.inflate(R.layout.sport_detail_interval_segment_item, parent, false);
				return new ItemViewHolder(view);
			}
		}

		/**
		 * Both row layouts must contain the same four view ids; ItemViewHolder reuses these
		 * lookups.
		 */
		class HeaderViewHolder extends RecyclerView.ViewHolder {
			TextView indexView;
			TextView mileageView;
			TextView paceView;
			TextView timeView;

			public HeaderViewHolder(View itemView) {
				super(itemView);
				indexView = (TextView) itemView.findViewById(R.id.index);
				mileageView = (TextView) itemView.findViewById(R.id.mileage);
				paceView = (TextView) itemView.findViewById(R.id.pace);
				timeView = (TextView) itemView.findViewById(R.id.time);
			}
		}

		class ItemViewHolder extends HeaderViewHolder {
			public ItemViewHolder(View itemView) {
				super(itemView);
			}

			public void bind(SportSegmentData segmentData) {
				// A null segment leaves the row's text as it was.
				if (segmentData != null) {
					indexView.setText(String.valueOf(segmentData.getIndex()));
					// Pace and distance both get the non-km flag, and the time comes from the
					// segment's offset time.
					paceView.setText(SportFormatUtils.formatPace(segmentData.getAvgPace(), !distanceInKm));
					timeView.setText(TimeUtil.getFormatDurationTime(segmentData.getOffsetTime()));
					mileageView.setText(SportFormatUtils.formatDistance(segmentData.getTotalDistance(), !distanceInKm));
				}
			}
		}
	}
}
