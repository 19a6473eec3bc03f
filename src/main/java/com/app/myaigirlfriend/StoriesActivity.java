/*
 * Plays a sequence of remote story videos for the girlfriend id passed in the launching intent.
 * After a short delay, a Volley POST fetches the stories as a JSON array, which parse_stories
 * splits into six parallel static lists indexed by played_cnt. play_story gives the current link
 * to the VideoView. When the first frame renders, the info listener checks the same index again,
 * fills the header views, loads the icon with Glide and starts a five-second progress countdown. A
 * tap on the video moves to the next entry only after that countdown clears play_now, and missing
 * data, a network error or an index past the end closes the activity.
 */
package com.app.myaigirlfriend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesActivity extends AppCompatActivity {

    private SpinKitView loader;
    private VideoView video;
    private CircleImageView icon;
    private TextView name, type, tip_demo, activate_vip, tip_next;
    private ImageView bottom_gradient, back;

    /**
     * These flags are static, so every instance of the activity shares them; onCreate and
     * onDestroy reset the first three, and onResume resets clicked. play_now is true from the
     * first rendered frame until the countdown ends and blocks tap-to-skip, while changed lets one
     * unlocked period advance played_cnt at most once.
     */
    private static boolean story_load_success, changed, play_now, clicked;
    /**
     * Index into the story lists of the entry being shown; parse_stories sets it to 0 and each
     * accepted tap adds 1.
     */
    private int played_cnt = 0;

    /**
     * Parallel lists filled by parse_stories, one element per JSON object, so the same index in
     * each list describes the same story.
     */
    private static List<String> story_id, story_link, story_girlfriend_id;
    private static List<String> story_name, story_type, story_icon;

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    /**
     * 36-character alphabet used by generate_random_hash.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private LinearProgressIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);
        getWindow().setNavigationBarColor(ContextCompat.getColor(StoriesActivity.this, R.color.color_black));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hide_system_navigations();
        settings = getSharedPreferences(getString(R.string.app_settings), Context.MODE_PRIVATE);
        editor = settings.edit();
        loader = findViewById(R.id.progress_story);
        video = findViewById(R.id.story_view);
        icon = findViewById(R.id.img_story_icon);
        name = findViewById(R.id.txt_story_name);
        type = findViewById(R.id.txt_story_type);
        tip_demo = findViewById(R.id.txt_story_tip_demo);
        tip_next = findViewById(R.id.txt_story_tip_next);
        bottom_gradient = findViewById(R.id.img_story_gradiend_bottom);
        story_load_success = false;
        changed = false;
        play_now = false;
        back = findViewById(R.id.img_story_back);
        back.setOnClickListener((click) -> {
            getOnBackPressedDispatcher().onBackPressed();
        });
        activate_vip = findViewById(R.id.txt_story_activate_vip);
        // clicked stops a double tap from starting SubsActivity twice; onResume clears it when the
        // user comes back.
        activate_vip.setOnClickListener((click) -> {
            if (isFinishing() || clicked) {
                return;
            }
            clicked = true;
            startActivity(new Intent(getApplicationContext(), SubsActivity.class));
        });
        indicator = findViewById(R.id.progress_story_indicator);
        story_id = new ArrayList<>();
        story_link = new ArrayList<>();
        story_girlfriend_id = new ArrayList<>();
        story_name = new ArrayList<>();
        story_type = new ArrayList<>();
        story_icon = new ArrayList<>();
        // A stored user id that is missing or blank after trimming closes the screen before any
        // request is sent.
        if (settings.getString("user_id", "").trim().equalsIgnoreCase("")) {
            finish();
            return;
        }
        if (no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // On displays shorter than screen_min_height pixels the header and tip texts switch to
        // smaller fixed sizes.
        if (Resources.getSystem().getDisplayMetrics().heightPixels < getResources().getInteger(R.integer.screen_min_height)) {
            name.setTextSize(14);
            type.setTextSize(14);
            tip_demo.setTextSize(13);
            activate_vip.setTextSize(13);
            tip_next.setTextSize(13);
        }
        // Only the spinner is visible until the first frame renders and show_story_navs reveals
        // the header.
        hide_all_navs();
        loader.setVisibility(View.VISIBLE);
        // If no story frame has rendered once the delay_time_12000 delay has passed,
        // story_load_success is still false and the activity closes, which covers a stalled
        // request or video.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!story_load_success) {
                finish();
            }
        }, getResources().getInteger(R.integer.delay_time_12000));
        // Stays 0 when the intent has no extras; getInt also returns 0 for a missing key.
        int girlfriend_id = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            girlfriend_id = extras.getInt("girlfriend_id");
        }

        // Clears any earlier playback state before the listeners are attached.
        video.stopPlayback();
        video.suspend();
        video.setVideoURI(null);
        video.setDrawingCacheEnabled(true);
        video.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
            finish();
            return false;
        });
        // Tap to skip, ignored while play_now is true. Example: after story 0's countdown ends, a
        // tap sets changed and moves played_cnt to 1, then loads link 1. Later taps before that
        // frame renders see changed already true, so they reload index 1 without advancing again.
        video.setOnTouchListener((view, motionEvent) -> {
            if (!play_now) {
                if (!changed) {
                    changed = true;
                    played_cnt++;
                }
                loader.setVisibility(View.VISIBLE);
                play_story();
            }
            return false;
        });
        // Restarts the current story when it ends, so it loops until the user taps.
        video.setOnCompletionListener((MediaPlayer mp) -> {
            video.requestFocus();
            video.start();
        });
        // Runs when the first video frame is drawn. It repeats play_story's checks, so played_cnt
        // is known to be in range and all five fields are non-blank before they are shown.
        video.setOnInfoListener((MediaPlayer mp, int what, int extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (played_cnt < 0) {
                    played_cnt = 0;
                }
                if (story_id == null || story_icon == null ||
                        story_name == null || story_link == null || story_type == null) {
                    finish();
                    return false;
                }
                if (story_id.isEmpty() || story_icon.isEmpty() ||
                        story_name.isEmpty() || story_link.isEmpty() || story_type.isEmpty()) {
                    finish();
                    return false;
                }
                if (played_cnt > story_id.size() - 1) {
                    finish();
                    return false;
                }
                if (story_id.get(played_cnt).trim().equalsIgnoreCase("") ||
                        story_icon.get(played_cnt).trim().equalsIgnoreCase("") ||
                        story_name.get(played_cnt).trim().equalsIgnoreCase("") ||
                        story_link.get(played_cnt).trim().equalsIgnoreCase("") ||
                        story_type.get(played_cnt).trim().equalsIgnoreCase("")) {
                    finish();
                    return false;
                }
                // Locks tap-to-skip and marks success so the watchdog no longer closes the screen.
                play_now = true;
                story_load_success = true;
                show_story_navs();
                name.setText(story_name.get(played_cnt));
                type.setText(story_type.get(played_cnt));
                loader.setVisibility(View.INVISIBLE);
                indicator.setProgress(0);
                // A single story whose link contains "demo" shows the demo tip and the VIP button.
                // Otherwise the next-story tip appears only until the tip_story_next setting has
                // been stored once.
                if (story_id.size() == 1 && story_link.get(0).trim().contains("demo")) {
                    bottom_gradient.setVisibility(View.VISIBLE);
                    tip_demo.setVisibility(View.VISIBLE);
                    activate_vip.setVisibility(View.VISIBLE);
                } else {
                    if (!settings.getBoolean("tip_story_next", false)) {
                        bottom_gradient.setVisibility(View.VISIBLE);
                        tip_next.setVisibility(View.VISIBLE);
                        editor.putBoolean("tip_story_next", true);
                        editor.apply();
                    }
                }
                // The listeners read played_cnt when clicked, so they open the profile of the
                // story shown at that moment.
                if (!story_girlfriend_id.isEmpty() && !name.getText().toString().trim().equalsIgnoreCase("")
                        && !type.getText().toString().trim().equalsIgnoreCase("")) {
                    icon.setOnClickListener((click) -> {
                        show_girlfriend_profile(Integer.parseInt(story_girlfriend_id.get(played_cnt)), story_icon.get(played_cnt));
                    });
                    name.setOnClickListener((click) -> {
                        show_girlfriend_profile(Integer.parseInt(story_girlfriend_id.get(played_cnt)), story_icon.get(played_cnt));
                    });
                    type.setOnClickListener((click) -> {
                        show_girlfriend_profile(Integer.parseInt(story_girlfriend_id.get(played_cnt)), story_icon.get(played_cnt));
                    });
                }
                // Both listener callbacks return false, so Glide itself applies the placeholder,
                // the error drawable and the loaded image.
                Glide.with(getApplicationContext())
                        .load(story_icon.get(played_cnt))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstRes) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstRes) {
                                return false;
                            }
                        })
                        .centerCrop()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.app_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .dontTransform()
                        .into(icon);
                // Five-second countdown with one-second ticks that drives the progress bar.
                // Progress is max minus whole seconds left times 10; at 3400 ms left, 3400/1000 is
                // 3, so progress is max - 30. onFinish sets 50 and clears play_now and changed, so
                // the next tap advances again.
                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        indicator.setProgress((int) (indicator.getMax() - (millisUntilFinished / 1000) * 10));
                    }

                    public void onFinish() {
                        indicator.setProgress(50);
                        play_now = false;
                        changed = false;
                    }
                }.start();
                // Returning true reports the rendering-start event as handled.
                return true;
            }
            return false;
        });
        // Copy made effectively final so the delayed lambda can capture it.
        final int load_girlfriend_id = girlfriend_id;
        // The stories request starts only after the delay_time_1000 delay.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            REQ_LOAD_STORIES(load_girlfriend_id);
        }, getResources().getInteger(R.integer.delay_time_1000));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the double-launch guard when the user returns from SubsActivity or
        // GirlfriendActivity.
        clicked = false;
        video.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        video.pause();
        indicator.setProgress(50);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        video.stopPlayback();
        video.suspend();
        video.setVideoURI(null);
        // Resets the static flags so the next instance does not inherit this one's state.
        story_load_success = false;
        changed = false;
        play_now = false;
    }

    private void hide_all_navs() {
        indicator.clearAnimation();
        icon.setVisibility(View.INVISIBLE);
        name.setVisibility(View.INVISIBLE);
        type.setVisibility(View.INVISIBLE);
        indicator.setVisibility(View.INVISIBLE);
        tip_demo.setVisibility(View.INVISIBLE);
        bottom_gradient.setVisibility(View.INVISIBLE);
        activate_vip.setVisibility(View.INVISIBLE);
        tip_next.setVisibility(View.INVISIBLE);
        back.setVisibility(View.INVISIBLE);
    }

    private void hide_system_navigations() {
        // API 30 and later hide the navigation bar through WindowInsetsController, and a swipe
        // shows it briefly; older versions use the immersive-sticky flags instead.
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

    private void show_story_navs() {
        icon.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        type.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        loader.setVisibility(View.INVISIBLE);
    }

    private void REQ_LOAD_STORIES(int girlfriend_id) {
        // A new queue is made for each call, and both callbacks stop it once the single response
        // or error arrives.
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_stories_load),
                response -> {
                    queue.stop();
                    try {
                        parse_stories(response.trim());
                    } catch (JSONException e) {
                        finish();
                    }
                },
                error -> {
                    queue.stop();
                    finish();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "load_girls_stories");
                params.put("girlfriend_id", String.valueOf(girlfriend_id));
                put_base_req_params(params);
                return params;
            }
        };
        // Sets an initial timeout of zero milliseconds with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Clears all six lists first, so a response replaces earlier entries rather than adding to
     * them. Each array element must be an object with id, link, girlfriend_id, name, type and
     * icon. get throws JSONException for a missing key, and toString turns numbers into text, so
     * an id of 7 is stored as "7".
     */
    public void parse_stories(String response) throws JSONException {
        String obj_response;
        JSONArray arr_response;
        JSONObject data_obj;
        arr_response = new JSONArray(response);
        story_id.clear();
        story_link.clear();
        story_girlfriend_id.clear();
        story_name.clear();
        story_type.clear();
        story_icon.clear();
        if (arr_response.length() > 0) {
            for (int i = 0; i < arr_response.length(); i++) {
                data_obj = (JSONObject) arr_response.get(i);
                obj_response = data_obj.get("id").toString().trim();
                story_id.add(obj_response);
                obj_response = data_obj.get("link").toString().trim();
                story_link.add(obj_response);
                obj_response = data_obj.get("girlfriend_id").toString().trim();
                story_girlfriend_id.add(obj_response);
                obj_response = data_obj.get("name").toString().trim();
                story_name.add(obj_response);
                obj_response = data_obj.get("type").toString().trim();
                story_type.add(obj_response);
                obj_response = data_obj.get("icon").toString().trim();
                story_icon.add(obj_response);
            }
            // Starts again from the first story whenever a non-empty list arrives.
            played_cnt = 0;
            play_story();
        } else {
            // An empty array means there is nothing to show, so the activity closes.
            finish();
        }
    }

    /**
     * Checks the lists and the current index, then loads that link; the info listener finishes the
     * setup once a frame renders. Example: with 3 stories, a tap after the last one makes
     * played_cnt 3, which is greater than 2, so the activity closes.
     */
    private void play_story() {
        if (played_cnt < 0) {
            played_cnt = 0;
        }
        if (story_id == null || story_icon == null ||
                story_name == null || story_link == null || story_type == null) {
            finish();
            return;
        }
        if (story_id.isEmpty() || story_icon.isEmpty() ||
                story_name.isEmpty() || story_link.isEmpty() || story_type.isEmpty()) {
            finish();
            return;
        }
        if (played_cnt > story_id.size() - 1) {
            finish();
            return;
        }
        if (story_id.get(played_cnt).trim().equalsIgnoreCase("") ||
                story_icon.get(played_cnt).trim().equalsIgnoreCase("") ||
                story_name.get(played_cnt).trim().equalsIgnoreCase("") ||
                story_link.get(played_cnt).trim().equalsIgnoreCase("") ||
                story_type.get(played_cnt).trim().equalsIgnoreCase("")) {
            finish();
            return;
        }
        try {
            Uri uri = Uri.parse(story_link.get(played_cnt));
            // No media controller, so taps reach the touch listener instead of showing playback
            // controls.
            video.setMediaController(null);
            video.setVideoURI(uri);
            video.start();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Closes the screen when there is no network. An id of 0 opens nothing, and clicked stops a
     * second launch until onResume.
     */
    private void show_girlfriend_profile(int id, String preview) {
        if (no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), GirlfriendActivity.class);
        if (id != 0) {
            intent.putExtra("id", id);
            intent.putExtra("preview", preview);
            if (!isFinishing() && !clicked) {
                clicked = true;
                startActivity(intent);
            }
        }
    }

    /**
     * Adds the stored user fields, with "" when a field is absent, plus the first configured
     * locale, the current Unix time, the language, store and version strings, and a fresh random
     * hash.
     */
    private void put_base_req_params(Map<String, String> params) {
        params.put("user_id", settings.getString("user_id", ""));
        params.put("user_appid", settings.getString("user_appid", ""));
        params.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        params.put("user_osmodel", settings.getString("user_osmodel", ""));
        params.put("user_gmt", settings.getString("user_gmt", ""));
        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString());
        // Milliseconds are divided down to whole seconds, so 1234567 ms is sent as "1234".
        params.put("user_unix_time", String.valueOf((System.currentTimeMillis() / 1000L)));
        params.put("user_token", settings.getString("user_token", ""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));
        params.put("user_hash", generate_random_hash());
    }

    /**
     * Builds a 30-character string with each character picked at random from the 36-character
     * alphabet. That alphabet is already lowercase and has no spaces, so the trim and toLowerCase
     * calls return it unchanged.
     */
    private static String generate_random_hash() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(30);
        for (int i = 0; i < 30; i++) {
            sb.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        }
        return sb.toString().trim().toLowerCase().trim();
    }

    /**
     * True when there is no active network, or when it is neither connected nor connecting.
     */
    private boolean no_internet_connection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }
}
