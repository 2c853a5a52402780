package com.normezo.watch.transport.httpsupport;

import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * File and log helpers of the HTTP support parts.
 */
public final class Utils {
    /** The gzip helpers of DataUtils, under the name DataItem uses. */
    public static class BytesZipUtil extends DataUtils.BytesZipUtil {
    }

    private Utils() {
    }

    public static void log(String msg) {
        Log.i("WH-UTILS", msg);
    }

    /**
     * The whole file in the platform charset, the one DataUtils.saveToFileAndManage writes with;
     * null when it cannot be read.
     */
    public static String readFileToString(String path) {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return new String(bytes);
        } catch (IOException e) {
            Log.w("WH-UTILS", "cannot read " + path, e);
            return null;
        }
    }

    public static void writeStringToFile(File file, String data, String charsetName) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(charsetName));
        }
    }
}
