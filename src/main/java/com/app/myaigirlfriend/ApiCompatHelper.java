/*
 * Wraps framework calls that exist only on newer Android versions, building a notification channel
 * (API 26) and setting display-cutout mode (API 28), so callers must check the version first.
 */
package com.app.myaigirlfriend;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;
import android.view.WindowManager;

public final class ApiCompatHelper {
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
