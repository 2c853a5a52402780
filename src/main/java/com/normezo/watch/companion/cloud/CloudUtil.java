/*
 * Refreshes the account's access token through the passport AccountManager, either on the calling
 * thread or on an Rx I/O thread. The result is handed back in a RefreshResult that the callbacks
 * fill in.
 */
package com.normezo.watch.companion.cloud;

import android.content.Context;

import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.util.Log;

public final class CloudUtil {
	private CloudUtil() {
	}

	/**
	 * 强制同步刷新Token
	 */
	static RefreshResult refreshTokenBlocking(final Context context) {
		Log.d("CloudUtil", "Force Refresh Token!!");
		// The result starts as success, so it stays a success unless onRefreshFailed runs before
		// syncRefreshToken returns.
		final RefreshResult result = new RefreshResult();
		AccountManager accountManager = AccountManager.getDefault(context);
		accountManager.syncRefreshToken(new IAccount.Callback() {
			public void onRefreshFailed(ErrorCode error) {
				Log.d("CloudUtil", "Force Refresh Token Fail : " + error);
				result.success = false;
				result.error = error;
			}

			public void onRefreshSuccess(String accessToken) {
				Log.d("CloudUtil", "Force Refresh Token Success : " + accessToken);
				result.success = true;
			}

			@Override //实现回调的抽象方法会自动转到refresh上
			public void onError(Object error) {
				// The generic callbacks cast their arguments and pass them on to the typed refresh
				// handlers.
				onRefreshFailed((ErrorCode) error);
			}

			@Override
			public void onSuccess(Object accessToken) {
				onRefreshSuccess((String) accessToken);
			}
		});

		return result;
	}

	/**
	 * 异步强制刷新Token
	 */
	public static void forceRefreshTokenAsync(final Context context) {
		Rx.io(new Runnable() {
			@Override
			public void run() {
				// The refresh result is discarded; only the token update matters here.
				refreshTokenBlocking(context);
			}
		}).safeSubscribe();
	}

	static class RefreshResult {
		boolean success = true;
		/**
		 * Starts as an empty ErrorCode, so callers can read it without a null check even on
		 * success.
		 */
		ErrorCode error = new ErrorCode();

		RefreshResult() {
		}
	}
}
