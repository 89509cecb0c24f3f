/*
 * A full-screen splash that starts two ad managers and, after 2500 ms, opens the moreapp activity
 * and finishes itself.
 */
package com.velvivel.liteformvmaster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.velvivel.AdManager;
import com.velvivel.AdManager2;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.velvivel.moreapp;
import com.lymaker.velvivel.R;

public class SplashActivity extends BaseActivity {
    /**
     * Created on the main thread along with the activity, so the delayed Runnable runs there too
     * and may start activities.
     */
    private final Handler handler = new Handler();

    private void hideSystemUi(){
        Window window=getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);        //Hide notification bar
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();
        AdManager2.getInstance().init(this);
        AdManager.getInstance().showSplash(this);
        // onDestroy removes the Runnable, so backing out within 2500 ms opens nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, moreapp.class);
                startActivity(intent);
                finish();
            }
        }, 2500);


    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending Runnable and message of this handler, not just the
        // one posted in onCreate.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
