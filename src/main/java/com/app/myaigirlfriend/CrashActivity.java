/*
 * Shows the crash library's error screen: it reads the library config from the launching intent,
 * offers a restart through the library, and opens the full error details in a dialog when the
 * background is tapped. On creation it also posts the first 3000 characters of those details, with
 * identity fields from shared preferences, to the app's server through Volley, skipping the upload
 * when offline. Back presses are swallowed, and a missing config closes the screen at once.
 */
package com.app.myaigirlfriend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CrashActivity extends AppCompatActivity {

    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        getWindow().setNavigationBarColor(ContextCompat.getColor(CrashActivity.this, R.color.color_black));

        Button btn_crash_restart = findViewById(R.id.button_crash_restart);
        TextView txt_crash_cap = findViewById(R.id.txt_crash_cap);
        TextView txt_crash_desc = findViewById(R.id.txt_crash_desc);
        ImageView img_crash_background = findViewById(R.id.img_crash_background);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hide_system_navigations();

        // Registered enabled with an empty handler, so the back key never leaves this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //no action!
            }
        });


        int pixel_heigth = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Same small-screen rule as elsewhere: the height in physical pixels is compared with the
        // screen_min_height resource.
        if (pixel_heigth < getResources().getInteger(R.integer.screen_min_height)){
            txt_crash_cap.setTextSize(22);
            txt_crash_desc.setTextSize(16);
        }

        settings = getSharedPreferences(getString(R.string.app_settings), Context.MODE_PRIVATE);

        CaocConfig configFromIntent = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        // Without a config there is nothing to restart or report, so the screen closes before any
        // listener or upload is set up.
        if (configFromIntent == null) {
            finish();
            return;
        }

        // If the config allows no restart button or names no restart class, the button gets no
        // listener and taps do nothing.
        if (configFromIntent.isShowRestartButton() && configFromIntent.getRestartActivityClass() != null) {
            btn_crash_restart.setOnClickListener(v -> CustomActivityOnCrash.restartApplication(CrashActivity.this, configFromIntent));
        }

        img_crash_background.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(CrashActivity.this, R.style.theme_dialog);
            builder.setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(CrashActivity.this, getIntent()));
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();
            if (dialog.getWindow() != null) {
                // Shown only while the screen is not finishing; the details come from the same
                // intent as the upload.
                if (!CrashActivity.this.isFinishing())
                    dialog.show();

                // The message view may be null; when found, it gets white text at 36 raw pixels
                // rather than scaled ones.
                TextView errorTextView = dialog.findViewById(android.R.id.message);
                if (errorTextView != null) {
                    errorTextView.setTextColor(Color.WHITE);
                    errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
                }
            }
        });

        String stack_trace = CustomActivityOnCrash.getAllErrorDetailsFromIntent(CrashActivity.this, getIntent());

        // Caps the upload at 3000 characters: a 4200-character report is cut to its first 3000,
        // and a shorter one is sent whole.
        if (stack_trace.length() > 3000) {
            stack_trace = stack_trace.substring(0, 3000);
        }
        REQ_SEND_CRUSH(stack_trace);
    }

    private void REQ_SEND_CRUSH(String stack_trace) {
        // Sends nothing when offline, and nothing retries the upload later.
        if (no_internet_connection()) return;

        // A new queue serves this single request and is stopped in both the success and the error
        // callback, ending its worker threads either way.
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest mRequest = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_crash),
                response -> {
                    queue.stop();
                },
                error -> {
                    queue.stop();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "add_new_crush");
                params.put("stack_trace", stack_trace);
                put_base_req_params(params);

                return params;
            }
        };
        // Arguments are the initial timeout in milliseconds, then the default retry count and
        // backoff multiplier.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        queue.add(mRequest);
    }

    /**
     * Adds the identity and client fields sent with the report; settings missing a key send an
     * empty string. The time is whole seconds, so 1234567 ms becomes "1234".
     */
    private void put_base_req_params(Map<String, String> params) {
        params.put("user_id", settings.getString("user_id", ""));
        params.put("user_appid", settings.getString("user_appid", ""));
        params.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        params.put("user_osmodel", settings.getString("user_osmodel", ""));
        params.put("user_gmt", settings.getString("user_gmt", ""));
        // First locale of the current configuration, in Locale.toString form such as "en_US".
        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString());
        params.put("user_unix_time", String.valueOf(System.currentTimeMillis() / 1000));

        params.put("user_token", settings.getString("user_token", ""));

        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));

        // A fresh random value for each request.
        params.put("user_hash", generate_random_hash());
    }

    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * Builds 30 characters, each drawn from the 36 digits and lowercase letters of ALLOWED_CHARS,
     * so the result always has length 30.
     */
    private static String generate_random_hash() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(30);
        for (int i = 0; i < 30; i++) {
            sb.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        }
        return sb.toString().trim().toLowerCase().trim();
    }

    private void hide_system_navigations() {
        // On API 30 and later, the insets controller hides the navigation bar until a swipe; older
        // versions use the immersive-sticky flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Reports no connection when there is no active network or it is neither connected nor
     * connecting.
     */
    private boolean no_internet_connection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }
}
