/*
 * Lists the user's chat threads, one row per followed girlfriend. The rows come from a local
 * SQLite cache or from a POST to the app server, and tapping a row opens a chat screen or a
 * profile. onCreate checks the stored user id and followed ids. It then calls load_chat, which
 * picks the cache or the server. A server reply goes through parse_my_chats, which rewrites ten
 * parallel static lists and the cache table before show_chats reveals the list that chat_adapter
 * draws from those same lists. onResume schedules one silent refresh, and a bottom menu sends bulk
 * mark-read, delete and unfollow requests that empty the screen when they succeed.
 */
package com.app.myaigirlfriend;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    /**
     * App-wide preferences file named by R.string.app_settings. It supplies the user identity sent
     * with every request and flags such as reload_chat, which decides between cache and server.
     */
    private SharedPreferences settings;
    /**
     * Single shared editor; every write through it here is followed by apply(), so changes are
     * saved asynchronously.
     */
    private SharedPreferences.Editor editor;
    private TextView txt_nothing, tip_txt;
    private ImageView img_nothing;
    private Animation fade;
    private ListView listview_chat;
    private SpinKitView loader;
    private ImageView chat_menu;
    /**
     * Alphabet of 10 digits and 26 lowercase letters that generate_random_hash draws from.
     */
    private final static String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * Parallel lists: index i in each one describes the same chat row, so every add and clear must
     * touch all ten together or the adapter would mix rows. They are static and are replaced with
     * fresh lists in onCreate.
     */
    private static List<String> chat_id, chat_message, chat_girlfriend_id, chat_date_stamp, chat_status,
    chat_girlfriend_name, chat_girlfriend_age, chat_girlfriend_type, chat_girlfriend_from, chat_girlfriend_photo;
    /**
     * Static adapter that reads the parallel lists by position; notifyDataSetChanged must follow
     * any change to them.
     */
    private static chat_adapter chat_adapter;
    /**
     * vip decides between a full and a one-row cache read. stop_refresh makes the delayed refresh
     * in onResume do nothing once set. clicked blocks a second tap from starting another screen
     * until onResume resets it.
     */
    private static Boolean vip = false, stop_refresh = false, clicked = false;
    /**
     * Followed girlfriend ids, sent comma-joined to the server. When empty, onResume schedules no
     * refresh, and the menu actions clear it to get that effect.
     */
    private static Set<String> girlfriend_ids;
    /**
     * Inner, non-static class so it can read the activity's resources for the database name,
     * version and table name. Each method first calls onCreate; because the statement uses IF NOT
     * EXISTS, this only creates the table when it is missing.
     */
    public class sql_db_helper extends SQLiteOpenHelper {
        public sql_db_helper(Context context) {
            // Database name and version come from resources; raising the version integer makes
            // SQLite call onUpgrade on the next open.
            super(context, getString(R.string.sql_database), null, getResources().getInteger(R.integer.sql_database_version));
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // chat_id and chat_status are INTEGER columns while the lists hold strings; SQLite's
            // column affinity stores numeric strings as numbers, and getString in load_chat turns
            // them back into text.
            db.execSQL( "CREATE TABLE IF NOT EXISTS " + getString(R.string.sql_chat_table) + "(" +
                    "chat_id INTEGER," +
                    "chat_message TEXT," +
                    "chat_status INTEGER," +
                    "chat_girlfriend_id TEXT," +
                    "chat_girlfriend_name TEXT," +
                    "chat_girlfriend_age TEXT," +
                    "chat_girlfriend_type TEXT," +
                    "chat_girlfriend_from TEXT," +
                    "chat_girlfriend_photo TEXT," +
                    "chat_date_stamp TEXT" +
                    ");");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every cached row; load_chat then finds the cache empty and
            // fetches from the server.
            db.execSQL("DROP TABLE IF EXISTS " + getString(R.string.sql_chat_table));
            this.onCreate(db);
        }
        /**
         * Appends one row per list index and never deletes, so callers must empty the table first,
         * as parse_my_chats does. Empty lists write nothing.
         */
        public void add_info_sql_db(SQLiteDatabase db)
        {
            if(!chat_id.isEmpty()) {
                this.onCreate(db);
                // One ContentValues is reused for all rows; all ten keys are put again on each
                // pass, so no value carries over from the previous row.
                ContentValues insertValues = new ContentValues();
                for (int i = 0; i < chat_id.size(); i++)
                {
                    insertValues.put("chat_id", chat_id.get(i));
                    insertValues.put("chat_message", chat_message.get(i));
                    insertValues.put("chat_status", chat_status.get(i));
                    insertValues.put("chat_girlfriend_id", chat_girlfriend_id.get(i));
                    insertValues.put("chat_girlfriend_name", chat_girlfriend_name.get(i));
                    insertValues.put("chat_girlfriend_age", chat_girlfriend_age.get(i));
                    insertValues.put("chat_girlfriend_type", chat_girlfriend_type.get(i));
                    insertValues.put("chat_girlfriend_from", chat_girlfriend_from.get(i));
                    insertValues.put("chat_girlfriend_photo", chat_girlfriend_photo.get(i));
                    insertValues.put("chat_date_stamp", chat_date_stamp.get(i));
                    db.insert(getString(R.string.sql_chat_table), null, insertValues);
                }
            }
        }
        /**
         * Returns a cursor whose column indexes 0 to 9 follow the projection order below.
         * load_chat reads by those indexes, so the two must change together. The caller must close
         * the cursor.
         */
        public Cursor get_info_sql_db(SQLiteDatabase db)
        {
            this.onCreate(db);
            String order_by = null, limit = null;
            // non-VIP users only get a single cached chat
            if(!vip)
            {
                order_by = "chat_girlfriend_id DESC";
                limit = "1";
            }
            // For VIP users, order_by and limit stay null, so every row is returned in the table's
            // stored order.
            return db.query(getString(R.string.sql_chat_table),
                    new String[] {
                            "chat_id","chat_message","chat_status","chat_girlfriend_id","chat_girlfriend_name",
                            "chat_girlfriend_age","chat_girlfriend_type","chat_girlfriend_from","chat_girlfriend_photo",
                            "chat_date_stamp"
                    },
                    null, null, null, null, order_by, limit);
        }
        /**
         * A null clause with null arguments deletes every row, which is how parse_my_chats
         * replaces the whole cache.
         */
        public void del_info_dql_db(String clause, String[] clause_arg, SQLiteDatabase db)
        {
            this.onCreate(db);
            db.delete(getString(R.string.sql_chat_table), clause, clause_arg);
        }
    }
    /**
     * Shared helper and database handle created in onCreate; load_chat reads through them and
     * parse_my_chats deletes and inserts through them.
     */
    private static sql_db_helper db_helper;
    private static SQLiteDatabase sql_lite_database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));
        // Locks the screen to portrait, so rotation never recreates the activity or rebuilds the
        // static lists.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.hide_system_navigations();
        settings = ChatActivity.this.getSharedPreferences(getString(R.string.app_settings), Context.MODE_PRIVATE);
        editor = settings.edit();
        fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        ImageView img_back = (ImageView)findViewById(R.id.img_chat_back);
        img_back.setOnClickListener(view -> {
            getOnBackPressedDispatcher().onBackPressed();
        });
        listview_chat = (ListView)findViewById(R.id.listview_chat);
        tip_txt = (TextView)findViewById(R.id.txt_chat_tip);
        TextView caption = (TextView)findViewById(R.id.txt_chat_caption);
        loader = (SpinKitView)findViewById(R.id.progress_chat);
        img_nothing = (ImageView)findViewById(R.id.img_chat_nothing);
        txt_nothing = (TextView)findViewById(R.id.txt_chat_nothing);
        chat_menu = (ImageView)findViewById(R.id.img_chat_main_menu);
        // The menu stays hidden until show_chats runs, so bulk actions are only offered while a
        // list is shown.
        chat_menu.setVisibility(View.INVISIBLE);
        chat_menu.setOnClickListener(view -> {
            show_chat_menu_dialog();
        });
        db_helper = new sql_db_helper(ChatActivity.this);
        sql_lite_database = db_helper.getReadableDatabase();
        // Fresh lists on every create mean rows from an earlier instance are never shown; the
        // adapter is attached right after so it points at these lists.
        chat_id = new ArrayList<String>(); chat_message = new ArrayList<String>(); chat_girlfriend_id = new ArrayList<String>();
        chat_girlfriend_name = new ArrayList<String>(); chat_girlfriend_age = new ArrayList<String>(); chat_girlfriend_type = new ArrayList<String>();
        chat_girlfriend_from = new ArrayList<String>(); chat_girlfriend_photo = new ArrayList<String>();
        chat_date_stamp = new ArrayList<String>(); chat_status = new ArrayList<String>();
        chat_adapter = new chat_adapter(); listview_chat.setAdapter(chat_adapter);
        // Physical display height in pixels. Below screen_min_height, the caption, tip and
        // empty-state text shrink, matching the smaller row text set in getView.
        int screen_height = Resources.getSystem().getDisplayMetrics().heightPixels;
        if(screen_height < getResources().getInteger(R.integer.screen_min_height)) {
            caption.setTextSize(20);
            tip_txt.setTextSize(13);
            txt_nothing.setTextSize(20);
        }
        // vip must be read before load_chat runs, because get_info_sql_db checks it to choose one
        // row or all rows.
        vip = settings.getBoolean("user_vip", false);
        String app_user_id = settings.getString("user_id", "");
        // Without a stored user id the screen closes at once. Android then skips onStart and
        // onResume, so girlfriend_ids is never read unset there.
        if(app_user_id.trim().equalsIgnoreCase(""))
            finish();
        else {
            // A copy: the menu clears this set, which must not empty the stored one.
            girlfriend_ids = new HashSet<String>(settings.getStringSet(getString(R.string.app_girlfriends_ids), new HashSet<String>()));
            // No followed ids means nothing to load: the empty state is shown and no request is
            // sent.
            if(girlfriend_ids.isEmpty())
                show_nothing();
            else {
                // Android 13 and later need runtime consent to post notifications. The request
                // code 1 used here is the one matched in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                }
                if (no_internet_connection()) {
                    show_nothing();
                } else {
                    // The spinner stays up until show_chats or show_nothing replaces it; with
                    // reload_chat set, that depends on the server reply.
                    show_loading();
                    load_chat();
                    // When the active-mode preference is set, the server is also sent the last
                    // stored chat's details, independently of the list load.
                    if(settings.getBoolean("chat_active_mode", false))
                        REQ_ACTIVE_MODE();
                }
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if (requestCode == 1) {
            // Only a denial produces the toast. An empty result array, which the system sends when
            // the request is interrupted, is ignored.
            if (grantResult.length > 0 && grantResult[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ChatActivity.this, getString(R.string.chat_allow_push), Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen allows taps again and re-arms the delayed refresh.
        clicked = false; stop_refresh = false;
        if(!no_internet_connection() && !girlfriend_ids.isEmpty()) {
            Handler chat_handler = new Handler(Looper.getMainLooper());
            // After delay_time_6000 ms a silent reload runs, unless stop_refresh was set meanwhile
            // by onStop or by a successful load. With show_nothing false, a failed reload leaves
            // the current list as it is.
            chat_handler.postDelayed(() -> {
                if(!stop_refresh)
                    REQ_LOAD_MY_CHATS(false);
            }, this.getResources().getInteger(R.integer.delay_time_6000));
            // The presence of give_rate_bonus, not its value, triggers the call. REQ_SET_RATE
            // removes the key on success, so it is sent only until the server confirms.
            if (settings.contains("give_rate_bonus"))
                REQ_SET_RATE();
            // Writes chat_index 1 and chat_mess_cnt 0 on each resume while online with followed
            // ids.
            editor.putInt("chat_index", 1);
            editor.putInt("chat_mess_cnt", 0);
            editor.apply();
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        // Lets a refresh still pending from onResume see that the screen was left, so it skips its
        // request.
        stop_refresh = true;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

    }
    private void hide_system_navigations() {
        // API 30 and later hide the navigation bar through the insets controller; a swipe shows it
        // briefly and it hides again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.getWindow().setDecorFitsSystemWindows(false);
            if (this.getWindow().getInsetsController() != null) {
                this.getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                this.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Older versions use the legacy visibility flags, where IMMERSIVE_STICKY also re-hides
            // the bar after a swipe.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    static public boolean is_image_link(String link) {
        int valid = 0;
        if(link.trim().toLowerCase().contains("http") && link.trim().toLowerCase().contains("://")) valid++;
        if(link.trim().toLowerCase().contains(".jpg") || link.trim().toLowerCase().contains(".jpeg")
                || link.trim().toLowerCase().contains(".png") || link.trim().toLowerCase().contains(".gif")) valid++;
        if(valid >= 2)
            return true;
        else
            return false;
    }
    /**
     * Loading state: only the spinner is visible, and any running fade animations on the other
     * views are stopped.
     */
    private void show_loading() {
        tip_txt.setVisibility(View.GONE);
        listview_chat.setVisibility(View.INVISIBLE);
        listview_chat.clearAnimation();
        loader.setVisibility(View.VISIBLE);
        img_nothing.setVisibility(View.INVISIBLE);
        txt_nothing.setVisibility(View.INVISIBLE);
        chat_menu.setVisibility(View.INVISIBLE);
        img_nothing.clearAnimation();
        txt_nothing.clearAnimation();
    }
    /**
     * Empty state: the picture and text fade in, and the list, tip, spinner and menu are hidden.
     */
    private void show_nothing() {
        tip_txt.setVisibility(View.GONE);
        listview_chat.setVisibility(View.INVISIBLE);
        listview_chat.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
        img_nothing.setVisibility(View.VISIBLE);
        txt_nothing.setVisibility(View.VISIBLE);
        img_nothing.startAnimation(fade);
        txt_nothing.startAnimation(fade);
        chat_menu.setVisibility(View.INVISIBLE);
    }
    /**
     * List state: the adapter is refreshed first so the list fades in with current rows; the menu
     * becomes usable.
     */
    private void show_chats() {
        chat_adapter.notifyDataSetChanged();
        String tip = settings.getString("tip_text", "");
        // A blank or all-space tip_text preference hides the tip line entirely.
        if(!tip.trim().equalsIgnoreCase(""))
        {
            tip_txt.setText(tip);
            tip_txt.setVisibility(View.VISIBLE);
        }
        else
        {
            tip_txt.setVisibility(View.GONE);
        }
        loader.setVisibility(View.INVISIBLE);
        img_nothing.setVisibility(View.INVISIBLE);
        txt_nothing.setVisibility(View.INVISIBLE);
        img_nothing.clearAnimation();
        txt_nothing.clearAnimation();
        chat_menu.setVisibility(View.VISIBLE);
        listview_chat.setVisibility(View.VISIBLE);
        listview_chat.startAnimation(fade);
    }
    /**
     * Fetches all chats for the followed ids. show_nothing true is used on first load, so that a
     * failure or an empty reply shows the empty state; false is the silent refresh, which leaves
     * the screen unchanged on failure.
     */
    private void REQ_LOAD_MY_CHATS(final Boolean show_nothing){
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ChatActivity.this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_chat_load), response -> {
            // A new queue is built for each request and stopped in both callbacks, so no queue
            // outlives its single request.
            MyRequestQueue.stop();
            try {
                parse_my_chats(show_nothing, response.trim());
            } catch (JSONException e) {
                if(show_nothing)
                    show_nothing();
            }
        },error -> {
            MyRequestQueue.stop();
            if(show_nothing)
                show_nothing();
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "load_my_chats");
                // The set is joined with commas, for example {"3","7"} becomes "3,7" or "7,3",
                // because a HashSet has no fixed order.
                params.put("girlfriends_ids", String.join(",", girlfriend_ids));
                put_base_req_params(params);
                return params;
            }
        };
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier; the
        // other requests below use the same policy.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Expects a JSON array of objects, each with the ten keys read below. A non-empty array
     * replaces both the lists and the whole cache table; an empty one changes nothing.
     */
    public void parse_my_chats(Boolean show_nothing, String response) throws JSONException {
        JSONArray chats = new JSONArray(response);
        if(chats.length() > 0) {
            // Lists and cache are cleared only after the array is known to be non-empty, so an
            // empty server reply keeps the previous rows on screen and on disk.
            this.clear_chat_arrays();
            db_helper.del_info_dql_db(null, null, sql_lite_database);
            for (int i = 0; i < chats.length(); i++) {
                // chat.get throws JSONException for a missing key. It propagates to
                // REQ_LOAD_MY_CHATS, which shows the empty state only in the non-silent case.
                JSONObject chat = (JSONObject)chats.get(i);
                chat_id.add(chat.get("id").toString().trim());
                chat_message.add(chat.get("message").toString().trim());
                chat_status.add(chat.get("status").toString().trim());
                chat_girlfriend_id.add(chat.get("girlfriend_id").toString().trim());
                chat_girlfriend_name.add(chat.get("girlfriend_name").toString().trim());
                chat_girlfriend_age.add(chat.get("girlfriend_age").toString().trim());
                chat_girlfriend_type.add(chat.get("girlfriend_type").toString().trim());
                chat_girlfriend_from.add(chat.get("girlfriend_from").toString().trim());
                chat_girlfriend_photo.add(chat.get("girlfriend_photo").toString().trim());
                chat_date_stamp.add(chat.get("date_stamp").toString().trim());
            }
            if (chat_id != null && !chat_id.isEmpty()) {
                // Writes the freshly parsed lists back as the new cache.
                db_helper.add_info_sql_db(sql_lite_database);
                // Setting stop_refresh here makes any refresh still pending from onResume skip,
                // since the list was just loaded.
                stop_refresh = true;
                // With reload_chat false, the next load_chat reads the cache instead of calling
                // the server.
                editor.putBoolean("reload_chat", false);
                editor.apply();
                show_chats();
            } else {
                if(show_nothing)
                    show_nothing();
            }
        } else
        {
            if(show_nothing)
                show_nothing();
        }
    }
    /**
     * Empties all ten lists in one place, so their indexes stay aligned.
     */
    private void clear_chat_arrays() {
        chat_id.clear();
        chat_message.clear();
        chat_status.clear();
        chat_date_stamp.clear();
        chat_girlfriend_id.clear();
        chat_girlfriend_name.clear();
        chat_girlfriend_age.clear();
        chat_girlfriend_type.clear();
        chat_girlfriend_from.clear();
        chat_girlfriend_photo.clear();
    }
    /**
     * Reports the app rating to the server. Success is a case-insensitive "success" anywhere in
     * the trimmed reply; only then is user_rate_app stored and give_rate_bonus removed.
     */
    private void REQ_SET_RATE() {
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ChatActivity.this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_rate), response -> {
            MyRequestQueue.stop();
            if(response.toLowerCase().trim().contains("success")) {
                editor.putBoolean("user_rate_app", true);
                editor.remove("give_rate_bonus");
                editor.apply();
            }
        },error -> {
            MyRequestQueue.stop();
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "set_rate_app");
                put_base_req_params(params);
                return params;
            }
        };
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Opens the chat screen for one girlfriend. When offline, it shows a toast and finishes this
     * activity. A zero id or any empty string field silently does nothing.
     */
    private void show_chat_dialog(int g_id, String g_name, String g_age, String g_type, String g_from, String g_photo) {
        Intent chat_dialog_intent = new Intent(getApplicationContext(), ChatDialogActivity.class);
        if(no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            if(g_id != 0 && !g_name.isEmpty() && !g_age.isEmpty() && !g_type.isEmpty() && !g_from.isEmpty() && !g_photo.isEmpty()) {
                chat_dialog_intent.putExtra("girlfriend_id", g_id);
                chat_dialog_intent.putExtra("girlfriend_name", g_name);
                chat_dialog_intent.putExtra("girlfriend_age", g_age);
                chat_dialog_intent.putExtra("girlfriend_type", g_type);
                chat_dialog_intent.putExtra("girlfriend_from", g_from);
                chat_dialog_intent.putExtra("girlfriend_photo", g_photo);
                // clicked stays true until onResume, so repeated taps before the new screen
                // appears start only one activity.
                if(!isFinishing() && !clicked) {
                    clicked = true;
                    startActivity(chat_dialog_intent);
                }
            }
        }
    }
    /**
     * Opens the profile screen with the id and the photo link as a preview. A zero id does
     * nothing, and offline only a toast is shown.
     */
    private void show_girlfriend_profile(int g_id, String g_photo) {
        if(no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
        }
        else {
            Intent girl_intent = new Intent(getApplicationContext(), GirlfriendActivity.class);
            if (g_id != 0) {
                girl_intent.putExtra("id", g_id);
                girl_intent.putExtra("preview", g_photo);
                if (!isFinishing() && !clicked) {
                    clicked = true;
                    startActivity(girl_intent);
                }
            }
        }
    }
    /**
     * Builds the bottom menu dialog. Each button dismisses the dialog first and then, if online,
     * sends its bulk request.
     */
    private void show_chat_menu_dialog() {
        if(!isFinishing()) {
            AlertDialog.Builder alert_dialog = new AlertDialog.Builder(ChatActivity.this, R.style.theme_dialog);
            LayoutInflater inflate = LayoutInflater.from(ChatActivity.this);
            View view = inflate.inflate(R.layout._dialog_chat_main_menu, null);
            Button button_chat_mark_all_read = (Button) view.findViewById(R.id.button_chat_menu_mark_all_read);
            Button button_chat_menu_delete_all = (Button) view.findViewById(R.id.button_chat_menu_delete_all);
            Button button_chat_menu_unfollow_all = (Button) view.findViewById(R.id.button_chat_menu_unfollow_all);
            alert_dialog.setView(view);
            alert_dialog.setCancelable(true);
            AlertDialog dialog = alert_dialog.create();
            Window dialog_window = dialog.getWindow();
            if (dialog_window != null) {
                dialog_window.setGravity(Gravity.BOTTOM);
                dialog_window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // The dialog is shown while not focusable, so it does not take focus from the
                // activity and the navigation bar stays hidden. Its own decor view is then set
                // immersive, and the flag is cleared so the buttons can be used.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                if(!isFinishing())
                    dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                button_chat_mark_all_read.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    if(no_internet_connection()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        REQ_MARK_ALL_READ();
                    }
                });
                button_chat_menu_delete_all.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    if(no_internet_connection()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        REQ_DELETE_ALL_CHATS();
                    }
                });
                button_chat_menu_unfollow_all.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    if(no_internet_connection()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        REQ_UNFOLLOW_ALL_GIRLS();
                    }
                });
            }
        }
    }
    /**
     * Asks the server to mark every chat read. It only shows a toast on success and does not
     * change the local lists, so read colours update on the next load.
     */
    private void REQ_MARK_ALL_READ(){
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ChatActivity.this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_chat_menu), response -> {
            MyRequestQueue.stop();
            if(response.toLowerCase().trim().contains("success")) {
                Toast.makeText(getApplicationContext(), getString(R.string.completed_success), Toast.LENGTH_SHORT).show();
            }
        },error -> {
            MyRequestQueue.stop();
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "chat_mark_all_read");
                put_base_req_params(params);
                return params;
            }
        };
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Deletes every chat on the server. On success it empties the lists and girlfriend_ids, so
     * onResume no longer schedules refreshes, and sets reload_chat so the next load goes to the
     * server rather than the local cache, which is not cleared here.
     */
    private void REQ_DELETE_ALL_CHATS(){
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ChatActivity.this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_chat_menu), response -> {
            // Here the queue is stopped after the reply has been handled, and it is also stopped
            // on error.
            if(response.toLowerCase().trim().contains("success")) {
                clear_chat_arrays();
                chat_adapter.notifyDataSetChanged();
                girlfriend_ids.clear();
                stop_refresh = true;
                editor.putBoolean("reload_chat", true);
                editor.apply();
                show_nothing();
            }
            MyRequestQueue.stop();
        },error -> {
            MyRequestQueue.stop();
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "chat_all_delete");
                put_base_req_params(params);
                return params;
            }
        };
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Unfollows every girlfriend on the server. On success it does the same local clearing as
     * delete-all, and also sets reload_girlfriends and resets feed_index to 1, feed_posts_cnt to 0
     * and active_tab to 1 in preferences.
     */
    private void REQ_UNFOLLOW_ALL_GIRLS(){
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ChatActivity.this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_chat_menu), response -> {
            if(response.toLowerCase().trim().contains("success")) {
                clear_chat_arrays();
                chat_adapter.notifyDataSetChanged();
                girlfriend_ids.clear();
                stop_refresh = true;
                editor.putBoolean("reload_girlfriends", true);
                editor.putBoolean("reload_chat", true);
                editor.putInt("feed_index", 1);
                editor.putInt("feed_posts_cnt", 0);
                editor.putInt("active_tab", 1);
                editor.apply();
                show_nothing();
            }
            MyRequestQueue.stop();
        },error -> {
            MyRequestQueue.stop();
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "chat_all_unfollow");
                put_base_req_params(params);
                return params;
            }
        };
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Adds the identity and device fields common to every request. Missing preferences are sent as
     * empty strings.
     */
    private void put_base_req_params(Map<String,String> params) {
        params.put("user_id", settings.getString("user_id", ""));
        params.put("user_appid", settings.getString("user_appid", ""));
        params.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        params.put("user_osmodel", settings.getString("user_osmodel", ""));
        params.put("user_gmt", settings.getString("user_gmt", ""));
        // Uses the first locale of the current configuration; getLocales needs API 24 or later.
        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString());
        // Seconds since the epoch: for example, 1234567 ms divided by 1000 gives "1234" after
        // integer division.
        params.put("user_unix_time", String.valueOf(System.currentTimeMillis()/1000));
        params.put("user_token", settings.getString("user_token", ""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));
        // A new random value is generated for each request, because getParams builds the map each
        // time it is called.
        params.put("user_hash", generate_random_hash());
    }
    /**
     * Picks 30 characters uniformly from the 36-character alphabet, so the result is always 30
     * lowercase letters or digits.
     */
    private static String generate_random_hash() {
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(30);
        for( int i = 0; i < 30; i++ )
            sb.append( ALLOWED_CHARS.charAt( rnd.nextInt(ALLOWED_CHARS.length()) ) );
        return sb.toString().trim().toLowerCase().trim();
    }
    /**
     * Counts a network that is still connecting as online. Only a missing active network, or one
     * that is neither connected nor connecting, returns true.
     */
    private boolean no_internet_connection() {
        ConnectivityManager conn_mngr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_network = conn_mngr.getActiveNetworkInfo();
        return active_network == null || !active_network.isConnectedOrConnecting();
    }
    /**
     * Sends activate=1 with the last stored girlfriend and message from the chat_last_*
     * preferences; the reply is ignored either way.
     */
    private void REQ_ACTIVE_MODE(){
        RequestQueue MyRequestQueue = Volley.newRequestQueue(ChatActivity.this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_chat_mode), response -> {
            MyRequestQueue.stop();
        },error -> {
            MyRequestQueue.stop();
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "chat_active_mode");
                params.put("activate", "1");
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
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Picks the data source: with reload_chat set, it goes straight to the server. Otherwise it
     * fills the lists from the cache and falls back to the server only when the cache gives no
     * rows. An offline check here shows only a toast and leaves the current view.
     */
    public void load_chat() {
        if(no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
        }
        else {
            if(settings.getBoolean("reload_chat", false))
                REQ_LOAD_MY_CHATS(true);
            else {
                // fill the lists from the local cache first
                clear_chat_arrays();
                Cursor cursor = db_helper.get_info_sql_db(sql_lite_database);
                if (cursor.moveToFirst()) {
                    do {
                        // Column indexes 0 to 9 match the projection order in get_info_sql_db.
                        chat_id.add(cursor.getString(0));
                        chat_message.add(cursor.getString(1));
                        chat_status.add(cursor.getString(2));
                        chat_girlfriend_id.add(cursor.getString(3));
                        chat_girlfriend_name.add(cursor.getString(4));
                        chat_girlfriend_age.add(cursor.getString(5));
                        chat_girlfriend_type.add(cursor.getString(6));
                        chat_girlfriend_from.add(cursor.getString(7));
                        chat_girlfriend_photo.add(cursor.getString(8));
                        chat_date_stamp.add(cursor.getString(9));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed before any network call, so it is not held open while
                // waiting.
                cursor.close();
                if(chat_id.isEmpty())
                    REQ_LOAD_MY_CHATS(true);
                else {
                    Handler chat_handler = new Handler(Looper.getMainLooper());
                    // Cached rows are shown after delay_time_2000 ms, and the spinner set by
                    // onCreate stays up until then.
                    chat_handler.postDelayed(this::show_chats, getResources().getInteger(R.integer.delay_time_2000));
                }
            }
        }
    }
    /**
     * Draws one row per index of the parallel lists; getCount follows chat_id, so all lists must
     * be at least that long.
     */
    private class chat_adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chat_id.size();
        }
        @Override
        public Object getItem(int position) {
            return chat_id.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The position is the id, since the rows have no stable key of their own.
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder chat_holder;
            // Rows are inflated only when no recycled view is offered; the holder stored as the
            // tag saves repeated findViewById calls.
            if (view == null) {
                chat_holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.activity_chat_view, parent, false);
                chat_holder.photo = (CircleImageView)view.findViewById(R.id.img_chat_icon);
                chat_holder.name = (TextView)view.findViewById(R.id.txt_chat_name);
                chat_holder.message = (TextView)view.findViewById(R.id.txt_chat_message);
                chat_holder.date_stamp = (TextView)view.findViewById(R.id.txt_chat_date_stamp);
                view.setTag(chat_holder);
            }
            else {
                chat_holder = (ViewHolder)view.getTag();
            }
            // Same height test as in onCreate. Small screens get fixed smaller sizes, and larger
            // ones keep the layout's sizes.
            int screen_height = Resources.getSystem().getDisplayMetrics().heightPixels;
            if(screen_height < getResources().getInteger(R.integer.screen_min_height)) {
                chat_holder.name.setTextSize(16);
                chat_holder.message.setTextSize(14);
                chat_holder.date_stamp.setTextSize(10);
            }
            // The bounds check keeps a bind from reading past the lists if they shrank before the
            // list view caught up.
            if(!chat_id.isEmpty() && position < chat_id.size() && position >= 0) {
                // The typeface and text colour are set on every bind because recycled views may
                // still carry the italic or grey style of the row they showed before. A blank
                // name, date or message clears its text for the same reason.
                Typeface nunito_light = ResourcesCompat.getFont(getApplicationContext(), R.font.nunito_light);
                chat_holder.message.setTypeface(nunito_light);
                if(!chat_girlfriend_name.get(position).trim().equalsIgnoreCase("")) {
                    chat_holder.name.setText(chat_girlfriend_name.get(position));
                }
                else {
                    chat_holder.name.setText("");
                }
                chat_holder.name.setOnClickListener(view1 -> {
                        // Girlfriend ids must be decimal integers, since every click parses them
                        // with Integer.parseInt before calling show_chat_dialog.
                        show_chat_dialog(Integer.parseInt(chat_girlfriend_id.get(position)), chat_girlfriend_name.get(position), chat_girlfriend_age.get(position),
                                chat_girlfriend_type.get(position), chat_girlfriend_from.get(position), chat_girlfriend_photo.get(position));
                });
                if(!chat_date_stamp.get(position).trim().equalsIgnoreCase("")) {
                    chat_holder.date_stamp.setText(chat_date_stamp.get(position));
                }
                else {
                    chat_holder.date_stamp.setText("");
                }
                chat_holder.date_stamp.setOnClickListener(view1 -> {
                        show_chat_dialog(Integer.parseInt(chat_girlfriend_id.get(position)), chat_girlfriend_name.get(position), chat_girlfriend_age.get(position),
                                chat_girlfriend_type.get(position), chat_girlfriend_from.get(position), chat_girlfriend_photo.get(position));
                    });
                if(!chat_message.get(position).trim().equalsIgnoreCase("")) {
                    // A message that looks like an image link is shown as the photo_ string in
                    // italics instead of the raw URL.
                    if(is_image_link(chat_message.get(position).trim().toLowerCase())) {
                        Typeface nunito_light_italic = ResourcesCompat.getFont(getApplicationContext(), R.font.nunito_lightitalic);
                        chat_holder.message.setTypeface(nunito_light_italic);
                        chat_holder.message.setText(getString(R.string.photo_));
                    }
                    else if(chat_message.get(position).length() >= getResources().getInteger(R.integer.max_chat_mess_symbols)) {
                        chat_holder.message.setText(chat_message.get(position).substring(0, getResources().getInteger(R.integer.max_chat_mess_symbols)) + "...");
                    }
                    else {
                        chat_holder.message.setText(chat_message.get(position));
                    }
                }
                else {
                    chat_holder.message.setText("");
                }
                chat_holder.message.setOnClickListener(view1 -> {
                        show_chat_dialog(Integer.parseInt(chat_girlfriend_id.get(position)), chat_girlfriend_name.get(position), chat_girlfriend_age.get(position),
                                chat_girlfriend_type.get(position), chat_girlfriend_from.get(position), chat_girlfriend_photo.get(position));
                    });
                // A status of exactly "1", after trimming, is drawn grey; any other value is drawn
                // white.
                if(chat_status.get(position).trim().equalsIgnoreCase("1")) {
                    chat_holder.message.setTextColor(getColor(R.color.color_grey));
                }
                else {
                    chat_holder.message.setTextColor(getColor(R.color.color_white));
                }
                // A blank photo link skips the image load, so a recycled row may keep its previous
                // picture.
                if(!chat_girlfriend_photo.get(position).trim().equalsIgnoreCase("")) {
                    Glide.with(getApplicationContext()).load(chat_girlfriend_photo.get(position)).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide continue its normal failure handling
                                // on the target.
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The load finishes asynchronously, so the bounds are checked
                                // again in case the lists changed since the bind.
                                if(!chat_id.isEmpty() && position < chat_id.size() && position >= 0) {
                                    String g_id = chat_girlfriend_id.get(position);
                                    if (!g_id.trim().equalsIgnoreCase("")) {
                                        // The photo opens the profile only after its image has
                                        // loaded; a failed load sets no click handler.
                                        chat_holder.photo.setOnClickListener(view -> {
                                                show_girlfriend_profile(Integer.parseInt(g_id), chat_girlfriend_photo.get(position));
                                        });
                                    }
                                }
                                // Returning false lets Glide still place the drawable into the
                                // view.
                                return false;
                            }
                    }).centerCrop().placeholder(R.drawable.progress_animation).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform().into(chat_holder.photo);
                }
            }
            return view;
        }
        /**
         * Holds the four child views of one row, kept as the row view's tag.
         */
        class ViewHolder {
            CircleImageView photo;
            TextView name, message, date_stamp;
        }
    }
}
