/*
 * Shows a splash screen for 3000 ms, then opens MainActivity when the stored login flag is true
 * and LoginActivity otherwise. It fades to the next screen and finishes itself. onDestroy drops
 * the pending callback so nothing opens after the splash is gone.
 */
package com.ixravan.command.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravan.command.R;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.utils.SPUtils;

/**
 * 启动界面
 */
public class LaunchActivity extends AppCompatActivity {

    /**
     * Created during activity construction on the main thread, so the delayed callback runs on the
     * main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.postDelayed(() -> {
            Class<?> pageClass;
            // Defaults to false when nothing was stored; LoginActivity writes true after a
            // successful login.
            boolean isLogin = SPUtils.getInstance().getBoolean(ConstantValue.LOGIN_STATUS, false);
            if (isLogin) {
                pageClass = MainActivity.class;
            } else {
                pageClass = LoginActivity.class;
            }
            Intent intent = new Intent(LaunchActivity.this, pageClass);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            LaunchActivity.this.finish();
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 启动页被关闭（如按返回键）后不再打开下一个界面
        handler.removeCallbacksAndMessages(null);
    }

}
