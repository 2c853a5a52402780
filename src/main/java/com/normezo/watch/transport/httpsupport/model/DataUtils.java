/*
 * Static helpers for a transport layer: writing text to files under a fixed sdcard directory,
 * first-launch detection through the default SharedPreferences, generating identifiers and reading
 * a timestamp back out of them, decoding Base64 and GZIP payloads, and copying fields between
 * DataItem and DataBundle. saveToFileAndManage deletes a tag's file and then hands off to
 * appendToFile, and both hold the DataUtils.class lock so writes do not interleave. generateId
 * builds "prefix_digits" strings whose digit part drawTimeStamp later parses. The two conversion
 * methods use the same eleven key strings, so each field lands under the same key in both
 * directions.
 */
package com.normezo.watch.transport.httpsupport.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.httpsupport.GlobalDefine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DataUtils {

    /**
     * Root directory for tag files; saveToFileAndManage appends the tag to it as the file name.
     */
    public final static String DPATH_PARENT = "/sdcard/.dpath";

    /**
     * Opens the file in "rw" mode; if that throws FileNotFoundException, it creates the parent
     * directories and the file and retries once, and if the retry fails it logs and returns
     * without writing. The parent is cut at the last separator, so "/sdcard/.dpath/abc" gives
     * "/sdcard/.dpath".
     */
    private static void appendToFile(String path, String info) {
        synchronized (DataUtils.class) {
            RandomAccessFile out;
            try {
                out = new RandomAccessFile(path, "rw");
            } catch (FileNotFoundException e) {
                try {
                    String parent = path.substring(0, path.lastIndexOf(File.separator));
                    new File(parent).mkdirs();
                    File file = new File(path);
                    file.createNewFile();
                    out = new RandomAccessFile(path, "rw");
                } catch (IOException ioe) {
                    Log.i("slog", "file write failed : " + path, e);
                    return;
                }
            }
            String log = info.toString();
            try {
                // Seeking to the current length makes the write append; without it the bytes would
                // overwrite the file from offset 0.
                out.seek(out.length());
                // getBytes() encodes with the platform default charset.
                out.write(log.getBytes());
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Replaces the file for the tag with the given data.
    public static String saveToFileAndManage(String tag, String info) {
        // Holding the lock across the delete and the append stops another caller from writing
        // between them. Java monitors are reentrant, so the nested lock in appendToFile does not
        // block.
        synchronized (DataUtils.class) {
            // String.valueOf turns a null tag into the file name "null".
            String filePath = DPATH_PARENT + File.separator + String.valueOf(tag);

            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            appendToFile(filePath, info);
            return filePath;
        }
    }

    /**
     * Static and never reset to false, so once one call sees a first launch, every later call in
     * the same process also returns true, even after the preference has been cleared.
     */
    private static boolean firstBootFlag = false;

    public final static String FIRST_LAUNCH_KEY = "__key_first_boot";

    public static boolean isFirstBoot(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key defaults to true, so only the very first read after install finds it true.
        boolean who = prefs.getBoolean(FIRST_LAUNCH_KEY, true);
        Log.i("DataUtil", "isFirstBoot: " + who);

        if (who) {
            firstBootFlag = true;
            // commit() writes synchronously, so the false value is stored before this method
            // returns.
            prefs.edit().putBoolean(FIRST_LAUNCH_KEY, false).commit();
        }

        return firstBootFlag;
    }

    public static final Long drawTimeStamp(DataItem dataItem) {
        // The time part of the identifier follows its last '_'.
        if (dataItem == null) return null;
        String targetWho = dataItem.getIdentifier();

        if (TextUtils.isEmpty(targetWho)) {

            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "====item =====>" + dataItem + " , but targetWho is NULL!");
            }
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "====item =====>"
                        + dataItem + " , but targetWho is NULL!");
            }
            return null;
        }

        // When there is no '_', lastIndexOf gives -1 and the +1 makes it 0, so the whole
        // identifier is parsed. For example, "a1b2c3d4_0123456789" yields "0123456789".
        String strTime = targetWho.substring(targetWho.lastIndexOf("_", targetWho.length() - 1) + 1);
        if (TextUtils.isEmpty(strTime)) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "====strTime =====>" + dataItem + " , time is NULL!");
            }
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "====strTime =====>" + dataItem + " , time is NULL!");
            }

            return null;
        }

        // If parsing throws, 0 stays in place and is returned rather than null, so callers cannot
        // tell a parse failure from a literal zero.
        Long parsedTS = 0l;
        try {
            parsedTS = Long.valueOf(strTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // This only logs; parsedTS is still returned as it is.
        if (parsedTS == 0l || dataItem == null) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "Warning: ====parsed time is ))))) 0/NULL =====>" + dataItem);
            }
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "Warning: ====parsed time is ))))) 0/NULL =====>" + dataItem);
            }
        }

        return parsedTS;
    }

    /**
     * Takes the first 8 characters of a random UUID and joins them with '_' to a slice of the
     * current milliseconds that drops the first two digits and the last one. A 13-digit value
     * leaves its 3rd through 12th digits, 10 in all. drawTimeStamp can parse that slice, but it is
     * not the original time.
     */
    public final static String generateId() {
        String prefix = UUID.randomUUID().toString().substring(0, 8);
        String ts = String.valueOf(getTimeStamp());
        String suffix = ts.substring(2, ts.length() - 1);

        StringBuffer sb = new StringBuffer();
        sb.append(prefix).append("_").append(suffix);

        return sb.toString();
    }

    public final static Long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Key names for item fields; KEY_CODE is shared by both conversion methods below.
     */
    public static final class DataItemKey {

        public static final String KEY_EXTRA_HEADER = "key_header";
        public static final String KEY_CODE = "key_code";

        public static final class EXTRA {

            public static final String KEY_EXTRA_FILE_DATA = "exf";
            public static final String KEY_EXTRA_EXTENSION_SLOT_FRAME = "extra_slot_frame";
            public static final String KEY_EXTRA_EXTENSION_SLOT_POINT = "extra_slot_point";

            public static final String KEY_DUMPED_EXTRA_PATH = "exf_path";

            public static final String KEY_COMBO_RES_PUTURL = "putURL";
            public static final String KEY_COMBO_RES_GETURL = "getURL";
        }
    }

    /**
     * Returns null for a null item or empty data. Returns "" when the prefix-stripped text is
     * empty, when Base64 decoding fails, or when any other exception occurs. Otherwise it returns
     * the ungzipped text, decoded with the platform default charset.
     */
    public static final String drillUnzipData(DataItem dataItem) {
        if (dataItem == null) return null;

        try {
            String orig = dataItem.getData();
            if (TextUtils.isEmpty(orig)) return null;

            String stripedOrig = dataItem.removePrefix(orig);
            if (TextUtils.isEmpty(stripedOrig)) return "";
            byte[] decoded = null;
            try {
                decoded = Base64.decode(stripedOrig, Base64.DEFAULT);
            } catch (Exception ex) {
                return "";
            }

            // When the bytes are not valid GZIP, unGZip returns null, new String(null) throws, and
            // the outer catch turns that into "".
            String decompressed = new String(BytesZipUtil.unGZip(decoded));
            return decompressed;
        } catch (Exception me) {
            me.printStackTrace();
        }
        return "";
    }

    public static class BytesZipUtil {

        /**
         * Returns null if compression throws. finish() and close() run before toByteArray() so the
         * GZIP trailer is already in bos. The finally block closes both streams again in case the
         * try exited early.
         */
        public static byte[] gZip(byte[] data) {
            byte[] b = null;
            ByteArrayOutputStream bos = null;
            GZIPOutputStream gzip = null;
            try {
                bos = new ByteArrayOutputStream();
                gzip = new GZIPOutputStream(bos);
                gzip.write(data);
                gzip.finish();
                gzip.close();
                b = bos.toByteArray();
                bos.close();
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return b;
        }

        /**
         * Reads in 1024-byte chunks until read returns -1. Any exception, including a null input
         * or a bad GZIP header, makes it return null instead of partial output.
         */
        public static byte[] unGZip(byte[] data) {
            byte[] b = null;
            ByteArrayInputStream bis = null;
            GZIPInputStream gzip = null;
            ByteArrayOutputStream baos = null;

            try {
                bis = new ByteArrayInputStream(data);
                gzip = new GZIPInputStream(bis);
                byte[] buf = new byte[1024];
                int num;
                baos = new ByteArrayOutputStream();
                while ((num = gzip.read(buf, 0, buf.length)) != -1) {
                    baos.write(buf, 0, num);
                }
                b = baos.toByteArray();
                baos.flush();
                baos.close();
                gzip.close();
                bis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return b;
        }
    }

    /**
     * Builds a new DataItem by reading each of the eleven keys that createDataItemToDataBundle
     * writes.
     */
    public static DataItem createDataBundleToDataItem(DataBundle dataBundle) {
        DataItem item = new DataItem();
        item.setAction(dataBundle.getString("key_action"));
        item.setOwner(dataBundle.getString("key_owner"));
        item.setUrl(dataBundle.getString("key_url"));
        item.setState(dataBundle.getInt("key_state"));
        item.setIdentifier(dataBundle.getString("key_id"));
        item.setMethod(dataBundle.getString("key_method"));
        item.setData(dataBundle.getString("key_data"));
        item.setFlags(dataBundle.getInt("key_flags"));
        item.setTimeout(dataBundle.getLong("key_timeout"));
        item.setExtraData(dataBundle.getString("key_extra"));
        item.setCode(dataBundle.getInt(DataItemKey.KEY_CODE));
        return item;
    }

    public static DataBundle createDataItemToDataBundle(DataItem dataItem) {
        DataBundle bundle = new DataBundle();
        bundle.putString("key_action", dataItem.getAction());
        bundle.putString("key_owner", dataItem.getOwner());
        bundle.putString("key_url", dataItem.getUrl());
        bundle.putInt("key_state", dataItem.getState());
        bundle.putString("key_id", dataItem.getIdentifier());
        bundle.putString("key_method", dataItem.getMethod());
        bundle.putString("key_data", dataItem.getData());
        bundle.putInt("key_flags", dataItem.getFlags());
        bundle.putLong("key_timeout", dataItem.getTimeout());
        // The extra data is stored as its toString() form, which matches the getString read in
        // createDataBundleToDataItem.
        bundle.putString("key_extra", dataItem.getExtraData().toString());
        bundle.putInt(DataItemKey.KEY_CODE, dataItem.getCode());
        return bundle;
    }
}
