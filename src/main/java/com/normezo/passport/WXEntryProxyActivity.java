package com.normezo.passport;

import android.app.Activity;
import android.os.Bundle;

import com.normezo.passport.entity.TpaConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat returns after its sign-in (the manifest names it the app's wxapi.WXEntryActivity).
 * The code WeChat hands back goes on to the login (type 1) or to the waiting bind callback
 * (type 2) that AccountApi set before it sent the request.
 */
public class WXEntryProxyActivity extends Activity implements IWXAPIEventHandler {
    private static IAccount.Callback<String, ErrorCode> sCallback;
    private static TpaConfig sTpac;
    private static int sType;

    public static void setCallback(IAccount.Callback<String, ErrorCode> callback) {
        sCallback = callback;
    }

    public static void setTpaConfig(TpaConfig tpac, int type) {
        sTpac = tpac;
        sType = type;
    }

    /** Drops the waiting callback once a result has been delivered. */
    public static void clear() {
        sCallback = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sTpac == null || !WXAPIFactory.createWXAPI(this, sTpac.getAppId(), false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        IAccount.Callback<String, ErrorCode> callback = sCallback;
        if (resp instanceof SendAuth.Resp && callback != null) {
            String code = ((SendAuth.Resp) resp).code;
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                AccountApi.onErrorCallback(callback, "C010000");
            } else if (resp.errCode != BaseResp.ErrCode.ERR_OK || code == null) {
                AccountApi.onErrorCallback(callback, "C040003");
            } else if (sType == 1) {
                AccountApi.loginIdAuth(this, "wechat", null, sTpac.getThirdName(), code, null, callback);
            } else {
                callback.onSuccess(code);
            }
        }
        finish();
    }
}
