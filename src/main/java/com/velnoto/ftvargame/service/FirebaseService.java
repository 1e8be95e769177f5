/*
 * Turns each Firebase data message into a system notification. onMessageReceived reads the title
 * and sub_title entries of the data payload, and show builds a notification that opens EnterApp
 * when tapped. On Android O and later, the notification channel is created before posting, using
 * the same id that the builder names.
 */
package com.velnoto.ftvargame.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.view.EnterApp;

import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();

        // A missing key yields a null title or text; only the data map is read, not a notification
        // payload.
        show(data.get("title"), data.get("sub_title"));
    }

    private void show(String title, String content) {
        Intent intent = new Intent(getApplicationContext(), EnterApp.class);
        // Request code 0 with FLAG_ONE_SHOT, so the intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "翻轉高雄GO!GO!GO!");

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setSound(sound);
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(R.mipmap.ic_launcher_n);
        else
            builder.setSmallIcon(R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the one given to the builder. Creating a channel that already
            // exists does not change it, so running this for every message leaves the first
            // channel in place.
            NotificationChannel channel = new NotificationChannel("翻轉高雄GO!GO!GO!", "翻轉高雄GO!", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The id is fixed at 0, so each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, builder.build());

    }

}
