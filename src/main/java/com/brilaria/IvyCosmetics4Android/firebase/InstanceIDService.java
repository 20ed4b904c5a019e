package com.brilaria.IvyCosmetics4Android.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

// Firebase hands tokens and messages to the one service that the MESSAGING_EVENT action resolves to,
// so this one also shows the messages (MessageService).
public class InstanceIDService extends MessageService {
    private final String TAG = InstanceIDService.class.getSimpleName();

    @Override
    public void onNewToken(String s) {
        // Any reader of the device token must use this same private "pref" file and the
        // "device_token" key.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE); //プリファレンス
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("device_token", s);
        // commit() writes synchronously, so the token is saved before the topic subscription
        // starts.
        editor.commit();

        // トピック登録
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        instance.subscribeToTopic("/topics/information");
    }
}
