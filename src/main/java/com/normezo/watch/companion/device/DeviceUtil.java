/*
 * Answers questions about a connected watch: its display name, model family, ROM version, binding
 * platform and which ROM features it offers. Model checks compare the device's normezoModel code
 * against four constants, and getNormezoModel reads an empty code as one of the two Huanghe codes.
 * The marketing model number decides the display name and the Everest S check. ROM feature checks
 * resolve a device, often the current one from DeviceManager, pick a feature-support object from
 * its model in getFeatureSupport and delegate to it, returning false when there is no device.
 * getRomVersion turns the raw build number into a dotted version that isRomSupport compares
 * segment by segment, and every member is static.
 */
package com.normezo.watch.companion.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.feasupp.EverestFs;
import com.normezo.watch.companion.device.feasupp.HuangHeFs;
import com.normezo.watch.companion.device.feasupp.IFeatureSupp;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.util.Log;

import java.util.UUID;

public class DeviceUtil {
    /**
     * Data-source strings matched by getDeviceNameBySource with an exact comparison and by
     * isDataSourceHuangehe ignoring case.
     */
    public final static String DATA_SOURCE_HUANGHE = "run.watch.normezo.com";
    public final static String DATA_SOURCE_EVEREST = "run.watch.everest.normezo.com"; // Everest
    public final static String DATA_SOURCE_EVEREST_S = "run.watch.everests.normezo.com"; // Everest S
    /**
     * Model codes compared case-insensitively with the device's normezoModel; when a device
     * reports none, getNormezoModel falls back to one of the first pair, chosen by the oversea
     * flag.
     */
    public final static String MODEL_HUANGHE_PACE = "A1612"; // 海外
    public final static String MODEL_HUANGHE = "A1602";  // 国内
    public final static String MODEL_EVEREST_OVERSEA = "A1619"; // 海外
    public final static String MODEL_EVEREST = "A1609"; // 国内



    public final static String UNKNOWN_DID = "UnknownDID";

    /**
     * getRomVersion appends this to debug builds and isRomSupport removes it again before
     * comparing, so both depend on this one field holding the same text.
     */
    public static String VER_DEBUG_SUFFIX = "-debug";


    /**
     * Returns a new feature-support object on each call; a null device gives null, which each
     * feature check below turns into false.
     */
    @Nullable
    private static IFeatureSupp getFeatureSupport(@Nullable Device device){
        if (device == null) return null;
        // Only the two Everest normezoModel codes pick EverestFs. Any other or empty model,
        // including unrecognised ones, falls back to HuangHeFs.
        if (isModelEverest(device)) {
            return new EverestFs();
        } else {
            return new HuangHeFs();
        }
    }

    private static String extractVersionNumber(String version) {
        if (TextUtils.isEmpty(version)) return "";

        try {
            if (version.contains("-")) { // 按 "-" 截取
                String[] versionSplitV = version.split("-");
                if (versionSplitV.length > 0) {
                    version = versionSplitV[versionSplitV.length - 1];
                }
            }
        } catch (Exception ei) {
            ei.printStackTrace();
        }

        try {
            if (version.split(" ").length > 0) {
                version = version.split(" ")[0];
            }
        } catch (Exception ei) {
            ei.printStackTrace();
        }

        return version;
    }

    /**
     *从地址中返回短地址
     **/
    public static String addressShort(String address) {
        // Joins the fifth- and fourth-last characters with the last two, dropping the separator
        // between them: "AA:BB:CC:DD:EE:FF" gives "EE" + "FF" = "EEFF". A null address or one
        // shorter than five characters throws inside the try, so "" is returned.
        String shortAddress = "";
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(address.substring(address.length()-5, address.length()-3));
            builder.append(address.substring(address.length()-2));
            shortAddress = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shortAddress;
    }

    /**
     * Generate UUID based on CPUID
     *
     * @param cpuID cpu id
     *
     * @return UUID string
     */
    public static String generateUUIDFromCpuId(String cpuID) {
        // Stays null when cpuID is empty or the conversion throws, so callers must handle a null
        // result rather than an exception.
        String uuid = null;

        if (!TextUtils.isEmpty(cpuID)) {
            try {
                // nameUUIDFromBytes builds a name-based version 3 (MD5) UUID, so the same CPU id
                // always maps to the same UUID string; getBytes uses the platform default charset.
                uuid = UUID.nameUUIDFromBytes(cpuID.getBytes()).toString();
            } catch (Exception ei) {
                ei.printStackTrace();
                Analytics.exception(new Exception("UUID from CPUID Err", ei));
            }
        }

        Log.d("Util-Device", "UUID from CPUID : " + cpuID + ", " + uuid);
        return uuid;
    }

    /**
     * Get device name by model number
     */
    public static String getDeviceName(Context context, @Nullable Device device) {
        // The default name is kept for a null device or for any model number not listed below;
        // every comparison ignores case.
        String name = context.getString(R.string.device_name_default);

        if (device != null) {
            String modelNumber = device.info().modelNumber();
            // Only this first model's name depends on Config.isOversea; the Everest and Everest S
            // names are the same in both editions.
            if ("Amazfit Sports Watch".equalsIgnoreCase(modelNumber)) {
                if (Config.isOversea()) {
                    name = context.getString(R.string.device_name_oversea);
                } else {
                    name = context.getString(R.string.device_name);
                }
            } else if ("Amazfit Sports Watch 2".equalsIgnoreCase(modelNumber)
                    || "Amazfit Stratos".equalsIgnoreCase(modelNumber)) { // Everest
                name = context.getString(R.string.device_name_everest);
            } else if ("Amazfit Sports Watch 2S".equalsIgnoreCase(modelNumber)
                    || "Amazfit Stratos +".equalsIgnoreCase(modelNumber)){ // Everest S
                name = context.getString(R.string.device_name_everest_2s);
            }
        }

        return name;
    }

    public static String getDeviceNameBySource(Context context, String dataSource) {
        // Unlike getDeviceName, an unmatched or null source falls back to device_name rather than
        // device_name_default, and the source must match exactly, including case.
        String name = context.getString(R.string.device_name);

        if (DATA_SOURCE_HUANGHE.equals(dataSource)) {
            if (Config.isOversea()) {
                name = context.getString(R.string.device_name_oversea);
            } else {
                name = context.getString(R.string.device_name);
            }
        } else if (DATA_SOURCE_EVEREST.equals(dataSource)) {
            name = context.getString(R.string.device_name_everest);
        } else if (DATA_SOURCE_EVEREST_S.equals(dataSource)) {
            name = context.getString(R.string.device_name_everest_2s);
        }

        return name;
    }

    /**
     * 返回设备型号，为空时按是否海外版推断
     */
    public static String getNormezoModel(@NonNull Device device) {
        // Never returns empty: a null or empty model on an oversea device yields
        // MODEL_HUANGHE_PACE, otherwise MODEL_HUANGHE.
        String normezoModel = device.info().getNormezoModel();
        if (TextUtils.isEmpty(normezoModel)) {
            normezoModel = isOverseaEdition(device) ? MODEL_HUANGHE_PACE: MODEL_HUANGHE;
        }

        return normezoModel;
    }

    public static String getRomVersion(Context context) {
        // With no current device this returns "", the same value an empty build number would give.
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (device != null) {
            return getRomVersion(device);
        }

        return "";
    }

    public static String getRomVersion(@NonNull Device device) {
        String buildNumber = device.info().buildNumber();
        String ret = extractVersionNumber(buildNumber);
        if (buildNumber != null && buildNumber.contains("debug")) {
            ret += VER_DEBUG_SUFFIX;
        }

        Log.d("Util-Device", "Device : " + device + ", ROM Ver : " + ret);
        return ret;
    }

    public static boolean hasEmptyInfo(@NonNull Device device) {
        // Reads the raw normezoModel rather than getNormezoModel, so a device that only gets its
        // model from the Huanghe fallback still counts as having empty info.
        return TextUtils.isEmpty(device.getSN())
                || TextUtils.isEmpty(device.getCpuId())
                || TextUtils.isEmpty(device.info().getNormezoModel());
    }

    /**
     * @return 当前设备是否是国际版，未绑定设备时使用配置
     */
    public static boolean isCurrentOverseaEdition(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        boolean hasBoundDevice = device != null;
        // A bound device's own edition flag takes precedence; the app configuration is used only
        // when no device is current.
        boolean isOversea = hasBoundDevice ? device.isOverseaEdition(): Config.isOversea();
        Log.d("Util-Device", "Has Bound Device : " + hasBoundDevice + ", Is OverseaEdition : " + isOversea);
        return isOversea;
    }

    public static boolean isDataSourceHuangehe(String dataSource) {
        return DATA_SOURCE_HUANGHE.equalsIgnoreCase(dataSource);
    }

    /**
     * 判断设备是否由ios设备绑定
     **/
    public static boolean isLastBoundByIOS(Device device) {
        boolean fromIOS = false;
        if (device == null) {
            // A null device is treated as not bound from iOS.
            Log.w("Util-Device", "Device is null, abort!!");
            return false;
        }

        String platform = device.getLastBindingPlatform();
        // The match is case-sensitive, so only a platform string containing lowercase "ios"
        // counts.
        if (!TextUtils.isEmpty(platform) && platform.contains("ios")) {
            fromIOS = true;
        }
        Log.d("Util-Device", "LastBindingPlatform : " + platform + ", isFromIOS : " + fromIOS);
        return fromIOS;
    }

    /**
     * 判断设备huamiModel是否Everest
     */
    public static boolean isModelEverest(@NonNull Device device) {
        return isModelEverest(device.info().getNormezoModel());
    }

    public static boolean isModelEverest(String normezoModel) {
        boolean isModel = MODEL_EVEREST.equalsIgnoreCase(normezoModel) || MODEL_EVEREST_OVERSEA.equalsIgnoreCase(normezoModel);
        Log.d("Util-Device", "NormezoModel : " + normezoModel + ", " + isModel);
        return isModel;
    }

    public static boolean isModelEverestS(@NonNull Device device) {
        // Everest S is told apart by the marketing model number, because isModelEverest only sees
        // the normezoModel codes.
        String modelNumber = device.info().modelNumber();
        boolean isModel = "Amazfit Sports Watch 2S".equalsIgnoreCase(modelNumber)
                || "Amazfit Stratos +".equalsIgnoreCase(modelNumber);
        Log.d("Util-Device", "ModelNum : " + modelNumber + ", " + isModel);
        return isModel;
    }


    public static boolean isModelHuanghe(@NonNull Device device) {
        // This goes through getNormezoModel, so an empty model counts as Huanghe.
        // isModelEverest(Device) reads the raw model instead, so an empty model is never Everest.
        return isModelHuanghe(getNormezoModel(device));
    }

    public static boolean isModelHuanghe(String normezoModel) {
        boolean isModel = MODEL_HUANGHE.equalsIgnoreCase(normezoModel) || MODEL_HUANGHE_PACE.equalsIgnoreCase(normezoModel);
        Log.d("Util-Device", "NormezoModel : " + normezoModel + ", " + isModel);
        return isModel;
    }

    public static boolean isOverseaEdition(@NonNull Device device) {
        return device.isOverseaEdition();
    }

    /**
     * check if rom supports relationship.
     *
     * @param device  device
     * @param version like "0.0.0.2W"
     *
     * @return true if rom >= version, false < version
     */
    public static boolean isRomSupport(@NonNull Device device, String[] version) {
        String romVersion;

        String[] ver;
        try {
            romVersion = getRomVersion(device);
            Log.d("Util-Device", "Rom Version : " + romVersion);

            // Any exception in this block, such as a segment that is empty or not a number,
            // reaches the catch below and yields false.
            if (TextUtils.isEmpty(romVersion)) return false;

            if (romVersion.contains(VER_DEBUG_SUFFIX)) {
                romVersion = romVersion.replace(VER_DEBUG_SUFFIX, "");
            }

            // 分割
            ver = romVersion.split("\\.");
            int iMax = Math.max(ver.length, version.length);
            for (int i = 0; i < iMax; i++) {
                // When the required version has more segments and the ROM's have run out, the ROM
                // counts as older: "1.2" against {"1","2","1"} returns false at the third segment.
                if (iMax == version.length && i > ver.length - 1) return false;
                if (iMax == ver.length && i > version.length - 1) return true;

                String a = ver[i];
                String b = version[i];

                int v1;
                int v2;
                char c1 = 0;
                char c2 = 0;
                if (!Character.isDigit(a.charAt(a.length() - 1))) {
                    v1 = Integer.parseInt(a.substring(0, a.length() - 1));
                    c1 = a.charAt(a.length() - 1);
                } else {
                    v1 = Integer.parseInt(a);
                }

                if (!Character.isDigit(b.charAt(b.length() - 1))) {
                    v2 = Integer.parseInt(b.substring(0, b.length() - 1));
                    c2 = b.charAt(b.length() - 1);
                } else {
                    v2 = Integer.parseInt(b);
                }

                if (v1 == v2) {
                    if (c1 == c2) {
                        // Equal segments carry on to the next one; only when the last segment is
                        // also equal does an exact match count as supported.
                        if (i == iMax - 1) return true;
                    } else {
                        return c1 > c2;
                    }
                } else {
                    return v1 > v2;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isRomSupportAutoUpdate(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        // The Context variants check the current device from DeviceManager, so with no bound
        // device the feature reports false.
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportAutoUpdate(device);
        }

        return ret;
    }

    public static boolean isRomSupportFTP(Device device) {
        boolean ret = false;
        // The Device variants accept null and then return false, because getFeatureSupport gives
        // no support object for it.
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportFTP(device);
        }

        return ret;
    }

    public static boolean isRomSupportHideSportItem(Device device) {
        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportHideSportItem(device);
        }

        return ret;
    }

    public static boolean isRomSupportIntervalRun(Device device) {
        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportIntervalRun(device);
        }

        return ret;
    }

    public static boolean isRomSupportLoadBg(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportLoadBg(device);
        }

        return ret;
    }

    public static boolean isRomSupportMiotToken(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportMiotToken(device);
        }

        return ret;
    }

    public static boolean isRomSupportOutRidingCEL(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportOutRidingCEL(device);
        }

        return ret;
    }

    public static boolean isRomSupportShowQR(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportShowQR(device);
        }

        return ret;
    }

    public static boolean isRomSupportUnlock(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportUnlock(device);
        }

        return ret;
    }

    public static boolean isRomSupportWalkingStep(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportWalkingStep(device);
        }

        return ret;
    }

    public static boolean isRomSupportWatchFaceStore(Device device) {
        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomSupportWatchFaceStore(device);
        }

        return ret;
    }

    public static boolean isRomWOS2(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            // Like the checks above, this routes through the model-chosen support object, so a
            // device with an empty or unknown model is answered by HuangHeFs.
            ret = featureSupp.isRomWOS2(device);
        }

        return ret;
    }

    /**
     * check if rom supports hidden widgets.
     */
    public static boolean isRomWidgetSupportHidden(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();

        boolean ret = false;
        IFeatureSupp featureSupp = getFeatureSupport(device);
        if (featureSupp != null) {
            ret = featureSupp.isRomWidgetSupportHidden(device);
        }

        return ret;
    }

    /**
     * Save storage info got from watch.
     *
     * @param context    context
     * @param device     device
     * @param dataBundle data bundle
     */
    public static void saveStorageInfo(Context context, Device device, DataBundle dataBundle) {
        // Reads the "available" and "total" longs from the bundle into the device info before
        // saving, so the saved device carries both values; device and dataBundle must not be null.
        device.info().setStorageAvailable(dataBundle.getLong("available"));
        device.info().setStorageTotal(dataBundle.getLong("total"));

        DeviceManager.getManager(context).save(device);
    }
}
