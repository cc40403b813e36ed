/*
 * Registers the app with WeChat when the process starts and keeps the returned IWXAPI in the
 * static sApi. Other classes, such as the JavaScript bridge, read it from there.
 */
package com.jaltaren.zyz.liangtongtong.app;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.jaltaren.zyz.liangtongtong.wxapi.WXEntryActivity;

public class MyApplication extends Application {

    // IWXAPI 是第三方app和微信通信的openapi接口
    public static IWXAPI sApi;
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";



    @Override
    public void onCreate() {
        super.onCreate();

        initWeiXin();

    }

    /**
     * 向微信注册
     */
    private void initWeiXin() {

        // The result is stored once here and read later by the login and pay bridge calls.
        sApi = WXEntryActivity.initWeiXin(MyApplication.this, WEIXIN_APP_ID);

    }


}
