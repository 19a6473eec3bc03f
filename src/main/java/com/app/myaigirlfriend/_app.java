/*
 * Application entry point that sets up process-wide services before any activity runs. It starts
 * Firebase and, when the build's store string names RuStore, the RuStore billing client. It also
 * creates the default notification channel that push notifications use and configures a crash
 * screen. The billing client is kept in a static field and handed out by
 * provideRuStorebillingClient, which returns null in builds for other stores.
 */
package com.app.myaigirlfriend;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.google.firebase.FirebaseApp;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.presentation.BillingClientTheme;
import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider;

public class _app extends Application {

    /**
     * Stays null unless rustore_billing_install has run during onCreate.
     */
    private static RuStoreBillingClient ruStoreBillingClient;


    final BillingClientThemeProvider theme_provider_dark = new BillingClientThemeProviderImpl();


    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());

        // A case-insensitive substring match, so a value such as " RuStore " also enables billing.
        if (getString(R.string.var_user_store).trim().toLowerCase().contains("rustore")) {
            rustore_billing_install(_app.this);
        }

        // Uses the same channel id that the push service posts to.
        create_notification_channel(getString(R.string.default_notification_channel_id));

        // After an uncaught exception CrashActivity is shown, even when the app is in the
        // background, and a restart from it goes through SplashActivity.
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SHOW_CUSTOM)
                .restartActivity(SplashActivity.class)
                .errorActivity(CrashActivity.class)
                .apply();

    }

    /**
     * Reads the console application key and deeplink scheme from string resources and stores the
     * created client in the static field. The final factory argument is passed as null.
     */
    public void rustore_billing_install(Application application) {
        String ruStoreApplicationKey = getString(R.string.var_app_rustore_console_id);
        String ruStoreDeeplinkScheme = getString(R.string.var_app_deeplink_scheme);

        /**
         Инициализация RuStoreBillingClient
         */
        ruStoreBillingClient = RuStoreBillingClientFactory.INSTANCE.create(
                application,
                ruStoreApplicationKey,
                ruStoreDeeplinkScheme,
                theme_provider_dark,
                null
        );
    }

    public static RuStoreBillingClient provideRuStorebillingClient() {
        return ruStoreBillingClient;
    }


    static public class BillingClientThemeProviderImpl implements BillingClientThemeProvider {

        @Override
        public BillingClientTheme provide() {
            // The purchase screens always use the dark theme.
            return BillingClientTheme.Dark;
        }
    }



    private void create_notification_channel(String NOTIFICATION_CHANNEL_ID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // The channel is created only when it is missing, so later launches keep the existing
            // channel and any changes the user made to it.
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {

                // The helper keeps the API 26 constructor behind @TargetApi, and this call sits
                // inside the version check above.
                NotificationChannel notificationChannel = ApiCompatHelper.createChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setName(getString(R.string.app_name));
                notificationChannel.setDescription(getString(R.string.notification));
                notificationChannel.setLightColor(getColor(R.color.color_blue));
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Uses the default notification sound with notification-usage audio attributes.
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notificationChannel.canBubble();
                }
                notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }


}
