/*
 * Generic result callback: onSuccess receives data, onError a code and message.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 *
 * 网络请求通用回调
 *
 *
 */
public interface IDataCallBack <T>{
    public void onSuccess(T object);

    public void onError(int code, String message);
}
