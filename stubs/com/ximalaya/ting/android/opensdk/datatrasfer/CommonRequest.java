package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.util.Log;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.metadata.MetaData;
import com.ximalaya.ting.android.opensdk.model.metadata.MetaDataList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for the audio content SDK's CommonRequest (not served): each call is a GET on the
 * audio content API below the base URL (setBaseUrl; tests and the start run point it at the
 * stand-in server on loopback), with the caller's parameters and the access token as the query,
 * run through AccessTokenBaseCall (which gets a new token when the API answers error 206). A paged
 * call asks for the default page size (setDefaultPagesize) unless the caller gives "count". The
 * answer reaches the callback on the main thread: onSuccess with the parsed model on 200, else
 * onError with the API's error_no and error_desc (DataErrorCategory), 1011 when the request failed
 * and 1009 when the answer could not be read. A new endpoint is one more get(path, ...) call.
 */
public final class CommonRequest {
    /** The API's own host: BaseBuilder takes URLs on it below the base URL. */
    public static final String API_HOST = "http://api.ximalaya.com";
    private static final String TAG = "XmSdk-Request";
    private static final String APP_SECRET = "";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static final CommonRequest INSTANCE = new CommonRequest();
    private static String sBaseUrl = API_HOST;

    private int mDefaultPagesize = 20;
    private ITokenStateChange mITokenStateChange;

    /** Told when the access token is lost, instead of getting a new one. */
    public interface ITokenStateChange {
        void tokenLosted();
    }

    private CommonRequest() {
    }

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    /** Points every call at url (scheme, host, port and path prefix). */
    public static void setBaseUrl(String url) {
        sBaseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getBaseUrl() {
        return sBaseUrl;
    }

    /** The page size of paged calls that give no "count". */
    public void setDefaultPagesize(int pagesize) {
        mDefaultPagesize = pagesize;
    }

    /** No caller sets one here, so a lost token is always fetched again. */
    public ITokenStateChange getITokenStateChange() {
        return mITokenStateChange;
    }

    /** The caller's parameters and the access token held. */
    public static Map<String, String> CommonParams(Map<String, String> specificParams) {
        Map<String, String> params = specificParams == null ? new HashMap<String, String>()
                : new HashMap<>(specificParams);
        String token = AccessTokenManager.getInstanse().getAccessToken();
        if (token != null) {
            params.put("access_token", token);
        }
        return params;
    }

    /** The API's error in an answer, or null when the answer holds none. */
    public DataErrorCategory parseResponseHandler(BaseResponse response) {
        try {
            DataErrorCategory error = GSON.fromJson(response.getResponseBodyToString(), DataErrorCategory.class);
            return error == null || error.getErrorDesc() == null ? null : error;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The content categories: GET /categories/list, a JSON array of categories. */
    public static void getCategories(Map<String, String> specificParams, IDataCallBack<CategoryList> callback) {
        get("/categories/list", specificParams, callback, new Parser<CategoryList>() {
            @Override
            public CategoryList parse(String body) {
                List<Category> categories = GSON.fromJson(body, new TypeToken<List<Category>>() {
                }.getType());
                return new CategoryList(categories);
            }
        });
    }

    /** A category's metadata: GET /metadata/list (category_id), a JSON array of metadata. */
    public static void getMetadataList(Map<String, String> specificParams, IDataCallBack<MetaDataList> callback) {
        get("/metadata/list", specificParams, callback, new Parser<MetaDataList>() {
            @Override
            public MetaDataList parse(String body) {
                List<MetaData> metaDatas = GSON.fromJson(body, new TypeToken<List<MetaData>>() {
                }.getType());
                return new MetaDataList(metaDatas);
            }
        });
    }

    /** A page of a category's albums with an attribute: GET /metadata/albums. */
    public static void getMetadataAlbumList(Map<String, String> specificParams, IDataCallBack<AlbumList> callback) {
        get("/metadata/albums", paged(specificParams), callback, parser(AlbumList.class));
    }

    /** A page of an album's tracks: GET /albums/browse (album_id, sort asc or desc). */
    public static void getTracks(Map<String, String> specificParams, IDataCallBack<TrackList> callback) {
        get("/albums/browse", paged(specificParams), callback, parser(TrackList.class));
    }

    /** A page of the albums a keyword (q) finds: GET /search/albums. */
    public static void getSearchedAlbums(Map<String, String> specificParams, IDataCallBack<SearchAlbumList> callback) {
        get("/search/albums", paged(specificParams), callback, parser(SearchAlbumList.class));
    }

    /** A page of the tracks a keyword (q) finds: GET /search/tracks. */
    public static void getSearchedTracks(Map<String, String> specificParams, IDataCallBack<SearchTrackList> callback) {
        get("/search/tracks", paged(specificParams), callback, parser(SearchTrackList.class));
    }

    private static Map<String, String> paged(Map<String, String> specificParams) {
        Map<String, String> params = new HashMap<>(specificParams);
        if (!params.containsKey("count")) {
            params.put("count", String.valueOf(INSTANCE.mDefaultPagesize));
        }
        return params;
    }

    private static <T> Parser<T> parser(final Class<T> type) {
        return new Parser<T>() {
            @Override
            public T parse(String body) {
                return GSON.fromJson(body, type);
            }
        };
    }

    /** Turns an answer's body into the model handed to onSuccess. */
    interface Parser<T> {
        T parse(String body) throws Exception;
    }

    static <T> void get(String path, Map<String, String> params, final IDataCallBack<T> callback,
                        final Parser<T> parser) {
        final String url = API_HOST + path;
        final Request request;
        try {
            request = BaseBuilder.urlGet(url, CommonParams(params), APP_SECRET).build();
        } catch (RuntimeException e) {
            error(callback, 1002, "exception occurs when caculate signature");
            return;
        }
        Log.d(TAG, "Request : " + request.url());
        AccessTokenBaseCall.doAsync(request, new IHttpCallBack() {
            @Override
            public void onFailure(int errorCode, String msg) {
                error(callback, errorCode, msg);
            }

            @Override
            public void onResponse(Response response) {
                final T result;
                try {
                    result = parser.parse(response.body().string());
                } catch (Exception e) {
                    Log.w(TAG, "Unreadable answer of " + response.request().url(), e);
                    error(callback, 1009, "parse data error");
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        }, params, APP_SECRET, url);
    }

    private static void error(final IDataCallBack<?> callback, final int code, final String message) {
        Log.w(TAG, "Error : " + code + ", " + message);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }
}
