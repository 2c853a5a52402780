package com.normezo.midong.webview.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder under external storage.
 */
public class HttpDownLoader {

    /**
     * 0 when downloaded, 1 when the file is already there, -1 on failure.
     */
    public int downloadFiles(String url, String dir, String fileName) {
        FileUtils fileUtils = new FileUtils();
        if (fileUtils.isFileExist(fileName, dir)) {
            return 1;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream input = connection.getInputStream()) {
                return fileUtils.write2SDFromInput(fileName, dir, input) == null ? -1 : 0;
            }
        } catch (Exception e) {
            Debug.e("HttpDownLoader", "download " + url + ": " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
