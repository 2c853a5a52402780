/*
 * Builds authenticated HTTP requests for the cloud service and runs them, handling expired or
 * rejected logins. The top-level static methods hand off to Normezo, which takes the current Token
 * and the Cloud instance and merges their headers and query parameters with the caller's. Normezo
 * then hands off to OkHttp, which assembles the OkHttp Request and executes it on the client that
 * Cloud supplies. When a logged-in user gets a 401, the body's error code decides whether the
 * token is refreshed and the request sent once more, or whether the app is told through the
 * callback set with config. Builders return null while no token is available.
 */
package com.normezo.watch.companion.cloud;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.normezo.passport.entity.Token;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudClient {

	/**
	 * Used for every byte[] and File part and for file PUT bodies.
	 */
	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
	public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");


	public static final String CONTENT_TYPE_JSON = "application/json";

	public static final String KEY_CONTENT_TYPE = "Content-Type";

	/**
	 * Static and shared by all requests; while null, header logging is off and login events are
	 * dropped.
	 */
	private static ConfigCallback configCallback;

	/**
	 * 配置回调
	 */
	public static void config(ConfigCallback callback) {
		configCallback = callback;
	}

	public static String responseBodyString(Response response) throws IOException {
		// Passes true, so the body is also logged.
		return responseBodyString(response, true);
	}

	/**
	 * 让调用方判断响应结果
	 * @param response 请求结果
	 * @return String of body rawData, not null
	 * @throws IOException IO 异常时抛出
	 * @see Normezo#responseBodyData(String)
	 */
	@NonNull
	public static String responseBodyString(@NonNull Response response, boolean checkEmpty) throws IOException {
		// Reading the body consumes it, so it can be read once per response.
		String bodyResult = null;
		try {
			bodyResult = response.body().string();
		} catch (IOException e) {
			// I/O failures reach the caller unchanged; any other failure is reported to Analytics
			// and leaves the result null, which becomes an empty string below.
			throw e;
		} catch (Exception e) {
			Analytics.exception(new IOException("ResponseErr", e));
		}

		// The flag only controls whether the body text is logged.
		if (checkEmpty) {
			Log.d("Cloud-Client", "Body : " + bodyResult);
		}
		return bodyResult != null ? bodyResult : "";
	}

	public static Request newPost(String url, String content, String contentType) {
		// Returns null when no token is available, because Normezo.buildPost does.
		return Normezo.buildPost(url, null, OkHttp.stringBody(content, contentType));
	}

	public static Request newPost(String url, Map<String, String> headers, String content, String contentType) {
		return Normezo.buildPost(url, headers, OkHttp.stringBody(content, contentType));
	}

	/**
	 * @param parts Map of the body parts
	 *              支持3种值: String 表单键值对 byte[]文件 File文件
	 */
	public static Request newPost(String url, Map<String, ?> parts) {
		return Normezo.buildPost(url, null, OkHttp.newBody(parts));
	}

	public static Request newPost(String url, Map<String, String> headers, Map<String, ?> parts) {
		return Normezo.buildPost(url, headers, OkHttp.newBody(parts));
	}

	public static Request newGet(String url) {
		return Normezo.buildGet(url, null, null);
	}

	public static Request newGet(String url, Map<String, String> headers) {
		// The headers map is passed in the params position of Normezo.buildGet.
		return Normezo.buildGet(url, null, headers);
	}

	public static Request newGet(String url, Map<String, String> headers, Map<String, String> params) {
		return Normezo.buildGet(url, headers, params);
	}

	public static Request newDelete(String url) {
		return Normezo.buildDelete(url, null, null);
	}

	public static Request newDelete(String url, Map<String, String> headers) {
		return Normezo.buildDelete(url, headers, null);
	}

	public static Request newDelete(String url, Map<String, String> headers, Map<String, String> params) {
		return Normezo.buildDelete(url, headers, params);
	}

	public static Response doRequest(@NonNull Context context, @NonNull Request request){
		// The context is used to show login prompts on a live FragmentActivity and to refresh the
		// token.
		return Normezo.executeWithRetry(context, request);
	}

	public static class OkHttp {

		/**
		 * @param parts Map of the body parts 支持3种值: String 表单键值对 byte[]文件 File文件
		 */
		public static RequestBody newBody(@NonNull Map<String, ?> parts) {
			MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
			bodyBuilder.setType(MultipartBody.FORM);

			for (Map.Entry<String, ?> part : parts.entrySet()) {
				String name = part.getKey();
				Object value = part.getValue();
				// Null values are skipped, and so is any value that is not a String, byte[] or
				// File.
				if (value == null) continue;// ignore

				if (value instanceof String) {
					// 表单字段
					bodyBuilder.addFormDataPart(name, (String) value);

				} else if (value instanceof byte[]) {
					// 二进制文件
					byte[] data = (byte[]) value;
					RequestBody valueBody = RequestBody.create(MEDIA_TYPE_STREAM, data);
					// Byte-array parts get the literal file name "null", since no real name is
					// known.
					bodyBuilder.addFormDataPart(name, "null", valueBody);

				}else if (value instanceof File) {
					File file=(File)value;
					RequestBody valueBody = RequestBody.create(MEDIA_TYPE_STREAM, file);
					bodyBuilder.addFormDataPart(name, file.getName(), valueBody);

				}
			}

			return bodyBuilder.build();
		}

		/**
		 * @param headers Map of header values. 构造头
		 * @return Headers
		 */
		private static Headers headersOf(@NonNull Map<String, String> headers) {
			Headers.Builder builder = new Headers.Builder();
			for (Map.Entry<String, String> item : headers.entrySet()) {
				// Entries with a null key or value are dropped rather than passed to the OkHttp
				// builder.
				if (item.getKey() != null && item.getValue() != null) {
					builder.add(item.getKey(), item.getValue());
				}
			}
			Headers result = builder.build();
			if (configCallback != null && configCallback.isLogHeadersEnabled()) {
				Log.f().d("Cloud-Client", "New Headers : " + result);
			}
			return result;
		}

		/**
		 * @param url    The Url
		 * @param params Map of params
		 * @return HttpUrl
		 */
		private static HttpUrl buildUrl(String url, Map<String, String> params) {
			// With no params, the parsed URL is returned as is; HttpUrl.parse yields null for a
			// malformed URL.
			if (params == null || params.isEmpty()) {
				return HttpUrl.parse(url);
			}

			HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
			for (Map.Entry<String, String> item : params.entrySet()) {
				builder.addQueryParameter(item.getKey(), item.getValue());
			}

			return builder.build();
		}

		/**
		 * @param headers Map of header values. 请求头
		 * @return RequestBuilder
		 */
		private static Request.Builder requestBuilder(String url, Map<String, String> headers, Map<String, String> params) {
			Request.Builder builder = new Request.Builder();

			if (headers != null && !headers.isEmpty()) {
				Headers okHeaders = headersOf(headers);
				// Replaces the builder's whole header set with the merged headers.
				builder.headers(okHeaders);
			}
			builder.url(buildUrl(url, params));
			return builder;
		}

		private static RequestBody stringBody(String content, String contentType) {
			return RequestBody.create(MediaType.parse(contentType), content);
		}

		public static Request newPost(String url, Map<String, String> headers, Map<String, String> params, @NonNull RequestBody body) {
			Request.Builder builder = requestBuilder(url, headers, params);
			return builder.post(body).build();
		}

		private static RequestBody fileBody(File file) {
			return RequestBody.create(MEDIA_TYPE_STREAM, file);
		}

		public static Request newPut(String url, RequestBody body) {
			return newPut(url, null, null, body);
		}

		public static Request newPut(String url, File file) {
			return newPut(url, null, null, fileBody(file));
		}

		public static Request newPut(String url, Map<String, String> headers, Map<String, String> params, @NonNull RequestBody body) {
			return requestBuilder(url, headers, params).put(body).build();
		}

		public static Request newGet(String url) {
			return newGet(url, null, null);
		}

		public static Request newGet(String url, Map<String, String> headers) {
			// The headers map is passed in the params position.
			return newGet(url, null, headers);
		}

		public static Request newGet(String url, Map<String, String> headers, Map<String, String> params) {
			return requestBuilder(url, headers, params).get().build();
		}

		public static Request newDelete(String url, Map<String, String> headers, Map<String, String> params, RequestBody body) {
			Request.Builder builder = requestBuilder(url, headers, params);
			// A null body sends a DELETE without a body.
			if (body == null) {
				builder.delete();
			} else {
				builder.delete(body);
			}
			return builder.build();
		}

		private static Response execute(@NonNull OkHttpClient client, @NonNull Request request) {
			Response response = null;
			try {
				Log.d("Cloud-Client", request.method() + " : " + request);
				response = client.newCall(request).execute();
				Log.d("Cloud-Client", "Response : " + response);
			} catch (IOException e) {
				// IOException passes through untouched; other exceptions are wrapped in an
				// IOException named DoRequestErr and reported to Analytics before being rethrown.
				throw sneakyThrow(e);
			} catch (Exception e) {
				IOException ioe = new IOException("DoRequestErr", e);
				Analytics.exception(ioe);
				throw sneakyThrow(ioe);
			}
			return response;
		}

		public static Response doRequest(@NonNull Request request) {
			OkHttpClient client = Cloud.get().getClient();
			return execute(client, request);
		}

		// 不声明受检异常而直接抛出
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// Generic erasure makes this cast a no-op, so a checked exception escapes undeclared;
			// the RuntimeException return type lets callers write "throw sneakyThrow(e)".
			throw (T) thrown;
		}
	}

	public static class Normezo {

		/**
		 * 当需要登录时
		 */
		private static final List<String> unauthCodes;

		static {
			// Body error codes that mean the user must sign in again; handleErrorCode turns them
			// into onUnauthed.
			unauthCodes = new ArrayList<>();
			unauthCodes.add("0100");
			unauthCodes.add("0101");
			unauthCodes.add("0105");
		}

		private static Map<String, String> buildHeaders(@NonNull Cloud cloud, @NonNull Token token, Map<String, String> consumerHeaders) {
			Map<String, String> sdkHeaders = cloud.newHeaders(token);
			if (consumerHeaders != null && consumerHeaders.size() > 0) {
				// Caller headers are applied last, so on a duplicate key the caller's value wins
				// over the SDK's.
				sdkHeaders.putAll(consumerHeaders);
			}
			return sdkHeaders;
		}

		private static Map<String, String> buildQueryParams(@NonNull Cloud cloud, Map<String, String> consumerParams) {
			Map<String, String> sdkParams = cloud.newQueryParams();
			if (consumerParams != null && consumerParams.size() > 0) {
				sdkParams.putAll(consumerParams);
			}
			return sdkParams;
		}

		private static void handleErrorCode(@NonNull Context context, String code, long mutexTime) {
			Log.d("Cloud-Client", "ErrorCode : " + code + ", MutexTime : " + mutexTime + " " + TimeUtil.formatDateTime(mutexTime));
			// Code "0108" means another login has taken over, so onMutexLogin gets the mutex time.
			// Code "0101" reaches onUnauthed. Any other code, for example "0200", is only logged.
			if ("0108".equals(code)) {
				//互斥登录
				dispatchLoginEvent(context, true, mutexTime);
				return;
			}

			if (unauthCodes.contains(code)) {
				dispatchLoginEvent(context, false, 0);
			}
		}

		private static void dispatchLoginEvent(@NonNull Context context, boolean mutexLogined, long mutexTime) {
			// Events are dropped when no callback is configured or when the context is not a
			// FragmentActivity that is still alive.
			if (configCallback != null && context instanceof FragmentActivity && !((Activity) context).isDestroyed()) {
				if (mutexLogined) {
					configCallback.onMutexLogin((FragmentActivity) context, mutexTime);
				} else {
					configCallback.onUnauthed((FragmentActivity) context);
				}
			}
		}

		private static Request buildPost(String url, Map<String, String> extraHeaders, RequestBody body) {
			Token token = Cloud.getToken();
			if (token == null) {
				Log.w("Cloud-Client", "Token is Null!!");
				return null;
			}
			Cloud cloud = Cloud.get();
			Map<String, String> headers = buildHeaders(cloud, token, extraHeaders);
			// POST passes null for caller params, so only the SDK's query parameters reach the
			// URL.
			Map<String, String> params = buildQueryParams(cloud, null);

			return OkHttp.newPost(url, headers, params, body);
		}

		@NonNull
		private static Response executeWithRetry(@NonNull Context context, @NonNull Request request) {
			try {
				Response response = OkHttp.doRequest(request);
				boolean isAuthorized = true;
				// Only a 401 while logged in is inspected; any other status, including other
				// errors, is returned to the caller.
				if (Box.getLogined() && isUnauthorized(response)) {
//					只有在已登录且返回 401 时处理
					JSONObject jsonObject = responseBodyData(responseBodyString(response));
					// With no parseable "data" object, isAuthorized stays true and the 401
					// response is returned as is.
					if(jsonObject != null){
						String errorCode = jsonObject.optString("code");
						// Any code other than "0102" is final, so no refresh is tried; "0102"
						// triggers a blocking token refresh followed by a single resend.
						if (!"0102".equals(errorCode)) {
							handleErrorCode(context, errorCode, jsonObject.optLong("mutimelong"));
							isAuthorized = false;
						} else {
							CloudUtil.RefreshResult result = CloudUtil.refreshTokenBlocking(context);
							if (result.success) {
								// The resend goes through the same Request object, so its headers
								// still hold the values built before the refresh.
								response = OkHttp.doRequest(request);
								isAuthorized = !isUnauthorized(response);
							} else {
								// A failed refresh reports the refresh error's own code and mutex
								// time, which may lead to a login prompt.
								handleErrorCode(context, result.error.getErrorCode(), result.error.getMutimeLong());
								isAuthorized = false;
							}
						}

					}
				}

				if (!isAuthorized) {
					// Surfaced as an IOException thrown without being declared; the caller never
					// receives the rejected response.
					throw new IOException("UNAUTHORIZED");
				}
				return response;
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
		}


//		同样为包装方法
		private static Request buildGet(String url, Map<String, String> extraHeaders, Map<String, String> extraParams) {
			Token token = Cloud.getToken();
			if (token == null) {
				Log.w("Cloud-Client", "Token is Null!!");
				return null;
			}
			Cloud cloud = Cloud.get();
			Map<String, String> headers = buildHeaders(cloud, token, extraHeaders);
			Map<String, String> params = buildQueryParams(cloud, extraParams);
			return OkHttp.newGet(url, headers, params);
		}

		private static Request buildDelete(String url, Map<String, String> extraHeaders, Map<String, String> extraParams) {
			Token token = Cloud.getToken();
			if (token == null) {
				Log.w("Cloud-Client", "Token is Null!!");
				return null;
			}
			Cloud cloud = Cloud.get();
			Map<String, String> headers = buildHeaders(cloud, token, extraHeaders);
			Map<String, String> params = buildQueryParams(cloud, extraParams);

			return OkHttp.newDelete(url, headers, params, null);
		}

		/**
		 * 解析请求结果数据
		 *
		 * @return 结果数据 可能为空
		 */
		@Nullable
		public static JSONObject responseBodyData(String rawBody) {
			JSONObject data = null;
			// Empty or null input and malformed JSON both yield null, as does JSON without a
			// "data" object.
			if (!TextUtils.isEmpty(rawBody)) {
				try {
					JSONObject json = new JSONObject(rawBody);
					data = json.optJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return data;
		}

		// 不声明受检异常而直接抛出
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	private static boolean isUnauthorized(@NonNull Response response) {
		// Only the HTTP status is checked, not the body.
		return response.code() == 401;
	}

	/**
	 * Supplied through config; the two login methods run only on a live FragmentActivity that made
	 * the request.
	 */
	public interface ConfigCallback {

		/**
		 * 是否打印请求头
		 */
		boolean isLogHeadersEnabled();

		/**
		 * @param executor     请求Activity
		 * @param mutexTime    互斥时间
		 */
		void onMutexLogin(FragmentActivity executor, long mutexTime);

		/**
		 * @param executor 请求Activity
		 */
		void onUnauthed(FragmentActivity executor);
	}
}
