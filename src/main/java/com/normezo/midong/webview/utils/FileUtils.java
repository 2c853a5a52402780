/*
 * Builds paths under the external storage root, which the constructor reads once. It can create
 * directories and files there and copy an InputStream into a file. write2SDFromInput creates the
 * directory before the file so the parent exists when createNewFile runs. On any failure it
 * deletes the partly written file and returns null.
 */
package com.normezo.midong.webview.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Ends with a separator, so the dir and path arguments are joined to it as relative names.
     */
    private String SDCardRoot;
    private static String TAG = "FileUtils";
    public FileUtils() {
        //外部的根目录
        SDCardRoot = Environment.getExternalStorageDirectory() + File.separator;
        Log.d(TAG,"  SDCardRoot  is  " + SDCardRoot);
    }
    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File createFileInSDCard(String fileName, String dir) throws IOException {
        File file = new File(SDCardRoot + dir + File.separator + fileName);
        // If the file already exists, createNewFile leaves it in place and the same file is
        // returned; its return value is ignored.
        file.createNewFile();
        return file;
    }
    /**
     * 在SD卡上创建目录
     */
    public File createSDDir(String dirName) {
        File dir = new File(SDCardRoot + File.separator + dirName);
        // The result of mkdirs is ignored, so an existing directory is not treated as a failure.
        dir.mkdirs();
        return dir;
    }
    /**
     * 判断文件是否存在
     */
    public boolean isFileExist(String fileName, String path) {
        File file = new File(SDCardRoot + path + File.separator + fileName);
        return file.exists();
    }
    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String fileName, String dir, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(dir);
            file = createFileInSDCard(fileName, dir);
            output = new FileOutputStream(file);
            //读取大文件
            byte[] buffer = new byte[4 * 1024];
            int read;
            // read returns -1 at end of stream, and only the bytes actually read are written; a
            // final chunk of 1000 bytes writes 1000, not 4096.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception e) {
            Log.d(TAG,"写数据异常：" + e);
            // Removes the partial file so that a null return is the only sign of failure.
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                Log.d(TAG,"error：" + e);
            }
        }
        return file;
    }
}
