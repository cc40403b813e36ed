/*
 * Shows the configured web page full-screen in a WebView with JavaScript enabled and a bridge
 * object registered under the name "android", and stores itself in a static field so other code
 * can reach it. Alipay payment and authorization each run their blocking SDK call on a new thread,
 * then post the result map to a main-thread Handler that shows a success or failure toast.
 */
package com.jaltaren.zyz.liangtongtong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.jaltaren.zyz.liangtongtong.R;
import com.jaltaren.zyz.liangtongtong.utils.JavaScriptInterface;

import java.util.Map;

public class MainActivity extends Activity {
    public static final String ALIPAY_AUTH_INFO = "YOUR_ALIPAY_AUTH_INFO";
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static MainActivity instance;
    public WebView localWebView;

    /**
     * Created during field initialisation, so it runs on the looper of the thread building the
     * activity. Any message whose what is not SDK_PAY_FLAG is labelled as authorization.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Map<String, String> result = (Map<String, String>) msg.obj;
            String action = msg.what == SDK_PAY_FLAG ? "支付" : "授权";
            // Calling equals on the literal makes a missing resultStatus count as failure instead
            // of throwing.
            boolean success = "9000".equals(result.get("resultStatus"));
            Toast.makeText(MainActivity.this, action + (success ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returns null until a MainActivity has run onCreate, and afterwards the most recently created
     * one.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        localWebView = new WebView(this);
        localWebView.getSettings().setJavaScriptEnabled(true);
        localWebView.setWebViewClient(new WebViewClient());
        localWebView.addJavascriptInterface(new JavaScriptInterface(this), "android");
        localWebView.loadUrl(getString(R.string.web_url));
        setContentView(localWebView);
    }

    public boolean checkAliPayInstalled(Context context) {
        // True only when some installed activity can handle a view intent with the alipays scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public void payV2(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(MainActivity.this).payV2(orderInfo, true);
                mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, result));
            }
        }).start();
    }

    public void authV2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new AuthTask(MainActivity.this).authV2(ALIPAY_AUTH_INFO, true);
                mHandler.sendMessage(mHandler.obtainMessage(SDK_AUTH_FLAG, result));
            }
        }).start();
    }
}
