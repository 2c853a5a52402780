package com.normezo.watch.companion.sport.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.map.GPSSportTrackLoader;
import com.normezo.watch.companion.sport.map.GaodeGPSSolution;
import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The track page of a sport record: the route on the map (through GPSSportTrackLoader on AMap),
 * with the distance, time and pace over it and a watermark of the date and device; the share
 * joins the map's screenshot with these.
 */
public class SportDetailTrackFragment extends BaseSportDetailFragment {
    private TextView distanceText;
    private TextView timeText;
    private TextView paceText;
    private TextView watermarkText;
    private View infoView;
    private View watermarkView;
    private GPSSportTrackLoader trackLoader;

    @Override
    protected int getLayout() {
        return R.layout.fragment_sport_detail_track;
    }

    @Override
    protected void initViews(View view) {
        infoView = view.findViewById(R.id.track_info);
        watermarkView = view.findViewById(R.id.track_watermark);
        distanceText = (TextView) view.findViewById(R.id.track_distance);
        timeText = (TextView) view.findViewById(R.id.track_time);
        paceText = (TextView) view.findViewById(R.id.track_pace);
        watermarkText = (TextView) view.findViewById(R.id.watermark_date);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SportSummary summary = SportSummaryManager.getManager().get(mTrackId, mSportSource, mSportType);
        TrackData trackData = SportDataHelper.getCacheTrackData(mTrackId, mSportSource, mSportType);
        if (summary != null) {
            distanceText.setText(SportFormatUtils.formatDistance(summary.getDis(), !mIsKM));
            timeText.setText(TimeUtil.getFormatDurationTime(summary.getRuntime()));
            paceText.setText(SportFormatUtils.formatPace(summary.getAvgPace(), !mIsKM));
            watermarkText.setText(SportFormatUtils.formatDate(getContext(), summary.getTrackid() * 1000L)
                    + " " + getDeviceName(mSportSource));
        }
        int metric = mIsKM ? TrackData.Marked.TYPE_MARKED_KILO : TrackData.Marked.TYPE_MARKED_MILE;
        trackLoader = new GPSSportTrackLoader(mSportType, routePoints(trackData),
                new float[]{trackData.getMinSpeed(), trackData.getMaxSpeed()}, distanceMarkers(trackData), metric);
        new GaodeGPSSolution(getContext(), trackLoader);
    }

    /** The recorded points with the watch's flag, time and speed at each. */
    private static List<GPSPoint> routePoints(TrackData trackData) {
        List<GPSPoint> points = new ArrayList<>();
        List<TrackData.PointLocation> locations = trackData.getPointLocationList();
        List<Integer> flags = trackData.getFlagList();
        List<Long> times = trackData.getTimeList();
        List<Float> speeds = trackData.getSpeedList();
        for (int i = 0; locations != null && i < locations.size(); i++) {
            GPSPoint point = new GPSPoint();
            point.mLatitude = locations.get(i).getPointLatitude();
            point.mLongitude = locations.get(i).getPointLongitude();
            point.setAttr(flags != null && i < flags.size() ? flags.get(i) : 1);
            point.setTime(times != null && i < times.size() ? times.get(i) : 0);
            point.setSpeed(speeds != null && i < speeds.size() ? speeds.get(i) : 0);
            points.add(point);
        }
        return points;
    }

    /** The kilometre and mile markers, each numbered by its distance. */
    private static List<GPSPoint> distanceMarkers(TrackData trackData) {
        List<GPSPoint> markers = new ArrayList<>();
        List<TrackData.Marked> all = new ArrayList<>(trackData.getKiloMarkedList());
        all.addAll(trackData.getMileMarkedList());
        for (int i = 0; i < all.size(); i++) {
            TrackData.Marked marked = all.get(i);
            GPSPoint point = new GPSPoint();
            point.mLatitude = marked.getLat();
            point.mLongitude = marked.getLon();
            point.setIndex(marked.getDis());
            point.setType(i < trackData.getKiloMarkedList().size()
                    ? TrackData.Marked.TYPE_MARKED_KILO : TrackData.Marked.TYPE_MARKED_MILE);
            markers.add(point);
        }
        return markers;
    }

    public GPSSportTrackLoader getGPSSportTrackLoader() {
        return trackLoader;
    }

    /** The distance, time and pace panel as a bitmap. */
    public Bitmap getInfoBitmap() {
        return viewBitmap(infoView);
    }

    /** The date and device watermark as a bitmap. */
    public Bitmap getWatermarkBitmap() {
        return viewBitmap(watermarkView);
    }

    private static Bitmap viewBitmap(View view) {
        if (view.getWidth() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
