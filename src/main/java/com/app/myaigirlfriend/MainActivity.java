/*
 * Runs the main screen: a bottom bar switches between a post feed with a strip of girlfriends, a
 * grid of generated photos and a profile page, and opens the chat and create screens. Each load is
 * a Volley POST carrying the fields from put_base_req_params. Parse methods refill static parallel
 * lists that the adapters read by index, then show_view or show_nothing picks the visible layout.
 * Loading girlfriends saves their ids and chains into the feed load, which sends them back with a
 * page index. Preferences hold the active tab, paging counters and reload flags read in onResume.
 */
package com.app.myaigirlfriend;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate only binds views, lists and listeners. Loading is started by onResume, by the bottom
 * bar listener and by the parse chain. When no user_id is stored, onCreate opens AuthActivity and
 * returns before the bottom bar listener and the empty-feed taps are attached.
 */
public class MainActivity extends AppCompatActivity  {

    /**
     * Spinner shown by show_loading while a request runs; hide_all_navigations hides it together
     * with every content layout.
     */
    private SpinKitView loader;
    private BottomNavigationView nav_view;
    /**
     * Loaded once in onCreate and reused: fade for every layout that appears, shake to flag a
     * rejected dialog field, rotate for the ring around the stories tile.
     */
    private Animation fade, shake, rotate;
    /**
     * Overlay view handed to the like animation when a post is liked in the feed.
     */
    private ImageView anim_effect;
    /**
     * Unix times in seconds of the last successful load of the generated grid, the feed and the
     * user info. Zero means nothing has loaded yet. Each is compared with an update_*_time
     * resource so that a reload within that many seconds is skipped.
     */
    private long time_load_generated_success = 0, time_load_feed_success = 0, time_load_info_success = 0;
    /**
     * Static, so shared by every instance. vip comes from the user info reply and decides what the
     * plus button opens. no_more_posts hides the feed's show-more button once a page brings no
     * growth. show_vip_tip lets the VIP toast appear once per resume.
     */
    private static Boolean vip = false, no_more_posts = false, show_vip_tip = false;
    /**
     * One preferences file, named by the app_settings string, holds the session, paging counters,
     * tab choice and flags; the single editor made from it is reused for every write, and each
     * batch of writes ends with apply.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private RecyclerView recview_my_girlfriends;
    /**
     * The RecyclerView adapter is static like the lists it reads, and a new one is created in
     * every onCreate.
     */
    private static my_girlfriends_adapter my_girlfriends_adapter;
    /**
     * Parallel lists with one entry per girlfriend at the same index. Index 0 is the blank stories
     * tile inserted by parse_girlfriends, so real entries start at 1.
     */
    private static ArrayList<String> my_girlfriend_id, my_girlfriend_name, my_girlfriend_age, my_girlfriend_type, my_girlfriend_from, my_girlfriend_photo;
    private ListView listview_feed;
    private static feed_adapter feed_adapter;
    /**
     * Parallel lists with one entry per feed post at the same index, refilled from each feed reply
     * by parse_feed. The like count is a string that the heart tap changes in place.
     */
    private static ArrayList<String> feed_id, feed_girlfriend_id, feed_name, feed_type,
            feed_icon, feed_photo, feed_text, feed_date_stamp, feed_likes, feed_comments;
    private GridView gridview_generated;
    private static generated_adapter generated_adapter;
    /**
     * Parallel lists for the generated photo grid, refilled by parse_generated only when a reply
     * has at least one item.
     */
    private static ArrayList<String> generated_id, generated_name, generated_type, generated_photo, generated_age;
    private ImageView img_main_profile_user_name_action_red, img_girl_plus, img_profile_user_vip, img_profile_user_vip_back, img_update;
    private ScrollView scroll_profile;
    private TextView txt_profile_user_name, txt_profile_user_account, txt_profile_user_email, txt_profile_user_vip, txt_profile_user_vip_cap;
    /**
     * Static guard against double launches. Every startActivity path checks and sets it, and
     * onResume clears it, so after one launch further taps do nothing until this screen is
     * resumed.
     */
    private static boolean clicked = false;
    private TextView txt_profile_about_version_cap, txt_profile_about_version, txt_profile_about_version_alert;
    /**
     * Feed, generated and profile containers plus the two empty-state layouts;
     * hide_all_navigations hides each of them before show_view or show_nothing reveals one.
     */
    private ConstraintLayout lay_generated, lay_nothing_feed, lay_nothing_generated;
    private TextView txt_profile_user_pass;

    /**
     * Sets window look and back handling, reads preferences, binds every view and its listener,
     * creates the lists and adapters and shrinks texts on short screens. When no user_id is stored
     * it opens AuthActivity and stops before the bottom bar listener is attached.
     */
    @SuppressLint({"WrongViewCast", "DefaultLocale"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Black navigation bar and a fixed portrait orientation for this screen.
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // An enabled callback that does nothing consumes the back press, so back never closes this
        // screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // ничего не делаем
            }
        });

        settings = getSharedPreferences(getString(R.string.app_settings), Context.MODE_PRIVATE);
        // The editor is created once here and shared by every listener and network callback below.
        editor = settings.edit();

        // The application context is enough to load view animations, and the same instances are
        // reused on many views.
        fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);

        anim_effect = findViewById(R.id.img_main_like_effect);

        nav_view = findViewById(R.id.navview_main_menu);
        // Clearing the tint lets menu icons draw in their own colours, which the red profile and
        // red chat icon variants set later depend on.
        nav_view.setItemIconTintList(null);

        loader = findViewById(R.id.progress_main_loader);

        recview_my_girlfriends = findViewById(R.id.recyclerview_main_my_girlfriends);
        // A horizontal linear layout makes the girlfriends strip scroll sideways above the feed.
        LinearLayoutManager hr_ll_manager = new LinearLayoutManager(this);
        hr_ll_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recview_my_girlfriends.setLayoutManager(hr_ll_manager);

        listview_feed = findViewById(R.id.listview_main_feed);

        img_girl_plus = findViewById(R.id.img_main_girlfriends_plus);
        // VIP users are taken to the generated tab to pick another girlfriend, others to the
        // subscription screen. vip stays false until the user info reply arrives, so an early tap
        // goes to subscriptions.
        img_girl_plus.setOnClickListener(v -> {
            if (vip) {
                show_view(4, true);
            } else {
                show_subs_activity();
            }
        });

        gridview_generated = findViewById(R.id.gridview_main_generated);

        lay_generated = findViewById(R.id.lay_main_generated);

        CircleImageView cimg_main_generated_menu = findViewById(R.id.cimg_main_generated_menu);
        // The round avatar over the grid opens a small menu with the filter and favourites
        // entries.
        cimg_main_generated_menu.setOnClickListener(view -> show_generated_menu_dialog());

        lay_nothing_feed = findViewById(R.id.lay_main_nothing_feed);
        ImageView img_feed_nothing = findViewById(R.id.img_main_feed_nothing);
        TextView txt_feed_nothing_cap = findViewById(R.id.txt_main_feed_nothing_cap);
        TextView txt_feed_nothing_desc = findViewById(R.id.txt_main_feed_nothing_desc);

        lay_nothing_generated = findViewById(R.id.lay_main_nothing_generated);
        TextView txt_generated_nothing_cap = findViewById(R.id.txt_main_generated_nothing_cap);

        scroll_profile = findViewById(R.id.scroll_main_profile);
        TextView txt_profile_about_terms = findViewById(R.id.txt_main_profile_about_terms);
        TextView txt_profile_about_privacy = findViewById(R.id.txt_main_profile_about_privacy);
        TextView txt_profile_user = findViewById(R.id.txt_main_profile_user);
        TextView txt_profile_user_name_cap = findViewById(R.id.txt_main_profile_user_name_cap);
        TextView txt_profile_user_email_cap = findViewById(R.id.txt_main_profile_user_email_cap);
        TextView txt_profile_user_account_cap = findViewById(R.id.txt_main_profile_user_account_cap);
        TextView txt_profile_user_pass_cap = findViewById(R.id.txt_main_profile_user_pass_cap);
        txt_profile_user_pass = findViewById(R.id.txt_main_profile_user_pass);
        // The label shows on when a non-blank pass code is stored; show_pass_dialog updates the
        // same label later without rereading preferences.
        if (!settings.getString("user_pass_code", "").trim().equalsIgnoreCase("")) {
            txt_profile_user_pass.setText(getString(R.string.profile_user_pass_on));
        } else {
            txt_profile_user_pass.setText(getString(R.string.profile_user_pass_off));
        }
        ImageView img_profile_user_email_action = findViewById(R.id.img_main_profile_user_email_action);
        ImageView img_profile_user_name_action = findViewById(R.id.img_main_profile_user_name_action);
        img_main_profile_user_name_action_red = findViewById(R.id.img_main_profile_user_name_action_red);
        ImageView img_profile_user_account_action = findViewById(R.id.img_main_profile_user_account_action);
        ImageView img_profile_user_pass_action = findViewById(R.id.img_main_profile_user_pass_action);
        ImageView img_profile_chat_voice = findViewById(R.id.img_main_profile_chat_voice);
        txt_main_profile_chat_voice = findViewById(R.id.txt_main_profile_chat_voice);
        TextView txt_profile_like_app = findViewById(R.id.txt_main_profile_like_app);
        TextView txt_profile_like_app_share = findViewById(R.id.txt_main_profile_like_app_share);
        ImageView img_profile_like_app_share_back = findViewById(R.id.img_main_profile_like_app_share_back);
        TextView txt_profile_like_app_rate = findViewById(R.id.txt_main_profile_like_app_rate);
        ImageView img_profile_like_app_rate_back = findViewById(R.id.img_main_profile_like_app_rate_back);
        TextView txt_profile_we_in_vk = findViewById(R.id.txt_main_profile_we_in_vk);
        ImageView img_profile_we_in_vk_back = findViewById(R.id.img_main_profile_we_in_vk_back);

        img_profile_user_email_action.setOnClickListener(view -> show_change_email_dialog());
        // Both the name action and its red dot open the user info screen; the red dot is shown or
        // hidden by check_red_profile_indicator.
        img_profile_user_name_action.setOnClickListener(view -> {
            if (!isFinishing() && !clicked) {
                clicked = true;
                startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
            }
        });
        img_main_profile_user_name_action_red.setOnClickListener(view -> {
            if (!isFinishing() && !clicked) {
                clicked = true;
                startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
            }
        });
        // Logging out asks for confirmation first; the dialog text comes from the
        // profile_user_logout string.
        img_profile_user_account_action.setOnClickListener(view -> show_logout_dialog(getString(R.string.profile_user_logout)));
        img_profile_user_pass_action.setOnClickListener(view -> show_pass_dialog());
        // The voice entry opens the voice picker; its caption is refreshed in onResume from
        // girlfriend_voice_cap after returning.
        img_profile_chat_voice.setOnClickListener(view -> {
            if (!isFinishing() && !clicked) {
                clicked = true;
                startActivity(new Intent(MainActivity.this, ChooseVoiceActivity.class));
            }
        });

        TextView txt_profile_contactus = findViewById(R.id.txt_main_profile_contactus);
        ImageView img_profile_contactus_support_back = findViewById(R.id.img_main_profile_contactus_support_back);
        ImageView img_profile_contactus_suggestions_back = findViewById(R.id.img_main_profile_contactus_suggestions_back);
        TextView txt_profile_contactus_support = findViewById(R.id.txt_main_profile_contactus_support);
        TextView txt_profile_contactus_suggestions = findViewById(R.id.txt_main_profile_contactus_suggestions);
        // Support and suggestions share one dialog and request; only the hint in the message field
        // differs.
        txt_profile_contactus_support.setOnClickListener(view -> show_support_dialog(getString(R.string.support_hint_support)));
        img_profile_contactus_support_back.setOnClickListener(view -> show_support_dialog(getString(R.string.support_hint_support)));
        txt_profile_contactus_suggestions.setOnClickListener(view -> show_support_dialog(getString(R.string.support_hint_suggestions)));
        img_profile_contactus_suggestions_back.setOnClickListener(view -> show_support_dialog(getString(R.string.support_hint_suggestions)));

        TextView txt_profile_about = findViewById(R.id.txt_main_profile_about);
        txt_profile_about_version_cap = findViewById(R.id.txt_main_profile_about_version_cap);
        txt_profile_about_version_alert = findViewById(R.id.txt_main_profile_about_version_alert);

        txt_profile_user_name = findViewById(R.id.txt_main_profile_user_name);
        txt_profile_user_account = findViewById(R.id.txt_main_profile_user_account);
        txt_profile_user_email = findViewById(R.id.txt_main_profile_user_email);
        txt_profile_user_vip = findViewById(R.id.txt_main_profile_user_vip);
        txt_profile_user_vip_cap = findViewById(R.id.txt_main_profile_user_vip_cap);
        img_profile_user_vip = findViewById(R.id.img_main_profile_user_vip);
        img_profile_user_vip_back = findViewById(R.id.img_main_profile_user_vip_back);
        img_update = findViewById(R.id.img_main_profile_about_version_update);

        ImageView img_profile_about_terms_back = findViewById(R.id.img_main_profile_about_terms_back);
        ImageView img_profile_about_privacy_back = findViewById(R.id.img_main_profile_about_privacy_back);

        txt_profile_about_version = findViewById(R.id.txt_main_profile_about_version);
        // The same var_user_version string is compared with the stored app_version in
        // check_red_profile_indicator and sent with every request.
        txt_profile_about_version.setText(getString(R.string.var_user_version));

        ImageView img_chat_preview_help = findViewById(R.id.img_main_profile_chat_preview_help);
        // Each help icon opens the info dialog with a text that explains the checkbox next to it.
        img_chat_preview_help.setOnClickListener(v -> show_info_dialog(getString(R.string.chat_preview_help)));

        ImageView img_chat_speak_mess_help = findViewById(R.id.img_main_profile_chat_speak_mess_help);
        img_chat_speak_mess_help.setOnClickListener(v -> show_info_dialog(getString(R.string.chat_speak_mess_help)));

        ImageView img_chat_active_mode_help = findViewById(R.id.img_main_profile_chat_active_mode_help);
        img_chat_active_mode_help.setOnClickListener(v -> show_info_dialog(getString(R.string.chat_active_mode_help)));

        CheckBox chat_preview_box = findViewById(R.id.chbox_main_profile_chat_preview);
        chat_preview_box.setChecked(settings.getBoolean("chat_preview", false));
        // The new state is written at once with apply; the chat screens that read chat_preview are
        // not part of this class.
        chat_preview_box.setOnCheckedChangeListener((c, b) -> {
            // Реагируем на событие изменения состояния
            editor.putBoolean("chat_preview", b);
            editor.apply();
        });

        CheckBox chat_speak_mess_box = findViewById(R.id.chbox_main_profile_chat_speak_mess);
        chat_speak_mess_box.setChecked(settings.getBoolean("chat_speak_mess", false));
        // Same pattern as the preview box, stored under chat_speak_mess.
        chat_speak_mess_box.setOnCheckedChangeListener((c, b) -> {
            // Реагируем на событие изменения состояния
            editor.putBoolean("chat_speak_mess", b);
            editor.apply();
        });

        CheckBox chat_active_mode_box = findViewById(R.id.chbox_main_profile_chat_active_mode);
        chat_active_mode_box.setChecked(settings.getBoolean("chat_active_mode", false));
        chat_active_mode_box.setOnCheckedChangeListener((c, b) -> {
            // Without a connection nothing is sent or saved for this change.
            if (no_internet_connection()) return;
            // Реагируем на событие изменения состояния
            if (b && (settings.getString("chat_last_girlfriend_id", "").trim().equalsIgnoreCase("") ||
                    settings.getString("chat_last_girlfriend_name", "").trim().equalsIgnoreCase("") || settings.getString("chat_last_girlfriend_age", "").trim().equalsIgnoreCase("") ||
                    settings.getString("chat_last_girlfriend_type", "").trim().equalsIgnoreCase("") || settings.getString("chat_last_girlfriend_from", "").trim().equalsIgnoreCase("") ||
                    settings.getString("chat_last_girlfriend_photo", "").trim().equalsIgnoreCase("") || settings.getString("chat_last_girlfriend_mess", "").trim().equalsIgnoreCase(""))) {
                // Turning the mode on needs all seven chat_last_girlfriend_* values non-blank,
                // because REQ_ACTIVE_MODE sends them; if any one is blank the box is unchecked and
                // the reason is shown.
                chat_active_mode_box.setChecked(false);
                show_info_dialog(getString(R.string.chat_active_mode_no_data));
                return;
            }

            // The preference is written only when the server reply contains success, so the stored
            // state follows the server rather than the box.
            REQ_ACTIVE_MODE(b);
        });

        txt_profile_like_app_rate.setOnClickListener(view -> goto_store());
        img_profile_like_app_rate_back.setOnClickListener(view -> goto_store());
        // The social link comes from the vk_link preference; open_link returns early on a blank
        // value.
        txt_profile_we_in_vk.setOnClickListener(view -> open_link(settings.getString("vk_link", "")));
        img_profile_we_in_vk_back.setOnClickListener(view -> open_link(settings.getString("vk_link", "")));
        // Text and background of each profile entry share one action, so both react to a tap.
        txt_profile_like_app_share.setOnClickListener(view -> go_share());
        img_profile_like_app_share_back.setOnClickListener(view -> go_share());

        // New lists replace the static references each time the activity is created; the adapters
        // made below read these lists through the same static fields.
        my_girlfriend_id = new ArrayList<>();
        my_girlfriend_name = new ArrayList<>();
        my_girlfriend_age = new ArrayList<>();
        my_girlfriend_type = new ArrayList<>();
        my_girlfriend_from = new ArrayList<>();
        my_girlfriend_photo = new ArrayList<>();
        feed_id = new ArrayList<>();
        feed_girlfriend_id = new ArrayList<>();
        feed_name = new ArrayList<>();
        feed_type = new ArrayList<>();
        feed_icon = new ArrayList<>();
        feed_photo = new ArrayList<>();
        feed_text = new ArrayList<>();
        feed_date_stamp = new ArrayList<>();
        feed_likes = new ArrayList<>();
        feed_comments = new ArrayList<>();
        generated_id = new ArrayList<>();
        generated_name = new ArrayList<>();
        generated_type = new ArrayList<>();
        generated_photo = new ArrayList<>();
        generated_age = new ArrayList<>();

        // Adapters are attached once. The parse methods later change the lists in place and call
        // notifyDataSetChanged instead of replacing the adapters.
        my_girlfriends_adapter = new my_girlfriends_adapter();
        recview_my_girlfriends.setAdapter(my_girlfriends_adapter);

        feed_adapter = new feed_adapter();
        listview_feed.setAdapter(feed_adapter);

        generated_adapter = new generated_adapter();
        gridview_generated.setAdapter(generated_adapter);

        //Для экранов малой высоты
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Raw pixel height of the whole display is compared with the screen_min_height resource.
        // Below it, every empty-state and profile text gets a smaller size in sp, the unit
        // setTextSize(float) uses.
        if (height < getResources().getInteger(R.integer.screen_min_height)) {
            txt_feed_nothing_cap.setTextSize(22);
            txt_feed_nothing_desc.setTextSize(16);

            txt_generated_nothing_cap.setTextSize(22);

            txt_profile_user.setTextSize(16);
            txt_profile_user_name_cap.setTextSize(14);
            txt_profile_user_name.setTextSize(14);
            txt_profile_user_email_cap.setTextSize(14);
            txt_profile_user_email.setTextSize(14);
            txt_profile_user_pass_cap.setTextSize(14);
            txt_profile_user_pass.setTextSize(14);
            txt_profile_user_account_cap.setTextSize(14);
            txt_profile_user_account.setTextSize(14);
            txt_profile_user_vip_cap.setTextSize(14);
            txt_profile_user_vip.setTextSize(14);

            txt_profile_like_app.setTextSize(16);
            txt_profile_like_app_share.setTextSize(14);
            txt_profile_like_app_rate.setTextSize(14);
            txt_profile_we_in_vk.setTextSize(14);

            txt_profile_contactus.setTextSize(16);
            txt_profile_contactus_suggestions.setTextSize(14);
            txt_profile_contactus_support.setTextSize(14);

            txt_profile_about.setTextSize(16);
            txt_profile_about_terms.setTextSize(14);
            txt_profile_about_privacy.setTextSize(14);
            txt_profile_about_version_cap.setTextSize(14);
            txt_profile_about_version.setTextSize(14);
            txt_profile_about_version_alert.setTextSize(12);
        }

        // PrivacyActivity receives id 1 for terms and id 2 for privacy from both the text and its
        // background.
        txt_profile_about_terms.setOnClickListener(view -> show_terms_privacy_activity(1));
        txt_profile_about_privacy.setOnClickListener(view -> show_terms_privacy_activity(2));

        img_profile_about_terms_back.setOnClickListener(view -> show_terms_privacy_activity(1));
        img_profile_about_privacy_back.setOnClickListener(view -> show_terms_privacy_activity(2));

        // A missing or blank user_id means no session. AuthActivity is opened and the method ends,
        // so the bottom bar listener and the empty-feed taps below are never attached in that
        // instance.
        String user_id = settings.getString("user_id", "");
        if (user_id.trim().equalsIgnoreCase("")) {
            if (!isFinishing() && !clicked) {
                clicked = true;
                startActivity(new Intent(MainActivity.this, AuthActivity.class));
            }
            return;
        }

        // active_tab stores 1 for feed, 4 for generated and 5 for profile. Chat and create only
        // open other screens and leave it unchanged. Returning true keeps the tapped item
        // selected.
        nav_view.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            // Acts only when feed is not already the stored tab, so re-selecting it, or the
            // delayed re-selection in onResume, does not reload it.
            if (id == R.id.menu_feed && settings.getInt("active_tab", 1) != 1) {
                editor.putInt("active_tab", 1);
                editor.apply();

                // A feed loaded within update_feed_time seconds is shown again as is. With a value
                // of 300, a load 120 s ago reuses it, while 400 s ago resets paging to page 1 with
                // count 0 and reruns the girlfriends-then-feed chain.
                if (time_load_feed_success != 0 && ((System.currentTimeMillis() / 1000) - time_load_feed_success) <= getResources().getInteger(R.integer.update_feed_time)) {
                    show_view(1, true);
                } else {
                    show_loading();
                    editor.putInt("feed_index", 1);
                    editor.putInt("feed_posts_cnt", 0);
                    editor.apply();
                    load_girlfriends();
                }
            }
            if (id == R.id.menu_chat) {
                // The chat screen opens after delay_time_500 ms, and the guard is checked again
                // when the delay ends.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing() && !clicked) {
                        clicked = true;
                        startActivity(new Intent(MainActivity.this, ChatActivity.class));
                    }
                }, getResources().getInteger(R.integer.delay_time_500));
            }
            if (id == R.id.menu_create_girlfriend) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing() && !clicked) {
                        clicked = true;
                        startActivity(new Intent(MainActivity.this, CreateActivity.class));
                    }
                }, getResources().getInteger(R.integer.delay_time_500));
            }
            // Same rule for the generated tab with update_generated_time. A stale grid shows the
            // loader and loads after delay_time_2000 ms.
            if (id == R.id.menu_generated && settings.getInt("active_tab", 1) != 4) {
                editor.putInt("active_tab", 4);
                editor.apply();

                if (time_load_generated_success != 0 && ((System.currentTimeMillis() / 1000) - time_load_generated_success) <= getResources().getInteger(R.integer.update_generated_time)) {
                    show_view(4, true);
                } else {
                    show_loading();
                    new Handler(Looper.getMainLooper()).postDelayed(this::load_generated, getResources().getInteger(R.integer.delay_time_2000));
                }
            }
            // The profile tab needs no request here; its texts are filled by REQ_LOAD_INFO from
            // onResume.
            if (id == R.id.menu_profile && settings.getInt("active_tab", 1) != 5) {
                editor.putInt("active_tab", 5);
                editor.apply();

                show_view(5, true);
            }
            return true;
        });

        // Every part of the empty-feed layout leads to the generated tab, where a girlfriend can
        // be picked.
        img_feed_nothing.setOnClickListener(view -> show_view(4, true));
        txt_feed_nothing_cap.setOnClickListener(view -> show_view(4, true));
        txt_feed_nothing_desc.setOnClickListener(view -> show_view(4, true));
    }

    /**
     * Runs on every return to this screen. It clears the launch guards, refreshes user info and
     * the voice caption, acts on reload flags left by other screens, re-highlights the stored tab
     * after a short delay and recomputes the red indicators.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        super.onResume();

        // A launch that set clicked has finished, so taps are accepted again and the VIP toast may
        // show once more.
        clicked = false; show_vip_tip = false;

        // The caption falls back to the voice_1 string when no voice has been chosen yet.
        txt_main_profile_chat_voice.setText(settings.getString("girlfriend_voice_cap", getString(R.string.voice_1)));

        hide_system_navigations();

        // Chat paging keys go back to page 1 and zero messages each time this screen resumes.
        editor.putInt("chat_index", 1);
        editor.putInt("chat_mess_cnt", 0);
        editor.apply();

        // Another screen can ask for fresh user info by setting reload_user_info. Zeroing the
        // timestamp makes load_user_info skip its cache window once.
        if (settings.contains("reload_user_info")) {
            editor.remove("reload_user_info");
            editor.apply();

            time_load_info_success = 0;
        }
        // Called on every resume, but it returns at once within update_info_time seconds of the
        // last successful load.
        load_user_info();

        // The presence of the no_girlfriends flag resets the chat icon to its plain form.
        if (settings.getBoolean("no_girlfriends", false)) {
            //Выставляем иконку "чат"
            nav_view.getMenu().findItem(R.id.menu_chat).setIcon(R.drawable.icon_chat);
        }

        //Горизонтальный скролл
        if (settings.contains("reload_girlfriends") && settings.getInt("active_tab", 1) == 1) {
            // reload_girlfriends is honoured only while the feed tab is active. Otherwise the flag
            // stays stored and is acted on at a later resume with the feed active.
            nav_view.setSelectedItemId(R.id.menu_feed);
            editor.putInt("active_tab", 1);
            editor.remove("reload_girlfriends");
            editor.apply();

            show_loading();
            load_girlfriends();
        }

        //Лента
        if (settings.contains("reload_feed") && settings.getInt("active_tab", 1) == 1) {
            // reload_feed restarts paging at page 1 with count 0 and reloads only the posts,
            // keeping the current girlfriend list and stored ids.
            nav_view.setSelectedItemId(R.id.menu_feed);
            editor.putInt("active_tab", 1);
            editor.putInt("feed_index", 1);
            editor.putInt("feed_posts_cnt", 0);
            editor.remove("reload_feed");
            editor.apply();

            show_loading();
            load_feed();
        }

        //Страницы
        if (settings.getInt("active_tab", 1) == 1) {
            // After delay_time_250 ms the stored tab is highlighted again. The listener's own
            // checks skip the reload for a tab already stored.
            new Handler(Looper.getMainLooper()).postDelayed(() -> nav_view.setSelectedItemId(R.id.menu_feed), getResources().getInteger(R.integer.delay_time_250));
        }
        if (settings.getInt("active_tab", 1) == 4) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> nav_view.setSelectedItemId(R.id.menu_generated), getResources().getInteger(R.integer.delay_time_250));
        }
        if (settings.getInt("active_tab", 1) == 5) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> nav_view.setSelectedItemId(R.id.menu_profile), getResources().getInteger(R.integer.delay_time_250));
        }

        // Recomputed on each resume because other screens can change the profile fields and the
        // stored app_version.
        check_red_profile_indicator();
    }

    //Красный кружок возле имени обозначает то что не заполнены данные
    private void check_red_profile_indicator() {
        //Проверяем данные
        boolean need_red = settings.getString("user_name", "").equalsIgnoreCase("") ||
                settings.getString("user_age", "").equalsIgnoreCase("") ||
                settings.getString("user_from", "").equalsIgnoreCase("") ||
                settings.getString("user_desc", "").equalsIgnoreCase("");
        // Any blank among the four profile fields shows the red dot next to the name; the result
        // also feeds the profile tab icon below.
        img_main_profile_user_name_action_red.setVisibility(need_red ? View.VISIBLE : View.GONE);

        //Проверяем версию
        String cur_version = settings.getString("app_version", "1.0.0").replace(".", "");
        // Dots are removed and the digits compared as integers. A stored app_version of 1.0.1
        // gives 101 against 100 for 1.0.0, so the update notice shows. A version with other
        // characters would make parseInt throw NumberFormatException.
        String our_version = getString(R.string.var_user_version).replace(".", "");
        // A newer stored version also sets need_red, so the profile tab icon turns red even when
        // the profile is complete. The icon, the version texts and the alert each open the store.
        if (Integer.parseInt(cur_version) > Integer.parseInt(our_version)) {
            need_red = true;
            img_update.setVisibility(View.VISIBLE);
            txt_profile_about_version_alert.setTextColor(Color.YELLOW);
            txt_profile_about_version_alert.setText(getString(R.string.update_is_available_1) + " " + settings.getString("app_version", "1.0.0") + " " + getString(R.string.update_is_available_2));
            img_update.setOnClickListener(view -> goto_store());
            txt_profile_about_version.setOnClickListener(view -> goto_store());
            txt_profile_about_version_cap.setOnClickListener(view -> goto_store());
            txt_profile_about_version_alert.setOnClickListener(view -> goto_store());
        } else {
            // INVISIBLE keeps the icon's space so the version row does not shift between states.
            img_update.setVisibility(View.INVISIBLE);
            txt_profile_about_version_alert.setText(getString(R.string.updates_no));
            txt_profile_about_version_alert.setTextColor(Color.GRAY);
        }

        // One red profile icon stands for either reason, missing profile data or an available
        // update.
        if (need_red) {
            nav_view.getMenu().findItem(R.id.menu_profile).setIcon(R.drawable.icon_profile_red);
        } else {
            nav_view.getMenu().findItem(R.id.menu_profile).setIcon(R.drawable.icon_profile);
        }
    }

    /**
     * Feeds the horizontal girlfriends strip from the my_girlfriend_* lists. Position 0 is always
     * the stories tile, and later positions are real entries with their tap actions.
     */
    public class my_girlfriends_adapter extends RecyclerView.Adapter<my_girlfriends_adapter.ViewHolder> {

        @NonNull
        @Override
        public my_girlfriends_adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot false lets the RecyclerView add the row itself while the parent's
            // layout params still apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_girlfriends_view, parent, false);
            return new my_girlfriends_adapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull my_girlfriends_adapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Positions outside the list leave the holder unbound instead of throwing from get.
            if (position >= my_girlfriend_id.size() || position < 0) return;

            // Short screens get a 13 sp name, matching the smaller texts set in onCreate.
            int height = Resources.getSystem().getDisplayMetrics().heightPixels;
            if (height < getResources().getInteger(R.integer.screen_min_height)) {
                holder.name.setTextSize(13);
            }

            // Position 0 shows the stories label, hides the online markers and starts the rotating
            // ring, and a tap opens StoriesActivity. Its avatar is aigirls[nextInt(n + 1)], an
            // index from 0 to n inclusive, where n is the max_girlfriends_slides resource. The
            // array has 39 entries, so n must stay at most 38.
            if (position == 0) {
                holder.name.setText(getString(R.string.stories));
                holder.online_br.setVisibility(View.INVISIBLE);
                holder.online.setVisibility(View.INVISIBLE);
                //Просто выбираем первую попавшуюся девушку для логотипа историй
                holder.photo.setImageResource(aigirls[new Random().nextInt(getResources().getInteger(R.integer.max_girlfriends_slides) + 1)]);
                holder.round.setVisibility(View.VISIBLE);
                holder.round.startAnimation(rotate);
                holder.photo.setOnClickListener(view -> {
                    if (!isFinishing() && !clicked) {
                        clicked = true;
                        startActivity(new Intent(getApplicationContext(), StoriesActivity.class));
                    }
                });
                // Returning here keeps the stories tile from being bound as a real entry below.
                return;
            }

            // Only the first word is shown, cut to max_name_my_girlfriends characters when at
            // least that long. With a limit of 8, "Abcdefghij Klm" becomes "Abcdefgh" and "Abc
            // Def" stays "Abc".
            String my_girlfriend_full_name = my_girlfriend_name.get(position);
            if (!my_girlfriend_full_name.trim().equalsIgnoreCase("")) {
                String[] separated = my_girlfriend_full_name.split(" ");
                String name = separated[0];
                if (name.length() >= getResources().getInteger(R.integer.max_name_my_girlfriends)) {
                    name = name.substring(0, getResources().getInteger(R.integer.max_name_my_girlfriends));
                }
                holder.name.setText(name);

                // The id string is parsed with Integer.parseInt on tap, so each server id must be
                // numeric.
                holder.name.setOnClickListener(view -> show_mess_profile_dialog(Integer.parseInt(my_girlfriend_id.get(position)), my_girlfriend_name.get(position),
                        my_girlfriend_age.get(position), my_girlfriend_type.get(position), my_girlfriend_from.get(position), my_girlfriend_photo.get(position)));
            }
            // Holders are reused, and one that last showed the stories tile had these markers
            // hidden.
            holder.online_br.setVisibility(View.VISIBLE);
            holder.online.setVisibility(View.VISIBLE);

            // Both listener callbacks return false, so Glide itself puts the result or error into
            // the view. The placeholder shows while loading and DiskCacheStrategy.ALL keeps both
            // source and decoded data on disk.
            if (!my_girlfriend_photo.get(position).trim().equalsIgnoreCase("")) {
                Glide.with(getApplicationContext()).load(my_girlfriend_photo.get(position)).listener(new RequestListener<>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirst) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirst) {
                        return false;
                    }
                }).centerCrop().placeholder(R.drawable.progress_animation).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().into(holder.photo);
                // The ring is hidden for real entries, because a reused holder may still show it
                // from the stories tile.
                holder.round.setVisibility(View.INVISIBLE);

                holder.photo.setOnClickListener(view -> show_mess_profile_dialog(Integer.parseInt(my_girlfriend_id.get(position)), my_girlfriend_name.get(position),
                        my_girlfriend_age.get(position), my_girlfriend_type.get(position), my_girlfriend_from.get(position), my_girlfriend_photo.get(position)));
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the stories tile, so one real girlfriend gives 2, the case
            // show_view tests for the plus button.
            return my_girlfriend_id.size();
        }

        /**
         * Caches the five row views once per inflated row so binding does no lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final CircleImageView photo;
            final ImageView round;
            final ImageView online_br, online;

            ViewHolder(View view) {
                super(view);

                name = view.findViewById(R.id.txt_my_girlfriend_name);
                photo = view.findViewById(R.id.img_my_girlfriend_icon);
                round = view.findViewById(R.id.img_my_girlfriend_story_round);
                online_br = view.findViewById(R.id.img_my_girlfriend_online_br);
                online = view.findViewById(R.id.img_my_girlfriend_online);
            }
        }
    }

    /**
     * Feeds the ListView of posts from the feed_* lists. Each getView binds texts, images, taps
     * and like state for one row, and the last row of a long enough list carries the button for
     * the next page.
     */
    private class feed_adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count, item and id follow feed_id, and the other feed lists are indexed by the same
            // position.
            return feed_id.size();
        }

        @Override
        public Object getItem(int position) {
            return feed_id.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            CircleImageView icon;
            TextView name, type, text, likes, date_stamp, comments;
            Button show_more;
            ImageView img_like, img_comments;
            ImageView photo;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row, which is inflated and given a holder tag; a
            // recycled row brings its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_feed_view, parent, false);

                holder.icon = convertView.findViewById(R.id.img_main_feed_icon);
                holder.name = convertView.findViewById(R.id.txt_main_feed_name);
                holder.type = convertView.findViewById(R.id.txt_main_feed_type);
                holder.photo = convertView.findViewById(R.id.img_main_girlfriends_photo);
                holder.text = convertView.findViewById(R.id.txt_main_feed_text);
                holder.date_stamp = convertView.findViewById(R.id.txt_main_feed_date_stamp);
                holder.likes = convertView.findViewById(R.id.txt_main_feed_likes);
                holder.img_like = convertView.findViewById(R.id.img_main_feed_like);
                holder.comments = convertView.findViewById(R.id.txt_main_feed_comments);
                holder.img_comments = convertView.findViewById(R.id.img_main_feed_comments);
                holder.show_more = convertView.findViewById(R.id.button_main_feed_show_more);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Any empty list or out-of-range position returns the row unbound, so a refill in
            // progress cannot throw from get.
            if (feed_icon.isEmpty() || feed_girlfriend_id.isEmpty() || feed_text.isEmpty() || feed_comments.isEmpty() ||
                    feed_likes.isEmpty() || feed_date_stamp.isEmpty() || feed_type.isEmpty() || feed_photo.isEmpty() || feed_id.isEmpty() ||
                    position >= feed_id.size() || position < 0) return convertView;

            //Для экранов малой высоты
            int height = Resources.getSystem().getDisplayMetrics().heightPixels;
            // Short screens get smaller post texts, matching the sizes set in onCreate.
            if (height < getResources().getInteger(R.integer.screen_min_height)) {
                holder.name.setTextSize(14);
                holder.type.setTextSize(13);
                holder.text.setTextSize(14);
                holder.likes.setTextSize(14);
                holder.comments.setTextSize(14);
                holder.date_stamp.setTextSize(11);
            }

            // Texts are set only when the value is non-blank.
            if (!feed_name.get(position).trim().equalsIgnoreCase("")) {
                holder.name.setText(feed_name.get(position));
            }
            // Name, type and icon open the girlfriend's profile with the post photo as preview.
            // The girlfriend id must be numeric for parseInt.
            holder.name.setOnClickListener(view -> show_girlfriend_profile(Integer.parseInt(feed_girlfriend_id.get(position)), feed_photo.get(position)));

            if (!feed_type.get(position).trim().equalsIgnoreCase("")) {
                holder.type.setText(feed_type.get(position));
            }
            holder.type.setOnClickListener(view -> show_girlfriend_profile(Integer.parseInt(feed_girlfriend_id.get(position)), feed_photo.get(position)));

            if (!feed_text.get(position).trim().equalsIgnoreCase(""))
                holder.text.setText(feed_text.get(position));
            if (!feed_comments.get(position).trim().equalsIgnoreCase(""))
                holder.comments.setText(feed_comments.get(position));
            if (!feed_likes.get(position).trim().equalsIgnoreCase(""))
                holder.likes.setText(feed_likes.get(position));
            if (!feed_date_stamp.get(position).trim().equalsIgnoreCase(""))
                holder.date_stamp.setText(feed_date_stamp.get(position));

            // Same Glide chain as the girlfriends strip, loading the poster's icon into the round
            // view.
            if (!feed_icon.get(position).trim().equalsIgnoreCase("")) {
                Glide.with(getApplicationContext()).load(feed_icon.get(position)).listener(new RequestListener<>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        return false;
                    }
                }).centerCrop().placeholder(R.drawable.progress_animation).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().into(holder.icon);
            }

            // The icon tap is set only when the id and photo lists match feed_id in size and both
            // values for this row are non-blank.
            if (!feed_id.isEmpty() && position < feed_id.size() && !feed_girlfriend_id.isEmpty() && !feed_photo.isEmpty() && feed_id.size() == feed_girlfriend_id.size() &&
                    feed_id.size() == feed_photo.size() && !feed_girlfriend_id.get(position).trim().equalsIgnoreCase("") && !feed_photo.get(position).trim().equalsIgnoreCase("")) {
                holder.icon.setOnClickListener(view -> show_girlfriend_profile(Integer.parseInt(feed_girlfriend_id.get(position)), feed_photo.get(position)));
            }

            //Переходим в чат при клике на сообщения
            if (!feed_id.isEmpty() && position < feed_id.size()) {
                // Opening the chat from the comments icon uses the same guard as every other
                // launch.
                holder.img_comments.setOnClickListener(view -> {
                    if (!isFinishing() && !clicked) {
                        clicked = true;
                        startActivity(new Intent(getApplicationContext(), ChatActivity.class));
                    }
                });
            }
            // Like handling needs the likes list to line up with feed_id; its count is parsed as
            // an integer on each tap.
            if (!feed_id.isEmpty() && !feed_likes.isEmpty() && position < feed_id.size() && position < feed_likes.size() && feed_id.size() == feed_likes.size()) {
                // Liked state comes from the id set stored under the app_likes_ids key, so it
                // survives reloads of the feed.
                if (exist_in_hashset(feed_id.get(position), getString(R.string.app_likes_ids))) {
                    holder.img_like.setImageResource(R.drawable.heart_fill);
                    holder.img_like.setOnClickListener(view -> {
                        // Unliking lowers the count by one and floors it at zero: "3" becomes "2"
                        // and "0" stays "0".
                        int new_like_cnt = Integer.parseInt(feed_likes.get(position)) - 1;
                        if (new_like_cnt <= 0) new_like_cnt = 0;
                        feed_likes.set(position, String.valueOf(new_like_cnt));
                        holder.img_like.setImageResource(R.drawable.heart_empty);
                        remove_from_hashset(feed_id.get(position), getString(R.string.app_likes_ids));
                        // set 0 tells the server to remove the like. set_like sends nothing
                        // offline, while the local count and id set have already changed.
                        set_like(0, feed_id.get(position));
                        // Rebinding every row gives this row the click handler for its new state,
                        // so the next tap does the opposite action.
                        notifyDataSetChanged();
                    });
                } else {
                    holder.img_like.setImageResource(R.drawable.heart_empty);
                    holder.img_like.setOnClickListener(view -> {
                        // Liking raises the count by one, "7" becomes "8", then plays the heart
                        // effect on the shared overlay and sends set 1.
                        int new_like_cnt = Integer.parseInt(feed_likes.get(position)) + 1;
                        feed_likes.set(position, String.valueOf(new_like_cnt));
                        holder.img_like.setImageResource(R.drawable.heart_fill);
                        _anim_like.AnimatorEx.like_animation(R.drawable.heart_effect, anim_effect);
                        add_to_hashset(feed_id.get(position), getString(R.string.app_likes_ids));
                        set_like(1, feed_id.get(position));
                        notifyDataSetChanged();
                    });
                }
            }

            // Post photos use the same chain but without dontTransform.
            if (!feed_photo.get(position).trim().equalsIgnoreCase("")) {
                Glide.with(getApplicationContext()).load(feed_photo.get(position)).listener(new RequestListener<>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        return false;
                    }
                }).centerCrop().placeholder(R.drawable.progress_animation).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(holder.photo);
            }
            // Feed photos open the preview with empty id, name, age and type and profile false,
            // unlike the generated grid, which passes a full profile.
            if (!feed_photo.isEmpty() && !feed_photo.get(position).trim().equalsIgnoreCase("")) {
                holder.photo.setOnClickListener(view -> {
                    Intent intent = new Intent(getApplicationContext(), PhotoPreviewActivity.class);
                    intent.putExtra("id", "");
                    intent.putExtra("name", "");
                    intent.putExtra("age", "");
                    intent.putExtra("type", "");
                    intent.putExtra("photo", feed_photo.get(position));
                    intent.putExtra("profile", false);
                    if (!isFinishing() && !clicked) {
                        clicked = true;
                        startActivity(intent);
                    }
                });
            }

            // Hidden first because rows are reused. It shows only on the last row of a list with
            // at least three posts: with 3, size minus one is 2, which is above 1; with 2 it is 1,
            // which is not.
            holder.show_more.setVisibility(View.GONE);
            if (!feed_id.isEmpty() && position >= (feed_id.size() - 1) && (feed_id.size() - 1) > 1) {
                holder.show_more.setVisibility(View.VISIBLE);

                // no_more_posts is set by parse_feed when a page brings no growth, and then the
                // button stays hidden with an empty click handler.
                if (no_more_posts) {
                    holder.show_more.setVisibility(View.GONE);
                    holder.show_more.setOnClickListener(view -> {});
                } else {
                    // The tap hides the button, shows the loader and requests the page stored in
                    // feed_index; parse_feed then shows the list without the fade.
                    holder.show_more.setOnClickListener(view -> {
                        holder.show_more.setVisibility(View.INVISIBLE);
                        loader.setVisibility(View.VISIBLE);
                        load_feed();
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Feeds the generated photo grid from the generated_* lists. Each cell loads one photo and,
     * when its name, age, photo and type are all present, opens the photo preview as a full
     * profile.
     */
    private class generated_adapter extends BaseAdapter {

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_generated_photo_view, parent, false);

                holder.photo = convertView.findViewById(R.id.img_generated_photo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An empty list or out-of-range position leaves the cell unbound.
            if (generated_id.isEmpty() || position >= generated_id.size() || position < 0) return convertView;

            if (!generated_photo.get(position).trim().equalsIgnoreCase("")) {
                Glide.with(getApplicationContext()).load(generated_photo.get(position)).listener(new RequestListener<>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        return false;
                    }
                }).centerCrop().placeholder(R.drawable.progress_animation).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().into(holder.photo);
            }

            // The tap is set only when name, age, photo and type for this cell are non-blank. The
            // id is sent as an int, so it must be numeric, and profile true marks a full profile.
            if (!generated_name.isEmpty() && !generated_age.isEmpty() && !generated_photo.isEmpty() && !generated_type.isEmpty() && !generated_name.get(position).trim().equalsIgnoreCase("") && !generated_age.get(position).trim().equalsIgnoreCase("") &&
                    !generated_photo.get(position).trim().equalsIgnoreCase("") && !generated_type.get(position).trim().equalsIgnoreCase("")) {
                holder.photo.setOnClickListener(view -> {
                    Intent intent = new Intent(getApplicationContext(), PhotoPreviewActivity.class);
                    intent.putExtra("id", Integer.parseInt(generated_id.get(position)));
                    intent.putExtra("name", generated_name.get(position));
                    intent.putExtra("age", generated_age.get(position));
                    intent.putExtra("photo", generated_photo.get(position));
                    intent.putExtra("type", generated_type.get(position));
                    intent.putExtra("profile", true);
                    if (!isFinishing() && !clicked) {
                        clicked = true;
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // Count, id and item follow generated_id; the other generated lists share its
            // positions.
            return generated_id.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return generated_id.get(position);
        }

        class ViewHolder {
            ImageView photo;
        }
    }

    /**
     * Opens PrivacyActivity with id 1 for terms or 2 for privacy; without a connection only a
     * toast is shown.
     */
    private void show_terms_privacy_activity(int id) {
        if (no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);
        intent.putExtra("id", id);
        if (!isFinishing() && !clicked) {
            clicked = true;
            startActivity(intent);
        }
    }

    /**
     * Opens the subscription screen under the shared launch guard; used by the plus button and by
     * the VIP entries of a non-VIP user.
     */
    private void show_subs_activity() {
        if (!isFinishing() && !clicked) {
            clicked = true;
            startActivity(new Intent(getApplicationContext(), SubsActivity.class));
        }
    }

    /**
     * clearAnimation stops any running fade before hiding, so a view cannot finish an animation
     * after being hidden. Every content layout and the loader end up invisible.
     */
    private void hide_all_navigations() {
        img_girl_plus.clearAnimation(); img_girl_plus.setVisibility(View.INVISIBLE);
        lay_nothing_feed.clearAnimation(); lay_nothing_feed.setVisibility(View.INVISIBLE);
        lay_nothing_generated.clearAnimation(); lay_nothing_generated.setVisibility(View.INVISIBLE);
        listview_feed.clearAnimation(); listview_feed.setVisibility(View.INVISIBLE);
        recview_my_girlfriends.clearAnimation(); recview_my_girlfriends.setVisibility(View.INVISIBLE);
        lay_generated.clearAnimation(); lay_generated.setVisibility(View.INVISIBLE);
        scroll_profile.clearAnimation(); scroll_profile.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the chat icon, hides all content and shows only the spinner until a parse method or
     * show_nothing replaces it.
     */
    private void show_loading() {
        nav_view.getMenu().findItem(R.id.menu_chat).setIcon(R.drawable.icon_chat);
        hide_all_navigations();
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 0 shows the empty feed and resets paging to page 1 with count 0, so the next feed load
     * starts over. Any other mode shows the empty generated grid.
     */
    private void show_nothing(int mode) {
        hide_all_navigations();
        if (mode == 0) {
            //Нет девушек в ленте
            lay_nothing_feed.setVisibility(View.VISIBLE);
            lay_nothing_feed.startAnimation(fade);
            editor.putInt("feed_index", 1);
            editor.putInt("feed_posts_cnt", 0);
            editor.apply();
        } else {
            //Нет генераций
            lay_nothing_generated.setVisibility(View.VISIBLE);
            lay_nothing_generated.startAnimation(fade);
        }

        nav_view.getMenu().findItem(R.id.menu_chat).setIcon(R.drawable.icon_chat);
    }

    /**
     * Accepts 1 for feed, 4 for generated and 5 for profile; other values do nothing. anim is used
     * only by the feed: false keeps the current layout and only hides the loader, as when a later
     * feed page arrives.
     */
    private void show_view(int view, boolean anim) {
        //Лента
        if (view == 1) {
            //Нет девушек
            if (settings.contains("no_girlfriends")) {
                // contains tests only for presence of the key. parse_girlfriends removes it and
                // puts it back only as true, so its presence means the empty state is shown after
                // delay_time_250 ms.
                hide_all_navigations();

                //Выставляем иконку "чат"
                nav_view.getMenu().findItem(R.id.menu_chat).setIcon(R.drawable.icon_chat);

                new Handler(Looper.getMainLooper()).postDelayed(() -> show_nothing(0), getResources().getInteger(R.integer.delay_time_250));
                return;
            }

            //Лента
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The first page fades in the feed and the strip; the plus button appears only
                // with one real girlfriend.
                if (anim) {
                    hide_all_navigations();

                    listview_feed.setVisibility(View.VISIBLE);
                    recview_my_girlfriends.setVisibility(View.VISIBLE);
                    listview_feed.startAnimation(fade);
                    recview_my_girlfriends.startAnimation(fade);
                    //Показываем "плюс" если всего одна девушка
                    if (my_girlfriends_adapter.getItemCount() == 2) {
                        img_girl_plus.setVisibility(View.VISIBLE);
                        img_girl_plus.startAnimation(fade);
                    } else {
                        img_girl_plus.setVisibility(View.INVISIBLE);
                        img_girl_plus.clearAnimation();
                    }

                } else {
                    loader.setVisibility(View.INVISIBLE);
                }
            }, getResources().getInteger(R.integer.delay_time_250));
            //Выставляем иконку "лента"
            nav_view.setSelectedItemId(R.id.menu_feed);
        }

        //Генерация
        if (view == 4) {
            // The grid is hidden at once and fades in after delay_time_250 ms, while the tab item
            // is highlighted immediately.
            hide_all_navigations();

            //Выставляем иконку "генерации"
            nav_view.setSelectedItemId(R.id.menu_generated);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                //Генерации
                lay_generated.setVisibility(View.VISIBLE);
                lay_generated.startAnimation(fade);
            }, getResources().getInteger(R.integer.delay_time_250));
        }

        //Профиль
        if (view == 5) {
            // The profile fades in at once, with no delay, since its data need no request here.
            hide_all_navigations();

            //Выставляем иконку "профиля"
            nav_view.setSelectedItemId(R.id.menu_profile);
            scroll_profile.startAnimation(fade);
            scroll_profile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a girlfriend's profile with the id and a preview photo. An id of 0 opens nothing, and
     * without a connection only a toast is shown.
     */
    private void show_girlfriend_profile(int girlfriend_id, String girlfriend_photo) {
        if (no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getApplicationContext(), GirlfriendActivity.class);
        if (girlfriend_id != 0) {
            intent.putExtra("id", girlfriend_id);
            intent.putExtra("preview", girlfriend_photo);
            if (!isFinishing() && !clicked) {
                clicked = true;
                startActivity(intent);
            }
        }
    }

    /**
     * Offline, it retries itself every delay_time_6000 ms until a connection appears. Within
     * update_info_time seconds of the last success it returns without a request.
     */
    private void load_user_info() {
        if (no_internet_connection()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::load_user_info, getResources().getInteger(R.integer.delay_time_6000));
            return;
        }

        if (time_load_info_success != 0 && ((System.currentTimeMillis() / 1000) - time_load_info_success) <= getResources().getInteger(R.integer.update_info_time)) {
            return;
        }

        REQ_LOAD_INFO();
    }

    /**
     * Offline, it retries every delay_time_6000 ms; the request chains into the feed load on
     * success.
     */
    private void load_girlfriends() {
        if (no_internet_connection()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::load_girlfriends, getResources().getInteger(R.integer.delay_time_6000));
            return;
        }

        REQ_LOAD_GIRLFRIENDS();
    }

    //Загрузка ленты 1-й вкладки
    private void load_feed() {
        // Offline, it retries every delay_time_6000 ms. The page sent is whatever feed_index holds
        // when the request is built.
        if (no_internet_connection()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::load_feed, getResources().getInteger(R.integer.delay_time_6000));
            return;
        }

        REQ_LOAD_FEED();
    }

    //Загрузка генераций 4-й вкладки
    private void load_generated() {
        // Offline, it retries every delay_time_4000 ms. With no filter, empty strings and zero
        // positions are sent, and the delay of 0 shows results at once.
        if (no_internet_connection()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::load_generated, getResources().getInteger(R.integer.delay_time_4000));
            return;
        }

        REQ_LOAD_GENERATED(0, "", "", "", 0, 0, 0, 0);
    }

    //Ставим лайк посту
    private void set_like(int set, String feed_id) {
        // Likes are not queued: offline the server is not told, and the local state changed by the
        // adapter stays as is.
        if (no_internet_connection()) {
            return;
        }

        REQ_SET_LIKE(set, feed_id);
    }

    /**
     * The reply is ignored either way; only the queue is stopped. set 1 adds the like to post id
     * and set 0 removes it.
     */
    private void REQ_SET_LIKE(int set, String feed_id) {
        // A new queue is made for each request and stopped inside the callbacks, so no queue
        // outlives its reply. Every REQ_ method follows this pattern.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_likes);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> queue.stop(), error -> queue.stop()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "set_post_like");
                params.put("set", String.valueOf(set));
                params.put("id", feed_id);
                put_base_req_params(params);
                return params;
            }
        };
        // Zero initial timeout with the library's default retry count and backoff; each REQ_
        // method uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    //Обновляем профиль пользователя
    private void REQ_LOAD_INFO() {
        // Fetches the user's profile and status. It saves them to preferences, sets vip, fills the
        // profile texts and VIP entries and marks unread chat messages, unless the account is
        // blocked.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_user_info);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            try {
                JSONObject jObject = new JSONObject(response);
                // Name is only trimmed, while user id and email are lowercased as well.
                String name = jObject.getString("name").trim();
                String uid = jObject.getString("userid").toLowerCase().trim();
                String email = jObject.getString("email").toLowerCase().trim();
                // An unread_mess value of "1" later switches the chat tab icon to its red form.
                boolean mess = jObject.getString("unread_mess").toLowerCase().trim().equalsIgnoreCase("1");
                //Сохраняем данные для дальнейшего использования
                editor.putString("user_name", name);
                // These values are saved before the block check, so they are kept even for a
                // blocked account.
                editor.putString("user_email", email);
                editor.putBoolean("user_rate_app", jObject.getString("rate").toLowerCase().trim().equalsIgnoreCase("1"));
                editor.putInt("user_mess_all", Integer.parseInt(jObject.getString("mess_all").trim()));
                // The static vip flag decides the plus button and the VIP entries below; it also
                // goes to preferences for other screens.
                vip = jObject.getString("vip").toLowerCase().trim().equalsIgnoreCase("1");
                editor.putBoolean("user_vip", vip);

                // A blocked account is saved and sent to BlockActivity. The profile views and the
                // timestamp are left unchanged, so the next resume asks the server again.
                if (jObject.getString("block").trim().equalsIgnoreCase("1")) {
                    editor.putBoolean("user_block", true);
                    editor.apply();
                    if (!isFinishing() && !clicked) {
                        clicked = true;
                        startActivity(new Intent(MainActivity.this, BlockActivity.class));
                    }
                } else {
                    editor.apply();

                    //Обрезаем если длинное
                    int len = getResources().getInteger(R.integer.max_len_name_user_profile);
                    // Each text at least len characters long is cut to len and gets "...". With
                    // len 10, "abcdefghij" becomes "abcdefghij..." and "abcdefghi" stays
                    // unchanged.
                    if (name.length() >= len)
                        name = name.substring(0, len) + "...";
                    if (uid.length() >= len)
                        uid = uid.substring(0, len) + "...";
                    if (email.length() >= len)
                        email = email.substring(0, len) + "...";

                    // покажем
                    txt_profile_user_name.setText(name);
                    txt_profile_user_account.setText(uid);
                    txt_profile_user_email.setText(email);

                    // A VIP user sees the active badge, and a tap on any of the four VIP views
                    // shows a toast at most once until onResume clears show_vip_tip.
                    if (vip) {
                        txt_profile_user_vip.setText(getString(R.string.profile_vip_active));
                        img_profile_user_vip.setImageResource(R.drawable.icon_vip_active);

                        //Проверка
                        img_profile_user_vip.setOnClickListener(view -> {
                            if (!show_vip_tip) {
                                Toast.makeText(getApplicationContext(), getString(R.string.subs_you_have_vip), Toast.LENGTH_SHORT).show();
                                show_vip_tip = true;
                            }
                        });
                        img_profile_user_vip_back.setOnClickListener(view -> {
                            if (!show_vip_tip) {
                                Toast.makeText(getApplicationContext(), getString(R.string.subs_you_have_vip), Toast.LENGTH_SHORT).show();
                                show_vip_tip = true;
                            }
                        });
                        txt_profile_user_vip.setOnClickListener(view -> {
                            if (!show_vip_tip) {
                                Toast.makeText(getApplicationContext(), getString(R.string.subs_you_have_vip), Toast.LENGTH_SHORT).show();
                                show_vip_tip = true;
                            }
                        });
                        txt_profile_user_vip_cap.setOnClickListener(view -> {
                            if (!show_vip_tip) {
                                Toast.makeText(getApplicationContext(), getString(R.string.subs_you_have_vip), Toast.LENGTH_SHORT).show();
                                show_vip_tip = true;
                            }
                        });
                    } else {
                        // A non-VIP user sees the inactive badge, and every VIP view leads to the
                        // subscription screen.
                        txt_profile_user_vip.setText(getString(R.string.profile_vip_inactive));
                        img_profile_user_vip.setImageResource(R.drawable.icon_vip_inactive);

                        //Предложение
                        img_profile_user_vip_back.setOnClickListener(view -> show_subs_activity());
                        img_profile_user_vip.setOnClickListener(view -> show_subs_activity());
                        txt_profile_user_vip.setOnClickListener(view -> show_subs_activity());
                        txt_profile_user_vip_cap.setOnClickListener(view -> show_subs_activity());
                    }

                    // The icon is reset first, so a read message turns a red icon back to plain.
                    MenuItem item = nav_view.getMenu().findItem(R.id.menu_chat);
                    if (item != null) {
                        item.setIcon(R.drawable.icon_chat);
                        if (mess) item.setIcon(R.drawable.icon_chat_red);
                    }
                    // Set only on this success path, so a failed parse or a block leaves the cache
                    // window closed.
                    time_load_info_success = System.currentTimeMillis() / 1000;
                }
            } catch (JSONException ignored) {
            }
        }, error -> queue.stop()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "load_user_info");
                // The locally stored name, email and photo are sent along with the common fields.
                params.put("user_name", settings.getString("user_name", ""));
                params.put("user_email", settings.getString("user_email", ""));
                params.put("user_photo", settings.getString("user_photo", ""));
                put_base_req_params(params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    //Загружаем данные девушек
    private void REQ_LOAD_GIRLFRIENDS() {
        // Loads the user's girlfriends. A readable reply goes to parse_girlfriends, which
        // continues to the feed. A failed request or unreadable reply shows the empty feed.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_girlfriends_load);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            try {
                parse_girlfriends(response.trim());
            } catch (JSONException ignored){
                // A reply that cannot be read, like a failed request, ends the loading with the
                // empty feed.
                my_girlfriends_adapter.notifyDataSetChanged();
                show_nothing(0);
            }
        }, error -> {
            queue.stop();
            // A network error also ends in the empty feed, which resets feed paging.
            show_nothing(0);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "load_my_girlfriends");
                put_base_req_params(params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Rebuilds the girlfriend lists and the stored id set from one reply. An empty array marks
     * no_girlfriends and shows the empty feed. Otherwise the stories placeholder and the entries
     * are added and the feed load follows. Missing keys throw JSONException to the caller.
     */
    public void parse_girlfriends(String json) throws JSONException {
        my_girlfriend_id.clear();
        my_girlfriend_name.clear();
        my_girlfriend_age.clear();
        my_girlfriend_type.clear();
        my_girlfriend_from.clear();
        my_girlfriend_photo.clear();
        // The id set is rebuilt from this reply alone, so girlfriends no longer returned are not
        // sent with the next feed request.
        editor.remove(getString(R.string.app_girlfriends_ids));
        editor.remove("no_girlfriends");
        editor.apply();

        JSONArray jsonArray = new JSONArray(json);
        // An empty array stores no_girlfriends, which show_view(1) and onResume read later.
        if (jsonArray.length() <= 0) {
            //Нет карточек вообще
            editor.putBoolean("no_girlfriends", true);
            editor.apply();
            my_girlfriends_adapter.notifyDataSetChanged();
            show_nothing(0);
            return;
        }

        //Добавим искусственно девушку типа нулевая (для истории)
        my_girlfriend_id.add("");
        my_girlfriend_name.add("");
        my_girlfriend_age.add("");
        my_girlfriend_type.add("");
        my_girlfriend_from.add("");
        my_girlfriend_photo.add("");

        //Перебор массива
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element must be an object; get throws JSONException for a missing key, and the
            // caller turns that into the empty feed.
            JSONObject object = (JSONObject) jsonArray.get(i);
            String id = object.get("id").toString().trim();
            // Each id goes into the stored set that REQ_LOAD_FEED sends as girlfriends_ids.
            add_to_hashset(id, getString(R.string.app_girlfriends_ids));
            my_girlfriend_id.add(id);
            my_girlfriend_name.add(object.get("name").toString().trim());
            my_girlfriend_age.add(object.get("age").toString().trim());
            my_girlfriend_type.add(object.get("type").toString().trim());
            // The origin field is read from the key "from_".
            my_girlfriend_from.add(object.get("from_").toString().trim());
            my_girlfriend_photo.add(object.get("photo").toString().trim());
        }

        // The placeholder plus at least one entry makes the size at least 2 for any non-empty
        // array, so the strip is refreshed and the feed load follows.
        if (my_girlfriend_id.size() > 1) {
            //Отображаем список девушек
            my_girlfriends_adapter.notifyDataSetChanged();
            load_feed();
        }
    }

    //Загрузка ленты публикаций
    private void REQ_LOAD_FEED() {
        // Loads one page of posts for the stored girlfriend ids. A readable reply goes to
        // parse_feed, and a failure shows the empty feed.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_feed_load);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            try {
                parse_feed(response.trim());
            } catch (JSONException ignored){
                // The lists may already be cleared, so the empty feed is shown, as for a failed
                // request.
                feed_adapter.notifyDataSetChanged();
                show_nothing(0);
            }
        }, error -> {
            queue.stop();
            // A network error also ends in the empty feed, which resets feed paging.
            show_nothing(0);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "load_my_feed");
                // The stored id set is joined with commas. Its order is that of a HashSet, so
                // {"12","7"} may be sent as "12,7" or "7,12".
                params.put("girlfriends_ids", String.join(",", settings.getStringSet(getString(R.string.app_girlfriends_ids), new HashSet<>())));
                // feed_index starts at 1 and is raised by parse_feed after each non-empty page.
                params.put("feed_index", String.valueOf(settings.getInt("feed_index", 1)));
                put_base_req_params(params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Clears all feed lists before parsing, so each reply replaces the whole list rather than
     * adding to it. An empty array marks no_girlfriends and shows the empty feed. A non-empty one
     * updates paging and shows the list.
     */
    public void parse_feed(String json) throws JSONException {
        feed_id.clear();
        feed_girlfriend_id.clear();
        feed_name.clear();
        feed_type.clear();
        feed_icon.clear();
        feed_photo.clear();
        feed_text.clear();
        feed_date_stamp.clear();
        feed_likes.clear();
        feed_comments.clear();

        JSONArray jsonArray = new JSONArray(json);
        // An empty feed reply also stores no_girlfriends, so show_view(1) shows the empty state
        // until parse_girlfriends removes the flag.
        if (jsonArray.length() <= 0) {
            //Нет карточек вообще
            editor.putBoolean("no_girlfriends", true);
            editor.apply();
            show_nothing(0);
            return;
        }

        //Перебор массива
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = (JSONObject) jsonArray.get(i);
            feed_id.add(object.get("id").toString().trim());
            feed_girlfriend_id.add(object.get("girlfriend_id").toString().trim());
            feed_name.add(object.get("name").toString().trim());
            feed_type.add(object.get("type").toString().trim());
            feed_icon.add(object.get("icon").toString().trim());
            feed_photo.add(object.get("photo").toString().trim());
            feed_likes.add(object.get("likes").toString().trim());
            feed_comments.add(object.get("comments").toString().trim());
            feed_text.add(object.get("text").toString().trim());
            feed_date_stamp.add(object.get("date_stamp").toString().trim());
        }

        // Reached only with at least one post.
        if (feed_id != null && !feed_id.isEmpty()) {
            time_load_feed_success = (System.currentTimeMillis() / 1000);
            // The fade runs only for page 1; later pages keep the visible list and just hide the
            // loader.
            show_view(1, settings.getInt("feed_index", 1) == 1);
            // Paging by size: the first page of 20 posts, against a stored count of 0, leaves
            // no_more_posts false and stores index 2 and count 20. A next reply of 20 again equals
            // the count, so no_more_posts becomes true.
            no_more_posts = feed_id.size() == settings.getInt("feed_posts_cnt", 0);
            editor.putInt("feed_index", settings.getInt("feed_index", 1) + 1);
            editor.putInt("feed_posts_cnt", feed_id.size());
            editor.apply();
            // The adapter is told last, after the counters are saved, so the rebuilt last row
            // reads the updated no_more_posts.
            feed_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads generated photos with optional filters. time is the delay in ms before the grid is
     * shown, 0 from load_generated and 2500 from the filter dialog. A failure shows the empty
     * generated state.
     */
    private void REQ_LOAD_GENERATED(int time, String name, String age_from, String age_to, int type, int hair_color, int appearance, int figure) {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_generated_load);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            try {
                parse_generated(time, response.trim());
            } catch (JSONException ignored){
                show_nothing(1);
            }
        }, error -> {
            queue.stop();
            show_nothing(1);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "load_girlfriends_generate");
                // Name and ages are sent as typed. Type, hair, appearance and figure are spinner
                // positions, where 0 is the no-filter entry of each list.
                params.put("girlfriend_name", name);
                params.put("girlfriend_age_from", age_from);
                params.put("girlfriend_age_to", age_to);
                params.put("girlfriend_type", String.valueOf(type));
                params.put("girlfriend_hair", String.valueOf(hair_color));
                params.put("girlfriend_appearance", String.valueOf(appearance));
                params.put("girlfriend_figure", String.valueOf(figure));
                put_base_req_params(params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * An empty array shows the empty state but leaves the old lists as they were. A non-empty one
     * replaces them and shows the grid after time ms.
     */
    public void parse_generated(int time, String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        if (jsonArray.length() <= 0) {
            show_nothing(1);
            return;
        }
        // Lists are cleared only after the empty check, so an empty filter result does not wipe
        // the previous grid data.
        generated_id.clear();
        generated_name.clear();
        generated_type.clear();
        generated_photo.clear();
        generated_age.clear();
        //Перебор массива
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = (JSONObject) jsonArray.get(i);
            generated_id.add(object.get("id").toString().trim());
            generated_name.add(object.get("name").toString().trim());
            generated_age.add(object.get("age").toString().trim());
            generated_type.add(object.get("type").toString().trim());
            generated_photo.add(object.get("photo").toString().trim());
        }

        if (generated_id != null && !generated_id.isEmpty()) {
            //Отображаем список сгенерированных
            generated_adapter.notifyDataSetChanged();
            // The grid goes back to the top so a new result set starts at its first photo.
            gridview_generated.smoothScrollToPosition(0);
            time_load_generated_success = (System.currentTimeMillis() / 1000);
            // After the delay the grid is shown only if the generated tab is still the active one,
            // so a user who switched tabs is not pulled back.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (settings.getInt("active_tab", 1) == 4) {
                    show_view(4, true);
                }
            }, time);
        }
    }

    /**
     * Adds the session and device fields stored at login, the first locale, the current Unix time
     * in seconds, the app language, store and version, and a fresh random hash to a request's
     * parameters.
     */
    private void put_base_req_params(Map<String, String> params) {
        params.put("user_id", settings.getString("user_id", ""));
        params.put("user_appid", settings.getString("user_appid", ""));
        params.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        params.put("user_osmodel", settings.getString("user_osmodel", ""));
        params.put("user_gmt", settings.getString("user_gmt", ""));
        // Only the first locale of the device's ordered list is sent.
        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString().trim());
        params.put("user_unix_time", String.valueOf((System.currentTimeMillis() / 1000)));
        params.put("user_token", settings.getString("user_token", ""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));
        // A new hash is made for every request, including each retry of getParams.
        params.put("user_hash", generate_random_hash());
    }

    /**
     * Ten digits and twenty-six lowercase letters, 36 symbols in all.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * Builds 30 characters, each picked uniformly by java.util.Random from the 36 symbols above.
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
     * Bottom dialog offered from the girlfriends strip with two choices, write to her or view her
     * profile. It passes the entry's fields on to show_chat_activity or show_girlfriend_profile.
     */
    private void show_mess_profile_dialog(int girlfriend_id, String name, String age, String type, String from, String photo) {
        if (isFinishing()) return;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The null parent skips root layout params, which the dialog supplies itself; the lint
        // warning is suppressed for that.
        @SuppressLint("InflateParams") View l = inflater.inflate(R.layout._dialog_mess_profile,  null);
        Button button_mess_profile_wr = l.findViewById(R.id.button_mess_profile_wr);
        Button button_mess_profile_pr = l.findViewById(R.id.button_mess_profile_pr);

        builder.setView(l);
        builder.setCancelable(true);

        // create and show the alert dialog
        AlertDialog alert_dialog = builder.create();
        // Without a window, nothing is shown and no buttons are wired.
        Window window = alert_dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The window is made not focusable before showing so it does not take focus while the
            // immersive flags are applied to its decor view. Focus is allowed again right after,
            // so buttons and fields work. Every dialog here uses this sequence.
            alert_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (!isFinishing()) alert_dialog.show();
            alert_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //Переход к чату
            button_mess_profile_wr.setOnClickListener(v -> {
                // The dialog is dismissed before navigating so it does not stay over this screen.
                alert_dialog.dismiss();
                show_chat_activity(girlfriend_id, name, age, type, from, photo);
            });

            //Переход к профилю
            button_mess_profile_pr.setOnClickListener(v -> {
                alert_dialog.dismiss();
                show_girlfriend_profile(girlfriend_id, photo);
            });
        }
    }

    /**
     * Bottom dialog for a support or suggestion message with a reply email prefilled from
     * user_email. It checks both fields and sends them through REQ_SEND_SUPPORT.
     */
    private void show_support_dialog(String hint_text) {
        if (isFinishing()) return;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View l = inflater.inflate(R.layout._dialog_support,  null);
        EditText message = l.findViewById(R.id.edit_dialog_support_text);
        message.setHint(hint_text);
        EditText email = l.findViewById(R.id.edit_dialog_support_email);
        email.setText(settings.getString("user_email", ""));
        Button button = l.findViewById(R.id.button_dialog_support);

        builder.setView(l);
        builder.setCancelable(true);

        // create and show the alert dialog
        AlertDialog alert_dialog = builder.create();
        Window window = alert_dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alert_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (!isFinishing()) alert_dialog.show();
            alert_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //Обрабатываем нажатие на кнопку
            button.setOnClickListener(v -> {
                String message_text = message.getText().toString().trim();
                String email_address = email.getText().toString().trim();
                //проверки
                if (no_internet_connection()) {
                    // The connection is checked first, so an offline tap only shows a toast and
                    // keeps the typed text.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (message_text.trim().isEmpty()) {
                    message.startAnimation(shake);
                    return;
                }
                // The trimmed message must be longer than 10 characters: "hello" is rejected with
                // a shake, "hello there" with 11 characters passes.
                if (message_text.length() <= 10) {
                    message.startAnimation(shake);
                    return;
                }
                if (email_address.trim().isEmpty()) {
                    email.startAnimation(shake);
                    return;
                }
                // The email check needs only a dot and an at sign somewhere, so "a.b@c" passes.
                if (!email_address.contains(".")) {
                    email.startAnimation(shake);
                    return;
                }
                if (!email_address.contains("@")) {
                    email.startAnimation(shake);
                    return;
                }
                // The dialog closes before the request; the result is reported only by a toast.
                alert_dialog.dismiss();
                REQ_SEND_SUPPORT(message_text, email_address);
            });
        }
    }

    //Диалоговое окно пароля
    private void show_pass_dialog() {
        // Bottom dialog to set or clear the local pass code and its hint. Both are stored in
        // preferences, and the profile label is updated to match.
        if (isFinishing()) return;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View l = inflater.inflate(R.layout._dialog_pass,  null);
        EditText pass_code = l.findViewById(R.id.edit_dialog_pass_code);
        EditText pass_hint = l.findViewById(R.id.edit_dialog_pass_hint);
        ImageView pass_clear = l.findViewById(R.id.img_pass_clear);

        pass_code.setText(settings.getString("user_pass_code", ""));
        pass_hint.setText(settings.getString("user_pass_hint", ""));

        Button button = l.findViewById(R.id.button_dialog_pass);

        builder.setView(l);
        builder.setCancelable(true);

        // create and show the alert dialog
        AlertDialog alert_dialog = builder.create();
        Window window = alert_dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alert_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (!isFinishing()) alert_dialog.show();
            alert_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //Стираем пароль
            pass_clear.setOnClickListener(v -> {
                // Clearing writes empty strings rather than removing the keys, which the label
                // check in onCreate also reads as off.
                txt_profile_user_pass.setText(getString(R.string.profile_user_pass_off));
                Toast.makeText(getApplicationContext(), getString(R.string.pass_success_set_off), Toast.LENGTH_SHORT).show();
                editor.putString("user_pass_code", "");
                editor.putString("user_pass_hint", "");
                editor.apply();
                alert_dialog.dismiss();
            });

            //Обрабатываем нажатие на кнопку
            button.setOnClickListener(v -> {
                String pass_code_value = pass_code.getText().toString().trim();
                String pass_hint_value = pass_hint.getText().toString().trim();
                //проверки
                if (pass_code_value.isEmpty()) {
                    pass_code.startAnimation(shake);
                    return;
                }
                // The trimmed code needs at least two characters: "7" is rejected, "12" accepted.
                // The hint may be empty.
                if (pass_code_value.length() < 2) {
                    pass_code.startAnimation(shake);
                    return;
                }
                txt_profile_user_pass.setText(getString(R.string.profile_user_pass_on));
                Toast.makeText(getApplicationContext(), getString(R.string.pass_success_set_on), Toast.LENGTH_SHORT).show();
                // Code and hint are stored in preferences exactly as typed after trimming.
                editor.putString("user_pass_code", pass_code_value);
                editor.putString("user_pass_hint", pass_hint_value);
                editor.apply();
                alert_dialog.dismiss();
            });
        }
    }

    /**
     * Opens the chat dialog for one girlfriend. Offline it shows a toast and finishes this
     * activity. With an id of 0 or any empty field it opens nothing.
     */
    private void show_chat_activity(int girlfriend_id, String name, String age, String type, String from, String photo) {
        Intent intent = new Intent(getApplicationContext(), ChatDialogActivity.class);
        if (no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (girlfriend_id != 0 && !name.isEmpty() && !age.isEmpty() && !type.isEmpty() && !from.isEmpty() && !photo.isEmpty()) {
            intent.putExtra("girlfriend_id", girlfriend_id);
            intent.putExtra("girlfriend_name", name);
            intent.putExtra("girlfriend_age", age);
            intent.putExtra("girlfriend_type", type);
            intent.putExtra("girlfriend_from", from);
            intent.putExtra("girlfriend_photo", photo);
            if (!isFinishing() && !clicked) {
                clicked = true;
                startActivity(intent);
            }
        }
    }

    //Отсылаем сообщение поддержки на сервер
    private void REQ_SEND_SUPPORT(String mess, String email) {
        // Sends a support message with the user's stored name. Success means the reply contains
        // "success" in any letter case, and anything else, or a network error, shows the error
        // toast.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_support);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            if (response.toLowerCase().trim().contains("success")) {
                Toast.makeText(getApplicationContext(), getString(R.string.support_send_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.support_send_error), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            queue.stop();
            Toast.makeText(getApplicationContext(), getString(R.string.support_send_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "send_support");
                params.put("text", mess);
                params.put("email", email);
                params.put("name", settings.getString("user_name", ""));
                put_base_req_params(params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    //Метод диалогового окна выхода из аккаунта
    private void show_logout_dialog(String message) {
        // Confirm dialog for logging out. On confirm it wipes all stored preferences, marks
        // user_logout and opens SplashActivity.
        if (isFinishing()) return;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View l = inflater.inflate(R.layout._dialog_confirm,  null);
        TextView txt_confirm = l.findViewById(R.id.txt_dialog_confirm);
        Button button_confirm = l.findViewById(R.id.button_dialog_confirm);

        txt_confirm.setText(message);

        builder.setView(l);
        builder.setCancelable(true);

        // create and show the alert dialog
        AlertDialog alert_dialog = builder.create();
        Window window = alert_dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alert_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (!isFinishing()) alert_dialog.show();
            alert_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //Обрабатываем нажатие на кнопку
            button_confirm.setOnClickListener(v -> {
                alert_dialog.dismiss();
                if (!isFinishing() && !clicked) {
                    clicked = true;
                    // clear removes every stored key, session and settings alike. An editor
                    // applies clear before the puts of the same batch, so user_logout survives.
                    editor.clear();
                    editor.putBoolean("user_logout", true);
                    editor.apply();

                    startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                }
            });
        }
    }

    //Метод диалогового окна информации
    private void show_info_dialog(String message) {
        // Bottom dialog showing one message with a single button that closes it; used for help
        // texts and refusals.
        if (isFinishing()) return;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View l = inflater.inflate(R.layout._dialog_info,  null);
        TextView txt_info = l.findViewById(R.id.txt_dialog_info);
        Button button_info = l.findViewById(R.id.button_dialog_info);

        txt_info.setText(message);

        builder.setView(l);
        builder.setCancelable(true);

        // create and show the alert dialog
        AlertDialog alert_dialog = builder.create();
        Window window = alert_dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alert_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (!isFinishing()) alert_dialog.show();
            alert_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //Обрабатываем нажатие на кнопку
            button_info.setOnClickListener(v -> alert_dialog.dismiss());
        }
    }

    /**
     * Bottom menu for the generated tab with two choices: open the filter dialog or the favourites
     * screen.
     */
    private void show_generated_menu_dialog() {
        if (isFinishing()) return;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View l = inflater.inflate(R.layout._dialog_generated_menu,  null);
        Button button_generated_dialog_menu_filter = l.findViewById(R.id.button_generated_dialog_menu_filter);
        Button button_generated_dialog_menu_favorites = l.findViewById(R.id.button_generated_dialog_menu_favorites);

        builder.setView(l);
        builder.setCancelable(true);

        // create and show the alert dialog
        AlertDialog alert_dialog = builder.create();
        Window window = alert_dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alert_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (!isFinishing()) alert_dialog.show();
            alert_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //Обрабатываем нажатие на кнопку
            button_generated_dialog_menu_filter.setOnClickListener(v -> {
                alert_dialog.dismiss();
                // The filter dialog opens only after this one is dismissed, so two dialogs are
                // never stacked.
                if (!isFinishing()) show_generated_filter_dialog();
            });
            button_generated_dialog_menu_favorites.setOnClickListener(v -> {
                alert_dialog.dismiss();
                if (!isFinishing() && !clicked) {
                    clicked = true;
                    startActivity(new Intent(MainActivity.this, FavoritesActivity.class));
                }
            });
        }
    }

    /**
     * Input filter for the name field. The whole inserted text is tested as one substring of the
     * forbidden characters, so typing "@" alone is dropped. An empty source, as in a deletion, is
     * contained in any string and returns "", which still deletes.
     */
    private final InputFilter filter_name = (source, start, end, dest, dstart, dend) -> {
        if (source != null && ";,./\\=?~#^|$%&*!@№(){}[]<>+".contains("" + source)) {
            return "";
        }
        return null;
    };

    /**
     * Filter dialog for the generated grid. Fields and spinners start from the filter_generated_*
     * preferences. Apply saves them and reloads the grid with them after a delay, and the clear
     * icon resets only the widgets.
     */
    private void show_generated_filter_dialog() {
        if (isFinishing()) return;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View l = inflater.inflate(R.layout._dialog_generated_filter,  null);
        EditText name = l.findViewById(R.id.edit_generated_filter_name);
        EditText age_from = l.findViewById(R.id.edit_generated_filter_age_from);
        EditText age_to = l.findViewById(R.id.edit_generated_filter_age_to);
        Spinner type = l.findViewById(R.id.spinner_generated_filter_type);
        Spinner hair_color = l.findViewById(R.id.spinner_generated_filter_hair);
        Spinner appearance = l.findViewById(R.id.spinner_generated_filter_appearance);
        Spinner figure = l.findViewById(R.id.spinner_generated_filter_figure);
        //фильтр контроля ввода
        name.setFilters(new InputFilter[]{filter_name});
        Button button = l.findViewById(R.id.button_generated_filter_apply);
        ImageView img_generated_filter_clear = l.findViewById(R.id.img_generated_filter_clear);

        name.setText(settings.getString("filter_generated_name", ""));
        age_from.setText(settings.getString("filter_generated_age_from", ""));
        age_to.setText(settings.getString("filter_generated_age_to", ""));

        // Position 0 of each spinner is a no-filter hint, so a stored 0 means that filter is off;
        // positions, not texts, are sent to the server.
        String[] data_type = {getString(R.string.filter_hint_no_type), getString(R.string.create_type_ordinary), getString(R.string.create_type_mysterious), getString(R.string.create_type_shy), getString(R.string.create_type_flirty), getString(R.string.create_type_optimistic), getString(R.string.create_type_pessimistic)};
        ArrayAdapter<String> spinner_type_adapter = new ArrayAdapter<>(this, R.layout._spinner_dropdown, data_type);
        spinner_type_adapter.setDropDownViewResource(R.layout._spinner_item);
        type.setAdapter(spinner_type_adapter);
        // Stored positions are restored; the type and hair lists have 7 entries, so a stored value
        // must stay below 7.
        type.setSelection(settings.getInt("filter_generated_type", 0));

        String[] data_hair = {getString(R.string.filter_hint_no_hair), getString(R.string.create_hair_color_blonde), getString(R.string.create_hair_color_brunette), getString(R.string.create_hair_color_red_head), getString(R.string.create_hair_color_white), getString(R.string.create_hair_color_black), getString(R.string.create_hair_color_blue)};
        ArrayAdapter<String> spinner_hair_adapter = new ArrayAdapter<>(this, R.layout._spinner_dropdown, data_hair);
        spinner_hair_adapter.setDropDownViewResource(R.layout._spinner_item);
        hair_color.setAdapter(spinner_hair_adapter);
        hair_color.setSelection(settings.getInt("filter_generated_hair", 0));

        String[] data_appearance = {getString(R.string.filter_hint_no_appearance), getString(R.string.create_app_slavic), getString(R.string.create_app_black), getString(R.string.create_app_latina), getString(R.string.create_app_asian), getString(R.string.create_app_indian), getString(R.string.create_app_arab)};
        ArrayAdapter<String> spinner_appearance_adapter = new ArrayAdapter<>(this, R.layout._spinner_dropdown, data_appearance);
        spinner_appearance_adapter.setDropDownViewResource(R.layout._spinner_item);
        appearance.setAdapter(spinner_appearance_adapter);
        appearance.setSelection(settings.getInt("filter_generated_appearance", 0));

        String[] data_figure = {getString(R.string.filter_hint_no_figure), getString(R.string.create_figure_slim), getString(R.string.create_figure_fit), getString(R.string.create_figure_hourglass), getString(R.string.create_figure_curvy)};
        ArrayAdapter<String> spinner_figure_adapter = new ArrayAdapter<>(this, R.layout._spinner_dropdown, data_figure);
        spinner_figure_adapter.setDropDownViewResource(R.layout._spinner_item);
        figure.setAdapter(spinner_figure_adapter);
        // The figure list has 5 entries, so its stored position must stay below 5.
        figure.setSelection(settings.getInt("filter_generated_figure", 0));

        builder.setView(l);
        builder.setCancelable(true);

        // create and show the alert dialog
        AlertDialog alert_dialog = builder.create();
        Window window = alert_dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alert_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (!isFinishing()) alert_dialog.show();
            alert_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //Очистка
            img_generated_filter_clear.setOnClickListener(v -> {
                // Clearing resets only the widgets; the stored filter keeps its old values until
                // apply is pressed.
                name.setText("");
                age_from.setText("");
                age_to.setText("");
                type.setSelection(0);
                hair_color.setSelection(0);
                appearance.setSelection(0);
                figure.setSelection(0);
            });

            //Обрабатываем нажатие на кнопку
            button.setOnClickListener(v -> {
                // Values are read before the connection check, but nothing is saved or sent
                // offline.
                String name_val = name.getText().toString().trim();
                String age_from_val = age_from.getText().toString().trim();
                String age_to_val = age_to.getText().toString().trim();
                int type_val = type.getSelectedItemPosition();
                int hair_color_val = hair_color.getSelectedItemPosition();
                int appearance_val = appearance.getSelectedItemPosition();
                int figure_val = figure.getSelectedItemPosition();
                if (no_internet_connection()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    return;
                }
                //Запоминаем настройки
                editor.putString("filter_generated_name", name_val);
                // The saved values make the next dialog open with the same filter.
                editor.putString("filter_generated_age_from", age_from_val);
                editor.putString("filter_generated_age_to", age_to_val);
                editor.putInt("filter_generated_type", type_val);
                editor.putInt("filter_generated_hair", hair_color_val);
                editor.putInt("filter_generated_appearance", appearance_val);
                editor.putInt("filter_generated_figure", figure_val);
                editor.apply();
                alert_dialog.dismiss();
                show_loading();
                // After delay_time_2000 ms the request reads the widgets again and asks for a 2500
                // ms delay before showing the grid.
                new Handler(Looper.getMainLooper()).postDelayed(() -> REQ_LOAD_GENERATED(2500, name.getText().toString().trim(), age_from.getText().toString().trim(),
                        age_to.getText().toString().trim(), type.getSelectedItemPosition(), hair_color.getSelectedItemPosition(),
                        appearance.getSelectedItemPosition(), figure.getSelectedItemPosition()), getResources().getInteger(R.integer.delay_time_2000));
            });
        }
    }

    /**
     * Same mechanism as filter_name, but "." and "@" are allowed, since an email needs them.
     */
    private final InputFilter filter_email = (source, start, end, dest, dstart, dend) -> {
        if (source != null && ";,/\\=?~#^|$%&*!№(){}[]<>+".contains("" + source)) {
            return "";
        }
        return null;
    };

    /**
     * Bottom dialog to change the account email. It prefills the stored address or shows a hint
     * when none is stored, checks the new one and sends it through REQ_CHANGE_EMAIL.
     */
    private void show_change_email_dialog() {
        if (isFinishing()) return;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View l = inflater.inflate(R.layout._dialog_update,  null);
        EditText email = l.findViewById(R.id.edit_dialog_change);
        email.setFilters(new InputFilter[]{filter_email});
        Button button = l.findViewById(R.id.button_dialog_change);

        String email_text = settings.getString("user_email", "");
        // A blank stored email leaves the field empty with the hint instead of setting an empty
        // text.
        if (email_text.trim().equalsIgnoreCase("")) {
            email.setHint(getString(R.string.support_hint_email));
        } else {
            email.setText(email_text);
        }

        builder.setView(l);
        builder.setCancelable(true);

        // create and show the alert dialog
        AlertDialog alert_dialog = builder.create();
        Window window = alert_dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alert_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (!isFinishing()) alert_dialog.show();
            alert_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //Обрабатываем нажатие на кнопку
            button.setOnClickListener(v -> {
                String email_address = email.getText().toString().trim();
                //проверки
                if (no_internet_connection()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same checks as the support dialog: non-empty, with a dot and an at sign.
                if (email_address.trim().isEmpty()) {
                    email.startAnimation(shake);
                    return;
                }
                if (!email_address.contains(".")) {
                    email.startAnimation(shake);
                    return;
                }
                if (!email_address.contains("@")) {
                    email.startAnimation(shake);
                    return;
                }
                alert_dialog.dismiss();
                REQ_CHANGE_EMAIL(email_address);
            });
        }
    }

    //Меняем Email
    private void REQ_CHANGE_EMAIL(String new_email) {
        // Sends the new email with action change_user_email. Only a reply containing "success"
        // saves it and shows it on the profile, in full and without the truncation REQ_LOAD_INFO
        // applies.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_support);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            if (response.toLowerCase().trim().contains("success")) {
                //Сохраняем почту
                editor.putString("user_email", new_email);
                editor.apply();
                txt_profile_user_email.setText(new_email);
                Toast.makeText(getApplicationContext(), getString(R.string.profile_user_update_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.profile_user_update_error), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            queue.stop();
            Toast.makeText(getApplicationContext(), getString(R.string.profile_user_update_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "change_user_email");
                params.put("email", new_email);
                put_base_req_params(params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    //Включаем/выключаем активный режим чата с последней девушкой и её последним сообщением
    private void REQ_ACTIVE_MODE(Boolean chat_active_mode) {
        // Turns the server-side active chat mode on or off, sending activate "1" to enable and "2"
        // to disable. The local flag is saved only when the reply contains "success".
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_chat_mode);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            if (response.toLowerCase().trim().contains("success")) {
                editor.putBoolean("chat_active_mode", chat_active_mode);
                editor.apply();
            }
        }, error -> queue.stop()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "chat_active_mode");
                params.put("activate", chat_active_mode ? "1" : "2");
                //Последняя девушка и последнее с ней сообщение
                params.put("girlfriend_id", settings.getString("chat_last_girlfriend_id", ""));
                params.put("girlfriend_name", settings.getString("chat_last_girlfriend_name", ""));
                params.put("girlfriend_age", settings.getString("chat_last_girlfriend_age", ""));
                params.put("girlfriend_type", settings.getString("chat_last_girlfriend_type", ""));
                params.put("girlfriend_from", settings.getString("chat_last_girlfriend_from", ""));
                params.put("girlfriend_photo", settings.getString("chat_last_girlfriend_photo", ""));
                params.put("girlfriend_mess", settings.getString("chat_last_girlfriend_mess", ""));
                put_base_req_params(params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Opens the app's store page. Offline it shows a snackbar. Otherwise it sets the launch guard
     * and picks the store by whether var_user_store contains "google".
     */
    private void goto_store() {
        if (no_internet_connection()) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_internet_conn), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            return;
        }

        if (!isFinishing() && !clicked) {
            clicked = true;
            // The app_package preference, when stored, takes the place of this app's own package
            // name.
            String appid = settings.getString("app_package", getApplicationContext().getPackageName());
            if (getString(R.string.var_user_store).trim().contains("google")) {
                open_app_in_google_play(appid);
            } else {
                // For any other store, the page URL is var_app_rustore_url with the package
                // appended and is opened as a plain link.
                String app_rustore_url = getString(R.string.var_app_rustore_url) + appid;
                open_link(app_rustore_url);
            }
        }
    }

    //Перекидываем пользователя в Google Play, на страничку с приложением
    public void open_app_in_google_play(String appId) {
        // A blank id returns before the connection check.
        if (appId.trim().equalsIgnoreCase(""))
            return;

        if (no_internet_connection()) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_internet_conn), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            return;
        }

        // The var_app_market_url form is tried first; if no activity handles it, the
        // var_app_gp_market_url form is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.var_app_market_url) + appId)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.var_app_gp_market_url) + appId)));
        }
    }

    /**
     * Opens a URL in whatever app handles it. A blank URL returns at once, offline shows a
     * snackbar, and no handler is silently ignored.
     */
    private void open_link(String url) {
        if (url.trim().equalsIgnoreCase(""))
            return;

        if (no_internet_connection()) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_internet_conn), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Here the store string must equal "google" ignoring case, while goto_store only needs it to
     * contain "google". The share text is share_desc, a space and the store URL.
     */
    private void go_share() {
        String share_url = getString(R.string.var_user_store).trim().equalsIgnoreCase("google") ?
                getString(R.string.var_app_gp_market_url) + settings.getString("app_package", getApplicationContext().getPackageName()) :
                getString(R.string.var_app_rustore_url) + settings.getString("app_package", getApplicationContext().getPackageName());
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is set on both the send intent and the chooser that wraps it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_desc) + " " + share_url);
        intent.setType("text/plain");
        try {
            // The chooser lets the user pick the app to share with.
            Intent new_intent = Intent.createChooser(intent, getString(R.string.share));
            new_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(new_intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Reports offline when there is no active network or it is neither connected nor connecting; a
     * network still connecting counts as online.
     */
    private boolean no_internet_connection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }

    //Методы для массива айдишников
    private boolean exist_in_hashset(String value, String key) {
        // A blank value or a missing key gives false. Matching is exact and case-sensitive, unlike
        // remove_from_hashset.
        if (!value.trim().equalsIgnoreCase("") && settings.contains(key)) {
            Set<String> set_get = settings.getStringSet(key, new HashSet<>());
            for (String id : set_get) {
                if (id.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void remove_from_hashset(String value, String key) {
        // Removal matches entries regardless of letter case. A copy is changed, as in
        // add_to_hashset, so that the editor stores the change.
        Set<String> set_get = new HashSet<>(settings.getStringSet(key, new HashSet<>()));
        set_get.removeIf(n -> (n.equalsIgnoreCase(value)));
        // If the key was absent, this writes an empty set under it.
        editor.putStringSet(key, set_get);
        editor.apply();
    }

    /**
     * A new set with the value and all stored entries is written, since a set returned by
     * SharedPreferences must not be changed. A value already present adds nothing.
     */
    private void add_to_hashset(String value, String key) {
        Set<String> set_get = settings.getStringSet(key, new HashSet<>());
        Set<String> set_new = new HashSet<>();
        set_new.add(value);
        set_new.addAll(set_get);
        editor.putStringSet(key, set_new);
        editor.apply();
    }

    /**
     * Voice caption on the profile page, set in onCreate and refreshed in every onResume.
     */
    private TextView txt_main_profile_chat_voice;

    /**
     * Hides the navigation bar in a way that depends on the API level; called on every resume.
     */
    private void hide_system_navigations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above the window no longer fits system windows, so content can draw
            // where the bars were.
            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                // A swipe from the edge brings the bars back for a while, after which they hide
                // again.
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Older versions use the legacy immersive flags, as the dialogs here do.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 39 drawables used only for the stories tile avatar; the random index must stay between 0 and
     * 38.
     */
    private static final int[] aigirls = new int[]{
            R.drawable.aigirl_1_1, R.drawable.aigirl_1_2,
            R.drawable.aigirl_1_3, R.drawable.aigirl_1_4,
            R.drawable.aigirl_1_5, R.drawable.aigirl_1_6,

            R.drawable.aigirl_2_1, R.drawable.aigirl_2_2,
            R.drawable.aigirl_2_3, R.drawable.aigirl_2_4,
            R.drawable.aigirl_2_5, R.drawable.aigirl_2_6,

            R.drawable.aigirl_3_1, R.drawable.aigirl_3_2,
            R.drawable.aigirl_3_3, R.drawable.aigirl_3_4,

            R.drawable.aigirl_4_1, R.drawable.aigirl_4_2,
            R.drawable.aigirl_4_3, R.drawable.aigirl_4_4,
            R.drawable.aigirl_4_5,

            R.drawable.aigirl_5_1, R.drawable.aigirl_5_2,
            R.drawable.aigirl_5_3, R.drawable.aigirl_5_4,
            R.drawable.aigirl_5_5, R.drawable.aigirl_5_6,

            R.drawable.aigirl_6_1, R.drawable.aigirl_6_2,

            R.drawable.aigirl_7_1, R.drawable.aigirl_7_2,
            R.drawable.aigirl_7_3,

            R.drawable.aigirl_8_1, R.drawable.aigirl_8_2,

            R.drawable.aigirl_9_1, R.drawable.aigirl_9_2,
            R.drawable.aigirl_9_3,

            R.drawable.aigirl_10_1,
            R.drawable.aigirl_11_1
    };
}
