/*
 * Robolectric tests that drive the splash screen, MainActivity's WebView and the JavaScript bridge
 * it registers. Each test starts a fresh MainActivity and takes the "android" bridge object from
 * the shadow WebView, and the shared WeChat client is cleared afterwards so a proxy set by one
 * test cannot reach the next. The cases cover splash timing, storing the WeChat login code,
 * building WeChat requests, and Alipay with and without a handler for its scheme.
 */
package com.jaltaren.zyz.liangtongtong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.widget.ImageView;

import com.jaltaren.zyz.liangtongtong.activity.*;
import com.jaltaren.zyz.liangtongtong.app.*;
import com.jaltaren.zyz.liangtongtong.utils.*;
import com.jaltaren.zyz.liangtongtong.wxapi.*;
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
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private JavaScriptInterface bridge;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (JavaScriptInterface) shadowOf(main.localWebView).getJavascriptInterface("android");
        // The Alipay tests count goBack calls on this WebView.
        shadowOf(main.localWebView).setCanGoBack(true);
    }

    @After
    public void forgetWeiXin() {
        MyApplication.sApi = null;
    }

    /**
     * Starts the splash through the package's launcher intent, the same way the home screen would.
     */
    private EntryActivity launch() {
        return Robolectric.buildActivity(EntryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /**
     * A splash passes when it is finishing and the next activity it started is MainActivity.
     */
    private static void assertOpensMain(EntryActivity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashThenMain() {
        EntryActivity splash = launch();
        ImageView ydy = splash.findViewById(R.id.iv_ydy);
        assertEquals(BitmapFactory.decodeResource(splash.getResources(), R.mipmap.ydy1).getPixel(0, 0),
                ((BitmapDrawable) ydy.getBackground()).getBitmap().getPixel(0, 0));
        // After 2 seconds the image switches to the second frame; 3 more seconds (5 in total) and
        // MainActivity is opened.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(R.mipmap.ydy2, shadowOf(ydy.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertOpensMain(splash);
        // With an 800dp screen height, a tap opens MainActivity at once, and idling 5 more seconds
        // starts nothing else, so the timer does not open it a second time.
        RuntimeEnvironment.setQualifiers("+h800dp");
        splash = launch();
        splash.findViewById(R.id.iv_ydy).performClick();
        assertOpensMain(splash);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainScreen() {
        assertNotNull(MyApplication.sApi);
        assertTrue(main.localWebView.getSettings().getJavaScriptEnabled());
        assertEquals(main.getString(R.string.web_url), shadowOf(main.localWebView).getLastLoadedUrl());
        bridge.showWith("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiXinLoginCode() {
        // Before any login, the bridge returns "wx_code", the key under which the code is later
        // stored.
        assertEquals("wx_code", bridge.wxLog());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        // Builds the callback the way WeChat would send it: the response fields plus the SDK token
        // key, addressed to this package.
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        answer.targetPkgName = app.getPackageName();
        MMessageActV2.send(app, answer);
        Intent answered = shadowOf((ContextWrapper) app).getNextStartedActivity();
        // The intent sent to the package is fed to WXEntryActivity, which stores the code and
        // finishes straight away.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answered).create().get().isFinishing());
        assertEquals("CODE1", bridge.wxLog());
    }

    @Test
    public void weiXinRequests() {
        List<Object> sent = new ArrayList<>();
        // The proxy records the first argument of every call, so each request the bridge sends
        // lands in sent in order.
        MyApplication.sApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> sent.add(args[0]));
        bridge.buy("state");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        bridge.wxPayWithGoodsList("{appid:a,partnerid:b,prepayid:c,package:d,noncestr:e,timestamp:f,sign:g}");
        PayReq req = (PayReq) sent.get(1);
        // Concatenating the fields checks each JSON key was copied into its matching PayReq field:
        // a through g.
        assertEquals("abcdefg", req.appId + req.partnerId + req.prepayId + req.packageValue + req.nonceStr + req.timeStamp + req.sign);
        // An order missing most fields sends no request, so the count stays at 2.
        bridge.wxPayWithGoodsList("{appid:a}");
        assertEquals(2, sent.size());
    }

    @Test
    public void alipayMissing() throws Exception {
        // The payment call is made from a background thread and awaited; no goBack has run yet
        // because the main looper has not been idled.
        Executors.newSingleThreadExecutor().submit(() -> bridge.alipayWithGoodsList("order")).get();
        assertEquals(0, shadowOf(main.localWebView).getGoBackInvocations());
        bridge.alipayAuth();
        ShadowLooper.idleMainLooper();
        // Idling the main looper runs the queued work from both calls, giving one goBack each and
        // the not-installed toast.
        assertEquals(2, shadowOf(main.localWebView).getGoBackInvocations());
        assertEquals("支付宝未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayNotPaid() throws InterruptedException {
        // Registering a handler for the alipays scheme makes checkAliPayInstalled true, so the
        // real SDK calls run and report failures.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
                ShadowResolveInfo.newResolveInfo("Alipay", "com.eg.android.AlipayGphone"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        bridge.alipayWithGoodsList("order");
        assertEquals("支付失败", awaitToast(1));
        bridge.alipayAuth();
        assertEquals("授权失败", awaitToast(2));
    }

    private static String awaitToast(int count) throws InterruptedException {
        // Polls up to 600 times at 100 ms (about 60 seconds), idling the main looper each round so
        // results posted from SDK threads reach the Handler. It returns the latest toast text even
        // if the count was never reached.
        for (int i = 0; i < 600 && ShadowToast.shownToastCount() < count; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
