/*
 * Manages SportDetail rows keyed by track id and source through a lazily created shared instance.
 * get first tries a normal single-row select. When that returns null although a count query finds
 * the row, it reloads the row by selecting its columns in 2, then 4, 8 and 16 slices. Each slice's
 * partial row is merged into one object by reflection. The column order in getColumnNames decides
 * how slices are cut, and copyNonNullFields does the merging.
 */
package com.normezo.watch.dataflow.model.sport;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
   这个类包括对SportDetail这个类的创建，删除和更新。
 */

public class SportDetailManager extends BaseSportManager<SportDetail> {

    private static SportDetailManager manager;

    @Override
    public String tag() {
        return "RunningDetailManager";
    }

    @Override
    public Class<SportDetail> itemClassType() {
        return SportDetail.class;
    }

    @Override
    protected String itemToShortString(SportDetail item) {
        // Logs only the track id in angle brackets instead of the whole row.
        if (item == null) {
            return null;
        }
        return "<" + item.getTrackid() + ">";
    }

    public static SportDetailManager getManager() {
        // Created on the first call and returned on every later call.
        if (manager == null) {
            manager = new SportDetailManager();
        }
        return manager;
    }


    public void deleteRecord(long trackid, String source) {
        // Removes only rows matching both track id and source; the same track id under another
        // source is kept.
        new Delete().from(itemClassType()).where("trackid=?", trackid).and("source=?", source).execute();
    }


    public SportDetail get(long trackId, String source) {

        SportDetail item;

        item = new Select()
                .from(itemClassType())
                .where("trackid=?", trackId)
                .and("source=?", source)
                .executeSingle();

        // The count check separates a missing row from a row that exists but came back null; only
        // the second case retries. Part counts go 2, then 2^2, 2^3 and 2^4, that is 4, 8 and 16.
        // Retrying stops at the first attempt that returns an item, and null is returned if all
        // four fail.
        if (item == null && isDetailExist(trackId, source)) {
            Log.d(tag(), "detail is too large");
            item = loadDetailInParts(trackId, source, 2);
            for (int i = 2; item == null && i < 5; i++) {
                item = loadDetailInParts(trackId, source, (int) Math.pow(2.0, i));
            }
        }

        Log.d(tag(), "Get : " + item);

        return item;
    }

    // 分批查询各列，再合并到同一个SportDetail中
    private SportDetail loadDetailInParts(long trackId, String source, int numOfParts) {
        // Non-positive part counts become 2, then counts above the column count are clamped to 24.
        if (numOfParts <= 0) {
            numOfParts = 2;
        }
        List<String> allColumn = getColumnNames();
        final int total = allColumn.size();
        if (numOfParts >= total) {
            numOfParts = total;
        }
        // Slice size rounds up, so 24 columns in 16 parts gives 2 per slice and in 8 parts gives
        // 3.
        final int perNumber = (int) (Math.ceil((double) total / (double) numOfParts));
        Log.d(tag(), "total number is " + numOfParts + ", perNumber is " + perNumber);
        SportDetail item = new SportDetail();

        for (int i = 0; i < numOfParts; i++) {
            int startIndex = i * perNumber;
            int endIndex = startIndex + perNumber;
            // Indices at or past the second-to-last column snap to the end, so the last slice
            // always reaches the final column. With 16 parts, slice 11 covers columns 22 to 24.
            // Slice 12 then starts at 24, selects only Id and ends the loop through the break
            // below.
            if (startIndex >= total - 1) {
                startIndex = total;
            }
            if (endIndex >= total - 1) {
                endIndex = total;
            }
            List<String> columnPart = new ArrayList<String>(perNumber + 1);
            // Id is added to every slice so each partial row is loaded with its row id.
            columnPart.add("Id");
            columnPart.addAll(allColumn.subList(startIndex, endIndex));
            Log.d(tag(), "startIndex is " + startIndex + ", endIndex is " + endIndex);
            From select = new Select(columnPart.toArray(new String[columnPart.size()]))
                    .from(itemClassType());
            select.where("trackid = ?", trackId);
            select.and("source = ?", source);

            SportDetail partItem = select.executeSingle();
            // A missing partial row abandons this attempt, so get can retry with more parts.
            if (partItem == null) {
                Log.d(tag(), "detail is null and reload");
                return null;
            }
            // Later slices overwrite earlier values only where their own field is non-null.
            // Primitive fields come back boxed from Field.get and so are always copied.
            item = copyNonNullFields(partItem, item);
            if (startIndex >= total - 1) {
                break;
            }
        }
        return item;
    }

    private SportDetail copyNonNullFields(SportDetail source, SportDetail target) {
        // Fields declared on the source's class and its superclasses, including the row id, are
        // copied. Failures on a single field are silently skipped.
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                try {
                    fields[i].setAccessible(true);
                    Object o = fields[i].get(source);
                    if (o != null) {
                        fields[i].set(target, o);
                    }
                    fields[i].setAccessible(false);
                } catch (Exception ignored) {
                }
            }
        }
        return target;
    }

    private List<String> getColumnNames() {

        // These 24 names go to Select as raw column names, and their order fixes how slices are
        // cut. trackid and source fall in the first slice for every part count.
        List<String> allColumn = new ArrayList<>(24);
        allColumn.add("trackid");
        allColumn.add("source");
        allColumn.add("segment");
        allColumn.add("longitude_latitude");
        allColumn.add("gait");
        allColumn.add("altitude");
        allColumn.add("version");
        allColumn.add("accuracy");
        allColumn.add("time");
        allColumn.add("pause");
        allColumn.add("kilo_pace");
        allColumn.add("mile_pace");
        allColumn.add("synced");
        allColumn.add("distance");
        allColumn.add("air_pressure_altitude");
        allColumn.add("flag");
        allColumn.add("delta_time_altitude");
        allColumn.add("stroke_speed");
        allColumn.add("cadence");
        allColumn.add("lap");
        allColumn.add("pace");
        allColumn.add("speed");
        allColumn.add("heart_rate");
        allColumn.add("performance_status");
        return allColumn;
    }

    /**
     * 判断trackId对应的detail是否存在
     */
    public boolean isDetailExist(long trackId, String source) {
        // Runs a count instead of loading columns, using the same track id and source filter as
        // get.
        boolean result = new Select()
                .from(itemClassType())
                .where("trackid=?", trackId)
                .and("source=?", source).count() != 0;
        Log.d(tag(), "Detail is Exist :" + result);
        return result;

    }

}
