/*
 * Holds one download's url, target path, md5, byte counts, state and run flag, and keeps the last
 * unfinished download in a private SharedPreferences file. DownloadThread and NetworkTool read and
 * change the same instance while a download runs, with enable acting as the stop signal between
 * them. updateLastDownload saves five fields under fixed keys and clearLastDownload resets them.
 * The getLast* methods read them back, defaulting to an empty string or zero when nothing was
 * saved.
 */
package com.normezo.watch.ota;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.ota.utils.HmdsLog;

public class BeanDownload {
    /**
     * States run from 0 to 4 in declaration order, each one more than the one before, so inserting
     * a constant shifts every later value.
     */
    public final static int STATE_LOADING=0;
    public final static int STATE_COMPLETED=STATE_LOADING+1;
    public final static int STATE_INTERRUPTED=STATE_COMPLETED+1;
    public final static int STATE_DOWNLOAD_FAIL=STATE_INTERRUPTED+1;
    public final static int STATE_FILE_EXIST=STATE_DOWNLOAD_FAIL+1;

    public final static String DEFAUL_STRING="null";
    public String url;
    public String name;
    /**
     * Bytes written so far; the resume path uses it as both the Range start and the file offset,
     * so it must not exceed size.
     */
    public long loadedSize;
    /**
     * Total bytes expected; above zero selects the resume branch in NetworkTool.download2File,
     * while zero or less selects a fresh download.
     */
    public long size;
    public int state;
    /**
     * Cleared by DownloadThread.shut or on a download error, which ends the copy loop at its next
     * check.
     */
    public boolean enable;
    public String md5;


    public static void clearLastDownload(Context context){
        // Mode 0 is Context.MODE_PRIVATE; every accessor uses this same file name and these keys,
        // so renaming one breaks the pairing.
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference", 0);
        HmdsLog.d("HmOta-BeanDownload","clear last download result");
        // Each put is committed on its own, so each key is written synchronously before the next
        // one starts.
        sp.edit().putString("config_last_filename","").commit();
        sp.edit().putLong  ("config_last_filesize",0).commit();
        sp.edit().putLong  ("config_last_loadsize",0).commit();
        sp.edit().putString("config_last_md5","").commit();
        sp.edit().putString("config_last_url","").commit();
    }

    public static void updateLastDownload(Context context, BeanDownload downloadInfo){
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference", 0);
        HmdsLog.d("HmOta-BeanDownload","update last download result : "+downloadInfo);
        sp.edit().putString("config_last_filename",downloadInfo.name).commit();
        sp.edit().putLong  ("config_last_filesize",downloadInfo.size).commit();
        sp.edit().putLong  ("config_last_loadsize",downloadInfo.loadedSize).commit();
        sp.edit().putString("config_last_md5",downloadInfo.md5).commit();
        sp.edit().putString("config_last_url",downloadInfo.url).commit();
    }

    public static String getLastFilename(Context context){
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference", 0);
        return sp.getString("config_last_filename","");
    }

    public static Long getLastFileSize(Context context){
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference", 0);
        return sp.getLong("config_last_filesize",0);
    }

    public static Long getLastLoadSize(Context context){
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference", 0);
        return sp.getLong("config_last_loadsize",0);
    }

    public static String getLastMd5(Context context){
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference", 0);
        return sp.getString("config_last_md5","");
    }

    public static String getLastUrl(Context context){
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference", 0);
        return sp.getString("config_last_url","");
    }

    @Override
    public String toString() {
        // url and size are left out of the log text.
        return "<"+
                "file name :"+name+
                " md5 : "+md5+
                " loadsize : "+loadedSize+
                " state : "+state+
                " enable : "+enable
                +">";
    }
}
