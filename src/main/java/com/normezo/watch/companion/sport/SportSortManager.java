/*
 * Keeps the user's ordering of items for each sport type as one JSON object in UserSettings, with
 * one comma-separated string of byte values per sport key, and moves it between that store, cloud
 * sync, the watch and a bind-restore payload. saveByteInfo slices a flat list into per-sport
 * strings and writes them. getSportOrder reads one sport's string back, checks that it is a full
 * permutation of the expected size, and clears it if not. getAllSportOrder rebuilds a flat list,
 * falling back to a default array for missing parts. restoreSportOrder fills the combined entry
 * from older per-sport keys when it is empty. The singleton holds no order state; that state lives
 * in the settings store.
 */
package com.normezo.watch.companion.sport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportSortManager {
    private String TAG = "SportSortManager";
    /**
     * Created by getManager on its first call and returned by every later call.
     */
    private static SportSortManager instance;

    /**
     * Settings key of the combined JSON object that every read and write of the orders goes
     * through.
     */
    private static final String KEY_COMPANION_PHONE_SPORT_ORDER = "normezo.watch.companion.phone.sport.order";
    /**
     * The per-sport keys below are read only by restoreSportOrder, to seed the combined object
     * when it is empty.
     */
    private static final String KEY_COMPANION_PHONE_TYPE_RUNNING_ORDER = "normezo.watch.companion.phone.sport.runningorder";
    private static final String KEY_COMPANION_PHONE_TYPE_WALKING_ORDER = "normezo.watch.companion.phone.sport.walkingorder";
    private static final String KEY_COMPANION_PHONE_TYPE_INDOOR_RUN_ORDER = "normezo.watch.companion.phone.sport.indoorrunorder";
    private static final String KEY_COMPANION_PHONE_TYPE_CROSS_COUNTRY_ORDER = "normezo.watch.companion.phone.sport.crosscountryorder";
    private static final String KEY_COMPANION_PHONE_TYPE_OUTDOOR_RIDE_ORDER = "normezo.watch.companion.phone.sport.outdoorrideorder";

    /**
     * Field names inside the combined JSON object. getSportOrder also takes these as its type
     * argument.
     */
    public static final String KEY_RUNNING_ORDER = "running";
    public static final String KEY_WALKING_ORDER = "walking";
    public static final String KEY_INDOOR_RIDING_ORDER = "indoorride";
    public static final String KEY_CROSS_COUNTRY_ORDER = "crosscounty";
    public static final String KEY_OUTDOOR_RIDING_ORDER = "outdoorride";
    public static final String KEY_INDOOR_RUN_ORDER = "indoorrun";

    private SportSortManager(){

    }

    /**
     * Joins the list with commas and no trailing comma, so [3,1,2] gives "3,1,2". An empty list
     * gives "" and null gives null. The flag is set once any element is appended, so the last
     * comma is only removed when one exists.
     */
    private String listToOrderString(List<Byte> tempList){
        if(tempList==null){
            return null;
        }
        Iterator iterator = tempList.iterator();
        StringBuilder orderString = new StringBuilder();
        boolean isFirst = false;
        while (iterator.hasNext()){
            orderString.append(iterator.next());
            orderString.append(",");
            isFirst = true;
        }
        if(isFirst){
            orderString.deleteCharAt(orderString.length() - 1);
        }
        return orderString.toString();
    }

    /**
     * Same output format as listToOrderString, but null or empty input gives "" instead of null.
     * That keeps the bind-restore JSON free of missing values.
     */
    private static String bytesToOrderString(byte[] bytes){
        StringBuilder str = new StringBuilder();
        if(bytes == null || bytes.length==0){
            return str.toString();
        }
        str.append(bytes[0]);
        for(int i=1;i<bytes.length;i++){
            str.append(",");
            str.append(bytes[i]);
        }
        return str.toString();
    }

    /**
     * Accepts the order only if it decodes to exactly orderCount entries and each value from 1 to
     * orderCount appears. With the count already matched, that makes it a permutation. For
     * orderCount 3, "2,3,1" passes, while "1,1,3" fails because 2 is never found.
     */
    private boolean verifyOrder(int orderCount,String order){
        if(TextUtils.isEmpty(order)){
            return false;
        }
        Byte[] decoded = decodeOrder(order);
        if(decoded ==null || decoded.length!=orderCount){
            Log.v(TAG, "Item count not match, reset to default order!");
            return false;
        }
        // Values are searched one by one against the whole array, so the cost grows with the
        // square of orderCount. This is fine for the small counts used in getSportOrder.
        for(int i = 1;i<=orderCount;i++){
            boolean isFind = false;
            for(int j=0;j<decoded.length;j++){
                if(decoded[j].byteValue()==i){
                    isFind = true;
                    break;
                }
            }
            if(!isFind){
                StringBuilder strb = new StringBuilder();
                strb.append(i).append(" not found, ").append(order);
                Log.v(TAG,strb.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * The instance is created lazily on the first call, with no locking.
     */
    public static SportSortManager getManager(){
        if(instance==null){
            instance=new SportSortManager();
        }
        return instance;
    }

    /**
     * Writing "" makes getSportOrder return null for every type. It also lets the next
     * restoreSportOrder rebuild the object from the per-sport keys.
     */
    public  void clearSportSortData(Context context){
        UserSettings.putString(context.getContentResolver(), KEY_COMPANION_PHONE_SPORT_ORDER, "");
    }

    /**
     * Parses a comma-separated string into boxed bytes. Returns null for an empty string, or when
     * splitting yields nothing: "," splits into zero parts. If a part fails to parse, the failure
     * is logged and the array is still returned, with that entry and all later ones left null.
     */
    public Byte[] decodeOrder(String qString){
        if(TextUtils.isEmpty(qString)){
            return null;
        }
        String[] subString = qString.split(",");
        if(subString.length==0){
            return null;
        }
        Byte[] order = new Byte[subString.length];
        try{
            for(int i=0;i<subString.length;i++){
                order[i] = Byte.parseByte(subString[i]);
            }
        }catch(Exception ex){
             StringBuilder str = new StringBuilder();
            str.append("parserSportOrder :").append(ex.toString());
            Log.d(TAG,str.toString());
        }
        return order;
    }

    /**
     * Builds a list of defaultOrder.length entries by copying each stored sport order to its own
     * offset: running at 0, walking at count-1, indoor run at overlaindex1-2, outdoor ride at
     * overlainINdex2-3, cross country at overlaindex3-4. For example, count 10 puts walking at
     * index 9. Each write covers the positions the earlier ones left, so the order of the five
     * blocks matters.
     */
    public List<Byte> getAllSportOrder(Context context,int count,int overlaindex1,int overlainINdex2,int overlaindex3,Byte[] defaultOrder){
        Byte[] merged = new Byte[defaultOrder.length];
        String json = UserSettings.get(context.getContentResolver(), KEY_COMPANION_PHONE_SPORT_ORDER, "");
        try{
            // An empty or malformed setting throws here. The array is then filled from
            // defaultOrder, so the returned list holds the default order.
            JSONObject jsonObject = new JSONObject(json);
            // optString yields "" for a missing key, and decodeOrder turns that into null, which
            // selects the default branch.
            String orderString = jsonObject.optString(KEY_RUNNING_ORDER);
            Byte[] stored = decodeOrder(orderString);
            if(stored!=null){
                System.arraycopy(stored, 0, merged, 0, stored.length);
            }else{
                // The running fallback copies only the first count-1 default entries. Walking,
                // written next, starts at that same index.
                System.arraycopy(defaultOrder, 0, merged, 0, count-1);
            }
            orderString = jsonObject.optString(KEY_WALKING_ORDER);
            stored = decodeOrder(orderString);
            if(stored!=null){
                System.arraycopy(stored, 0, merged, count - 1, stored.length);
            }else{
                // Each fallback copies the default from its block's offset to the end of the
                // array. A later block then overwrites the part that belongs to it.
                System.arraycopy(defaultOrder, count-1, merged, count - 1, defaultOrder.length -count+1);
            }
            orderString = jsonObject.optString(KEY_INDOOR_RUN_ORDER);
            stored = decodeOrder(orderString);
            if(stored!=null){
                System.arraycopy(stored, 0, merged, overlaindex1 - 2, stored.length);
            }else{
                System.arraycopy(defaultOrder, overlaindex1 - 2, merged, overlaindex1 - 2, defaultOrder.length - overlaindex1 +2);
            }
            orderString = jsonObject.optString(KEY_OUTDOOR_RIDING_ORDER);
            stored = decodeOrder(orderString);
            if(stored!=null){
                System.arraycopy(stored, 0, merged, overlainINdex2 - 3, stored.length);
            }else{
                System.arraycopy(defaultOrder, overlainINdex2 - 3, merged, overlainINdex2 - 3, defaultOrder.length - overlainINdex2 +3);
            }
            orderString = jsonObject.optString(KEY_CROSS_COUNTRY_ORDER);
            stored = decodeOrder(orderString);
            if(stored!=null){
                System.arraycopy(stored, 0, merged, overlaindex3 - 4, stored.length);
            }else{
                System.arraycopy(defaultOrder, overlaindex3 - 4, merged, overlaindex3 - 4, defaultOrder.length - overlaindex3 +4);
            }
        }catch(JSONException jex){
            jex.printStackTrace();
            // A parse failure discards any partial merge and uses the whole default order.
            System.arraycopy(defaultOrder, 0, merged, 0, defaultOrder.length);
        }
        List<Byte> list = new ArrayList<Byte>(Arrays.asList(merged));
        StringBuilder str = new StringBuilder();
        str.append("Loading order :").append(list.toString());
        Log.d(TAG, str.toString());
        return list;
    }

    /**
     * Returns the stored order for one type as primitive bytes, or null when nothing is stored,
     * the entry fails verification, or any exception occurs. Expected sizes are 9 for running and
     * indoor run, 6 for walking, 14 for cross country and 10 for outdoor ride.
     */
    public byte[] getSportOrder(Context context,String type){
        String json = UserSettings.get(context.getContentResolver(), KEY_COMPANION_PHONE_SPORT_ORDER, "");
        if(TextUtils.isEmpty(json)){
            return null;
        }
        try{
            JSONObject jsonObject = new JSONObject(json);
            String jsonOrder = jsonObject.optString(type);
            boolean valid = false;
            // A type outside these five cases leaves valid false. That type's key is then written
            // as "" and null is returned.
            switch (type){
                case KEY_RUNNING_ORDER:
                    Log.d(TAG, "Verify running sort info...");
                    valid = verifyOrder(9,jsonOrder);
                    break;
                case KEY_WALKING_ORDER:
                    Log.d(TAG, "Verify walking sort info...");
                    valid = verifyOrder(6,jsonOrder);
                    break;
                case KEY_INDOOR_RUN_ORDER:
                    Log.d(TAG, "Verify indoor run sort info...");
                    valid = verifyOrder(9,jsonOrder);
                    break;
                case KEY_CROSS_COUNTRY_ORDER:
                    Log.d(TAG, "Verify crossing country sort info...");
                    valid = verifyOrder(14,jsonOrder);
                    break;
                case KEY_OUTDOOR_RIDING_ORDER:
                    Log.d(TAG, "Verify outdoor riding sort info...");
                    valid = verifyOrder(10,jsonOrder);
                    break;
            }
            if(!valid){
                // An invalid entry is blanked in the stored object, and JSONObject.put returns the
                // same object for serialising. Later calls then take the empty-entry path, and
                // getAllSportOrder falls back to the default for that block.
                UserSettings.putString(context.getContentResolver(),KEY_COMPANION_PHONE_SPORT_ORDER,jsonObject.put(type, "").toString());
                return null;
            }
            if(TextUtils.isEmpty(jsonOrder)){
                return null;
            }
            Byte[] sourceByte = decodeOrder(jsonOrder);
            return toPrimitive(sourceByte);
        }catch(Exception jex){
            jex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs only when the combined entry is empty, so an existing saved order is never overwritten.
     * Missing per-sport keys contribute "" entries.
     */
    public void restoreSportOrder(Context context){
        String json = UserSettings.get(context.getContentResolver(), KEY_COMPANION_PHONE_SPORT_ORDER, "");
        if(!TextUtils.isEmpty(json)){
            return;
        }
        String oldrunningOrder = UserSettings.get(context.getContentResolver(),KEY_COMPANION_PHONE_TYPE_RUNNING_ORDER,"");
        String oldwalkingOrder = UserSettings.get(context.getContentResolver(),KEY_COMPANION_PHONE_TYPE_WALKING_ORDER,"");
        String oldindoorrunOrder = UserSettings.get(context.getContentResolver(), KEY_COMPANION_PHONE_TYPE_INDOOR_RUN_ORDER, "");
        String oldcrosscountryOrder = UserSettings.get(context.getContentResolver(), KEY_COMPANION_PHONE_TYPE_CROSS_COUNTRY_ORDER, "");
        String oldoutdoorrideOrder = UserSettings.get(context.getContentResolver(), KEY_COMPANION_PHONE_TYPE_OUTDOOR_RIDE_ORDER, "");
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_RUNNING_ORDER,oldrunningOrder);
            object.put(KEY_WALKING_ORDER,oldwalkingOrder);
            object.put(KEY_CROSS_COUNTRY_ORDER,oldcrosscountryOrder);
            object.put(KEY_INDOOR_RUN_ORDER,oldindoorrunOrder);
            object.put(KEY_OUTDOOR_RIDING_ORDER,oldoutdoorrideOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder strb = new StringBuilder();
        strb.append("Restore Sport Order :").append(object.toString());
        Log.d(TAG,strb.toString());
        UserSettings.putString(context.getContentResolver(),KEY_COMPANION_PHONE_SPORT_ORDER,object.toString());
        // After storing, a cloud sync of all user settings is started asynchronously.
        UserSettingsManager.getManager(context).syncAllToCloudAsync();
    }

    /**
     * listData is sliced in this order: runningCount running items, walkingCount walking, indoorRunCount
     * indoor run, outdoorRideCount outdoor ride, and the rest cross country. For example, 9, 6, 9 and
     * 10 give [0,9), [9,15), [15,24), [24,34) and [34,size). subList throws if the list is shorter
     * than the first four sizes added together.
     */
    public void saveByteInfo(Context context,int runningCount,int walkingCount,int indoorRunCount,int outdoorRideCount,int crossCountryCount,List<Byte> listData){

        List<Byte> runningItems = listData.subList(0,runningCount);
        List<Byte> walkingItems = listData.subList(runningCount,runningCount+walkingCount);
        List<Byte> indoorRunItems = listData.subList(runningCount+walkingCount,runningCount+walkingCount+indoorRunCount);
        List<Byte> outdoorRideItems = listData.subList(runningCount+walkingCount+indoorRunCount,runningCount+walkingCount+indoorRunCount+outdoorRideCount);
        List<Byte> crossCountryItems = listData.subList(runningCount+walkingCount+indoorRunCount+outdoorRideCount, listData.size());

        JSONObject object = new JSONObject();
        try {
            // listToOrderString gets a subList view, never null, so each stored value is a string,
            // possibly "".
            object.put(KEY_RUNNING_ORDER,listToOrderString(runningItems));
            object.put(KEY_WALKING_ORDER,listToOrderString(walkingItems));
            object.put(KEY_CROSS_COUNTRY_ORDER,listToOrderString(crossCountryItems));
            object.put(KEY_INDOOR_RUN_ORDER,listToOrderString(indoorRunItems));
            object.put(KEY_OUTDOOR_RIDING_ORDER,listToOrderString(outdoorRideItems));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder strb = new StringBuilder();
        strb.append("Save Sport Order :").append(object.toString());
        Log.d(TAG,strb.toString());

        // Overwrites the whole combined object, replacing any entry that getSportOrder had
        // blanked. A cloud sync follows.
        UserSettings.putString(context.getContentResolver(), KEY_COMPANION_PHONE_SPORT_ORDER, object.toString());
        UserSettingsManager.getManager(context).syncAllToCloudAsync();
    }

    /**
     * Unboxes element by element. The array and every element must be non-null, so a decodeOrder
     * result with null entries cannot pass through here.
     */
    public byte[] toPrimitive(Byte[] array) {

        byte[] results = new byte[array.length];
        int i = 0;
        for (Byte b : array) {

            results[i] = b.byteValue();
            i++;

        }

        return results;

    }

    /**
     * Sends the sport type and its order bytes to the watch under one action name in a DataBundle.
     * The empty callback means the send result is ignored.
     */
    public void syncDataToWatch(final int sportType,byte[] array,Transporter transporter){
        StringBuilder str = new StringBuilder();
        str.append("sport_type:").append(sportType)
                .append(" arr:").append(Arrays.toString(array));
        Log.d("SportSortManager",str.toString());

        DataBundle dataBundle = new DataBundle();
        dataBundle.putInt("sport_type",sportType);
        dataBundle.putByteArray("ret",array);
        transporter.send("com.normezo.watch.sport.sport_order_action",dataBundle,new Transporter.DataSendResultCallback(){

            @Override
            public void onResultBack(DataTransportResult resultBack) {
            }
        });
    }

    /**
     * Each getSportOrder call here can blank an invalid entry in the store as a side effect.
     */
    public String toBindRestoreJson(Context context){
        byte[] runningorderarr = getSportOrder(context,KEY_RUNNING_ORDER);
        byte[] walkingorderarr = getSportOrder(context,KEY_WALKING_ORDER);
        byte[] crosscountryorderarr = getSportOrder(context, KEY_CROSS_COUNTRY_ORDER);
        byte[] indoorrunorderarr = getSportOrder(context, KEY_INDOOR_RUN_ORDER);
        byte[] outdoorrideorderarr = getSportOrder(context, KEY_OUTDOOR_RIDING_ORDER);
        JSONObject jsonObject = new JSONObject();
        try {
            // Numeric keys map running to 1, walking to 2, cross country to 3, indoor run to 4 and
            // outdoor ride to 5. A null order becomes "".
            jsonObject.put("1",bytesToOrderString(runningorderarr));
            jsonObject.put("2",bytesToOrderString(walkingorderarr));
            jsonObject.put("3",bytesToOrderString(crosscountryorderarr));
            jsonObject.put("4",bytesToOrderString(indoorrunorderarr));
            jsonObject.put("5",bytesToOrderString(outdoorrideorderarr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder strb = new StringBuilder();
        strb.append("Bind Restore Sport Order :").append(jsonObject.toString());
        Log.d(TAG,strb.toString());
        return jsonObject.toString();
    }
}
