/*
 * Bridge whose @JavascriptInterface methods a WebView page calls. Pay and login requests go to
 * WeChat through the shared MyApplication.sApi, or to Alipay through the MainActivity singleton.
 * wxLog and showWith give the page the stored WeChat code and a toast.
 */
package com.jaltaren.zyz.liangtongtong.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.jaltaren.zyz.liangtongtong.activity.MainActivity;
import com.jaltaren.zyz.liangtongtong.app.MyApplication;
import com.jaltaren.zyz.liangtongtong.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {

    Context mContext;
    private IWXAPI api;

    /**
     * 构造函数
     */
    public JavaScriptInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void buy(String state) {
        // The state argument is not used. It starts WeChat login with the shared API instance.
        WXEntryActivity.loginWeixin(mContext, MyApplication.sApi);
    }

    @JavascriptInterface
    public void wxPayWithGoodsList(String data) {
        Log.d("test123", data);
        api = MyApplication.sApi;
        try {
            // Each of the seven keys is read with getString, so a missing key throws
            // JSONException. It is caught below, and no pay request is sent.
            JSONObject json = new JSONObject(data);
            final PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            Log.d("end123", json.getString("appid") + json.getString("prepayid"));
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void alipayWithGoodsList(final String order) {
        // Bridge methods run off the UI thread, so going back in the WebView is posted with
        // runOnUiThread.
        final boolean isInstalled = MainActivity.getInstance().checkAliPayInstalled(mContext);
        if (isInstalled) {
            MainActivity.getInstance().payV2(order);
        } else {
            Log.d("zhifubao", "未安装");
            MainActivity.getInstance().runOnUiThread(MainActivity.getInstance().localWebView::goBack);
        }
        Log.d("orderinfo", order);
    }

    @JavascriptInterface
    public void alipayAuth() {
        // Same check as the pay path. When Alipay is missing, the user gets a toast and the page
        // steps back.
        boolean isInstalled = MainActivity.getInstance().checkAliPayInstalled(mContext);
        if (isInstalled) {
            MainActivity.getInstance().authV2();
        } else {
            Toast.makeText(mContext, "支付宝未安装", Toast.LENGTH_LONG).show();
            MainActivity.getInstance().runOnUiThread(MainActivity.getInstance().localWebView::goBack);
        }
    }

    @JavascriptInterface
    public String wxLog() {
        // Gives the page the value that SpUtils holds under the key wx_code.
        return SpUtils.getString(mContext,"wx_code","wx_code");
    }


    @JavascriptInterface
    public void showWith(String ms) {
        Toast.makeText(mContext, ms, Toast.LENGTH_SHORT).show();
    }
}
