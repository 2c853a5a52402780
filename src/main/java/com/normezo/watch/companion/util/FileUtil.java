/*
 * Small file-system helpers: a chunked stream copy that reports success, a depth-first recursive
 * delete, and an existence check that logs its answer.
 */
package com.normezo.watch.companion.util;

import com.normezo.watch.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Returns true only when the source exists and every 1024-byte chunk was written. A missing
     * source returns false without opening the target, and an existing target is truncated by
     * FileOutputStream before the write.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean complete = false;
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            if (new File(oldPath).exists()) {
                inStream = new FileInputStream(oldPath);
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = (inStream.read(buffer))) != -1) {
                    fs.write(buffer, 0, length);
                }
                complete = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so a failed read or write still releases the
            // handles that were opened.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.flush();
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return complete;
    }


    /**
     * 删除文件或者文件夹
     */
    public static void deleteFile(File file) {
        // Null or absent input is a no-op; nothing is returned, so callers must check existence
        // afterwards to learn whether removal worked.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be listed; that case and an empty
            // directory both go straight to deleting the directory itself.
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            // Children are removed depth-first before their parent, because a directory must be
            // empty before it can be deleted.
            for (File f : files) {
                deleteFile(f);
            }
            file.delete();
        }
    }

    public static boolean isExists(File file) {
        // Logs NULL for a null argument instead of calling exists on it.
        Log.d("Util-File", "File : " + file + ", IsExists : " + (file != null ? file.exists() : "NULL"));
        boolean ret = false;
        if (file != null && file.exists()) {
            ret = true;
        }
        return ret;
    }
}
