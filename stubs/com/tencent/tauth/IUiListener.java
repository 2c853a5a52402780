package com.tencent.tauth;

/**
 * Stands in for the QQ SDK's IUiListener: QQ's answer to a share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
