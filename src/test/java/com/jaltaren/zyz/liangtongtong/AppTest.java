package com.jaltaren.zyz.liangtongtong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.jaltaren.zyz.liangtongtong.activity.*;
import com.jaltaren.zyz.liangtongtong.app.MyApplication;
import com.jaltaren.zyz.liangtongtong.utils.JavaScriptInterface;
import com.jaltaren.zyz.liangtongtong.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private JavaScriptInterface bridge;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (JavaScriptInterface) shadowOf(main.localWebView).getJavascriptInterface("android");
        shadowOf(main.localWebView).setCanGoBack(true);
    }

    @After
    public void forgetWeiXin() {
        MyApplication.sApi = null;
    }

    private EntryActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(EntryActivity.class, launcher).setup().get();
    }

    private static void assertOpensMain(EntryActivity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashThenMain() {
        EntryActivity splash = launch();
        ImageView ydy = splash.findViewById(R.id.iv_ydy);
        int ydy1 = BitmapFactory.decodeResource(splash.getResources(), R.mipmap.ydy1).getPixel(0, 0);
        assertEquals(ydy1, ((BitmapDrawable) ydy.getBackground()).getBitmap().getPixel(0, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(R.mipmap.ydy2, shadowOf(ydy.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertOpensMain(splash);
        splash = launch();
        splash.findViewById(R.id.iv_ydy).performClick();
        assertOpensMain(splash);
    }

    @Test
    public void mainScreen() {
        assertNotNull(MyApplication.sApi);
        assertTrue(main.localWebView.getSettings().getJavaScriptEnabled());
        assertEquals(main.getString(R.string.web_url), shadowOf(main.localWebView).getLastLoadedUrl());
    }

    @Test
    public void weiXinLoginCode() {
        assertEquals("wx_code", bridge.wxLog());
        // WeChat answers through the SDK's channel
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        answer.targetPkgName = app.getPackageName();
        MMessageActV2.send(app, answer);
        Intent answered = shadowOf((ContextWrapper) app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answered).create().get().isFinishing());
        assertEquals("CODE1", bridge.wxLog());
    }

    @Test
    public void weiXinRequests() {
        List<Object> sent = new ArrayList<>(); // stands in for the WeChat app
        MyApplication.sApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> sent.add(args[0]));
        bridge.buy("state");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        bridge.wxPayWithGoodsList("{appid:a,partnerid:b,prepayid:c,package:d,noncestr:e,timestamp:f,sign:g}");
        PayReq req = (PayReq) sent.get(1);
        assertEquals("abcdefg", req.appId + req.partnerId + req.prepayId + req.packageValue + req.nonceStr + req.timeStamp + req.sign);
        bridge.wxPayWithGoodsList("{appid:a}");
        assertEquals(2, sent.size());
    }

    @Test
    public void alipayMissing() {
        bridge.alipayWithGoodsList("order");
        bridge.alipayAuth();
        assertEquals(2, shadowOf(main.localWebView).getGoBackInvocations());
        assertEquals("支付宝未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayNotPaid() throws InterruptedException {
        Intent alipays = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(alipays, ShadowResolveInfo.newResolveInfo("Alipay", "com.eg.android.AlipayGphone"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // past the SDK's 3 s guard
        bridge.alipayWithGoodsList("order");
        assertEquals("支付失败", awaitToast(1));
        bridge.alipayAuth();
        assertEquals("授权失败", awaitToast(2));
    }

    private static String awaitToast(int count) throws InterruptedException {
        for (int i = 0; i < 600 && ShadowToast.shownToastCount() < count; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void toast() {
        bridge.showWith("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
