/*
 * Collects report items grouped by a who key and by destination, turns them into a JSON string in
 * one of two layouts (version 0 or 1), and rebuilds an instance from such a string. addItem fills
 * two maps: queues of items per who key, and the set of who keys per destination, and both flatten
 * methods walk destinations, then who keys, then queued items. The format version is one static
 * field shared by every instance: each constructor and each from call overwrites it, and flatten
 * reads it to pick the layout. translateV0TOV1 chains flatten, a JSON rewrite and from to move
 * data between the two layouts.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.text.TextUtils;

import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportListInfo{

    public static final String KEY_OF_VER = "ver";
    /**
     * Static, so the last constructor or from call decides the layout every instance writes.
     */
    private static int version = 1;
    /**
     * Who key from DataItem.trackWho() mapped to its items in the order they were added.
     */
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<DataItem>> things;
    /**
     * Destination code mapped to the who keys whose items go there; flatten only emits who keys
     * reachable from here.
     */
    private ConcurrentHashMap<Integer, HashSet<String>> whomMapThings;

    public static final int LOCATION_APP = 0;
    public static final int LOCATION_SRV = 1;
    public static final int LOCATION_ASSIST = 2;
    /**
     * Highest location code; it has the same value as LOCATION_ASSIST.
     */
    public static final int LOCATION_TOP_OF_ALL = 2;

    /**
     * Filled only by parsing: version 0 keeps the "sum" of the last object visited, while version
     * 1 adds up every entry's "sum".
     */
    public int sum;
    public boolean isKey = false;

    public ReportListInfo() {
        // Resolves to version 1.
        this(Integer.valueOf("1"));
    }

    public ReportListInfo(int _version) {
        things = new ConcurrentHashMap<>();
        whomMapThings = new ConcurrentHashMap<>();
        version = _version;
    }

    public static int getVersion() {
        return version;
    }

    /**
     * True once any who key has a queue, i.e. after at least one addItem call.
     */
    public static boolean hasData(ReportListInfo ri) {
        synchronized (ReportListInfo.class) {
            if(!ri.getThings().isEmpty() && !ri.getThings().keySet().isEmpty()) {
                return true;
            }
            return false;
        }
    }

    public static boolean isItemNeedSerial(DataItem item) {
        synchronized (ReportListInfo.class) {
            if( item == null){
                return false;
            }
            // Items rebuilt by parsing keep the leading dot that buildIdentifier wrote, so the dot
            // test still finds them.
            return item.getIdentifier().indexOf(".") != -1 || item.hasFlag(DataItem.FLAG_SERIAL_MODE);
        }
    }

    public ConcurrentHashMap<String, ConcurrentLinkedQueue<DataItem>> getThings() {
        return things;
    }

    /**
     * The same who key may be linked to several destinations; its queue is shared, so each such
     * destination emits all of that key's items.
     */
    public void addItem(Integer dest, DataItem item){
        String who = item.trackWho();
        ConcurrentLinkedQueue<DataItem> list = things.get(who);
        if(list == null){
            list = new ConcurrentLinkedQueue<DataItem>();
            things.put(who, list);
        }
        HashSet<String> whos = whomMapThings.get(dest);
        if(whos == null){
            whos = new HashSet<String>();
            whomMapThings.put(dest, whos);
        }
        list.add(item);
        whos.add(who);

    }

    public ConcurrentHashMap<Integer, HashSet<String>> getWhomMapThings() {
        return whomMapThings;
    }

    public String flatten() {
        // Version values other than 0 and 1 produce null.
        if (version == 0) {
            return flattenV0();
        } else if (version == 1) {
            return flattenV1();
        } else {
            return null;
        }
    }

    /**
     * One JSON object per destination: "who" is owner#action of the first item, "data" joins every
     * identifier with "#", and "sum" counts them.
     */
    private String flattenV0() {
        JSONObject res = new JSONObject();
        String identifier;
        try {
            for (Integer key : whomMapThings.keySet()) {
                if (key == null) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                res.put(String.valueOf(key), jsonObject);
                for (String s : whomMapThings.get(key)) {
                    ConcurrentLinkedQueue<DataItem> list = things.get(s);
                    if (list == null) {
                        continue;
                    }
                    for (DataItem item : list) {
                        String owner = item.getOwner() + "#" + item.getAction();
                        identifier = buildIdentifier(item);
                        // Example: identifiers "a" then "b" under destination 1 give
                        // {"1":{"who":"o#act","sum":2,"data":"a#b"}}.
                        if (!jsonObject.has("data")) {
                            jsonObject.put("who", owner);
                            jsonObject.put("sum", 1);
                            jsonObject.put("data", identifier);
                        } else {
                            String data = jsonObject.optString("data");
                            StringBuffer sb = new StringBuffer(data);
                            sb.append("#").append(identifier);
                            jsonObject.put("data", sb.toString());
                            jsonObject.put("sum", jsonObject.optInt("sum") + 1);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    /**
     * One array per destination holding one object per who key, plus a top-level "ver" entry with
     * the version number.
     */
    public String flattenV1() {
        JSONObject res = new JSONObject();
        try {
            for (Integer key: whomMapThings.keySet()) {
                if (key == null) {
                    continue;
                }
                JSONArray items = new JSONArray();
                res.put(String.valueOf(key), items);
                for (String whoKey : whomMapThings.get(key)) {
                    // Rebuilt for each who key, so who is always null at the start and each who
                    // key gets exactly one object.
                    HashMap<String, JSONObject> whoMap = new HashMap<>();
                    JSONObject who = whoMap.get(whoKey);
                    // Example: who key X holding items "a" and "b" under destination 2 gives
                    // {"2":[{"who":"X","sum":2,"data":"a#b"}],"ver":1}.
                    for (DataItem item : things.get(whoKey)) {
                        String identifier = buildIdentifier(item);;
                        if (who == null) {
                            who = new JSONObject();
                            who.put("who", whoKey);
                            who.put("sum", 1);
                            who.put("data", identifier);
                            items.put(who);

                            whoMap.put(whoKey, who);

                        } else {
                            String data = who.optString("data");
                            StringBuffer sb = new StringBuffer(data);
                            sb.append("#").append(identifier);
                            who.put("data", sb.toString());
                            who.put("sum", who.optInt("sum") + 1);
                        }
                    }
                }
            }
            // Written after the destination keys; parseV1 skips it because optJSONArray returns
            // null for a number.
            res.put(KEY_OF_VER, version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    /**
     * Expects each destination key to map to one object whose "who" holds owner and action joined
     * by "#".
     */
    private static void parseV0(ReportListInfo ri, JSONObject res) {
        Iterator<String> iter = res.keys();
        int tempSum = 0;
        while (iter.hasNext()) {
            String key = iter.next();
            JSONObject flat = res.optJSONObject(key);
            if (flat != null) {
                int sum = flat.optInt("sum");
                String who = flat.optString("who");
                if (TextUtils.isEmpty(who)) {
                    tempSum = sum;
                    continue;
                }
                // A limit of -1 keeps trailing empty parts, so "owner#" still yields two parts
                // with an empty action.
                String[] exs = who.split("#", -1);
                String datas = flat.optString("data");
                if (TextUtils.isEmpty(datas) || exs.length < 2) {
                    tempSum = sum;
                    continue;
                }
                Integer dest;
                try {
                    dest = Integer.valueOf(key);
                } catch (NumberFormatException e) {
                    tempSum = sum;
                    continue;
                }
                // Example: "data" ".x#y" becomes two items with identifiers ".x" and "y", both
                // with the same owner and action.
                String[] ds = datas.split("#");
                int length = ds.length;
                for (int i = 0; i < length; i++) {
                    String identifier = ds[i];
                    DataItem item = new DataItem();
                    item.setIdentifier(identifier);
                    item.setOwner(exs[0]);
                    item.setAction(exs[1]);
                    // Entries with a non-numeric key were skipped above.
                    ri.addItem(dest, item);
                }
                tempSum = sum;
            }
        }
        ri.sum = tempSum;
    }

    /**
     * Expects each destination key to map to an array of who objects; entries with empty "data"
     * add nothing to sum, and entries with empty "who" still add to it.
     */
    private static void parseV1(ReportListInfo ri, JSONObject res) throws JSONException {
        Iterator<String> iter = res.keys();
        int tempSum = 0;
        while (iter.hasNext()) {
            String key = iter.next();
            JSONArray flat = res.optJSONArray(key);
            if (flat != null) {
                int length = flat.length();
                for (int i = 0; i < length; i++) {
                    JSONObject one = flat.getJSONObject(i);
                    String datas = one.optString("data");
                    if (TextUtils.isEmpty(datas)) {
                        continue;
                    }
                    tempSum += one.optInt("sum");
                    String who = one.optString("who");
                    if (TextUtils.isEmpty(who)) {
                        continue;
                    }
                    // Only the first "#" part is used, as the owner.
                    String[] exs = who.split("#");
                    String[] ds = datas.split("#");
                    int idCount = ds.length;
                    for (int j = 0; j < idCount; j++) {
                        String identifier = ds[j];
                        DataItem item = new DataItem();
                        item.setIdentifier(identifier);
                        item.setOwner(exs[0]);
                        // A non-numeric key that holds an array throws NumberFormatException here,
                        // which from does not catch.
                        ri.addItem(Integer.valueOf(key), item);
                    }
                }
            }
        }
        ri.sum = tempSum;
    }

    public static ReportListInfo from(String json) {
        return from(json, false);
    }

    /**
     * The new instance takes the current static version, which is then replaced by the parsed one.
     */
    public static  ReportListInfo from(String json, boolean isKey) {
        ReportListInfo ri = new ReportListInfo(version);
        ri.isKey = isKey;
        try {
            JSONObject res = new JSONObject(json);
            // the version key selects the output format; without it the format is version 0
            int version = 0;
            if (res.has(KEY_OF_VER)) {
                version = res.getInt(KEY_OF_VER);
            }
            // Changes the layout that every instance's flatten will write from now on.
            ReportListInfo.version = version;
            if (version == 0) {
                parseV0(ri, res);
            } else if (version == 1) {
                parseV1(ri, res);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ri;
    }

    /**
     * Returns ri unchanged when the shared version already equals the requested one.
     */
    public static ReportListInfo translateV0TOV1(ReportListInfo ri, int version) {
        if (getVersion() == version) {
            return ri;
        }
        // Uses the shared version, so this yields the version 0 layout only when that version is
        // 0.
        String v0 = ri.flatten();
        JSONObject res = new JSONObject();
        try {
            JSONObject v0o = new JSONObject(v0);
            Iterator<String> iter = v0o.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONArray fs;
                if (!res.has(key)) {
                    fs = new JSONArray();
                    res.put(key, fs);
                } else {
                    fs = res.optJSONArray(key);
                }
                if (fs != null) {
                    // Each version 0 destination object becomes the single element of an array,
                    // which is the layout parseV1 reads.
                    fs.put(v0o.getJSONObject(key));
                }
            }
            // Stored as the string "1"; from reads it with getInt, which converts numeric strings.
            res.put("ver", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Parsing resets the shared version to 1, and the rebuilt items keep only their owner and
        // identifier.
        return ReportListInfo.from(res.toString());
    }

    // items flagged 16384 get a leading "." on their identifier
    private String buildIdentifier(DataItem item) {
        // The dot prefix is what isItemNeedSerial detects after parsing.
        String identifier;
        identifier = item.hasFlag(DataItem.FLAG_SERIAL_MODE)
                ? "." + item.getIdentifier()
                : item.getIdentifier();
        return identifier;
    }
}
