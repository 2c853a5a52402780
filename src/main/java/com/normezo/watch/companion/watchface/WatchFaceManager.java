/*
 * Keeps watch faces per device in the ActiveAndroid WatchFace table, where the device's cpu id is
 * stored in the DeviceId column. The user's chosen face is kept in UserSettings as JSON keyed by
 * the device's Normezo model. Two in-memory maps cache, per device id, the selected face and a
 * built-in default. setSelectedWatchFace updates the cache, persists the choice, starts a cloud
 * sync and posts a "set" event that WatchFaceGridFragment listens for. getSelectedWatchFace tries
 * the cache, then the stored JSON, and then the default. The single instance is created lazily by
 * getManager.
 */
package com.normezo.watch.companion.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WatchFaceManager {

  private static final String TAG = "WatchFace-Manager";

  /**
   * UserSettings key for the chosen face; saveUserSelected describes the value format.
   */
  private static final String USER_SELECTED_WATCHFACE_KEY = "normezo.watch.companion.phone.watchface.userset";

  private static WatchFaceManager instance;

  /**
   * Keyed by device id. A null value can be stored here when nothing is saved, but
   * getSelectedWatchFace only returns non-null entries, so such a device is re-read on each call.
   */
  private Map<String, WatchFace> cachedSelectedWatchFaces = new HashMap<>();
  /**
   * Built lazily by getDefaultWatchFace; previewThumb may still be null if no caller asked for a
   * preview.
   */
  private Map<String, WatchFace> cachedWatchFaces = new HashMap<>();

  private WatchFaceManager() {
  }

  private static String describeList(List<WatchFace> list) {
    StringBuilder detail = new StringBuilder();
    for (WatchFace item : list) {
      detail.append("\t\t\n").append(item);
    }
    return detail.toString();
  }

  /**
   * Returns null when the device is unknown, nothing is stored, or parsing throws. The per-model
   * entry is tried first. For example, with model "M" and
   * {"M":"{\"pkgName\":\"p\",\"serviceName\":\"s\"}"}, the inner string is parsed and passed to
   * createWatchFace. The flat top-level keys are only used if that yields nothing.
   */
  private WatchFace loadSelectedWatchFace(Context context, boolean needPreview, String deviceId) {
    String watchfaceString = UserSettings.getString(context.getContentResolver(), USER_SELECTED_WATCHFACE_KEY);
    WatchFace watchFace = null;

    Device device = DeviceManager.getManager(context).findByDeviceId(deviceId);
    if (device == null) return null;


    Log.d(TAG, "Get User Saved Selected WatchFace : " + watchfaceString);
    try {
      if (!TextUtils.isEmpty(watchfaceString)) {
        JSONObject watchfaceObj = new JSONObject(watchfaceString);
        String normezoModel = device.info().getNormezoModel();
        if (!TextUtils.isEmpty(normezoModel)) {
          String modelJsonStr = watchfaceObj.optString(normezoModel);
          if (!TextUtils.isEmpty(modelJsonStr)) {
            watchFace = createWatchFace(needPreview, deviceId, new JSONObject(modelJsonStr));
          }
        }
        // Fall back to the flat format without a per-model entry
        if (watchFace == null && watchfaceObj.has("pkgName"))
          watchFace = createWatchFace(needPreview, deviceId, watchfaceObj);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(TAG, e.toString());
    }

    return watchFace;
  }

  /**
   * optString gives "" for a missing key. With needPreview it returns the stored row, which is
   * null when pkg or service is empty or no row matches. Without it, it returns a bare object
   * holding only the two names.
   */
  private WatchFace createWatchFace(boolean needPreview, String deviceId, JSONObject obj) {
    WatchFace watchFace;
    String pkg = obj.optString("pkgName");
    String service = obj.optString("serviceName");
    if (needPreview) {
      watchFace = get(pkg, service, deviceId);
    } else {
      watchFace = new WatchFace();
      watchFace.packageName = pkg;
      watchFace.serviceName = service;
    }
    return watchFace;
  }

  /**
   * Merges into the existing JSON, so entries saved for other models survive. An empty pkg or
   * service, or any exception, writes "", which erases the saved choice for every model. An
   * unknown device returns without writing anything.
   */
  private void saveUserSelected(Context context, String pkg, String service, String deviceId) {
    Log.d(TAG, "Save User Selected WatchFace : <" + pkg + ", " + service + "," + deviceId + ">");
    Device device = DeviceManager.getManager(context).findByDeviceId(deviceId);
    if (device == null) return;

    String result = "";
    try {
      if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(service)) {
        String watchfaceString = UserSettings.getString(context.getContentResolver(), USER_SELECTED_WATCHFACE_KEY);
        // The stored value is a JSON object keyed by Normezo model. Each value is a JSON string
        // holding pkgName and serviceName, e.g.
        // {"<model>":"{\"pkgName\":...,\"serviceName\":...}"}. Without a model, the two keys are
        // written at the top level instead.
        JSONObject watchfaceObj = TextUtils.isEmpty(watchfaceString) ? new JSONObject() :new JSONObject(watchfaceString);
        String normezoModel = device.info().getNormezoModel();
        if (!TextUtils.isEmpty(normezoModel)) {
          JSONObject moduleObj = new JSONObject();
          moduleObj.put("pkgName", pkg);
          moduleObj.put("serviceName", service);
          watchfaceObj.put(normezoModel, moduleObj.toString());
        } else {
          watchfaceObj.put("pkgName", pkg);
          watchfaceObj.put("serviceName", service);
        }
        result = watchfaceObj.toString();
      }

    } catch (Exception e) {
      e.printStackTrace();
      result = "";
    }
    Log.d(TAG, "Save User Selected WatchFace :" + result);
    UserSettings.putString(context.getContentResolver(), USER_SELECTED_WATCHFACE_KEY, result);
  }

  /**
   * PNG is lossless, so the quality value 90 has no effect on the output.
   */
  public byte[] Bitmap2Bytes(Bitmap bm) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
    return baos.toByteArray();
  }

  public boolean add(WatchFace watchFace) {
    Log.d(TAG, "Add : " + watchFace);
    return watchFace.save() > 0;
  }

  /**
   * Saves all items in one transaction. An item whose save returns a non-positive id makes the
   * result false, but the transaction still commits. Only an exception skips
   * setTransactionSuccessful, so the batch rolls back when endTransaction runs.
   */
  public boolean add(List<WatchFace> watchFaces) {
    Log.d(TAG, "Add Items : " + watchFaces.size());
    boolean result = true;
    ActiveAndroid.beginTransaction();
    try {
      for (WatchFace watchFace : watchFaces) {
        result &= add(watchFace);
      }
      ActiveAndroid.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
      result &= false;
    } finally {
      ActiveAndroid.endTransaction();
    }
    return result;
  }

  public void clearCachedSelectedWatchFace() {
    cachedSelectedWatchFaces.clear();
  }

  /**
   * Unlike clearCachedSelectedWatchFace, this also drops the cached defaults, so their thumbnails
   * are decoded again on the next request.
   */
  public void clearCachedWatchFace() {
    cachedSelectedWatchFaces.clear();
    cachedWatchFaces.clear();
  }

  public void delete(WatchFace watchFace) {
    Log.d(TAG, "Delete : " + watchFace);
    if (watchFace == null) return;
    watchFace.delete();
  }

  /**
   * Takes the item at this offset in label order across every device, because there is no DeviceId
   * filter.
   */
  public WatchFace get(int offset) {
    WatchFace result = new Select().from(WatchFace.class).orderBy("Label ASC").offset(offset).executeSingle();
    Log.d(TAG, "Get : " + offset + ", " + result);
    return result;
  }

  /**
   * cpuId is matched against the DeviceId column. Empty names return null without a query.
   */
  public WatchFace get(String pkg, String serviceName, String cpuId) {
    if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(serviceName)) {
      return null;

    }
    return new Select().from(WatchFace.class).where("PackageName=?", pkg).and("ServiceName=?", serviceName).and("DeviceId=?", cpuId).executeSingle();
  }

  /**
   * In debug builds the log line also lists every returned item.
   */
  public List<WatchFace> getAll(int count, String deviceId) {
    List<WatchFace> result = new Select()
        .from(WatchFace.class)
        .where("DeviceId=?", deviceId)
        .orderBy("Label ASC").limit(count)
        .execute();
    String str = "Get All : " + result.size();
    if (Config.isDebug()) {
      str += describeList(result);
    }
    Log.v(TAG, str);
    return result;
  }

  public List<WatchFace> getAll(String deviceId) {
    return getAll(Integer.MAX_VALUE, deviceId);
  }

  /**
   * Builds a fresh one-item list that is never saved, with its preview decoded from a drawable. An
   * Everest device gets AnalogWatchFaceSixteen, and any other or unknown device gets
   * DigitalWatchFaceSportOne; both use the same package.
   */
  @NonNull
  public List<WatchFace> getDefault(Context context, String deviceId) {
    List<WatchFace> result = new ArrayList<>();
    WatchFace watchFace;
    Device device = DeviceManager.getManager(context).findByDeviceId(deviceId);
    if (device != null && DeviceUtil.isModelEverest(device)) {
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watchface_default_everest);

      watchFace = new WatchFace("com.normezo.watch.watchface.analogyellow",
          "com.normezo.watch.watchface.AnalogWatchFaceSixteen", context.getString(R.string.watchface_everest), Bitmap2Bytes(bitmap));
    } else {
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.watchface_default_sport_one);
      watchFace = new WatchFace("com.normezo.watch.watchface.analogyellow",
          "com.normezo.watch.watchface.DigitalWatchFaceSportOne", context.getString(R.string.watchface_1), Bitmap2Bytes(bitmap));
    }
    result.add(watchFace);
    return result;
  }

  /**
   * Makes the per-device default once without a thumbnail, using the same model choice as
   * getDefault. The PNG thumbnail is added to that cached object only when a caller first asks for
   * a preview. For example, a call with false and then one with true return the same object, and
   * the second call fills in previewThumb.
   */
  public WatchFace getDefaultWatchFace(Context context, boolean needPreview, String deviceId) {
    if (cachedWatchFaces.get(deviceId) == null || (needPreview && cachedWatchFaces.get(deviceId).previewThumb == null)) {
      if (cachedWatchFaces.get(deviceId) == null) {
        Device device = DeviceManager.getManager(context).findByDeviceId(deviceId);
        WatchFace df;
        if (device != null && DeviceUtil.isModelEverest(device)) {
          df = new WatchFace("com.normezo.watch.watchface.analogyellow"
              ,"com.normezo.watch.watchface.AnalogWatchFaceSixteen", context.getString(R.string.watchface_everest), null);
        } else {
          df = new WatchFace("com.normezo.watch.watchface.analogyellow"
              ,"com.normezo.watch.watchface.DigitalWatchFaceSportOne", context.getString(R.string.watchface_1), null);
        }
        cachedWatchFaces.put(deviceId, df);
      }

      if(needPreview && cachedWatchFaces.get(deviceId).previewThumb == null) {
        byte[] thumb = null;
        Device device = DeviceManager.getManager(context).findByDeviceId(deviceId);
        if (device != null && DeviceUtil.isModelEverest(device)) {
          thumb = Bitmap2Bytes(BitmapFactory.decodeResource(context.getResources(),R.drawable.watchface_default_everest));
        } else {
          thumb = Bitmap2Bytes(BitmapFactory.decodeResource(context.getResources(),R.drawable.watchface_default_sport_one));
        }
        cachedWatchFaces.get(deviceId).previewThumb = thumb;
      }

    }
    return cachedWatchFaces.get(deviceId);
  }

  /**
   * The stored choice is always loaded with the database lookup, whatever needPreview is; the flag
   * only affects the default fallback. The loaded value is cached before the null check, but a
   * cached null is not returned, so the fallback repeats the load each time.
   */
  public WatchFace getSelectedWatchFace(Context context, boolean needPreview, String deviceId) {
    if (cachedSelectedWatchFaces.get(deviceId) != null) {
      return cachedSelectedWatchFaces.get(deviceId);
    }

    WatchFace selected = loadSelectedWatchFace(context, true, deviceId);
    cachedSelectedWatchFaces.put(deviceId, selected);
    if (selected == null) {
      Log.d(TAG, "None selected watch on local, watch face has not been synced from watch yet!!!");
      selected = getDefaultWatchFace(context, needPreview, deviceId);
    }
    return selected;
  }

  /**
   * Reads storage on every call, bypassing both caches and the database, and returns only the two
   * names.
   */
  public WatchFace getUserSelectedWatchFace(Context context, String watchId) {
    return loadSelectedWatchFace(context, false, watchId);
  }

  /**
   * Never returns less than 1, which matches the single default the grid shows when nothing is
   * stored. An empty id skips the query.
   */
  public int getWatchFaceCount(String watchId) {
    int count = 0;
    if (!TextUtils.isEmpty(watchId)) {
      count = new Select().from(WatchFace.class).where("DeviceId=?", watchId).count();
    }
    Log.d(TAG, "Get Count : " + count + ", DID : " + watchId);
    if (count <= 0) {
      return 1;
    }
    return count;
  }

  public boolean has(String pkg, String serviceName, String cpuId) {
    return get(pkg, serviceName, cpuId) != null;
  }

  /**
   * Any stored string counts as non-empty, even one holding only another model's entry.
   */
  public boolean isUserSelectedWatchFaceEmpty(Context context) {
    String watchfaceString = UserSettings.getString(context.getContentResolver(), USER_SELECTED_WATCHFACE_KEY);
    boolean isEmpty = TextUtils.isEmpty(watchfaceString);
    Log.d(TAG, "Is Saved Selected WatchFace Empty : " + isEmpty);
    return isEmpty;
  }

  /**
   * Stores the default as the selection, which posts the "set" event, and then pushes the same
   * names to the watch.
   */
  public void resetDefaultWatchFace(Context context, Device device) {
    WatchFace watchFace = getDefaultWatchFace(context, false, device.getCpuId());
    setSelectedWatchFace(context, watchFace.packageName, watchFace.serviceName, device.getCpuId());
    SyncUtil.syncWatchFaceToWatch(context, watchFace.packageName, watchFace.serviceName);
  }

  /**
   * The cache receives the database row, which is null if this face is not stored. The steps run
   * in this order: cache, persist, cloud sync, then the main-thread "set" event, so listeners see
   * the new choice already saved.
   */
  public void setSelectedWatchFace(Context context, String pkg, String serviceName, String cpuId) {
    cachedSelectedWatchFaces.put(cpuId, get(pkg, serviceName, cpuId));

    saveUserSelected(context, pkg, serviceName, cpuId);
    UserSettingsManager.getManager(context).syncAllToCloudAsync();
    RxBus.get().postMainThread(new WatchFaceArrivingEvent("set"));
  }

  public void update(WatchFace watchFace) {
    Log.d(TAG, "Update : " + watchFace);
    if (watchFace == null) return;
    watchFace.save();
  }

  public void updateLabel(String pkg, String service, String label, String deviceId) {
    Log.d(TAG, "Update label: " + pkg + " " + service);
    new Update(WatchFace.class)
        .set("Label=?", label)
        .where("PackageName=? and ServiceName=? and DeviceId=?", pkg, service, deviceId)
        .execute();
  }

  /**
   * The boolean is stored as 1 or 0 in the HasSlpt column for the matching row.
   */
  public void updateSlpt(String pkg, String serviceName, boolean hasSlpt, String cpuId) {
    Log.d(TAG, "Update Slpt: " + pkg + " " + serviceName);
    new Update(WatchFace.class).set("HasSlpt=?", hasSlpt ? 1 : 0).where("PackageName=? and ServiceName=? and DeviceId=?", pkg, serviceName, cpuId).execute();
  }

  /**
   * Deletes every device's faces and then clears both caches, so no cached face outlives its row.
   */
  public void wipeAll() {
    new Delete().from(WatchFace.class).execute();
    clearCachedWatchFace();
  }

  /**
   * Creates the instance on the first call without synchronization and returns the same one
   * afterwards.
   */
  public static WatchFaceManager getManager() {
    if (instance == null) {
      instance = new WatchFaceManager();
    }
    return instance;
  }
}
