package com.normezo.watch.ota;

import android.content.Context;
import android.os.Handler;

import com.normezo.watch.ota.utils.HmdsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkTool {

	public static int connect(HttpURLConnection urlConnectiong){
		int respondCode = -1;
		try {
			if( urlConnectiong != null ){
				urlConnectiong.connect();
				respondCode=urlConnectiong.getResponseCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		HmdsLog.d("NetworkTool","respond_code="+respondCode);
		return respondCode;
	}

	public static void disconnect(HttpURLConnection urlConnectiong){
		if( urlConnectiong != null )
			urlConnectiong.disconnect();
	}

	public static HttpURLConnection openUrl(Context context,String urlStr){

		HmdsLog.d("NetworkTool","Network urlStr["+urlStr+"]");

		HttpURLConnection urlConnectiong = null;
		try {
			URL url = new URL(urlStr);
			urlConnectiong = (HttpURLConnection) url.openConnection();
			urlConnectiong.setConnectTimeout(60000);
			urlConnectiong.setReadTimeout(300000);
			urlConnectiong.setRequestMethod("GET");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return urlConnectiong;
	}


	public static void download2File(Context context,BeanDownload download,Handler handler) {

		HmdsLog.d("NetworkTool","down load file = "+download.name
				+" md5 value = "+download.md5);
		File file2Save = new File(download.name);
		byte[] buffer = new byte[2048];

		FileOutputStream fos = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnectiong = null;
		RandomAccessFile accessFile = null;
		int readLen=0;

		try {
			// support resume-download mode
			if (download.size > 0) {
				HmdsLog.i("NetworkTool","star to resume download");
				accessFile = new RandomAccessFile(file2Save, "rw");
				accessFile.setLength(download.size);
				urlConnectiong = openUrl(context,download.url);
				urlConnectiong.setRequestProperty("Range", "bytes=" + download.loadedSize
						+ "-" + (download.size-1));
				int connect = connect(urlConnectiong);
				if( connect == HttpURLConnection.HTTP_PARTIAL ){
					inputStream = urlConnectiong.getInputStream();
					while ((readLen = inputStream.read(buffer)) != -1 && download.enable) {
						accessFile.seek(download.loadedSize);
						accessFile.write(buffer,0,readLen);
						download.loadedSize += readLen;
						handler.obtainMessage(400, download).sendToTarget();
					}
				}
			} else {
				HmdsLog.i("NetworkTool","star to new download");
				download.loadedSize = 0;
				if( !file2Save.exists() ){
					file2Save.createNewFile();
				}
				handler.obtainMessage(400, download).sendToTarget();
				fos = new FileOutputStream(file2Save);
				urlConnectiong = openUrl(context,download.url);
				int connect = connect(urlConnectiong);
				HmdsLog.i("NetworkTool","NetworkTool respondCode="+connect);
				if( connect == HttpURLConnection.HTTP_OK ){
					download.size = urlConnectiong.getContentLength();
					inputStream = urlConnectiong.getInputStream();
					while ((readLen = inputStream.read(buffer)) != -1 && download.enable) {
						fos.write(buffer,0,readLen);
						download.loadedSize += readLen;
						handler.obtainMessage(400, download).sendToTarget();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			download.enable = false;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if( urlConnectiong != null ){
					disconnect(urlConnectiong);
				}
				if (fos != null) {
					fos.close();
				}
				if (accessFile != null) {
					accessFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
