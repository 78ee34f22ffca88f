/*
 * Shows the splash layout, then opens LoginActivity after one second, or at once when the Intent
 * has isSetting set to true. The delayed start is a Runnable posted to a Handler. onDestroy
 * removes that Runnable, so a splash closed early does not open the login screen later.
 */
package com.smarthome.view.activity;

import android.content.Intent;
import android.os.Handler;

import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;

/**
 * 启动页：稍作停留后进入登录界面。
 * 退出登录后（SettingActivity 带 isSetting 打开）立即回到登录界面，清掉之前的界面，不再自动登录。
 */
public class SplashActivity extends BasalActivity {

    /**
     * Delay in milliseconds before the login screen opens.
     */
    private static final long SPLASH_DELAY = 1000;

    private boolean isSetting;// 是否从设置界面退出登录而来

    private Handler handler = new Handler();

    private Runnable toLoginRunnable = new Runnable() {
        @Override
        public void run() {
            toLogin();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initDatas() {
        isSetting = getIntent().getBooleanExtra("isSetting", false);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void viewOptions() {
        if (isSetting) {
            toLogin();
        } else {
            handler.postDelayed(toLoginRunnable, SPLASH_DELAY);
        }
    }

    private void toLogin() {
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        if (isSetting) {
            // 退出登录后主界面等不应再能返回
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(toLoginRunnable);
        super.onDestroy();
    }
}
