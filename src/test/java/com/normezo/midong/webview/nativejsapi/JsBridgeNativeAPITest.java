package com.normezo.midong.webview.nativejsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.normezo.midong.webview.jsbridge.JsBridgeWebView;
import com.normezo.midong.webview.nativejsapi.jsshare.JSShareCreator;
import com.normezo.midong.webview.nativejsapi.jsshare.JsMenuParser;
import com.normezo.midong.webview.utils.FileUtils;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeNativeAPITest {

    private static int sCalls;

    /** What a page's JsBridge.callHandler(name, data, callback) does; returns what the callback gets. */
    public static String call(JsBridgeWebView webView, String name, String data) throws Exception {
        String id = "cb" + ++sCalls;
        Object bridge = shadowOf(webView).getJavascriptInterface("JsBridgeNative");
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, name, data, id);
        String answer = "javascript:JsBridge._onResponse(\"" + id + "\",";
        assertTrue(ServiceHost.await(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(answer)));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pageCallsNativeApiAndGetsTheAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsBridgeWebView webView = new JsBridgeWebView(activity);
        final boolean[] titleShown = {true};
        JsBridgeNativeAPI api = new JsBridgeNativeAPI(activity, webView);
        api.setJsBridgeListener((IJsBridgeCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IJsBridgeCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setTitleVisibility")) {
                        titleShown[0] = (Boolean) args[0];
                    }
                    return null;
                }));
        api.registerAllNativeApi();

        assertTrue(call(webView, "setTitleVisibility", "{\"display\":false}").contains("\\\"status\\\":\\\"success\\\""));
        assertFalse(titleShown[0]);
        assertTrue(call(webView, "setTitleBgColor", "{\"r\":300,\"g\":0,\"b\":0,\"a\":1}").contains("4020201"));
        assertTrue(call(webView, "noSuchApi", "{}").contains("4000003"));
    }

    @Test
    public void menuParserReadsShareMenuAndRefusesUnknownButtons() {
        JsMenuParser.MenuResult menu = JsMenuParser.parse("{\"share\":{\"display\":true,\"config\":"
                + "{\"type\":\"card\",\"title\":\"Run\",\"url\":\"https://page.example/run\"}},\"refresh\":{}}");
        assertEquals(null, menu.error);
        assertTrue(menu.menuMap.get(JsMenuParser.BTN_SHARE).display);
        JSShareCreator.Content content = menu.menuMap.get(JsMenuParser.BTN_SHARE).shareContent;
        assertEquals("Run", content.title);
        assertFalse(menu.menuMap.get(JsMenuParser.BTN_REFRESH).display);
        assertEquals(4040401L, new com.google.gson.JsonParser().parse(new com.google.gson.Gson()
                .toJson(JsMenuParser.parse("{\"more\":{}}").error)).getAsJsonObject().get("code").getAsLong());
        assertNotNull(JsMenuParser.parse("{\"share\":{\"config\":{\"type\":\"card\"}}}").error);
    }

    @Test
    public void menuParserReportsAButtonThatIsNoObjectAsAnError() {
        assertNotNull(JsMenuParser.parse("{\"refresh\":true}").error);
    }

    @Test
    public void fileUtilsWritesUnderExternalStorage() throws Exception {
        File file = new FileUtils().write2SDFromInput("skin.bin", "jdoe", new ByteArrayInputStream(new byte[] {7, 8}));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "jdoe/skin.bin").getCanonicalPath(),
                file.getCanonicalPath());
        assertEquals(2, Files.readAllBytes(file.toPath()).length);
        assertTrue(new FileUtils().isFileExist("skin.bin", "jdoe"));
    }

    @Test
    public void fileUtilsKeepsNoPartOfAFailedWrite() {
        InputStream broken = new InputStream() {
            private int left = 2;

            @Override
            public int read() throws IOException {
                if (left-- > 0) return 7;
                throw new IOException("connection reset");
            }
        };
        assertNull(new FileUtils().write2SDFromInput("part.bin", "jdoe", broken));
        assertFalse(new FileUtils().isFileExist("part.bin", "jdoe"));
    }
}
