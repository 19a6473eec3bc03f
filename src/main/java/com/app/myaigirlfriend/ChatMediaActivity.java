/*
 * Shows a grid of photos fetched from a server for the girlfriend id passed in the launching
 * intent, and lets the user open one full-screen or delete it. onCreate checks the stored user id,
 * the connection and the intent extra, then posts a form request. Its JSON array reply fills two
 * parallel static lists of ids and photo URLs, which the inner adapter reads by position. Tapping
 * a loaded tile opens a bottom menu dialog, and choosing delete goes through a confirm dialog and
 * a second POST. Both requests carry the same user and device fields from shared preferences, and
 * the grid, loader, empty caption and gradient overlay are shown or hidden to mark the loading,
 * empty and busy states.
 */
package com.app.myaigirlfriend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMediaActivity extends AppCompatActivity {

    private SharedPreferences settings;
    private Animation fade;
    private Button gradient;
    private TextView nothing_cap_txt;
    private ImageView nothing_cap_img, back;
    /**
     * Static guard against opening the preview twice: it is set just before startActivity and
     * reset in onResume, so repeated taps do nothing until this screen is resumed again.
     */
    private static boolean clicked;
    private GridView gridview_chat_media;
    private SpinKitView loader;
    /**
     * Parallel lists: entry i of the id list and entry i of the photo list describe the same item,
     * so every add or remove must touch both at the same index. They are static and are recreated
     * on each onCreate.
     */
    private static ArrayList<String> girlfriend_array_id, girlfriend_array_photo;
    private ChatMediaActivity.chat_media_adapter chat_media_adapter;
    /**
     * Alphabet of 36 characters (10 digits plus 26 lowercase letters) used by
     * generate_random_hash.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_media);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hide_system_navigations();
        settings = getSharedPreferences(getString(R.string.app_settings), Context.MODE_PRIVATE);
        fade = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade);
        gradient = findViewById(R.id.button_chat_media_gradient);
        // The overlay stays hidden until blur_screen(true) covers the screen during a delete.
        gradient.setVisibility(View.INVISIBLE);
        TextView caption = findViewById(R.id.txt_chat_media_caption);
        nothing_cap_txt = findViewById(R.id.txt_chat_media_nothing);
        nothing_cap_img = findViewById(R.id.img_chat_media_nothing);
        back = findViewById(R.id.img_chat_media_back);
        back.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        loader = findViewById(R.id.progress_chat_media);
        gridview_chat_media = findViewById(R.id.gridview_chat_media);
        girlfriend_array_id = new ArrayList<>();
        girlfriend_array_photo = new ArrayList<>();
        chat_media_adapter = new ChatMediaActivity.chat_media_adapter();
        gridview_chat_media.setAdapter(chat_media_adapter);
        // Reads the physical screen height in pixels from the system display metrics, not from
        // this window.
        int screen_height = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Short screens get smaller caption and empty-state text.
        if (screen_height < this.getResources().getInteger(R.integer.screen_min_height)) {
            caption.setTextSize(20);
            nothing_cap_txt.setTextSize(22);
        }
        // An empty or whitespace-only stored user id closes the screen before any request. The
        // return keeps the rest of onCreate from running.
        if (settings.getString("user_id", "").trim().equalsIgnoreCase("")) { finish(); return; }
        // The nested else branches mean that finish() is the last step on every failed check, so
        // no request is sent.
        if (no_internet_connection()) finish();
        else {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) finish();
            else {
                // getInt yields 0 when the extra is absent, so a missing id and an explicit 0 are
                // both treated as invalid.
                int girlfriend_id = bundle.getInt("girlfriend_id");
                if (girlfriend_id == 0) finish();
                else {
                    // The loader stays visible until parse_chat_media reveals the grid or
                    // show_nothing replaces it.
                    show_loading();
                    REQ_GET_CHAT_MEDIA(girlfriend_id);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        clicked = false;
    }

    private void show_loading() {
        gridview_chat_media.setVisibility(View.INVISIBLE);
        gridview_chat_media.clearAnimation();
        nothing_cap_txt.setVisibility(View.INVISIBLE);
        nothing_cap_txt.clearAnimation();
        nothing_cap_img.setVisibility(View.INVISIBLE);
        nothing_cap_img.clearAnimation();
        loader.setVisibility(View.VISIBLE);
    }

    private void show_nothing() {
        gridview_chat_media.setVisibility(View.INVISIBLE);
        gridview_chat_media.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
        nothing_cap_txt.setVisibility(View.VISIBLE);
        nothing_cap_txt.startAnimation(fade);
        nothing_cap_img.setVisibility(View.VISIBLE);
        nothing_cap_img.startAnimation(fade);
    }

    private void REQ_GET_CHAT_MEDIA(int girlfriend_id) {
        // A fresh queue is made for each request and stopped in both callbacks, so it does not
        // stay running after its single request.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(
                com.android.volley.Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_chat_load_media),
                response -> {
                    queue.stop();
                    // A reply that is not a JSON array, or whose items lack "id" or "photo",
                    // raises JSONException and ends in the empty state.
                    try { parse_chat_media(response.trim()); }
                    catch (JSONException e) { show_nothing(); }
                },
                error -> { queue.stop(); show_nothing(); }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("action", "chat_load_media");
                param.put("girlfriend_id", String.valueOf(girlfriend_id));
                put_base_req_params(param);
                return param;
            }
        };
        // Sets an initial timeout of zero milliseconds, together with Volley's default retry count
        // and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Clears both lists first, so a reply replaces earlier results instead of adding to them. An
     * empty array shows the empty state. Otherwise the grid is refreshed and faded in after the
     * resource-defined delay.
     */
    public void parse_chat_media(String response_str) throws JSONException {
        girlfriend_array_id.clear();
        girlfriend_array_photo.clear();
        JSONArray array = new JSONArray(response_str);
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Each element must be a JSON object. Values pass through toString and trim, so a
                // numeric id 7 is stored as "7" and the photo " a.jpg " as "a.jpg".
                JSONObject object = (JSONObject) array.get(i);
                girlfriend_array_id.add(object.get("id").toString().trim());
                girlfriend_array_photo.add(object.get("photo").toString().trim());
            }
            if (girlfriend_array_id != null && !girlfriend_array_id.isEmpty())
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    chat_media_adapter.notifyDataSetChanged();
                    gridview_chat_media.setVisibility(View.VISIBLE);
                    gridview_chat_media.startAnimation(fade);
                    loader.setVisibility(View.INVISIBLE);
                }, getResources().getInteger(R.integer.delay_time_1000));
        } else show_nothing();
    }

    /**
     * Receives the tile's position together with the id and photo read at that position when the
     * image finished loading. The position is later used to remove the same entry from both lists.
     */
    private void show_chat_media_menu_dialog(int index, String id, String photo) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);
            View view = LayoutInflater.from(this).inflate(R.layout._dialog_chat_media_menu, null);
            Button watch = view.findViewById(R.id.button_chat_media_dialog_menu_watch);
            Button delete = view.findViewById(R.id.button_chat_media_dialog_menu_delete);
            builder.setView(view);
            builder.setCancelable(true);
            final AlertDialog alertDialog = builder.create();
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // The window is made non-focusable while it is shown. Then the immersive flags are
                // set on its decor view and the flag is cleared, so the dialog opens without
                // bringing back the hidden navigation bar.
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                if (!isFinishing()) alertDialog.show();
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                watch.setOnClickListener(view1 -> {
                    alertDialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), PhotoPreviewActivity.class);
                    // The preview gets empty id, name, age and type extras, profile set to false,
                    // and only the photo URL filled in.
                    intent.putExtra("id", "");
                    intent.putExtra("name", "");
                    intent.putExtra("age", "");
                    intent.putExtra("type", "");
                    intent.putExtra("photo", photo);
                    intent.putExtra("profile", false);
                    // Prevents a second preview from starting while the first is opening; onResume
                    // clears the flag.
                    if (!isFinishing() && !clicked) {
                        clicked = true;
                        startActivity(intent);
                    }
                });
                delete.setOnClickListener(view1 -> {
                    alertDialog.dismiss();
                    // Deleting always passes through a confirmation dialog that shows the
                    // chat_media_delete text.
                    show_confirm_dialog(index, id, photo, getString(R.string.chat_media_delete));
                });
            }
        }
    }

    private void show_confirm_dialog(int index, String id, String photo, String message) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);
            View view = LayoutInflater.from(this).inflate(R.layout._dialog_confirm, null);
            TextView text = view.findViewById(R.id.txt_dialog_confirm);
            Button button = view.findViewById(R.id.button_dialog_confirm);
            text.setText(message);
            builder.setView(view);
            builder.setCancelable(true);
            final AlertDialog alertDialog = builder.create();
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                if (!isFinishing()) alertDialog.show();
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                button.setOnClickListener(view1 -> {
                    alertDialog.dismiss();
                    // Connectivity is checked when the user confirms. Without a connection only a
                    // toast appears, and the lists and screen stay unchanged.
                    if (no_internet_connection()) Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    else {
                        // The overlay goes up before the request is sent; both the success and the
                        // error callback take it down.
                        blur_screen(true);
                        REQ_DELETE_CHAT_MEDIA(index, id, photo);
                    }
                });
            }
        }
    }

    private void REQ_DELETE_CHAT_MEDIA(int index, String id, String photo) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(
                com.android.volley.Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_chat_menu),
                response -> {
                    queue.stop();
                    blur_screen(false);
                    // Any reply that contains "success" in any letter case counts as deleted, for
                    // example "Success" or a JSON body holding that word.
                    if (response.toLowerCase().trim().contains("success")) {
                        // Removes the entry only if the index is valid in both lists, which keeps
                        // them aligned. Example: with 3 items and index 1, both lists shrink to 2,
                        // and the former item 2 moves to index 1. If the index is out of range,
                        // nothing is removed, but the success toast still shows.
                        if (index >= 0 && !girlfriend_array_id.isEmpty() && !girlfriend_array_photo.isEmpty()
                                && girlfriend_array_id.size() > index && girlfriend_array_photo.size() > index) {
                            girlfriend_array_id.remove(index);
                            girlfriend_array_photo.remove(index);
                            // Deleting the last item switches to the empty state instead of
                            // leaving a blank grid.
                            if (girlfriend_array_id.isEmpty()) show_nothing();
                            else chat_media_adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.chat_media_delete_success), Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(getApplicationContext(), getString(R.string.chat_media_delete_error), Toast.LENGTH_SHORT).show();
                },
                error -> { blur_screen(false); queue.stop(); Toast.makeText(getApplicationContext(), getString(R.string.chat_media_delete_error), Toast.LENGTH_SHORT).show(); }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("action", "delete_chat_media");
                // The server receives both the item id and its photo URL for the delete.
                param.put("id", id);
                param.put("photo", photo);
                put_base_req_params(param);
                return param;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Busy state: shows the gradient overlay and loader and disables only the on-screen back
     * image. Passing false reverses all three.
     */
    private void blur_screen(boolean status) {
        if (status) {
            gradient.setVisibility(View.VISIBLE);
            loader.setVisibility(View.VISIBLE);
            back.setEnabled(false);
        } else {
            gradient.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.INVISIBLE);
            back.setEnabled(true);
        }
    }

    public static boolean is_image_link(String text) {
        int counter = 0;
        if (text.trim().toLowerCase().contains("http") && text.trim().toLowerCase().contains("://")) counter++;
        if (text.trim().toLowerCase().contains(".jpg") || text.trim().toLowerCase().contains(".jpeg") || text.trim().toLowerCase().contains(".png") || text.trim().toLowerCase().contains(".gif")) counter++;
        return counter >= 2;
    }

    private void hide_system_navigations() {
        // On Android 11 and later, the navigation bar is hidden through the insets controller and
        // comes back briefly on a swipe. Older versions use the immersive-sticky system UI flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            if (this.getWindow().getInsetsController() != null) {
                this.getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                this.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Adds the fields shared by both requests. A missing preference is sent as an empty string,
     * the locale is the first one in the current configuration, and a new random hash is made for
     * each call.
     */
    private void put_base_req_params(Map<String, String> params) {
        params.put("user_id", settings.getString("user_id", ""));
        params.put("user_appid", settings.getString("user_appid", ""));
        params.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        params.put("user_osmodel", settings.getString("user_osmodel", ""));
        params.put("user_gmt", settings.getString("user_gmt", ""));
        params.put("user_locale", this.getResources().getConfiguration().getLocales().get(0).toString());
        // Unix time in whole seconds; for example 1700000000123 ms is sent as "1700000000".
        params.put("user_unix_time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("user_token", settings.getString("user_token", ""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));
        params.put("user_hash", generate_random_hash());
    }

    /**
     * Builds a 30-character string, picking each character at random from ALLOWED_CHARS with
     * java.util.Random.
     */
    private static String generate_random_hash() {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(30);
        for (int i = 0; i < 30; i++) builder.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        return builder.toString().trim().toLowerCase().trim();
    }

    /**
     * Returns true when there is no active network. A network that is still connecting counts as
     * available.
     */
    private boolean no_internet_connection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Reads the outer static lists directly. The count comes from the id list, and photos are
     * looked up by the same position.
     */
    private class chat_media_adapter extends BaseAdapter {

        class ViewHolder {
            ImageView photo;
        }

        @Override
        public int getCount() {
            return girlfriend_array_id.size();
        }

        @Override
        public Object getItem(int position) {
            return girlfriend_array_id.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so ids shift after a deletion.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // This new holder is kept only for a freshly inflated view. A recycled view brings
            // back the holder stored in its tag.
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.activity_chat_media_view, parent, false);
                holder.photo = view.findViewById(R.id.img_chat_media_photo);
                view.setTag(holder);
            } else holder = (ViewHolder) view.getTag();
            final ViewHolder final_holder = holder;
            // A recycled tile drops the photo and the menu of the position it showed before.
            Glide.with(getApplicationContext()).clear(holder.photo);
            holder.photo.setOnClickListener(null);
            // A tile gets an image only if its position is in range, its URL is not blank and the
            // URL passes is_image_link. Otherwise it stays cleared and has no click listener, so
            // it cannot be tapped.
            if (!girlfriend_array_id.isEmpty() && position < girlfriend_array_photo.size() && position >= 0)
                if (!girlfriend_array_photo.get(position).trim().equalsIgnoreCase(""))
                    if (is_image_link(girlfriend_array_photo.get(position).trim()))
                        Glide.with(getApplicationContext())
                                .load(girlfriend_array_photo.get(position))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false lets Glide handle the failure as usual.
                                        // No click listener is attached, so a tile whose image
                                        // failed stays inert.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The menu is attached only once the image has loaded,
                                        // using the position from this getView call. The bounds
                                        // are checked again because the lists can shrink while the
                                        // load is running.
                                        if (!girlfriend_array_id.isEmpty() && !girlfriend_array_photo.isEmpty() && position < girlfriend_array_photo.size())
                                            final_holder.photo.setOnClickListener(view1 -> show_chat_media_menu_dialog(position, girlfriend_array_id.get(position), girlfriend_array_photo.get(position)));
                                        // Returning false lets Glide put the drawable into the
                                        // view itself.
                                        return false;
                                    }
                                })
                                .centerCrop()
                                .placeholder(R.drawable.progress_animation)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .dontTransform()
                                .into(holder.photo);
            return view;
        }
    }

}
