/*
 * Resends a request through the OkHttp chain while its response is not successful, closing each
 * failed response before the next attempt.
 */
package com.normezo.watch.companion.cloud;

import com.normezo.watch.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRetryInterceptor implements Interceptor {

	public OkHttpRetryInterceptor(String tag, int retryCount) {
		this.tag = tag;
		this.retryCount = retryCount;
	}

	private String tag;

	private int retryCount;

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = chain.proceed(request);
		// The counter is a field and never reset: starting at 0, it allows three resends, four
		// attempts in all.
		while (!response.isSuccessful() && retryCount < 3) {
			Log.d(tag, "Request <" + request + "> Is Not Successful - " + retryCount);
			retryCount++;
			response.close();
			response = chain.proceed(request);
		}

		return response;
	}
}
