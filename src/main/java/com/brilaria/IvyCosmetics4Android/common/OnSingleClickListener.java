/*
 * Blocks repeated taps by disabling the tapped view, running onSingleClick, then re-enabling the
 * view 500 ms later through a posted Runnable; subclasses override onSingleClick.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.util.Log;
import android.view.View;

/**
 * 二重押しの制御をかけるクラスです
 */
public class OnSingleClickListener implements View.OnClickListener {
    /**
     * viewのclickListener
     *
     * @param v Clickされたview
     */
    @Override
    public void onClick(final View v) {
        // タップしたViewを無効にする
        Log.d("CLICK_TEST", "false");
        // A disabled view fires no clicks, so taps within the 500 ms are dropped; if onSingleClick
        // throws, the re-enabling Runnable is never posted.
        v.setEnabled(false);
        // クリックイベント
        onSingleClick(v);
        // 0.5秒後にViewを有効化する
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setEnabled(true);
                Log.d("CLICK_TEST", "true");
            }
        }, 500);
    }

    /**
     * clickイベント。オーバライドして使って下さい
     *
     * @param v clickされたview
     */
    public void onSingleClick(View v) {}
}
