/*
 * Converts GPSPoint positions to AMap LatLng values with AMap's CoordinateConverter, falling back
 * to the raw latitude and longitude when conversion returns null. Masked points convert to null,
 * and the list version keeps those nulls while skipping null entries. It can also ask AMap whether
 * a position has AMap data available.
 */
package com.normezo.watch.companion.sport.map;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.normezo.watch.companion.sport.model.GPSPoint;

import java.util.ArrayList;
import java.util.List;

public class AMapUtil {
    /**
     * A new converter is created on each call and told that its input is in the GPS coordinate
     * system.
     */
    private static LatLng convertCoordinate(Context context, final double lat, final double lng) {
        LatLng source = new LatLng(lat, lng);
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(source);
        return converter.convert();
    }

    private static LatLng convertPointWithFallback(Context context, GPSPoint p) {
        // Null and masked points give null instead of a position.
        if (p == null || p.isMaskPoint()) {
            return null;
        }
        LatLng latlng = AMapUtil.convertCoordinate(context, p.mLatitude, p.mLongitude);
        if (latlng == null) {
            latlng = new LatLng(p.mLatitude, p.mLongitude);
        }
        return latlng;
    }

    /**
     * 将gps点转换成高德地图的坐标
     */
    public static LatLng convertToLatLng(Context context, GPSPoint p) {
        // A null point throws here, while a masked point still returns null.
        if (p == null) {
            throw new IllegalArgumentException();
        }
        return convertPointWithFallback(context, p);
    }

    /**
     * 将GPS位置转换成可在地图上显示的高德地图位置.
     * 如果坐标转换失败，则使用原始经纬度.
     *
     * @param context 当前上下文
     * @param source  源gps点
     * @return 可显示的高德地图位置
     */
    public static List<LatLng> convertToLatLngFromGPSPoint(Context context,
                                                           List<GPSPoint> source) {
        int size = source.size();
        if (size == 0)
            return new ArrayList<>(0);

        int idx = 0;
        List<LatLng> latLngList = new ArrayList<>(size);
        // Null entries are dropped, but masked points add null, so the result may contain nulls
        // and be shorter than source. idx always equals the list size, so each add appends to the
        // end.
        for (GPSPoint p : source) {
            if (p == null) {
                continue;
            }
            latLngList.add(idx++, convertPointWithFallback(context, p));
        }
        return latLngList;
    }

    /**
     * 判断定位点是否可用
     */
    public static boolean isLocForAmapAvailable(double lat, double lng) {
        return CoordinateConverter.isAMapDataAvailable(lat, lng);
    }
}
