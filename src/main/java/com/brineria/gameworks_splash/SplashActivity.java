/*
 * Shows a full-screen splash image read from the app's assets, waits a fixed delay, then starts
 * the activity named in the application's manifest meta-data under "gameworks_jump_activity".
 * onCreate loads the image and posts the delayed jump through a Handler stored in a field.
 * onDestroy clears that Handler's pending callbacks so a destroyed instance cannot jump. The Back
 * key is swallowed, so the user cannot leave during the delay. If the meta-data entry or the named
 * class is missing, the error is logged and the splash stays on screen.
 */
package com.brineria.gameworks_splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gamweorks_payment_java.R;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity{

    private Handler handler;

    /**
     * Delay in milliseconds passed to postDelayed, so the jump fires 3 seconds after onCreate.
     */
    private final int SPLASH_DISPLAY_LENGHT = 3000; // 延遲三秒

    ImageView imgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws once content has been
        // added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_launcher);
        imgView = findViewById(R.id.splashView);
        imgView.setVisibility(View.VISIBLE);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // onCreate already runs on the UI thread, so runOnUiThread executes this block immediately
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            public void run() {
                getImageResource("pujia8_splash.png",imgView);
                GLog.Log("SplashActivity","Loading splash");
                // Created on the main thread, the Handler binds to the main looper, so the delayed
                // jump also runs on the UI thread.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SplashLauncherActivity","Loading completed.");
                        GStartActivity();
                    }
                }, SPLASH_DISPLAY_LENGHT);
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Returning true consumes Back, so it neither finishes the splash nor cancels the pending
        // jump.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //传进文件名 和展示的imageView对象
    public void getImageResource(String filename,ImageView image){
        // The outer catch covers decode failures and an IOException from close.
        try {
            AssetManager am = getAssets();
            InputStream is = null;
            try {
                is = am.open(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapFactory.Options options =new BitmapFactory.Options();
            // If open failed, is stays null and decodeStream returns null, leaving the view empty
            // instead of crashing.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            image.setImageBitmap(bitmap);
            // Only close a stream that actually opened.
            if(is != null)
                is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy() {
        // A recreated splash posts its own jump; this one's must not fire as well.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    /**
     * 调用跳转下一个启动Activity,读取Manifest中的Activity作为跳转目标
     */
    private void GStartActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setPackage( getPackageName());
            String JumpActivity = getJumpActivity();
            // getJumpActivity returns null when there is no meta-data or the key is absent;
            // returning here skips finish, so the splash stays open.
            if(JumpActivity == null)
            {
                GLog.LogError("no gameworks_jump_activity found in metadata,exit");
                return;
            }
            // Class.forName needs the fully qualified class name; an unknown name lands in the
            // catch below without finishing.
            intent.setClass(SplashActivity.this, Class.forName(JumpActivity));
            finish();
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取跳转的Activity的名字，必须在Manifest中的meta-data配置，否则获取不到<br/>
     * 路径:<br/>
     * ApplicationInfo.metaData.gameworks_jump_activity
     */
    private String getJumpActivity() {
        String result = null;
        try {
            // The GET_META_DATA flag is required, because without it ApplicationInfo.metaData is
            // not filled in.
            Bundle metaData = this.getPackageManager().getApplicationInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                result = metaData.getString("gameworks_jump_activity");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
