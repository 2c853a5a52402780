/*
 * Holds fixed strings shared by the file transfer code: a channel ID, two preference names, a
 * storage directory on external storage, and three command words.
 */
package com.normezo.watch.transport.httpsupport.transporter.file;

public class Const {

    public static final String CHANNEL_ID = "439536e2-cc6a-11e4-90da-5ee3a323232e";
    public static final String PRF_NAME_FILE_2_MD5_MAP = "md5-map";
    public static final String PRF_NAME_FILE_2_INDEX = "index-map";
    //文件保存路径
    public static final String FILE_PATH = "/sdcard/.http-trans";

    public static final String CMD_REQUEST_FILE = "start-trans";
    public static final String CMD_READY_FOR_FILE = "ready";
    public static final String CMD_TELL_MD5 = "md5";
}
