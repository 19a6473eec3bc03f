/*
 * Shows one generated girlfriend profile, fetched from the server by the integer id in the
 * launching intent, together with its photo grid. It lets the user follow or unfollow the profile,
 * add it to favorites and open its stories, and lets the owner rename it or switch it between
 * public and private. onCreate checks the connection, the stored user_id and the id extra, shows
 * an optional preview image, and arms an 8-second watchdog through show_start_loading before
 * sending the info request. parse_girlfriend_info fills the static profile fields, but the page is
 * revealed, marked loaded and asked for photos only once Glide reports the profile icon ready.
 * Every server call is a form POST built by a REQ_ method plus put_base_req_params, on its own
 * Volley queue that its response or error callback stops. The static clicked flag, cleared in
 * onResume, lets at most one screen launch happen per visit.
 */
package com.app.myaigirlfriend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GirlfriendActivity extends AppCompatActivity {

    @SuppressLint("StaticFieldLeak") private ScrollView scroll_girlfriend_info;
    @SuppressLint("StaticFieldLeak") private CircleImageView icon;
    /**
     * After a successful load, exactly one of follow and unfollow is visible, chosen from the
     * locally stored set of followed ids; gradient is the overlay shown while the profile loads
     * and while any later request is running.
     */
    @SuppressLint("StaticFieldLeak") private Button follow, unfollow, gradient;
    /**
     * story is the ring around the icon, shown and rotated only when the info response has stories
     * equal to "1"; preview is the image passed in the intent, shown only during the first load.
     */
    @SuppressLint("StaticFieldLeak") private ImageView back, story, girlfriend_menu, preview;
    @SuppressLint("StaticFieldLeak") private TextView txt_name, txt_age, txt_from, txt_interests, txt_type;
    @SuppressLint("StaticFieldLeak") private TextView txt_followers, txt_status;

    /**
     * The app's private preferences file; this screen reads user_id, the request identity fields,
     * the followed-ids set and the favorites lists from it.
     */
    private SharedPreferences settings;
    /**
     * A single editor is created in onCreate and reused by saveArrayList and by the follow success
     * branch, each of which ends with apply().
     */
    private SharedPreferences.Editor editor;
    /**
     * shake is played on the rename field when the input is rejected; fade is played on the grid
     * once photos arrive.
     */
    private Animation shake, fade;
    @SuppressLint("StaticFieldLeak") private girlfriend_photos_adapter girlfriend_photos_adapter;
    @SuppressLint("StaticFieldLeak") private GridView gridview_girlfriend_photos;
    @SuppressLint("StaticFieldLeak") private SpinKitView loader;

    /**
     * Parallel lists in which index i of the id list and index i of the photo list describe the
     * same photo; both are refilled together in parse_girlfriend_photos, and the adapter loads an
     * image only while their sizes match.
     */
    private static ArrayList<String> girlfriend_array_id, girlfriend_array_photos;
    /**
     * Set to true only in the icon's onResourceReady; the watchdog posted by show_start_loading
     * finishes the screen if it is still false when the delay ends.
     */
    private static Boolean girlfriend_load_success = false;
    /**
     * Debounces launches of other screens: each launch site checks it, sets it and starts the
     * activity, and onResume clears it, so a double tap opens one screen and the flag is clear
     * again after coming back.
     */
    private static boolean clicked;

    /**
     * The 36-character alphabet that generate_random_hash draws each character from.
     */
    private final static String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * Profile fields from the latest info response; being static, they are shared across instances
     * and are blanked at the start of each parse. name is also replaced after a successful rename,
     * and name, age, type and photo are what the favorites request and the local favorites lists
     * store.
     */
    private static String name = "", photo = "";
    private static String age = "", userid = "", user_id = "", from = "", interests = "";
    private static String type = "", followers = "";
    /**
     * girlfriend_id is the profile id from the intent, and 0 means the extra was absent. status 1
     * shows as public and any other value as private; the change-status request stores 2 for
     * private.
     */
    private static int girlfriend_id = 0, status = 1;

    // name filter
    private final InputFilter filter_name = (source, start, end, dest, dstart, dend) -> {
        // Returning "" drops the inserted text, while null keeps it. The whole inserted text is
        // looked up as a substring of the forbidden list, so typing a single "#" is dropped, but a
        // pasted "a#" is kept because "a#" does not appear in the list.
        if (source != null && ";,./\\=?~#^|$%&*!@№(){}[]<>+".contains("" + source)) {
            return "";
        }
        return null;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girlfriend);

        // set orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // style navigation bar
        getWindow().setNavigationBarColor(ContextCompat.getColor(GirlfriendActivity.this, R.color.color_black));
        // Runs after the navigation bar colour is set, so the bar is coloured whenever it
        // reappears through a swipe.
        this.hide_system_navigations();

        // settings
        settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);
        // Editing happens through this one editor for the life of the screen, so writes from
        // different methods share it.
        editor = settings.edit();

        // animations
        fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        // views
        scroll_girlfriend_info = findViewById(R.id.scroll_girlfriend_info);
        icon = findViewById(R.id.img_girlfriend_icon);

        story = findViewById(R.id.img_girlfriend_story_round);
        // Stays hidden until the info response reports stories, so a slow or failed load shows no
        // ring.
        story.setVisibility(View.INVISIBLE);

        follow = findViewById(R.id.button_girlfriend_follow);
        unfollow = findViewById(R.id.button_girlfriend_unfollow);

        back = findViewById(R.id.img_girlfriend_back);
        // Both the back arrow and the name text act as back buttons through the back-pressed
        // dispatcher.
        back.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        gridview_girlfriend_photos = findViewById(R.id.gridview_girlfriend_photos);
        txt_name = findViewById(R.id.txt_girlfriend_name);
        txt_name.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        loader = findViewById(R.id.progress_loader_girlfriend);
        // The loader is reserved for the photo request and for blurred requests, not for the first
        // profile load, which uses the gradient and preview instead.
        loader.setVisibility(View.INVISIBLE);

        preview = findViewById(R.id.img_girlfriend_preview);
        preview.setVisibility(View.INVISIBLE);

        gradient = findViewById(R.id.button_girlfriend_gradient);
        // Hidden here, then made visible again by show_start_loading when a valid id is present,
        // so a screen that finishes early never shows them.
        gradient.setVisibility(View.INVISIBLE);

        girlfriend_menu = findViewById(R.id.img_girlfriend_main_menu);
        // The menu icon stays hidden until the profile is revealed, so the menu cannot open before
        // userid and status are known.
        girlfriend_menu.setOnClickListener(view -> show_girlfriend_menu_dialog());

        txt_age = findViewById(R.id.txt_girlfriend_age);
        txt_from = findViewById(R.id.txt_girlfriend_from);
        TextView txt_from_cap = findViewById(R.id.txt_girlfriend_from_cap);
        txt_type = findViewById(R.id.txt_girlfriend_type);
        TextView txt_type_cap = findViewById(R.id.txt_girlfriend_type_cap);
        txt_interests = findViewById(R.id.txt_girlfriend_interests);
        txt_followers = findViewById(R.id.txt_girlfriend_followers);
        TextView txt_followers_cap = findViewById(R.id.txt_girlfriend_followers_cap);
        TextView txt_status_cap = findViewById(R.id.txt_girlfriend_status_cap);
        txt_status = findViewById(R.id.txt_girlfriend_status);

        // init arraylist
        girlfriend_array_id = new ArrayList<>();
        // Both lists are created before the adapter is attached, because getCount reads the id
        // list as soon as the grid lays out.
        girlfriend_array_photos = new ArrayList<>();

        // create adapter
        girlfriend_photos_adapter = new girlfriend_photos_adapter();
        // set adapter to gridview
        gridview_girlfriend_photos.setAdapter(girlfriend_photos_adapter);

        // calculate screen height
        int display_height = (Resources.getSystem().getDisplayMetrics().heightPixels);

        // set custom text size for small-sized devices
        if (display_height < getResources().getInteger(R.integer.screen_min_height)) {
            // Applied when the full display height in raw pixels is below the screen_min_height
            // resource; sizes are in sp, so the name drops to 17 and most labels to 15.
            txt_name.setTextSize(17);
            txt_age.setTextSize(14);
            txt_from_cap.setTextSize(15);
            txt_from.setTextSize(15);
            txt_type.setTextSize(15);
            txt_type_cap.setTextSize(15);
            txt_interests.setTextSize(15);
            txt_followers.setTextSize(15);
            txt_followers_cap.setTextSize(15);
            txt_status_cap.setTextSize(15);
        }

        // check internet connection
        if (no_internet_connection()) {
            // With no active network the screen closes before any request is sent or any listener
            // is attached.
            finish();
            return;
        }

        // check user_id
        user_id = settings.getString("user_id", "");

        // Whitespace-only user_id counts as missing because of trim(); the stored user_id is later
        // compared with the profile's userid to decide ownership.
        if (user_id.trim().equalsIgnoreCase("")) {
            finish();
            return;
        }

        // get data
        Bundle bundle = getIntent().getExtras();

        // Without extras there is no profile id, so the screen closes immediately.
        if (bundle == null) {
            finish();
            return;
        } else {
            // Bundle.getInt returns 0 when the key is absent, which is why 0 is treated as "no id"
            // just below.
            girlfriend_id = bundle.getInt("id");

            if (girlfriend_id == 0) {
                finish();
                return;
            }

            // The preview URL is optional: when it is null or blank, no image is loaded and the
            // preview stays empty under the gradient while the profile loads.
            String url = bundle.getString("preview");

            if (url != null) {
                if (!url.trim().equalsIgnoreCase("")) {
                    // load girlfriend preview
                    Glide.with(getApplicationContext()).load(url).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false here and in onLoadFailed lets Glide itself
                                    // put the drawable, or the welcome error drawable on failure,
                                    // into the preview.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            }).centerCrop().error(R.drawable.welcome)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                            .into(preview);
                }
            }

            // start loading girlfriend info
            show_start_loading();

            // get girlfriend info
            REQ_GET_GIRLFRIEND_INFO(girlfriend_id);

            // follow girlfriend
            follow.setOnClickListener(view -> {
                // The connection is checked at click time as well as at start, so losing the
                // network later only shows a toast.
                if (no_internet_connection()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                } else {
                    // The first argument is the follow direction sent as "param" by
                    // REQ_FOLLOW_GIRLFRIEND: 1 follows here and 0 unfollows in the unfollow
                    // listener.
                    show_confirm_dialog(1, girlfriend_id, getString(R.string.girlfriend_follow_desc));
                }
            });

            // unfollow girlfriend
            unfollow.setOnClickListener(view -> {
                if (no_internet_connection()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                } else {
                    show_confirm_dialog(0, girlfriend_id, getString(R.string.girlfriend_unfollow_desc));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs when the user comes back from any screen opened through the clicked
        // guard, which is what re-enables those launches.
        super.onResume();

        // reset click
        clicked = false;
    }

    private void hide_system_navigations() {
        // API 30 and later hide the navigation bar through the insets controller and bring it back
        // only transiently on a swipe; older versions use the equivalent deprecated flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            //noinspection deprecation
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Puts the screen into its loading state (content and controls hidden, gradient and preview
     * shown) and arms a watchdog that closes the screen unless the icon loads in time.
     */
    private void show_start_loading() {
        // change views settings
        scroll_girlfriend_info.setVisibility(View.INVISIBLE);

        // Clears any fade left on the grid by an earlier photo load before the page is hidden.
        gridview_girlfriend_photos.clearAnimation();
        girlfriend_menu.setVisibility(View.INVISIBLE);

        unfollow.setVisibility(View.INVISIBLE);
        back.setVisibility(View.INVISIBLE);
        follow.setVisibility(View.INVISIBLE);
        story.setVisibility(View.INVISIBLE);

        // Stops any rotation on the story ring so it does not keep animating while hidden.
        story.clearAnimation();

        gradient.setVisibility(View.VISIBLE);
        preview.setVisibility(View.VISIBLE);

        // start 8 secs loader; a profile loaded on an earlier visit does not count for this one
        girlfriend_load_success = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {

            // Only the icon's onResourceReady sets the flag, so an empty response, a parse error,
            // a network error or a failed icon load all end here with finish().
            if (!girlfriend_load_success) {
                finish();
            }

        }, getResources().getInteger(R.integer.delay_time_8000));
    }

    /**
     * Sends action load_girlfriend_info with the profile id. A successful response goes trimmed to
     * parse_girlfriend_info; a JSONException or a network error is dropped, which leaves the
     * watchdog to close the screen.
     */
    private void REQ_GET_GIRLFRIEND_INFO(final int id) {

        // A new queue is created for each request and stopped in its own callback, so no queue
        // outlives its single request.
        RequestQueue DATA_POST_SEND = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_girlfriend_load_info),
                response -> {

                    // stop post data
                    DATA_POST_SEND.stop();

                    // Parsing may finish the screen itself when the array is empty or a required
                    // field is blank.
                    try {
                        // get result
                        parse_girlfriend_info(response.trim());
                    } catch (JSONException ignored) {

                    }

                }, error -> {

            // stop post data
            DATA_POST_SEND.stop();

        }) {
            // Volley builds the POST body from this map when it sends the request, so the base
            // params, including the time and random hash, are taken at that moment.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // prepare data to be sent
                params.put("action", "load_girlfriend_info");
                // The id is sent as its decimal string, for example 42 becomes "42".
                params.put("id", String.valueOf(id));

                // base params
                put_base_req_params(params);

                // return params
                return params;
            }
        };

        // no timeout, single retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add string request to Volley
        DATA_POST_SEND.add(stringRequest);
    }

    /**
     * Expects a JSON array of objects with the keys name, age, userid, from_, photo, type,
     * followers, interests, status and stories; org.json throws JSONException if any key is
     * missing. An empty array or a blank required field finishes the screen; otherwise the icon
     * load drives the rest of the reveal.
     */
    @SuppressLint("SetTextI18n")
    public void parse_girlfriend_info(final String result) throws JSONException {

        // reset
        name = "";
        age = "";
        from = "";
        userid = "";
        photo = "";
        type = "";
        followers = "";
        interests = "";
        // Starts from public, so the status is public until a response sets it.
        status = 1;

        // parsing json
        JSONArray jsonArray = new JSONArray(result);

        // An empty array such as "[]" means the profile was not found, handled by the else branch
        // that finishes the screen.
        if (jsonArray.length() > 0) {

            // Defaults to "" so that a response without a stories value of "1" shows no ring.
            String stories = "";

            // Each iteration overwrites the fields, so with several objects the values of the last
            // one are used.
            for (int j = 0; j < jsonArray.length(); j++) {

                // get result
                JSONObject obj = (JSONObject) jsonArray.get(j);

                name = obj.get("name").toString().trim();
                age = obj.get("age").toString().trim();
                userid = obj.get("userid").toString().trim();
                from = obj.get("from_").toString().trim();
                photo = obj.get("photo").toString().trim();
                type = obj.get("type").toString().trim();
                followers = obj.get("followers").toString().trim();
                interests = obj.get("interests").toString().trim();
                // status must be an integer string such as "1" or "2"; it is parsed after
                // trimming.
                status = Integer.parseInt(obj.get("status").toString().trim());
                stories = obj.get("stories").toString().trim();

            }

            // Only name, age, photo, type and interests are required; from, userid and followers
            // may be blank and are then shown as empty text.
            if (name.trim().equalsIgnoreCase("") || age.trim().equalsIgnoreCase("") || photo.trim().equalsIgnoreCase("")
                    || type.trim().equalsIgnoreCase("") || interests.trim().equalsIgnoreCase("")) {

                // get back
                finish();

            } else {
                // enable story
                if (stories.trim().equalsIgnoreCase("1")) {

                    // set animation
                    story.setVisibility(View.VISIBLE);
                    // The ring rotates continuously, and both the ring and the icon open the
                    // stories screen for this profile.
                    Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    story.startAnimation(rotateAnimation);

                    story.setOnClickListener(view -> show_girlfriend_story(girlfriend_id));
                    icon.setOnClickListener(view -> show_girlfriend_story(girlfriend_id));

                } else {
                    story.clearAnimation();
                    story.setVisibility(View.INVISIBLE);
                    // Without stories, tapping the icon behaves like the back button, replacing
                    // any story listener set by an earlier parse.
                    icon.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
                }

                // load girlfriend icon
                Glide.with(getApplicationContext()).load(photo).listener(new RequestListener<Drawable>() {
                            // The whole reveal happens here, once Glide reports the icon drawable
                            // ready; if the icon fails to load, nothing is revealed and the
                            // watchdog closes the screen.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // get name
                                String shown_name = GirlfriendActivity.name;
                                // Names of at least the limit length are cut: with a limit of 10,
                                // "abcdefghijkl" (12 characters) shows as "abcdefghij...", and a
                                // name of exactly 10 characters is also shown with "..." appended.
                                int max_len_name = getResources().getInteger(R.integer.max_len_name_girlfriend_profile);
                                if (shown_name.length() >= max_len_name) {
                                    shown_name = shown_name.substring(0, max_len_name) + "...";
                                }

                                txt_name.setText(shown_name);
                                // The age is wrapped in parentheses, so "24" is shown as "(24)".
                                txt_age.setText("(" + age + ")");
                                txt_from.setText(from);
                                txt_type.setText(type);
                                txt_interests.setText(getString(R.string.girlfriend_interests) + " " + interests);
                                txt_followers.setText(followers);

                                // Only 1 is shown as public; 2 or any other number is shown as
                                // private.
                                if (status == 1) {
                                    txt_status.setText(getString(R.string.public_cap));
                                } else {
                                    txt_status.setText(getString(R.string.private_cap));
                                }

                                back.setVisibility(View.VISIBLE);

                                // Followed state comes from the id set stored in settings under
                                // app_girlfriends_ids, not from the info response.
                                if (!exist_girlfriend_id(String.valueOf(girlfriend_id))) {
                                    unfollow.setVisibility(View.INVISIBLE);
                                    follow.setVisibility(View.VISIBLE);
                                } else {
                                    follow.setVisibility(View.INVISIBLE);
                                    unfollow.setVisibility(View.VISIBLE);
                                }

                                // Content and menu are shown while the gradient and preview are
                                // hidden, switching from the loading state to the loaded page.
                                scroll_girlfriend_info.setVisibility(View.VISIBLE);
                                girlfriend_menu.setVisibility(View.VISIBLE);

                                gradient.setVisibility(View.INVISIBLE);
                                preview.setVisibility(View.INVISIBLE);

                                // Marks this visit's load as successful so that the pending
                                // watchdog does nothing when it fires.
                                girlfriend_load_success = true;

                                // show loader
                                loader.setVisibility(View.VISIBLE);

                                // get girlfriend photo
                                REQ_GET_GIRLFRIEND_PHOTOS(girlfriend_id);

                                // Returning false lets Glide still place the drawable into the
                                // icon after this work.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide apply its normal failure handling;
                                // the profile stays hidden.
                                return false;
                            }
                        }).centerCrop().placeholder(R.drawable.progress_animation)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform()
                        .into(icon);
            }
        } else {
            // get back
            finish();
        }
    }

    /**
     * true puts the screen into a busy state for a running request: overlay and loader shown, back
     * hidden, and follow and unfollow disabled against repeated taps; false undoes this. The
     * preview is hidden in both cases.
     */
    private void blur_screen(boolean action) {
        if (action) {
            gradient.setVisibility(View.VISIBLE);
            preview.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);
            back.setVisibility(View.INVISIBLE);
            follow.setEnabled(false);
            unfollow.setEnabled(false);
        } else {
            gradient.setVisibility(View.INVISIBLE);
            preview.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.INVISIBLE);
            back.setVisibility(View.VISIBLE);
            follow.setEnabled(true);
            unfollow.setEnabled(true);
        }
    }

    /**
     * Lets the owner rename the profile: the field is prefilled with the current name, limited by
     * filter_name, and any name of at least three characters after trimming is sent with
     * REQ_CHANGE_GF_NAME.
     */
    private void show_change_name_dialog() {

        // check activity is not finished
        if (!GirlfriendActivity.this.isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GirlfriendActivity.this, R.style.theme_dialog);

            //noinspection deprecation
            View view = LayoutInflater.from(GirlfriendActivity.this).inflate(R.layout._dialog_update, null);

            final EditText edit = view.findViewById(R.id.edit_dialog_change);

            // set filters
            edit.setFilters(new InputFilter[]{filter_name});

            final Button change = view.findViewById(R.id.button_dialog_change);

            // Reads the static field, so after an earlier successful rename the new name is
            // prefilled.
            String current_name = GirlfriendActivity.name;

            // set hint or text
            if (current_name.trim().equalsIgnoreCase("")) {
                // The hint appears only when no name is known; otherwise the current name is put
                // in the field for editing.
                edit.setHint(getString(R.string.support_hint_name));
            } else {
                edit.setText(current_name);
            }

            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(true);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            Window window = alertDialog.getWindow();

            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The window is not focusable while it is shown and the immersive flags are set on
                // its decor view; clearing the flag afterwards lets the text field take focus and
                // keyboard input again.
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!GirlfriendActivity.this.isFinishing()) {
                    // show dialog
                    alertDialog.show();
                }

                // hide system ui
                //noinspection deprecation
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                // clear flags
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // edit button click listener
                change.setOnClickListener(view1 -> {

                    // get name
                    String name_g = edit.getText().toString().trim();

                    // The connection is checked before validation, so offline taps show a toast
                    // and leave the dialog open.
                    if (no_internet_connection()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        if (name_g.isEmpty()) {
                            edit.startAnimation(shake);
                        } else {
                            // Length is measured after trimming: "Al" is rejected with a shake,
                            // while "Ann" dismisses the dialog and is sent.
                            if (name_g.length() < 3) {
                                edit.startAnimation(shake);
                            } else {
                                alertDialog.dismiss();

                                // The blur is lifted in both the response and the error callbacks
                                // of the request.
                                blur_screen(true);

                                REQ_CHANGE_GF_NAME(girlfriend_id, name_g);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the owner to confirm a status change; n is the status to set (1 public, 2 private), mId
     * the profile id, and describe the text shown; confirming sends REQ_CH_STATUS_GIRLFRIEND.
     */
    private void show_ch_status_dialog(final int n, final int mId, final String describe) {

        // check activity is not finished
        if (!GirlfriendActivity.this.isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GirlfriendActivity.this, R.style.theme_dialog);

            //noinspection deprecation
            View view = LayoutInflater.from(GirlfriendActivity.this).inflate(R.layout._dialog_confirm, null);

            final TextView describe_txt = view.findViewById(R.id.txt_dialog_confirm);
            final Button ok = view.findViewById(R.id.button_dialog_confirm);

            describe_txt.setText(describe);

            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(true);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            Window window = alertDialog.getWindow();

            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!GirlfriendActivity.this.isFinishing()) {
                    // show dialog
                    alertDialog.show();
                }

                // hide system ui
                //noinspection deprecation
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                // clear flags
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // change status button click listener
                ok.setOnClickListener(view1 -> {
                    // The dialog closes before the connection check, so an offline confirmation
                    // still closes it and only shows a toast.
                    alertDialog.dismiss();

                    if (no_internet_connection()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        blur_screen(true);

                        // change status
                        REQ_CH_STATUS_GIRLFRIEND(n, mId);
                    }

                });
            }
        }
    }

    /**
     * Opens the stories screen with the profile id in the girlfriend_id extra, after a connection
     * check and through the clicked guard.
     */
    private void show_girlfriend_story(int mId) {

        if (no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(getApplicationContext(), StoriesActivity.class);
            i.putExtra("girlfriend_id", mId);
            if (!GirlfriendActivity.this.isFinishing()) {
                if (!clicked) {
                    clicked = true;
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Sends action change_girlfriend_name to the shared change endpoint. Inside this method the
     * name parameter shadows the static field, so the plain name is the new name and
     * GirlfriendActivity.name is the stored one.
     */
    private void REQ_CHANGE_GF_NAME(final int id, final String name) {

        RequestQueue DATA_POST_SEND = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_generated_change),
                response -> {

                    // stop post data
                    DATA_POST_SEND.stop();

                    // disable dialog
                    blur_screen(false);

                    // The response is matched by lowercase substring; the invalid-name marker is
                    // checked before success, so a response containing both is shown as an invalid
                    // name.
                    if (response.toLowerCase().trim().contains("not_correct_girlfriend_name")) {

                        // show error
                        Toast.makeText(getApplicationContext(), getString(R.string.girlfriend_name_ch_incorr), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the title shows the new name as typed, without the length cut
                        // used at load, and the static name is updated for the next rename and for
                        // favorites.
                        if (response.toLowerCase().trim().contains("success")) {

                            // show success msg
                            Toast.makeText(getApplicationContext(), getString(R.string.girlfriend_name_ch_success), Toast.LENGTH_SHORT).show();

                            // change recipient name
                            txt_name.setText(name);

                            // update name
                            GirlfriendActivity.name = name;

                        } else {

                            // error
                            Toast.makeText(getApplicationContext(), getString(R.string.girlfriend_name_ch_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                }, error -> {

            // stop post data
            DATA_POST_SEND.stop();

            // disable dialog
            blur_screen(false);

            // error
            Toast.makeText(getApplicationContext(), getString(R.string.girlfriend_name_ch_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // prepare data to be sent
                params.put("action", "change_girlfriend_name");
                params.put("girlfriend_id", String.valueOf(id));
                params.put("girlfriend_name", name);

                // base params
                put_base_req_params(params);

                // return params
                return params;
            }
        };

        // no timeout, single retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add string request to Volley
        DATA_POST_SEND.add(stringRequest);
    }

    /**
     * Sends action load_girlfriend_photos with the profile id; the response is parsed into the
     * grid lists. A parse error hides the loader, while a network error only stops the queue.
     */
    private void REQ_GET_GIRLFRIEND_PHOTOS(final int id) {

        RequestQueue DATA_POST_SEND = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_girlfriend_load_photos),
                response -> {

                    // stop post data
                    DATA_POST_SEND.stop();

                    try {
                        // get result
                        parse_girlfriend_photos(response.trim());
                    } catch (JSONException ignored) {
                        // Without this the loader would stay on after an unparsable photo
                        // response.
                        loader.setVisibility(View.INVISIBLE);
                    }

                }, error -> {

            // stop post data
            DATA_POST_SEND.stop();

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // prepare data to be sent
                params.put("action", "load_girlfriend_photos");
                params.put("id", String.valueOf(id));

                // base params
                put_base_req_params(params);

                // return params
                return params;
            }
        };

        // no timeout, single retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add string request to Volley
        DATA_POST_SEND.add(stringRequest);
    }

    /**
     * Expects a JSON array of objects with id and photo keys. Both lists are cleared first, then
     * filled in the same order. For a non-empty array, the grid refreshes, fades in and hides the
     * loader after the delay_time_1000 resource delay.
     */
    public void parse_girlfriend_photos(final String result) throws JSONException {

        // clear arraylists
        girlfriend_array_photos.clear();
        girlfriend_array_id.clear();

        // parsing json
        JSONArray jsonArray = new JSONArray(result);

        // For an empty array the lists stay cleared and the adapter is not notified, so the loader
        // is left as it is.
        if (jsonArray.length() > 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                // get result
                JSONObject obj = (JSONObject) jsonArray.get(i);

                String id = obj.get("id").toString().trim();
                String photo = obj.get("photo").toString().trim();

                // Adding to both lists in the same iteration keeps index i of one matched to index
                // i of the other.
                girlfriend_array_id.add(id);
                girlfriend_array_photos.add(photo);
            }

            if (girlfriend_array_id != null) {
                if (!girlfriend_array_id.isEmpty()) {

                    // start loading
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {

                        // The grid rereads both lists here, after the delay, so it shows whatever
                        // they hold at that moment.
                        girlfriend_photos_adapter.notifyDataSetChanged();

                        // start animation
                        gridview_girlfriend_photos.startAnimation(fade);

                        // hide loader
                        loader.setVisibility(View.INVISIBLE);

                    }, getResources().getInteger(R.integer.delay_time_1000));
                }
            }
        }
    }

    // method for adding parameters
    private void put_base_req_params(Map<String, String> params) {

        // base params
        params.put("user_id", settings.getString("user_id", ""));
        // Identity and device fields are read from settings and sent as empty strings when absent.
        params.put("user_appid", settings.getString("user_appid", ""));
        params.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        params.put("user_osmodel", settings.getString("user_osmodel", ""));
        params.put("user_gmt", settings.getString("user_gmt", ""));
        // Sends the first locale of the current configuration in its string form, for example
        // "en_US".
        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString());
        // Whole seconds since the epoch: 12,345,678 ms becomes "12345".
        params.put("user_unix_time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("user_token", settings.getString("user_token", ""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));

        // generate unique hash
        params.put("user_hash", generate_random_hash());
    }

    // method for generating random hash
    private static String generate_random_hash() {

        // Builds 30 characters, each chosen uniformly from the 36-character alphabet, so every
        // request carries a different hash of length 30.
        Random RANDOM = new Random();
        StringBuilder sb = new StringBuilder(30);

        for (int i = 0; i < 30; i++) {
            sb.append(ALLOWED_CHARS.charAt(RANDOM.nextInt(ALLOWED_CHARS.length())));
        }

        return sb.toString().trim().toLowerCase().trim();
    }

    /**
     * Returns true only when the id string exactly matches an entry of the set stored under
     * app_girlfriends_ids; for example "15" matches "15" but not " 15". A blank id or an absent
     * key gives false.
     */
    private boolean exist_girlfriend_id(final String id) {
        if (id.trim().equalsIgnoreCase("")) {
            return false;
        } else {
            if (settings.contains(getString(R.string.app_girlfriends_ids))) {

                // The empty default set is used only if the key disappears between contains and
                // this read.
                Set<String> set = settings.getStringSet(getString(R.string.app_girlfriends_ids), new HashSet<>());
                for (String mId : set) {
                    if (mId.equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Confirms a follow or unfollow before sending it: n is 1 to follow or 0 to unfollow and goes
     * to REQ_FOLLOW_GIRLFRIEND as "param", with mId as the profile id.
     */
    private void show_confirm_dialog(final int n, final int mId, final String describe) {

        // check activity is not finished
        if (!GirlfriendActivity.this.isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GirlfriendActivity.this, R.style.theme_dialog);

            //noinspection deprecation
            View view = LayoutInflater.from(GirlfriendActivity.this).inflate(R.layout._dialog_confirm, null);

            final TextView describe_txt = view.findViewById(R.id.txt_dialog_confirm);
            final Button ok = view.findViewById(R.id.button_dialog_confirm);

            describe_txt.setText(describe);

            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(true);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            Window window = alertDialog.getWindow();

            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!GirlfriendActivity.this.isFinishing()) {
                    // show dialog
                    alertDialog.show();
                }

                // hide system ui
                //noinspection deprecation
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                // clear flags
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // confirm button click listener
                ok.setOnClickListener(view1 -> {
                    // The dialog closes first, so an offline confirmation leaves only the toast.
                    alertDialog.dismiss();

                    if (no_internet_connection()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        blur_screen(true);

                        // follow/unfollow
                        REQ_FOLLOW_GIRLFRIEND(n, mId);
                    }

                });
            }
        }
    }

    /**
     * Sends action follow_girlfriend. The response is checked as lowercase substrings in this
     * order: a VIP-required marker opens the subscription screen; for a follow, a cannot-follow
     * marker shows a toast; success stores reload flags and opens the main screen; anything else
     * shows a processing error.
     */
    private void REQ_FOLLOW_GIRLFRIEND(final int n, final int mId) {

        RequestQueue DATA_POST_SEND = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_girlfriend_follow),
                response -> {

                    // stop post data
                    DATA_POST_SEND.stop();

                    // disable dialog
                    blur_screen(false);

                    // Checked first, so a response that needs VIP never reaches the success branch
                    // even if it also contains "success".
                    if (response.toLowerCase().trim().contains("need_activate_vip_status")) {

                        if (!GirlfriendActivity.this.isFinishing()) {
                            if (!clicked) {
                                clicked = true;
                                // open subs section
                                startActivity(new Intent(this, SubsActivity.class));
                            }
                        }

                    } else {

                        // Applied only when following; for an unfollow the same text goes on to
                        // the success check.
                        if (n == 1 && response.toLowerCase().trim().contains("cannot_follow_girlfriend")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.girlfriend_cannot_follow), Toast.LENGTH_SHORT).show();
                        } else {

                            if (response.toLowerCase().trim().contains("success")) {

                                // enable reload
                                editor.putBoolean("reload_girlfriends", true);
                                // These settings values are written for other screens to read: the
                                // girlfriends list and chat are marked for reload, tab and feed
                                // index are set to 1, and the feed post count is reset to 0.
                                editor.putBoolean("reload_chat", true);
                                editor.putInt("active_tab", 1);
                                editor.putInt("feed_index", 1);
                                editor.putInt("feed_posts_cnt", 0);
                                editor.apply();

                                // go to main
                                if (!GirlfriendActivity.this.isFinishing()) {
                                    if (!clicked) {
                                        clicked = true;
                                        // The main screen is started on top; this screen is not
                                        // finished here.
                                        startActivity(new Intent(this, MainActivity.class));
                                    }
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_req_process), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }, error -> {

            // disable dialog
            blur_screen(false);

            // stop post data
            DATA_POST_SEND.stop();

            // Network failures use a separate message from server-side failures.
            Toast.makeText(getApplicationContext(), getString(R.string.error_req_exec), Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // prepare data to be sent
                params.put("action", "follow_girlfriend");
                // The direction as a string: "1" for follow, "0" for unfollow.
                params.put("param", String.valueOf(n));
                params.put("id", String.valueOf(mId));

                // base params
                put_base_req_params(params);

                // return params
                return params;
            }
        };

        // no timeout, single retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add string request to Volley
        DATA_POST_SEND.add(stringRequest);
    }

    /**
     * Sends action status_girlfriend to the same change endpoint used for renaming, separated by
     * the action value. On success the local status becomes 1 when n is 1 and 2 otherwise, so the
     * menu offers the opposite action next time.
     */
    private void REQ_CH_STATUS_GIRLFRIEND(final int n, final int mId) {

        RequestQueue DATA_POST_SEND = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_generated_change),
                response -> {

                    // stop post data
                    DATA_POST_SEND.stop();

                    // disable dialog
                    blur_screen(false);

                    // Only a response containing "success" changes the local status; any other
                    // reply keeps the current status and label.
                    if (response.toLowerCase().trim().contains("success")) {

                        // success
                        if (n == 1) {
                            status = 1;
                            Toast.makeText(getApplicationContext(), getString(R.string.girlfriend_public_success), Toast.LENGTH_SHORT).show();
                            txt_status.setText(getString(R.string.public_cap));
                        } else {
                            status = 2;
                            Toast.makeText(getApplicationContext(), getString(R.string.girlfriend_private_success), Toast.LENGTH_SHORT).show();
                            txt_status.setText(getString(R.string.private_cap));
                        }

                    } else {

                        // error
                        Toast.makeText(getApplicationContext(), getString(R.string.error_req_process), Toast.LENGTH_SHORT).show();
                    }

                }, error -> {

            // disable dialog
            blur_screen(false);

            // stop post data
            DATA_POST_SEND.stop();

            Toast.makeText(getApplicationContext(), getString(R.string.error_req_exec), Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // prepare data to be sent
                params.put("action", "status_girlfriend");
                params.put("status", String.valueOf(n));
                params.put("id", String.valueOf(mId));

                // base params
                put_base_req_params(params);

                // return params
                return params;
            }
        };

        // no timeout, single retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add string request to Volley
        DATA_POST_SEND.add(stringRequest);
    }

    /**
     * Builds the profile menu. Rename and status are shown only to the owner, while both favorites
     * buttons are shown to everyone; each button dismisses the menu before acting.
     */
    private void show_girlfriend_menu_dialog() {

        // check activity is not finished
        if (!GirlfriendActivity.this.isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GirlfriendActivity.this, R.style.theme_dialog);

            //noinspection deprecation
            View view = LayoutInflater.from(GirlfriendActivity.this).inflate(R.layout._dialog_girlfriend_main_menu, null);

            final Button rename_button = view.findViewById(R.id.button_girlfriend_menu_rename);
            final Button status_button = view.findViewById(R.id.button_girlfriend_menu_status);

            // set status text
            if (GirlfriendActivity.status == 1) {
                // The button offers the opposite of the current state: a public profile (1) offers
                // "make private".
                status_button.setText(getString(R.string.girlfriend_make_private));
            } else {
                status_button.setText(getString(R.string.girlfriend_make_public));
            }

            // hidden by default
            rename_button.setVisibility(View.GONE);
            // Owner actions start as GONE so they take no space for other users.
            status_button.setVisibility(View.GONE);

            // allow user to rename/change status
            if (user_id.trim().equalsIgnoreCase(GirlfriendActivity.userid)) {
                rename_button.setVisibility(View.VISIBLE);
                status_button.setVisibility(View.VISIBLE);
            }

            final Button add_to_favorites_button = view.findViewById(R.id.button_girlfriend_menu_add_favorites);
            final Button show_favorites_button = view.findViewById(R.id.button_girlfriend_menu_show_favorites);

            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(true);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            Window window = alertDialog.getWindow();

            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!GirlfriendActivity.this.isFinishing()) {
                    // show dialog
                    alertDialog.show();
                }

                // hide system ui
                //noinspection deprecation
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                // clear flags
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // rename button click listener
                rename_button.setOnClickListener(view1 -> {
                    alertDialog.dismiss();

                    // rename girlfriend
                    show_change_name_dialog();

                });

                // status button click listener
                status_button.setOnClickListener(view1 -> {
                    alertDialog.dismiss();

                    // change status
                    if (GirlfriendActivity.status == 1) {
                        // From public the dialog asks to set 2 (private); from any other status it
                        // asks to set 1 (public).
                        show_ch_status_dialog(2, girlfriend_id, getString(R.string.girlfriend_private_desc));
                    } else {
                        show_ch_status_dialog(1, girlfriend_id, getString(R.string.girlfriend_public_desc));
                    }
                });

                // show favorites button click listener
                show_favorites_button.setOnClickListener(v -> {

                    alertDialog.dismiss();

                    if (!GirlfriendActivity.this.isFinishing()) {
                        if (!clicked) {
                            clicked = true;
                            // Goes through the clicked guard like the other screen launches.
                            startActivity(new Intent(GirlfriendActivity.this, FavoritesActivity.class));
                        }
                    }

                });

                // add to favorites button click listener
                add_to_favorites_button.setOnClickListener(v -> {

                    alertDialog.dismiss();

                    // get girlfriends ids
                    ArrayList<String> array_ids = getArrayList("girlfriend_favorites_id");

                    // Duplicates are detected against the locally stored favorites ids, compared
                    // as strings, so no request is sent for a profile already saved.
                    if (array_ids.contains(String.valueOf(girlfriend_id))) {
                        Toast.makeText(getApplicationContext(), getString(R.string.favorites_exist), Toast.LENGTH_SHORT).show();
                    } else {
                        // disable dialog
                        blur_screen(true);

                        // add to favorites list
                        new Handler(Looper.getMainLooper()).postDelayed(this::REQ_ADD_TO_FAVORITES, this.getResources().getInteger(R.integer.delay_time_500));
                    }

                });
            }
        }
    }

    /**
     * Sends action add_to_favorites with the id, name, age, type and photo of the currently shown
     * profile; on success the same values are appended to the local favorites lists.
     */
    private void REQ_ADD_TO_FAVORITES() {

        RequestQueue DATA_POST_SEND = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_favorites_menu),
                response -> {

                    // stop post data
                    DATA_POST_SEND.stop();

                    // disable dialog
                    blur_screen(false);

                    // check response
                    if (response.toLowerCase().trim().contains("success")) {

                        // add to favorites list
                        add_to_favorites_list();

                        // show message
                        Toast.makeText(getApplicationContext(), name + " " + getString(R.string.favorites_added), Toast.LENGTH_SHORT).show();

                    } else {
                        // Server-side and network failures show the same message.
                        Toast.makeText(getApplicationContext(), getString(R.string.favorites_add_error), Toast.LENGTH_SHORT).show();
                    }

                }, error -> {

            // stop post data
            DATA_POST_SEND.stop();

            // disable dialog
            blur_screen(false);

            Toast.makeText(getApplicationContext(), getString(R.string.favorites_add_error), Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // prepare data to be sent
                params.put("action", "add_to_favorites");
                params.put("girlfriend_id", String.valueOf(girlfriend_id));
                params.put("girlfriend_name", name);
                params.put("girlfriend_age", age);
                params.put("girlfriend_type", type);
                params.put("girlfriend_photo", photo);

                // base params
                put_base_req_params(params);

                // return params
                return params;
            }
        };

        // no timeout, single retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add string request to Volley
        DATA_POST_SEND.add(stringRequest);
    }

    // method to add girlfriend to current user favorites list
    private void add_to_favorites_list() {

        // get arraylists
        ArrayList<String> array_ids = getArrayList("girlfriend_favorites_id");
        // Each list is read separately, and an absent key yields an empty list through
        // getArrayList.
        ArrayList<String> array_name = getArrayList("girlfriend_favorites_name");
        ArrayList<String> array_age = getArrayList("girlfriend_favorites_age");
        ArrayList<String> array_photo = getArrayList("girlfriend_favorites_photo");
        ArrayList<String> array_type = getArrayList("girlfriend_favorites_type");

        // update
        array_ids.add(String.valueOf(girlfriend_id));
        array_name.add(name);
        array_age.add(age);
        array_type.add(type);
        array_photo.add(photo);

        // save arraylists
        saveArrayList(array_ids, "girlfriend_favorites_id");
        saveArrayList(array_name, "girlfriend_favorites_name");
        saveArrayList(array_age, "girlfriend_favorites_age");
        saveArrayList(array_photo, "girlfriend_favorites_photo");
        saveArrayList(array_type, "girlfriend_favorites_type");
    }

    /**
     * Serialises the list with Gson to a JSON array string such as ["7","12"]; apply() writes it
     * asynchronously, but later reads through the same preferences object already see the new
     * value.
     */
    private void saveArrayList(ArrayList<String> list, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * The default is the string form of an empty ArrayList, "[]", which Gson parses to an empty
     * list, so an absent key gives an empty list rather than null.
     */
    private ArrayList<String> getArrayList(String key) {
        Gson gson = new Gson();
        String json = settings.getString(key, new ArrayList<String>().toString());
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    // method for checking internet connection
    private boolean no_internet_connection() {
        // Reports offline when there is no active network or it is neither connected nor
        // connecting; a network still connecting therefore counts as online.
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Feeds the photo grid from the two parallel lists; the item count follows the id list.
     */
    private class girlfriend_photos_adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return girlfriend_array_id.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is the photo's id string, not the photo URL.
            return girlfriend_array_id.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since the string ids are not converted to numbers.
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh holder is replaced by the tagged one when a recycled view is passed in.
            ViewHolder holder = new ViewHolder();

            LayoutInflater mInflater = (getLayoutInflater());

            if (convertView == null) {
                // Only newly inflated cells look up the image view; recycled cells reuse it
                // through the tag.
                convertView = mInflater.inflate(R.layout.activity_generated_photo_view, parent, false);
                holder.photo = convertView.findViewById(R.id.img_generated_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // check arrays
            if (!girlfriend_array_id.isEmpty() && !girlfriend_array_photos.isEmpty()) {
                // A load happens only when the position is within the id list and the two lists
                // have the same size, so a mismatch between them leaves the cell unloaded.
                if (position < girlfriend_array_id.size() && position >= 0) {
                    if (girlfriend_array_id.size() == girlfriend_array_photos.size()) {

                        // A blank URL skips the Glide call for that cell.
                        if (!girlfriend_array_photos.get(position).trim().equalsIgnoreCase("")) {

                            // load girlfriend photo
                            Glide.with(getApplicationContext()).load(girlfriend_array_photos.get(position)).listener(new RequestListener<Drawable>() {

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }

                                    }).centerCrop().placeholder(R.drawable.progress_animation)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate().dontTransform()
                                    .into(holder.photo);
                        }

                        if (!girlfriend_array_photos.isEmpty() && !girlfriend_array_id.isEmpty()) {
                            if (position < girlfriend_array_id.size() && girlfriend_array_id.size() == girlfriend_array_photos.size()) {
                                if (!girlfriend_array_photos.get(position).trim().equalsIgnoreCase("")) {
                                    // Tapping opens the full preview with only the photo URL
                                    // filled in, blank profile fields and profile set to false,
                                    // through the clicked guard.
                                    holder.photo.setOnClickListener(v -> {

                                        Intent intent = new Intent(getApplicationContext(), PhotoPreviewActivity.class);

                                        intent.putExtra("id", "");
                                        intent.putExtra("name", "");
                                        intent.putExtra("age", "");
                                        intent.putExtra("type", "");
                                        // The URL is read when the tap happens, so it reflects the
                                        // list contents at that moment.
                                        intent.putExtra("photo", girlfriend_array_photos.get(position));
                                        intent.putExtra("profile", false);

                                        if (!GirlfriendActivity.this.isFinishing()) {
                                            if (!clicked) {
                                                clicked = true;
                                                // open photo preview
                                                startActivity(intent);
                                            }
                                        }

                                    });
                                }
                            }
                        }
                    }
                }
            }

            return convertView;
        }


        /**
         * Holds the cell's image view so that recycled cells skip findViewById.
         */
        class ViewHolder {
            ImageView photo;
        }
    }
}
