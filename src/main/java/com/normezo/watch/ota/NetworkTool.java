/*
 * Performs the HTTP GET that fills a BeanDownload's target file, either from scratch or resuming
 * from loadedSize with a Range request. openUrl builds the connection with timeouts, and connect
 * returns its status code or -1 on an I/O error. download2File drives both, copies the body in
 * 2048-byte chunks and posts a 400 message carrying the BeanDownload after each chunk. Errors are
 * caught rather than thrown, so callers learn the outcome only from enable, size and loadedSize.
 */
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

	/**
	 * Returns -1 for a null connection or when connecting or reading the status fails.
	 */
	public static int connect(HttpURLConnection urlConnection){
		int respondCode = -1;
		try {
			if( urlConnection != null ){
				urlConnection.connect();
				respondCode=urlConnection.getResponseCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		HmdsLog.d("NetworkTool","respond_code="+respondCode);
		return respondCode;
	}

	public static void disconnect(HttpURLConnection urlConnection){
		if( urlConnection != null )
			urlConnection.disconnect();
	}

	/**
	 * Returns null when the URL is null or malformed or opening fails; the connect timeout is 60
	 * seconds and the read timeout 300 seconds.
	 */
	public static HttpURLConnection openUrl(Context context,String urlStr){

		HmdsLog.d("NetworkTool","Network urlStr["+urlStr+"]");

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(60000);
			urlConnection.setReadTimeout(300000);
			urlConnection.setRequestMethod("GET");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return urlConnection;
	}


	public static void download2File(Context context,BeanDownload download,Handler handler) {

		HmdsLog.d("NetworkTool","down load file = "+download.name
				+" md5 value = "+download.md5);
		File file2Save = new File(download.name);
		byte[] buffer = new byte[2048];

		FileOutputStream fos = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		RandomAccessFile accessFile = null;
		int readLen=0;

		try {
			// support resume-download mode
			if (download.size > 0) {
				HmdsLog.i("NetworkTool","star to resume download");
				accessFile = new RandomAccessFile(file2Save, "rw");
				// Presizing to the full length lets chunks be written at any offset inside the
				// file.
				accessFile.setLength(download.size);
				urlConnection = openUrl(context,download.url);
				// For loadedSize 1000 and size 5000 this asks for bytes=1000-4999, the inclusive
				// remainder; a null connection from openUrl throws here, and the catch clears
				// enable.
				urlConnection.setRequestProperty("Range", "bytes=" + download.loadedSize
						+ "-" + (download.size-1));
				int responseCode = connect(urlConnection);
				// Any status other than 206 reads nothing, so loadedSize stays short of size and
				// the caller treats the run as failed.
				if( responseCode == HttpURLConnection.HTTP_PARTIAL ){
					inputStream = urlConnection.getInputStream();
					while ((readLen = inputStream.read(buffer)) != -1 && download.enable) {
						// Seeking on every chunk keeps the write position tied to loadedSize.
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
				// Opening the stream truncates any earlier partial file.
				fos = new FileOutputStream(file2Save);
				urlConnection = openUrl(context,download.url);
				int responseCode = connect(urlConnection);
				HmdsLog.i("NetworkTool","NetworkTool respondCode="+responseCode);
				if( responseCode == HttpURLConnection.HTTP_OK ){
					// getContentLength gives -1 when the server sends no length, which the
					// caller's size check then rejects.
					download.size = urlConnection.getContentLength();
					inputStream = urlConnection.getInputStream();
					while ((readLen = inputStream.read(buffer)) != -1 && download.enable) {
						fos.write(buffer,0,readLen);
						download.loadedSize += readLen;
						handler.obtainMessage(400, download).sendToTarget();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing enable marks the run as stopped, so DownloadThread reports it as
			// interrupted.
			download.enable = false;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if( urlConnection != null ){
					disconnect(urlConnection);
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
