/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity when
 * tapped. onMessageReceived reads the title and body from the message's notification payload. It
 * tints the small icon with an app colour chosen by API level, adds the default notification sound
 * and posts the result through NotificationManager.
 */
package com.brilaria.IvyCosmetics4Android.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessageService extends FirebaseMessagingService {

    /**
     * Android creates services through a public no-argument constructor. InstanceIDService also
     * extends this class, so both token handling and message display come from one service.
     */
    public MessageService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        //呼び出すActivityを指定
        Intent i = new Intent(this, MainActivity.class);
        //指定したActivityが既に`Foreground`で起動していた場合は、そのまま起動
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //PendingIntentを作成
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        //メッセージ
        String msg = remoteMessage.getNotification().getBody();

        int defaultColor;
        // From API 23 the colour is read through ContextCompat, and older releases fall back to
        // Resources.getColor. Both branches resolve the same colour resource.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            defaultColor = ContextCompat.getColor(this.getApplicationContext(), R.color.common_text_color_heavy); //API23以上
        } else {
            defaultColor = getApplicationContext().getResources().getColor(R.color.common_text_color_heavy);
        }

        //サウンド指定
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //上記のメッセージと、呼び出すActivityを登録スタイルを指定し、`setSmallIcon`でデフォルトアイコンだけが見えるようにする。
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.status_icon)
                .setColor(defaultColor)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pi);

        //NotificationManagerを起動して通知を呼び出す。
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every message is posted with id 0, so a new message replaces the notification still
        // showing from the previous one instead of stacking beside it.
        notificationManager.notify(0, notificationBuilder.build());

    }

}
