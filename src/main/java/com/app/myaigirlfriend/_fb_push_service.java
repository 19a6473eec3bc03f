/*
 * Firebase Cloud Messaging service that turns incoming messages into a local notification.
 * onMessageReceived shows one only when the message carries both a notification block and a
 * non-empty data map. An optional "icon" URL in the data is downloaded with get_bitmap_from_url
 * and used as the large icon. send_notification posts on the channel created by the application
 * class, and tapping the notification opens SplashActivity.
 */
package com.app.myaigirlfriend;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class _fb_push_service extends FirebaseMessagingService {

    /**
     * Used as both the PendingIntent request code and the notification id, so each new push
     * replaces the previous notification.
     */
    final Integer requestCode = 1;
    public _fb_push_service() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        // A message with only a data map or only a notification block is dropped without showing
        // anything.
        if (!data.isEmpty() && notification != null) {

            Bitmap url_bitmap = null;
            // Any failure while fetching the icon is ignored; the notification is still posted,
            // just without a large icon.
            try {
                String url = data.get("icon");
                if (url != null && !url.equalsIgnoreCase("")) {
                    url_bitmap = get_bitmap_from_url(url);
                }
            } catch (Exception ignored) {
            }

            send_notification(notification, url_bitmap);
        }
    }

    private void send_notification(RemoteMessage.Notification notification, Bitmap url_icon) {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is needed because the activity is started from a service context, and
        // SINGLE_TOP reuses SplashActivity if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent with the same
        // request code, and FLAG_IMMUTABLE stops other apps from altering it.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri Sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,getString(R.string.default_notification_channel_id))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setTicker(getString(R.string.app_name))
                .setSound(Sound)
                .setContentInfo(notification.getTitle())
                .setSmallIcon(R.drawable.app_icon_small)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis())
                .setColor(this.getColor(R.color.color_pink))
                .setLights(getColor(R.color.color_pink),1000,300);

        if (url_icon != null) {
            notificationBuilder.setLargeIcon(url_icon);
        }
        notificationBuilder.setContentIntent(pendingIntent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 means only one notification from this service is shown at a time.
        notificationManager.notify(requestCode,notificationBuilder.build());
    }


    @Override
    public void onNewToken(String s) {
        // The new token is only passed to the superclass; nothing is stored or sent here.
        super.onNewToken(s);

    }

    /**
     * Opens the URL and decodes the stream into a Bitmap, blocking until done. It returns null on
     * an IOException, and also when the content cannot be decoded as an image.
     */
    public Bitmap get_bitmap_from_url(String strURL) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

}
