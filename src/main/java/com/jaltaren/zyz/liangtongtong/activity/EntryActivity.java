/*
 * Splash screen that shows image ydy1, scaled to the screen width and cropped to the middle of the
 * view, then swaps it for ydy2 after 2 s and opens MainActivity 3 s later. A tap on the image
 * skips the wait. The tap and the timers share mHandler, so clearing its queue stops every pending
 * step at once, and each path ends with finish() so this screen leaves the back stack.
 */
package com.jaltaren.zyz.liangtongtong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jaltaren.zyz.liangtongtong.R;

public class EntryActivity extends Activity {
    private ImageView ydy;
    private static final int state_over = 1;

    /**
     * Handles state_over by swapping in the second image and queuing the switch to MainActivity,
     * so the launch happens about 5000 ms after onCreate.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case state_over:
                    ydy.setImageDrawable(getResources().getDrawable(R.mipmap.ydy2));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            Intent intent = new Intent(EntryActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }, 3000);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before setContentView, or Android throws; so this
        // call stays above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_entry);
        ydy = findViewById(R.id.iv_ydy);
        scaleImage(EntryActivity.this, EntryActivity.this, ydy, R.mipmap.ydy1);
        ydy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the pending 2000 ms runnable and any queued 3000 ms launch, so
                // MainActivity is not started a second time after a tap.
                mHandler.removeCallbacksAndMessages(null);
                finish();
                Intent intent = new Intent(EntryActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        // After 2000 ms, sends state_over to the handler, which starts the second phase.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message ms = new Message();
                ms.what = state_over;
                mHandler.sendMessage(ms);
            }
        }, 2000);
    }

    /**
     * Scales the drawable to the screen width, keeping its aspect ratio. On the view's first
     * pre-draw, when its height is measured, it crops the vertical middle to that height and sets
     * the result as the view's background.
     */
    public static void scaleImage(final Context ctx, Activity activity, final View view, int drawableResId) {
        Point point = new Point();
        // 获取screen的宽高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            activity.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        }
        Bitmap resourceBitmap = BitmapFactory.decodeResource(activity.getResources(), drawableResId);
        if (resourceBitmap != null) {
            // Example: a 1080×1920 image on a 720-px-wide screen gives 1920 × 720 / 1080 = 1280.
            final int scaleHeight = Math.round(resourceBitmap.getHeight() * point.x * 1.0F / resourceBitmap.getWidth());
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(resourceBitmap, point.x, scaleHeight, false);
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Once recycled, the bitmap is not cropped again if another pre-draw arrives
                    // before the listener is gone.
                    if (!scaledBitmap.isRecycled()) {
                        int viewHeight = view.getMeasuredHeight();
                        // Example: a 1280-px bitmap and a 1000-px view give subY = 140, keeping
                        // rows 140 to 1139. A view taller than the bitmap gives subY = 0, so the
                        // whole bitmap is used.
                        int subY = Math.max(0, (scaledBitmap.getHeight() - viewHeight) / 2);
                        // 取出该图片的中间部分
                        Bitmap finallyBitmap = Bitmap.createBitmap(scaledBitmap, 0, subY, scaledBitmap.getWidth(),
                                scaledBitmap.getHeight() - subY * 2);
                        // 所得的Bitmap和之前的scaledBitmap不相等，就应该回收scaledBitmap
                        if (!finallyBitmap.equals(scaledBitmap)) {
                            scaledBitmap.recycle();
                            System.gc();
                        }
                        // 设置view的背景
                        view.setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), finallyBitmap));
                        // Removing the listener makes the crop run only once.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
        }
    }
}
