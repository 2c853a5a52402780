/*
 * Holds one request message as string fields, integer flag bits, a timeout, a state and a result
 * code, plus a JSON object of extra key/value pairs whose "key_header" entry carries HTTP headers.
 * setData stores every body gzip-compressed, Base64-encoded and tagged with PREFIX_COMPRESS,
 * whatever the compress flag says, and decompress and removePrefix undo that form. toString and
 * from convert the item to and from a JSON object keyed by single letters, so text produced by
 * toString can be passed back to from. The track methods read the "target" extra, or else the
 * owner, as "package#action|action" to find a destination.
 */
package com.normezo.watch.transport.httpsupport.model;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The no-arg constructor leaves every reference field null, including extraData, which is why the
 * header and extra accessors check for null before use.
 */
public class DataItem {
    private String identifier;
    private String url;
    private String action;
    private String owner;
    private String method;
    /**
     * Holds the body in its stored form, PREFIX_COMPRESS followed by Base64 of the gzip bytes, as
     * produced by compressData.
     */
    private String data;
    /**
     * Bit set built from the FLAG_ constants below; change it with addFlags or clearFlags and test
     * it with hasFlag.
     */
    private int flags;
    private long timeout;
    private int state;
    private int code;

    public static final int ERROR_UNKNOWN = -1;
    public static final int HTTP_CODE_ERROR = 999;

    //获取状态定义
    public static final int STATE_PROCESSED_BY_CLOUD = 0;                  //发往cloud
    public static final int STATE_WAITING_IN_WEARSERVICE_2_ASSIST = 1;     //已到达 Companion Service
    public static final int STATE_WAITING_IN_WEARSERVICE_2_APPCLIENT = 2;  //已到达 App 进程，进一步交由 HttpManager 处理
    public static final int STATE_WAITING_IN_COMPANION_2_WATCH = 3;       //已到达 Wear Service
    public static final int STATE_WAITING_IN_COMPANION_2_HTTP_SERVER = 4;  //已到达 App 所在 Companion 的 HttpServer
    public static final int STATE_NEW = 5;                                 //刚创建还未使用
    public static final int STATE_LOOK_SIDE_NET = 6;                       //在外-网
    public static final int STATE_LOOK_SIDE_BLT = 7;                       //在内-BLT

    public static final int STATE_WAITING_IN_APP_FOR_SERVICE_CONNED = 8;   //在内, 即将向手机端发送.但 Service 还未连接
    public static final int STATE_WAITING_FOR_WIFI_TRANS = 9;              //对于 Wifi Channel 每次采用一定数量消息处理的时候，入库等待
    /**
     * Created on demand by getExtraData, addExtraPair or addHeader; setExtraData with empty or
     * non-JSON text sets it back to null.
     */
    private JSONObject extraData;

    /*
    #######################################
    ###                   Flags                        ###
    #######################################
     */
    //bit 1
    public final static int FLAG_CACHE = 1;                     //是否缓存到DB
    public final static int FLAG_COMPRESS = 2;                  //是否压缩
    //bit 3
    public final static int FLAG_DEL_FROM_DB = 4;               //是否从数据库删除
    //bit 4
    public final static int FLAG_DECODE_BE_SEND = 8;            //是否转换编码后再发送
    public final static int FLAG_AUTO_FILL_HEADER = 16;         //是否自动添加 Header 默认为空
    public final static int FLAG_RECALL_EXTRA_DATA = 64;        //是否暂时将额外参数写入到文件,如果为否,设置EXTRA为空
    public final static int FLAG_ONE_SHOT = 128;                //是否一次性任务,直到处理完成,从state=7 变为state=0的循环
    public final static int FLAG_COMBO_REQ = 512;               //是否在Combo请求中,
    @Deprecated
    public final static int FLAG_EXTRA_DATA_TO_FILE = 1 << 8;   //额外数据是否写入File

    /**
     * 告诉 HttpManager 需要缓存运行时的 flag
     * */
    public static final int FLAG_CACHE_PROCESS_IN_MEMORY = 1 << 11;

    /**
     * 用于标记当前数据是否为数据同步相关的
     * 方便辨识是否需要流量控制
     * */
    public final static int FLAG_DATA_SYNC_FLOW = 1 << 13;
    /**
     * 用于标记当前数据是否为数据同步相关的
     * 方便底层做更模糊的对比
     *
     * 请注意,该 Flag 与 FLAG_DATA_SYNC_FLOW 不同.前者是同步需要流量控制.
     * 后者属于非 Transform 的数据都被同步,同步的时候可能会往 Buffer 中集中送入大量数据,
     * 但最终解包出来的数据并无法正确判断
     * */
    public final static int FLAG_DATA_TRANSFORMABLE = 1 << 12;

    /**
     * 用于判断序列化模式
     *
     * 要求 Middleware 将消息送入 Buffer 的时候需要保证顺序
     * */
    public final static int FLAG_SERIAL_MODE = 1 << 14;

    /**
     * 大数据传输标识, 显式要求 Service 进行分块传输
     * */
    public final static int FLAG_BIG_DATA = 1 << 15;

    /**
     * 即时性数据标识,用于告知中转不做延迟对比
     * */
    public final static int FLAG_DATA_SYNC_REALTIME = 1 << 16;

    public final static int FLAG_HAS_EXTRA_FILE = 1 << 10;

    public final static int FLAG_MASK = 207;

    public static final String HTTP_METHOD_POST = "post";
    public static final String HTTP_METHOD_PUT = "put";

    public static final String HTTP_METHOD_GET = "get";

    public DataItem() {
    }

    /**
     * Business Set Data 2 request, cache enabled when data is present
     */
    public DataItem(String url, String action, String owner, String method, String data) {
        // The cache bit follows the presence of a body, so passing null data gives an item with
        // FLAG_CACHE clear.
        this(url, action, owner, method, data, data != null);
    }

    /**
     * Business Set Data 2 request with cache[Optional]
     */
    public DataItem(String url, String action, String owner, String method, String data, boolean cacheEnable) {
        this(url, action, owner, method, data, cacheEnable, false);
    }

    public DataItem(String url, String action, String owner, String method) {
        // The cast selects the String overload rather than the byte[] one.
        this(url, action, owner, method, (String) null);
    }

    /**
     * Business Set Data 2 request with cache & compress[Optional]
     */
    public DataItem(String url, String action, String owner, String method, String data, boolean cacheEnable, boolean compressEnable) {
        this(url, action, owner, method, data, cacheEnable, compressEnable, 0);
    }


    public DataItem(String url, String action, String owner, String method, String data, boolean cacheEnable, boolean compressEnable, long timeout) {
        // For example, cacheEnable true with compressEnable false gives flags 1, and both true
        // gives 3.
        int cacheFlag = 0;
        cacheFlag |= (cacheEnable ? FLAG_CACHE : 0);
        cacheFlag |= (compressEnable ? FLAG_COMPRESS : 0);
        // Each new item gets a fresh identifier from DataUtils; from instead restores the
        // identifier carried in the JSON.
        setIdentifier(DataUtils.generateId());
        setUrl(url);
        setAction(action);
        setOwner(owner);
        setMethod(method);
        setData(data);
        setFlags(cacheFlag);
        setTimeout(timeout);
        setState(STATE_NEW);
        // Starting with an empty object lets header and extra calls work at once on items built
        // this way.
        extraData = new JSONObject();
    }


    /**
     * Business 2 Data
     */
    public DataItem(String url, String action, String owner, String method, byte[] data) {
        // The bytes are decoded with the platform default charset; a null array throws here.
        this(url, action, owner, method, new String(data));
    }

    /**
     * Marks compressed payloads; compressData, decompress and removePrefix use its presence to
     * tell the stored form from raw text.
     */
    public static final String PREFIX_COMPRESS = "<!@@%C%&&!>";

    private String compressData(String rawData) {
        // Tagged input is returned unchanged, so running stored data through here again, as
        // toString does, never compresses it twice.
        if (rawData.startsWith(PREFIX_COMPRESS)) {
            return rawData;
        }
        // Base64.DEFAULT wraps lines and ends its output with a newline, which is the final
        // character that decompress and removePrefix cut off with length() - 1.
        return PREFIX_COMPRESS + Base64.encodeToString(Utils.BytesZipUtil.gZip(rawData.getBytes()), Base64.DEFAULT);
    }

    public byte[] decompress(String rawData) {
        if (rawData.startsWith(PREFIX_COMPRESS)) {
            // Drops the prefix and the trailing newline before decoding and gunzipping; untagged
            // input is treated as bare Base64 of gzip bytes.
            return Utils.BytesZipUtil.unGZip(Base64.decode(rawData.substring(PREFIX_COMPRESS.length(), rawData.length() - 1), Base64.DEFAULT));
        }
        return Utils.BytesZipUtil.unGZip(Base64.decode(rawData, Base64.DEFAULT));
    }

    public String removePrefix(String rawData) {
        try {
            if (rawData.startsWith(PREFIX_COMPRESS)) {
                // Returns the Base64 text without the marker or final character; for null input
                // the exception is printed and null is returned.
                return rawData.substring(PREFIX_COMPRESS.length(), rawData.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawData;
    }

    public static DataItem from(String rawJSON) {
        // The no-arg constructor is used, so extraData stays null unless "E" holds non-empty JSON
        // text.
        DataItem item = new DataItem();
        try {
            JSONObject dataJSONObject = new JSONObject(rawJSON);
            // Missing keys read as "" or 0 through the opt getters; setMethod then turns an empty
            // method into "get", and setData turns an empty body into the compressed empty string.
            item.setIdentifier(dataJSONObject.optString("I"));
            item.setUrl(dataJSONObject.optString("U"));
            item.setAction(dataJSONObject.optString("A"));
            item.setOwner(dataJSONObject.optString("O"));
            item.setMethod(dataJSONObject.optString("M"));
            // A "D" value written by toString already carries the prefix, so setData keeps it as
            // is.
            item.setData(dataJSONObject.optString("D"));
            item.setFlags(dataJSONObject.optInt("F"));
            item.setTimeout(dataJSONObject.optLong("T"));
            item.setState(dataJSONObject.optInt("S"));
            item.setCode(dataJSONObject.optInt("C"));

            // getString throws when "E" is absent; the catch then returns the item with every
            // other field already filled.
            String scanData = dataJSONObject.getString("E");
            if (scanData != null)
                item.setExtraData(scanData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Header 存放在 extraData 的 "key_header" 下
     */
    public boolean hasHeader() {
        // Checks only that the key exists, not that its value is a JSON object.
        return extraData != null && extraData.has("key_header");
    }

    public String getHeaderValByKey(String key) {
        if (extraData == null) {
            return null;
        }
        JSONObject headers = extraData.optJSONObject("key_header");
        if (headers == null) {
            return null;
        }
        // optString gives "" for an absent header, so null means only that no header object
        // exists.
        return headers.optString(key);
    }

    public boolean addHeader(String key, String val) {
        // headers is always null at this point, so the lookup below always runs.
        JSONObject headers = null;
        if (!hasHeader() && extraData == null) {
            extraData = new JSONObject();
            try {
                extraData.put("key_header", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if (!extraData.has("key_header")) {
                extraData.put("key_header", new JSONObject());
            }
            if (headers == null) {
                // getJSONObject throws when "key_header" holds a non-object value, and the catch
                // turns that into false.
                headers = extraData.getJSONObject("key_header");
            }
            if (headers == null) {
                return false;
            }
            // Replaces any existing value for the same key; in org.json a null val removes the key
            // instead.
            headers.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean removeHeader(String key) {
        // Nothing to remove counts as success; otherwise the result says whether the key was
        // present.
        if (TextUtils.isEmpty(key) || !hasHeader()) {
            return true;
        }
        if (extraData == null) {
            return true;
        }
        try {
            JSONObject headers = extraData.getJSONObject("key_header");
            if (headers == null) {
                return false;
            }
            Object ret = headers.remove(key);
            return ret != null;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when there is no header object, so callers must check before iterating.
     */
    public Iterator<String> retrieveAllHeaderKeys() {
        if (extraData == null) {
            return null;
        }
        JSONObject headers = extraData.optJSONObject("key_header");
        if (headers == null) {
            return null;
        }
        return headers.keys();
    }

    /**
     * Key Value Pair For Middle Use
     */
    public JSONObject getExtraData() {
        // Never returns null: it creates and keeps an empty object, so changes made through the
        // returned object stay on this item.
        if (extraData == null) {
            extraData = new JSONObject();
        }
        return extraData;
    }

    public String getExtraValByKey(String key) {
        if (TextUtils.isEmpty(key) || extraData == null) {
            return null;
        }
        // Gives "" for an absent key, and null only for an empty key or missing extras.
        return extraData.optString(key);
    }

    public boolean removeExtraPairByKey(String key) {
        if (extraData == null) {
            return true;
        }
        // True only when the key was present; missing extras count as success.
        Object ret = extraData.remove(key);
        return ret != null;
    }

    public Iterator<String> retrieveAllExtraKeys() {
        if (extraData == null) {
            return null;
        }
        return extraData.keys();
    }

    public void setExtraData(String extra) {
        // Empty input clears the extras rather than storing an empty object, so hasHeader is false
        // afterwards.
        if (TextUtils.isEmpty(extra)) {
            this.extraData = null;
            return;
        }
        try {
            this.extraData = new JSONObject(extra);
        } catch (JSONException e) {
            // On bad JSON the previous extras are discarded as well, not kept.
            this.extraData = null;

            SolidLogger.getInstance().with("WH-SRV", "setExtraData ERROR. Failed To Set Extra Data For : [" + extra + "] . NEED JSON.");
            Log.i("WH-SRV", "setExtraData ERROR. Failed To Set Extra Data For : [" + extra + "] . NEED JSON. Stack is :", e);
        }
    }

    public void addExtraPair(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            // An empty key throws here, while the other extra methods return quietly on such
            // input.
            throw new IllegalArgumentException("KEY Must Not Be NULL!");
        }
        if (extraData == null) {
            extraData = new JSONObject();
        }
        try {
            extraData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setMethod(String method) {
        // A null or empty method becomes "get"; other values are stored as given, with no case
        // change.
        this.method = TextUtils.isEmpty(method) ? HTTP_METHOD_GET : method;
    }

    public void setData(String data) {
        // A null body is stored as the compressed empty string, so getData does not return null
        // after setData.
        if (data == null) {
            data = "";
        }
        this.data = compressData(data);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void addFlags(int flags) {
        // For example, flags 1 with addFlags(8) gives 9.
        this.flags = this.flags | flags;
    }

    public void clearFlags(int flags) {
        // Clears only the given bits: flags 11 (1|2|8) with clearFlags(2) gives 9.
        this.flags = (~flags) & this.flags;
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of the argument is set, so hasFlag(FLAG_CACHE | FLAG_COMPRESS)
        // needs both; hasFlag(0) is always true.
        return ((this.flags & flag) == flag);
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getOwner() {
        return owner;
    }

    public String getMethod() {
        return method;
    }

    public String getData() {
        // Returns the stored compressed form; decompress gives back the original bytes.
        return data;
    }

    public int getFlags() {
        return this.flags;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public int getState() {
        return this.state;
    }

    public boolean isCacheEnabled() {
        return ((this.flags & FLAG_CACHE) == FLAG_CACHE);
    }

    public boolean isCompressEnabled() {
        // Reports only the bit; setData compresses every body whatever this bit says.
        boolean ret = ((this.flags & FLAG_COMPRESS) == FLAG_COMPRESS);
        return ret;
    }

    @Override
    public String toString() {
        JSONObject converter = new JSONObject();
        try {
            converter.put("I", this.identifier);
            converter.put("U", url);
            converter.put("A", action);
            converter.put("O", owner);
            converter.put("M", method);
            // Writes back into the field, so an item from the no-arg constructor gets a compressed
            // empty body on its first toString.
            if (data == null) {
                data = "";
            }
            data = compressData(data);
            converter.put("D", data);
            converter.put("F", flags);
            converter.put("T", timeout);
            converter.put("S", state);
            // Extras go out as a nested JSON string, which from parses again through setExtraData;
            // absent extras give "", so from leaves them null.
            converter.put("E", extraData == null ? "" : extraData.toString());
            converter.put("C", code);
            // from does not read "isSerial"; the serial bit comes back only through "F".
            if (hasFlag(FLAG_SERIAL_MODE)) {
                converter.put("isSerial", "YES");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return converter.toString();
    }

    public String toShortString() {
        JSONObject converter = new JSONObject();
        try {
            converter.put("I", this.identifier);
            converter.put("U", url);
            converter.put("A", action);
            converter.put("O", owner);
            converter.put("M", method);
            converter.put("F", flags);
            converter.put("T", timeout);
            converter.put("S", state);
            converter.put("E", extraData == null ? "" : extraData.toString());
            // The body is replaced by a placeholder so logs carry no payload; since setData always
            // stores a prefixed body, "[EMPTY]" shows only for items never given data.
            converter.put("D", TextUtils.isEmpty(data) ? "[EMPTY]" : "▂ #有<数据>料# ▂");
            converter.put("C", code);
            if (hasFlag(FLAG_SERIAL_MODE)) {
                converter.put("isSerial", "YES");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return converter.toString();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 提取 TO SOMEONE 的请求所对应的 Package
     * <p>
     * 将 Package 中的 # 号前的作为包名,#因为后的借用为正则,如果有则使用 INTERNAL Category + 指定包名的 Action 唤起
     *
     * @return 返回 DataItem 的TO 对应服务名
     */
    public String[] trackTargetPackageAndAction() {
        // Command.isInternal decides; for any other action this throws with the whole item in the
        // message.
        if (!Command.isInternal(action)) {
            //OWNER should be regarded as Target Package Name
            throw new IllegalArgumentException("Error For Extract Target Package! " + this.toString());
        }
        // The target comes from the "target" extra, else the owner, else the "*" wildcard.
        String targetNameOrPackage = getExtraValByKey("target");
        if (TextUtils.isEmpty(targetNameOrPackage)) {
            targetNameOrPackage = this.getOwner();
        }
        if (TextUtils.isEmpty(targetNameOrPackage)) {
            targetNameOrPackage = "*";
        }
        //Use # to divide package &Action(Regex Optional)
        String[] ret = targetNameOrPackage.split("#");
        // split never returns null, so the length check does the work: "com.a" with no '#' becomes
        // ["com.a", "*"].
        if (ret == null || ret.length < 2) {
            ret = new String[]{targetNameOrPackage, "*"};
        }
        return ret;
    }

    /**
     * Attention Pls -- There Cant Be #  Symbol In Package Name,
     * Pkg+Action Pattern Is : "com....#actions...."
     */
    public String trackWho() {
        String targetNameOrPackage = getExtraValByKey("target");
        if (TextUtils.isEmpty(targetNameOrPackage)) {
            targetNameOrPackage = this.owner;
        }
        // Unlike trackTargetPackageAndAction there is no internal-action check and no "*"
        // fallback, so the target extra or owner must be non-null; "com.a#sync" gives "com.a".
        return targetNameOrPackage.split("#")[0];
    }

    public HashSet<String> trackTargetActionSet() {
        HashSet<String> ret = new HashSet<String>();
        // The action part is split on '|': "sync|push" gives {"sync", "push"}, and a target
        // without '#' gives {"*"}; exceptions from trackTargetPackageAndAction propagate.
        ret.addAll(Arrays.asList(trackTargetPackageAndAction()[1].split("\\|")));
        return ret;
    }
}
