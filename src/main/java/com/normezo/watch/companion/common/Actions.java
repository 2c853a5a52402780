/*
 * Collects the app's custom action strings and keys so every sender and receiver shares the same
 * literals. The actions cover login, logout, device bind and unbind, and data sync progress. The
 * KEY_ constants name values that accompany the sync actions, and the int constants are the values
 * those keys take.
 */
package com.normezo.watch.companion.common;

/**
 * 所有自定义Action集中在这个类管理。
 */
public class Actions {

	/** 登出 */
	public static final String ACTION_LOGOUT_SUCCESS = "com.normezo.watch.companion.action.LogoutSuccess";

	/** 登录成功 */
	public static final String ACTION_LOGIN_SUCCESS = "com.normezo.watch.companion.action.LoginSuccess";

	/** 绑定设备成功 */
	public static final String ACTION_BIND_DEVICE_FINISHED = "com.normezo.watch.companion.action.BindDeviceFinished";
	/** 绑定设备失败 */
	public static final String ACTION_BIND_DEVICE_FAILED = "com.normezo.watch.companion.action.BindDeviceFailed";

	/** 解绑设备完成 */
	public static final String ACTION_UNBIND_DEVICE_FINISH = "com.normezo.watch.companion.action.UnbindDeviceFinish";

	/** 开始解绑设备 */
	public static final String ACTION_UNBIND_DEVICE_START = "com.normezo.watch.companion.action.UnbindDeviceStart";

	/** 开始进行同步 */
	public static final String ACTION_DATA_SYNC_START = "com.normezo.watch.companion.action.DataSyncStart";

	/**
	 * Each action needs a string distinct from every other in this class, since only the string
	 * tells two actions apart.
	 */
	public static final String ACTION_DATA_SYNC_REQUEST_APPS = "com.normezo.watch.companion.action.DataSyncRequestApps";

	public static final String ACTION_DATA_SYNC_APP_OK = "com.normezo.watch.companion.action.DataSyncAppOK";

	public static final String ACTION_DATA_SYNC_APP_FAIL = "com.normezo.watch.companion.action.DataSyncAppFail";

	/** 同步完成 */
	public static final String ACTION_DATA_SYNC_FINISH_OK = "com.normezo.watch.companion.action.DataSyncFinishOK";

	public static final String ACTION_DATA_SYNC_FINISH_FAIL = "com.normezo.watch.companionaction.DataSyncFinishFail";

	/** 数据同步流程类型 */
	public static final String KEY_DATA_SYNC_FLOW = "DataSyncFlow";

	/** 同步应用包名 */
	public static final String KEY_DATA_SYNC_APP_PKG_NAME = "DataSyncAppPkgName";

	/**
	 * Values for KEY_DATA_SYNC_FLOW: 1 is cloud to device and 2 is device to cloud.
	 */
	public static final int DATA_SYNC_FLOW_CLOUD_TO_DEVICE = 1;
	public static final int DATA_SYNC_FLOW_DEVICE_TO_CLOUD = 2;

	/** 同步失败原因 */
	public static final String KEY_DATA_SYNC_FAIL_REASON = "DataSyncFailReason";

	/**
	 * Values for KEY_DATA_SYNC_FAIL_REASON: 0 is the general case and 1 is a timeout.
	 */
	public static final int DATA_SYNC_FAIL_NORMAL = 0;
	public static final int DATA_SYNC_FAIL_TIMEOUT = 1;
}
