package com.facebook;

/**
 * Stands in for the Facebook SDK's FacebookCallback: the outcome of a Facebook login.
 */
public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
