/*
 * Sends a signed request and, when the server answers with error number 206, fetches a new access
 * token by a synchronous POST, stores it in AccessTokenManager, rebuilds the request as a GET and
 * sends it once more. doAsync reports every outcome through IHttpCallBack, while doSync returns
 * the body string or throws XimalayaException. Both read error details through
 * CommonRequest.parseResponseHandler and share the singleton token state, so the new token must be
 * stored before the retry request is built.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AccessTokenBaseCall {

	/**
	 * The first attempt runs through BaseCall.doAsync, but the token fetch and the retry run
	 * synchronously inside onResponse, on whatever thread delivers it; each branch ends with one
	 * callback call.
	 */
	public static void doAsync(final Request request, final IHttpCallBack callback,final Map<String, String> specificParams,final String appsecret,final String url) {

		BaseCall.doAsync(request, new IHttpCallBack() {
			@Override
			public void onFailure(int errorCode, String msg) {
				callback.onFailure(errorCode, msg);
			}

			@Override
			public void onResponse(Response response) {
				BaseResponse baseResponse = new BaseResponse(response);
				// Status 200 hands the raw Response to the caller untouched, so the caller reads
				// the body itself.
				if (baseResponse.getStatusCode() == 200 ){
					callback.onResponse(response);
				} else {
					DataErrorCategory dataErrorCategory = CommonRequest.getInstanse().parseResponseHandler(baseResponse);
					// A non-200 answer whose error description could not be parsed is reported as
					// 1009 at the end of this branch.
					if (dataErrorCategory != null && !TextUtils.isEmpty(dataErrorCategory.getErrorDesc())) {
						// Only error number 206 starts the token renewal; any other described
						// error is passed on with its own number and text.
						if(dataErrorCategory.getErrorNo()== 206){
							// When a token-state listener is registered, renewal is left to it: it
							// is told through tokenLosted and the request fails with 1010 instead
							// of being retried.
							if (CommonRequest.getInstanse().getITokenStateChange() != null){
								CommonRequest.getInstanse().getITokenStateChange().tokenLosted();
								callback.onFailure(1010, "get accesstoken fail");
							}else {
								//get new accesstoken
								Request.Builder builder;
								try {
									builder = BaseBuilder.urlPost("http://api.ximalaya.com/oauth2/secure_access_token", AccessTokenManager.getInstanse().getCommonParams());
								} catch (Exception e) {
									callback.onFailure(1010, "get accesstoken fail");
									return;
								}

								try {
									Response sendResponse = BaseCall.doSync(builder.build());
									BaseResponse tokenBaseResponse  = new BaseResponse(sendResponse);
									// A failed token fetch ends the call with the server's error,
									// or with 1009 if no description could be parsed, before any
									// retry is attempted.
									if (tokenBaseResponse .getStatusCode() != 200 ){
										DataErrorCategory dataErrorCategory2 = CommonRequest.getInstanse().parseResponseHandler(tokenBaseResponse);
										if (dataErrorCategory2 != null && !TextUtils.isEmpty(dataErrorCategory2.getErrorDesc())){
											callback.onFailure(dataErrorCategory2.getErrorNo(),dataErrorCategory2.getErrorDesc());
											return ;
										}else {
											callback.onFailure(1009,"parse data error");
											return ;
										}
									}

									try {
										String resultJson = sendResponse.body().string();

										// Missing fields do not throw here because optString and
										// optLong fall back to defaults; only an unreadable body
										// or invalid JSON leads to 1009.
										JSONObject jsonRoot = new JSONObject(resultJson);
										AccessTokenManager.getInstanse().setAccessToken(jsonRoot.optString("access_token"), jsonRoot.optLong("expires_in"));

									} catch (Exception e) {
										callback.onFailure(1009,"parse data error");
										return ;
									}

									//retry the request
									Request request2;
									try {
										// The retry is rebuilt from url, specificParams and
										// appsecret as a GET instead of reusing the original
										// request, and it is sent only once.
										request2 = BaseBuilder.urlGet(url, CommonRequest.CommonParams(specificParams),appsecret).build();
									} catch (Exception e) {
										callback.onFailure(1002, "exception occurs when caculate signature");
										return;
									}

									Response response2 = BaseCall.doSync(request2);
									BaseResponse retryResponse  = new BaseResponse(response2);
									if (retryResponse .getStatusCode() == 200 ){
										callback.onResponse(response2);
										return ;
									}else {
										DataErrorCategory dataErrorCategory3 = CommonRequest.getInstanse().parseResponseHandler(retryResponse);
										if (dataErrorCategory3 != null && !TextUtils.isEmpty(dataErrorCategory3.getErrorDesc())){
											callback.onFailure(dataErrorCategory3.getErrorNo(),dataErrorCategory3.getErrorDesc());
											return ;
										}else {
											callback.onFailure(1009,"parse data error");
											return ;
										}
									}
								} catch (Exception e) {
									if (TextUtils.isEmpty(e.getMessage()))
										callback.onFailure(1011,"http error");
									else callback.onFailure(1011,e.getMessage());
									return ;
								}
							}
						}else {
							callback.onFailure(dataErrorCategory.getErrorNo(),dataErrorCategory.getErrorDesc());
							return ;
						}
					}else {
						callback.onFailure(1009,"parse data error");
						return ;
					}
				}
			}
		});
	}

	/**
	 * Blocking variant of doAsync that returns the body of the first or retried response, or null
	 * when the first attempt fails with a described error other than 206; every other failure
	 * surfaces as XimalayaException.
	 */
	public static String doSync(Request request,final Map<String, String> specificParams,final String appsecret,final String url) {
		try {
			try {
				//尝试第一次请求
				Response response = BaseCall.doSync(request);
				BaseResponse baseResponse = new BaseResponse(response);
				// This check tests response.code() directly, while the later checks use
				// BaseResponse.getStatusCode().
				if (response.code() == 200){
					return response.body().string();
				} else {
					DataErrorCategory dataErrorCategory = CommonRequest.getInstanse().parseResponseHandler(baseResponse);
					if (dataErrorCategory != null && !TextUtils.isEmpty(dataErrorCategory.getErrorDesc())) {
						// After this block, only a described 206 error goes on to the token
						// renewal below, and no token-state listener is consulted.
						if(dataErrorCategory.getErrorNo() != 206){
							return null ;
						}
					} else {
						throw XimalayaException.getExceptionByCode(1009);
					}
				}

				//get new accesstoken
				Request.Builder builder;
				try {
					builder = BaseBuilder.urlPost("http://api.ximalaya.com/oauth2/secure_access_token", AccessTokenManager.getInstanse().getCommonParams());
				} catch (Exception e) {
					throw XimalayaException.getExceptionByCode(1010);
				}

				Response tokenResponse = BaseCall.doSync(builder.build());
				BaseResponse tokenBaseResponse = new BaseResponse(tokenResponse);
				if (tokenBaseResponse.getStatusCode() != 200){
					DataErrorCategory dataErrorCategory = CommonRequest.getInstanse().parseResponseHandler(tokenBaseResponse);
					if (dataErrorCategory != null && !TextUtils.isEmpty(dataErrorCategory.getErrorDesc()))
						throw new XimalayaException(dataErrorCategory.getErrorNo(),dataErrorCategory.getErrorDesc());
					else throw XimalayaException.getExceptionByCode(1009);
				}
				try {
					String resultJson = tokenResponse.body().string();

					JSONObject jsonObject = new JSONObject(resultJson);
					AccessTokenManager.getInstanse().setAccessToken(jsonObject.optString("access_token"), jsonObject.optLong("expires_in"));
				} catch (Exception e) {
					// A failure while reading the token JSON maps to 1007 with its message, or to
					// 1009 when the exception has no message.
					if (TextUtils.isEmpty(e.getMessage()))
						throw XimalayaException.getExceptionByCode(1009);
					else throw new XimalayaException(1007,e.getMessage());
				}

				//retry the request
				Request request2;
				try {
					request2 = BaseBuilder.urlGet(url, CommonRequest.CommonParams(specificParams),appsecret).build();
				} catch (Exception e) {
					if (TextUtils.isEmpty(e.getMessage()))
						throw XimalayaException.getExceptionByCode(1009);
					else throw new XimalayaException(1007,e.getMessage());
				}

				Response response2 = BaseCall.doSync(request2);
				BaseResponse retryResponse = new BaseResponse(response2);
				if (retryResponse.getStatusCode() == 200){
					return retryResponse.getResponseBodyToString();
				}else{
					DataErrorCategory dataErrorCategory = CommonRequest.getInstanse().parseResponseHandler(retryResponse);
					if (dataErrorCategory != null && !TextUtils.isEmpty(dataErrorCategory.getErrorDesc()))
						throw new XimalayaException(dataErrorCategory.getErrorNo(),dataErrorCategory.getErrorDesc());
					else throw XimalayaException.getExceptionByCode(1009);
				}
			} catch (Exception exception) {
				// XimalayaException thrown by the steps above is rethrown unchanged so its code
				// survives; any other exception becomes 1011.
				if (exception instanceof XimalayaException)
					throw (XimalayaException) exception;
				if (TextUtils.isEmpty(exception.getMessage()))
					throw new XimalayaException(1011,"http error");
				else throw new XimalayaException(1011,exception.getMessage());
			}
		} catch (Throwable throwable) {
			// sneakyThrow always throws, so the throw keyword here only lets the method end
			// without a return value.
			throw sneakyThrow(throwable);
		}
	}

	// rethrows checked exceptions without declaring them in the method signature
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
