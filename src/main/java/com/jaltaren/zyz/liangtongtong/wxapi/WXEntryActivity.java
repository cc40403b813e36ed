/*
 * Builds and registers the WeChat API client, sends a login request asking for the snsapi_userinfo
 * scope, and receives the callback intent the SDK delivers. onCreate hands that intent to the
 * shared MyApplication.sApi, which calls back onResp on this activity.
 */
package com.jaltaren.zyz.liangtongtong.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.jaltaren.zyz.liangtongtong.app.MyApplication;
import com.jaltaren.zyz.liangtongtong.utils.SpUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static IWXAPI initWeiXin(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    public static void loginWeixin(Context context, IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.sApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types and failed logins are not stored, so any earlier saved code stays.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SpUtils.putString(this, "wx_code", ((SendAuth.Resp) resp).code);
        }
        // Finishes for every response, so the activity never stays on screen.
        finish();
    }
}
