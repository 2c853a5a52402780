/*
 * Sends a DataItem to an HTTP server through OkHttp and returns a new DataItem describing the
 * outcome. request() creates the shared client on first use and dispatches on the item's method
 * string to get() or post(). Both of these complete the URL and headers, optionally through a
 * PublicParamsBuilder set beforehand, and record upload bytes in TrafficStasis. They then execute
 * the call synchronously and hand the response, or null after an exception, to buildResultItem.
 * That method turns a 200 into a result holding the body, and anything else into a result keeping
 * the original data with the waiting state.
 */
package com.normezo.watch.transport.httpsupport.transporter.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.global.PublicParamsBuilder;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpTransporter {

    /**
     * Assigned only inside request(), so get() and post() need request() to have run once first.
     * Before that, newCall on null throws inside the try, and the result carries code -1.
     */
    private OkHttpClient client;
    private PublicParamsBuilder publicParamsBuilder;
    /**
     * Lets request() skip the lock once the client exists.
     */
    private AtomicBoolean clientInitialized = new AtomicBoolean(false);

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Starts from a fresh item that copies only URL, flags, action, identifier, method and owner,
     * then sets code, state, data and extras from the outcome. For example, a 404 response gives
     * code 404, the waiting state and the original data and extras, while a null response gives
     * code -1.
     */
    private DataItem buildResultItem(Context context, DataItem item, Response r
    ) {
        synchronized (this) {

            //只拷贝必要的信息
            DataItem resultItem = new DataItem();
            resultItem.setUrl(item.getUrl());
            resultItem.setFlags(item.getFlags());
            resultItem.setAction(item.getAction());
            resultItem.setIdentifier(item.getIdentifier());
            resultItem.setMethod(item.getMethod());
            resultItem.setOwner(item.getOwner());

            // Only exactly 200 counts as success; a 201 or 204 falls into the else branch like an
            // error.
            if (r != null && r.code() == 200) {
                resultItem.setCode(r.code());
                resultItem.setState(DataItem.STATE_PROCESSED_BY_CLOUD);
                // If reading the body throws, the exception is printed and the item leaves as a
                // failed one: code -1, state 4 and the original data and extras.
                try {
                    // OkHttp's string() reads the whole body into memory and closes it.
                    String data = r.body().string();
                    //设置返回的默认结果
                    resultItem.setData(data);

                    // Download traffic is counted as the byte length of the decoded string in the
                    // platform default charset, not the raw byte count from the wire.
                    TrafficStasis.getInstance(context).appendChannelDownload(item.getOwner(),
                            data.getBytes());

                    //清空URL
                    resultItem.setUrl("");
                    //如果包含了 ‘请求时候带启请求头’的标志， 那么，就必须将headers一起返回
                    if (item.hasFlag(DataItem.FLAG_RECALL_EXTRA_DATA)) {
                        // This mutates the caller's item, dropping the key_header entry before its
                        // extras are serialised into the result.
                        item.getExtraData().remove("key_header");
                        resultItem.setExtraData(item.getExtraData().toString());
                    } else {
                        //对下标
                        resultItem.addExtraPair("target", item.trackWho());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resultItem.setData(item.getData());
                    resultItem.setExtraData(item.getExtraData().toString());
                    resultItem.setCode(-1);
                    resultItem.setState(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER);
                }
            } else {
                if (r != null) {
                    try {
                        // Closing the unread body releases the connection; a failure while closing
                        // is only printed.
                        r.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //把原来的数据给放回去
                resultItem.setData(item.getData());
                resultItem.setExtraData(item.getExtraData().toString());
                resultItem.setCode(r == null ? -1 : r.code());
                resultItem.setState(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER);
            }

            return resultItem;
        }
    }

    /**
     * Adds every header key of the item to the builder with addHeader, so repeated names
     * accumulate rather than replace. A pair that OkHttp rejects is logged and skipped, and the
     * remaining headers are still added. A null key iterator means there is nothing to add.
     */
    private void fillRequestHeaders(Context context, DataItem item, Request.Builder builder) {
        Iterator<?> iterator = item.retrieveAllHeaderKeys();
        if (iterator == null) {
            return;
        }
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = item.getHeaderValByKey(key);
            if (GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "Auto Fill Header , [" + key + "=" + value + "]");
            SolidLogger.getInstance().with("WH-ASSIST", "Auto Fill Header , [" + key + "=" + value + "]");
            try {
                builder.addHeader(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                if (GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "HEADER : [" + key + "=" + value + "]  is ILLEGAL");
                SolidLogger.getInstance().with("WH-ASSIST", "HEADER : [" + key + "=" + value + "]  is ILLEGAL");
            }
        }
        if (GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "Auto Fill Header end .");
        SolidLogger.getInstance().with("WH-ASSIST", "Auto Fill Header end .");
    }

    public DataItem get(Context context, DataItem item) {

        String originUrl = item.getUrl();
        String fullUrl = originUrl;
        Request.Builder builder = new Request.Builder();

        // completeURL may append public parameters; an empty result falls back to the item's own
        // URL.
        if (publicParamsBuilder != null) {
            fullUrl = publicParamsBuilder.completeURL(context, originUrl);
            if (TextUtils.isEmpty(fullUrl)) {
                fullUrl = originUrl;
            }

            // Public headers go in before the item's own headers, so both sets end up on the
            // request.
            publicParamsBuilder.fillPublicHeader(context, item, builder);
        }

        //设置headers
        builder.url(fullUrl);
        if (item.hasHeader()) {
            // Item headers are copied only when the item has headers and also carries
            // FLAG_AUTO_FILL_HEADER.
            if ((item.getFlags() & DataItem.FLAG_AUTO_FILL_HEADER) != 0) {
                fillRequestHeaders(context, item, builder);
            }
        }

        Request request = builder.build();
        SolidLogger.getInstance().with("WH-ASSIST", "Request Info : " + request.toString() + " , " + request.hashCode());

        // The header map is built only to log each name and value; it does not change the request.
        Map<String, List<String>> headers = request.headers().toMultimap();
        Iterator<String> iterator = headers.keySet().iterator();
        if (GlobalDefine.DEBUG_HTTP) Log.i("WH-HTTP", "HEADER INFO ====  for " + request.hashCode() + " BEGIN>>");
        SolidLogger.getInstance().with("WH-ASSIST", "HEADER INFO ====  for " + request.hashCode() + " BEGIN>>");
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<String> values = headers.get(key);
            for (String value : values) {
                if (GlobalDefine.DEBUG_HTTP) Log.i("WH-HTTP", "[" + key + ":" + value + "]");
                SolidLogger.getInstance().with("WH-ASSIST", "[" + key + ":" + value + "]");
            }
        }
        if (GlobalDefine.DEBUG_HTTP) Log.i("WH-HTTP", "HEADER INDO ====  for " + request.hashCode() + " END<<");
        SolidLogger.getInstance().with("WH-ASSIST", "HEADER INDO ====  for " + request.hashCode() + " END<<");

        Response r = null;
        try {
            Log.i("WH-SERIAL_MODE", "HTTP 请求  开始请求x: " + item.getIdentifier() + "  who: " + item.trackWho());
            String data = item.getData();
            // Upload traffic counts the header text plus the item's data, even though a GET sends
            // no body; null data counts as zero bytes.
            TrafficStasis.getInstance(context).appendChannelUpload(item.getOwner(), request.headers().toString().getBytes(),
                    data == null ? new byte[0] : data.getBytes());
            // execute() blocks the calling thread until the response arrives, so Android requires
            // this to run off the main thread.
            r = client.newCall(request).execute();
            if (r != null && r.code() != 200) {
                Log.i("WH-SERIAL_MODE", "HTTP Response  :" + r.toString());
            }
        } catch (Exception e) {
            Log.i("WH-SERIAL_MODE", "HTTP Response  : Exception:" + e.toString());

            // The input item itself is marked waiting. Because r stays null, the result is built
            // with code -1.
            item.setState(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER);
            if (GlobalDefine.DEBUG_COMPANION) {
                Log.i("WH-ASSIST", item.getIdentifier() + " --> 00 上传并没有成功，网络问题？进行下一步处理...", e);
            }
            SolidLogger.getInstance().with("WH-ASSIST", item.getIdentifier() + " --> 00 上传并没有成功，网络问题？进行下一步处理...", e);
        }

        return buildResultItem(context, item, r);
    }

    public DataItem post(Context context, DataItem item) {
        return post(context, item, JSON_MEDIA_TYPE);
    }

    /**
     * mediaType defaults to JSON from the two-argument overload. When auto-fill applies and the
     * item has a Content-Type header, that header replaces it; for example, "text/plain" overrides
     * the JSON type.
     */
    public DataItem post(Context context, DataItem item, MediaType mediaType) {
        String originUrl = item.getUrl();
        String fullUrl = originUrl;
        // This anonymous builder logs every header that is added, set or removed, including those
        // added by fillPublicHeader and fillRequestHeaders.
        Request.Builder builder = new Request.Builder() {
            @Override
            public Request.Builder addHeader(String name, String value) {
                logInboundHeader(name, value);

                return super.addHeader(name, value);
            }

            @Override
            public Request.Builder header(String name, String value) {
                logInboundHeader(name, value);

                return super.header(name, value);
            }

            @Override
            public Request.Builder removeHeader(String name) {
                SolidLogger.getInstance().with("WH-ASSIST", "HEADER OUT ====  for : " + this.hashCode() + " with : [" + name + "]");
                if (GlobalDefine.DEBUG_HTTP) Log.i("WH-HTTP", "HEADER OUE ====  for : " + this.hashCode() + " with : [" + name + "]");
                return super.removeHeader(name);
            }
        };

        if (publicParamsBuilder != null) {
            fullUrl = publicParamsBuilder.completeURL(context, originUrl);
            if (TextUtils.isEmpty(fullUrl)) {
                fullUrl = originUrl;
            }
            publicParamsBuilder.fillPublicHeader(context, item, builder);
        }
        builder.url(fullUrl);

        String contentType = null;
        if (item.hasHeader()) {
            if ((item.getFlags() & DataItem.FLAG_AUTO_FILL_HEADER) != 0) {
                fillRequestHeaders(context, item, builder);
                // contentType is read only on the auto-fill path, so without that flag the passed
                // mediaType is kept.
                contentType = item.getHeaderValByKey("Content-Type");
            }
        }

        if (!TextUtils.isEmpty(contentType)) {
            mediaType = MediaType.parse(contentType);
        }

        if (item.getData() != null) {
            String data = item.getData();
            byte[] json;
            //数据压缩传输
            if (item.hasFlag(DataItem.FLAG_DECODE_BE_SEND)) {
                json = item.decompress(data);
            } else {
                data = item.removePrefix(data);
                json = data.getBytes();
            }

            try {
                RequestBody body = RequestBody.create(mediaType, json);
                if (GlobalDefine.DEBUG) Log.i("WH-ASSIST", "Request Info : " + body.toString() + " , " + body.hashCode());
                SolidLogger.getInstance().with("WH-ASSIST","Request Info : " + body.toString() + " , " + body.hashCode());
                builder.post(body);
            } catch (Exception e) {
                if (GlobalDefine.DEBUG_COMPANION) {
                    Log.i("WH-ASSIST", "在create request body的时候出错！", e);
                }
                SolidLogger.getInstance().with("WH-ASSIST", "在create request body的时候出错！" + item.toShortString());
                // This returns null instead of a result item, so callers must handle a missing
                // result here, just as they must when request() sees an unknown method.
                return null;
            }

            // Body bytes are counted only after the body was created and attached.
            TrafficStasis.getInstance(context).appendChannelUpload(item.getOwner(), json);
        }

        // When data is null no body is attached, and OkHttp's builder keeps its default GET
        // method.
        Request request = builder.build();
        // URL and header bytes are counted separately from the body, so one POST adds body, URL
        // and headers to upload traffic.
        TrafficStasis.getInstance(context).appendChannelUpload(item.getOwner(), request.urlString().getBytes(),
                request.headers().toString().getBytes());


        Response r = null;
        try {
            r = client.newCall(request).execute();
            if (r != null && r.code() != 200) {
                Log.i("WH-SERIAL_MODE", "HTTP Response  :" + r.toString());
            }
        } catch (Exception e) {
            // On a network exception the input item is set to waiting and r stays null, so the
            // result code is -1.
            item.setState(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER);
            if (GlobalDefine.DEBUG_COMPANION) {
                Log.i("WH-ASSIST", item.getIdentifier() + " --> 上传并没有成功，网络问题？进行下一步处理...", e);
            }
            SolidLogger.getInstance().with("WH-ASSIST", item.getIdentifier() + " --> 上传并没有成功，网络问题？进行下一步处理...", e);
        }

        return buildResultItem(context, item, r);
    }

    /**
     * this here is the transporter, so inbound-header logs carry its hash. The removeHeader
     * override logs the builder's hash instead.
     */
    private void logInboundHeader(String name, String value) {
        SolidLogger.getInstance().with("WH-ASSIST", "HEADER In ====  for : " + this.hashCode() + " with : [" + name + " , " + value + "]");
        if (GlobalDefine.DEBUG_HTTP) Log.i("WH-HTTP", "HEADER In ====  for : " + this.hashCode() + " with : [" + name + " , " + value + "]");
    }

    public DataItem request(Context context, DataItem item, Map<?, ?> header) {
        // Double-checked creation: the unlocked check avoids the lock once set, and the second
        // check inside the lock stops two threads both creating a client.
        if (!clientInitialized.get()) {
            synchronized (HttpTransporter.class) {
                if (!clientInitialized.get()) {

                    client = new OkHttpClient();

                    clientInitialized.set(true);
                }
            }
        }

        // Matching is exact and case-sensitive, so only "get" or "post" dispatch; "GET" or any
        // other value returns null.
        if ("get".equals(item.getMethod())) {
            return get(context, item);
        } else if ("post".equals(item.getMethod())) {
            return post(context, item);
        }

        return null;
    }

    public PublicParamsBuilder getPublicParamsBuilder() {
        return publicParamsBuilder;
    }

    /**
     * With null, get() and post() use the item's URL unchanged and add no public headers.
     */
    public void setPublicParamsBuilder(PublicParamsBuilder publicParamsBuilder) {
        this.publicParamsBuilder = publicParamsBuilder;
    }
}
