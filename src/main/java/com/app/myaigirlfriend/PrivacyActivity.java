/*
 * Shows a text document, either the terms or the privacy policy, chosen by the integer "id" extra.
 * onCreate sets the caption and builds the address from string resources, using the Russian
 * variant when user_lang is "ru". After a 750 ms delay, a background thread downloads the document
 * line by line and posts the lines to the text view on the main thread. The activity closes itself
 * when offline, when the extras are missing, when the id is 0, or when the download throws.
 */
package com.app.myaigirlfriend;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * Document address: onCreate sets it from the id, and the download thread reads it later.
     */
    private String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.color_black));

        hide_system_navigations();

        ImageView img_back = findViewById(R.id.img_privacy_back);
        TextView txt_content = findViewById(R.id.privacy_text);
        SpinKitView progressBar = findViewById(R.id.progress_privacy);
        progressBar.setVisibility(View.VISIBLE);
        TextView caption_pp = findViewById(R.id.txt_privacy_caption);

        img_back.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        // On displays shorter than the screen_min_height resource, the caption and body shrink to
        // 20 and 12 sp so more text fits.
        if (Resources.getSystem().getDisplayMetrics().heightPixels <
                getResources().getInteger(R.integer.screen_min_height)) {
            caption_pp.setTextSize(20);
            txt_content.setTextSize(12);
        }

        // This check runs before the extras are read, so an offline device never starts the
        // download.
        if (no_internet_connection()) {
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // getInt returns 0 when the key is absent, so a missing id ends the screen just like an
        // explicit 0.
        int pp_id = extras.getInt("id");
        if (pp_id == 0) {
            finish();
            return;
        }

        //заголовок и адрес документа по его id
        if (pp_id == 1) {
            // Id 1 selects the terms document and id 2 the privacy document; the English path is
            // set first and is replaced only when the trimmed user_lang resource equals "ru",
            // ignoring case.
            caption_pp.setText(getString(R.string.auth_terms__));
            URL = getString(R.string.var_app_site) + getString(R.string.app_terms_en);
            if ((getString(R.string.user_lang)).trim().equalsIgnoreCase("ru")) {
                URL = getString(R.string.var_app_site) + getString(R.string.app_terms_ru);
            }
        }

        if (pp_id == 2) {
            caption_pp.setText(getString(R.string.auth_privacy__));
            URL = getString(R.string.var_app_site) + getString(R.string.app_privacy_en);
            if ((getString(R.string.user_lang)).trim().equalsIgnoreCase("ru")) {
                URL = getString(R.string.var_app_site) + getString(R.string.app_privacy_ru);
            }
        }

        // Android forbids network access on the main thread, so the read runs on a new thread; the
        // Handler only delays starting that thread by 750 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> new Thread(() -> {

            ArrayList<String> arr_content = new ArrayList<>();
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The 15 s limit covers only establishing the connection, not reading the body.
                urlConnection.setConnectTimeout(15000); // if not connect in 15 sec
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String s;
                while ((s = reader.readLine()) != null) {
                    // readLine strips line terminators; they are put back when the text is
                    // displayed.
                    arr_content.add(s);
                }
                reader.close();
            } catch (Exception ex) {
                finish();
            } finally {
                // Closes the connection's stream on the failure path too.
                if (urlConnection != null) urlConnection.disconnect();
            }

            // Views may only be touched on the main thread, so the collected lines are handed back
            // through runOnUiThread.
            runOnUiThread(() -> {
                txt_content.setText("");
                for (int i = 0; i<arr_content.size(); i++) {
                    // Each line gets a newline back, so lines "a" and "b" display as "a\nb\n",
                    // with a trailing break.
                    txt_content.append(arr_content.get(i) + "\n");
                }

                // INVISIBLE hides the spinner but keeps its layout space.
                progressBar.setVisibility(View.INVISIBLE);
            });

        }).start(), 750);
    }

    //скрыть панель навигации
    private void hide_system_navigations() {
        // On API 30 and later, the insets controller hides the navigation bar and a swipe shows it
        // briefly; older versions reach the same effect with the immersive-sticky flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    //есть ли интернет соединение
    private boolean no_internet_connection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network counts as offline; a network that is still connecting counts as
        // online.
        return (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting());
    }
}
