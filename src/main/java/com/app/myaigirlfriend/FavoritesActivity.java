/*
 * Shows the signed-in user's saved favorites as a list, with a loading state, an empty state and a
 * list state that swap visibility. On open, the list comes from a local SharedPreferences cache
 * when the favorites_load flag is set and the cached ID list is non-empty; otherwise a POST
 * request fetches a JSON array that parse_favorites splits into five parallel static lists and
 * writes back to the cache. Every row, request and cache write depends on those lists staying
 * aligned by index, and the adapter reads them afresh on each call. Rows open a profile screen,
 * and a confirmation dialog guards both removing one favorite and clearing all of them, each done
 * by a POST whose success is then mirrored into the lists and the cache.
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

import androidx.annotation.NonNull;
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
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding the favorites list; all views are found in onCreate, so no other method here may
 * run before it has set them.
 */
public class FavoritesActivity extends AppCompatActivity {

    //class-vars
    private static ArrayList<String> favorites_id;
    /**
     * Parallel to favorites_id: index n in name, age, photo and type all describe the same entry,
     * so every add, remove and clear must touch all five lists together to keep their sizes equal.
     */
    private static ArrayList<String> favorites_name;
    private static ArrayList<String> favorites_age;
    private static ArrayList<String> favorites_photo;
    private static ArrayList<String> favorites_type;
    /**
     * The adapter reads the static lists at call time rather than holding copies, so replacing a
     * list reference elsewhere is seen on its next refresh.
     */
    private static favorites_adapter favorites_adapter;
    /**
     * Guard against launching the profile screen twice from quick repeated taps; set when a
     * profile is started and reset in onResume.
     */
    private static boolean clicked;
    /**
     * The 36 lowercase letters and digits that generate_random_hash picks from.
     */
    private static final String ALLOWED_CHARS
            = "0123456789abcdefghijklmnopqrstuvwxyz";

    //vars and others
    private SpinKitView loader;
    /**
     * gradient is the dim overlay that blur_screen shows under the loader during delete and clear
     * requests; clear_favorites is only made visible by show_favorites.
     */
    private Button gradient, clear_favorites;
    private TextView nothing_cap_txt;
    private ImageView nothing_cap_img;
    private Animation fade;
    private ListView listview_favorites;
    /**
     * settings holds the session values sent with each request as well as the Gson-encoded
     * favorites cache.
     */
    private SharedPreferences settings;
    /**
     * One shared editor, used by both parse_favorites and saveArrayList.
     */
    private SharedPreferences.Editor editor;

    //-----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Call super
        super.onCreate(savedInstanceState);

        //Set activity view
        setContentView(R.layout.activity_favorites);

        //Set systemnavbar color
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(FavoritesActivity.this, R.color.color_black));

        //Lock activity orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Hide systembars on fullscreen mode
        hide_system_navigations();

        //Init settings & editors
        settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);
        // The editor is created here, before any path that saves, so later apply calls all go
        // through this one instance.
        editor = settings.edit();

        //Load animations
        fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);

        //Init vars
        TextView txt_favorites_caption = findViewById(R.id.txt_favorites_caption);
        // The empty-state text and image are shown together by show_nothing and hidden together by
        // the other two view states.
        nothing_cap_txt = findViewById(R.id.txt_favorites_nothing);
        nothing_cap_img = findViewById(R.id.img_favorites_nothing);
        ImageView back_arrow = findViewById(R.id.img_favorites_back);
        // Back arrow goes through the back dispatcher, so it behaves exactly like the system back
        // gesture.
        back_arrow.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        loader = findViewById(R.id.progress_favorites);
        gradient = findViewById(R.id.button_favorites_gradient);
        // Stays hidden until blur_screen(true) covers the screen during a request.
        gradient.setVisibility(View.INVISIBLE);
        listview_favorites = findViewById(R.id.listview_favorites);
        clear_favorites = findViewById(R.id.button_favorites_clear);
        // Hidden at start and only shown once show_favorites has a non-empty list to display.
        clear_favorites.setVisibility(View.INVISIBLE);
        clear_favorites.setOnClickListener(v -> {

            //Show confirmation dialog
            show_confirm_dialog(true, 0, getString(R.string.favorites_confirm_clear));

        });
        // The lists are static, so they are created afresh each time the screen is built; the
        // adapter and clear_favorites_arrays both expect all five to be non-null.
        favorites_id = new ArrayList<>();
        favorites_name = new ArrayList<>();
        favorites_age = new ArrayList<>();
        favorites_photo = new ArrayList<>();
        favorites_type = new ArrayList<>();
        // The adapter is attached while the lists are still empty; getCount returns 0 until data
        // arrives and notifyDataSetChanged is called.
        favorites_adapter = new favorites_adapter();
        listview_favorites.setAdapter(favorites_adapter);

        //Limit text-size on smaller devices
        if (Resources.getSystem().getDisplayMetrics().heightPixels <
                getResources().getInteger(R.integer.screen_min_height)) {

            // Uses smaller caption sizes when the physical screen height in pixels is below the
            // minimum height stored in resources; the rows use the same test.
            txt_favorites_caption.setTextSize(20);
            nothing_cap_txt.setTextSize(22);

        }

        //Manage activity and redirect appropriately
        if (settings.getString("user_id", "").trim().equalsIgnoreCase("")) {
            // With no stored user_id (empty or whitespace only), the screen closes at once; the
            // return stops any load or request from being started.
            finish();
            return;
        }

        //Show loading
        show_loading();

        //Load favorites array
        favorites_id = getArrayList("girlfriend_favorites_id");

        //Check if user has favorites
        if (settings.getBoolean("favorites_load", false) &&
                !favorites_id.isEmpty()) {

            //Show favorites after a while
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                //Clear favorites arrays
                clear_favorites_arrays();

                //Load all the arrays
                favorites_id = getArrayList("girlfriend_favorites_id");
                // The lists just cleared are replaced by freshly decoded ones from the cache,
                // which is fine because the adapter always reads the current static references.
                favorites_name = getArrayList("girlfriend_favorites_name");
                favorites_age = getArrayList("girlfriend_favorites_age");
                favorites_photo = getArrayList("girlfriend_favorites_photo");
                favorites_type = getArrayList("girlfriend_favorites_type");

                //Show favorites
                show_favorites();

            }, getResources().getInteger(R.integer.delay_time_500));
            // Returning here means the cached path never sends a network request.
            return;
        }

        //Load remote favorites
        REQ_LOAD_FAVORITES();

    }

    @Override
    public void onResume() {
        // Clearing the flag on every resume lets the user open another profile after coming back
        // from one.
        super.onResume();
        // Static flag, so it is shared across every instance of this screen.
        clicked = false;
    }

    //-----------------------------------------------------------------------------------------------

    private void show_loading() {

        //Change visibility for all the views
        listview_favorites.setVisibility(View.INVISIBLE);
        // Hides the list, empty state and clear button and stops any running fade, leaving only
        // the loader visible.
        listview_favorites.clearAnimation();
        nothing_cap_txt.setVisibility(View.INVISIBLE);
        nothing_cap_txt.clearAnimation();
        nothing_cap_img.setVisibility(View.INVISIBLE);
        clear_favorites.setVisibility(View.INVISIBLE);
        clear_favorites.clearAnimation();
        nothing_cap_img.clearAnimation();

        //Show/hide final views
        loader.setVisibility(View.VISIBLE);

    }

    /**
     * Used for an empty server array, a JSON parse error, a network error, a successful clear-all
     * and the deletion of the last row.
     */
    private void show_nothing() {

        //Change visibility for all the views
        listview_favorites.setVisibility(View.INVISIBLE);
        listview_favorites.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
        clear_favorites.setVisibility(View.INVISIBLE);
        clear_favorites.clearAnimation();

        //Show/hide final views
        nothing_cap_txt.setVisibility(View.VISIBLE);
        // The same fade animation object is started on both empty-state views so they appear
        // together.
        nothing_cap_txt.startAnimation(fade);
        nothing_cap_img.setVisibility(View.VISIBLE);
        nothing_cap_img.startAnimation(fade);

    }

    /**
     * Falls back to the empty state for a null or empty ID list; otherwise hides the loader and
     * empty state and fades in the list with its clear button.
     */
    private void show_favorites() {

        //Check favorites array
        if (favorites_id == null) {
            // A null ID list can come from the cache decode, so it is checked before isEmpty.
            show_nothing();
            return;
        }
        if (favorites_id.isEmpty()) {
            show_nothing();
            return;
        }

        //Change visibility for all the initial views
        loader.setVisibility(View.INVISIBLE);
        nothing_cap_txt.setVisibility(View.INVISIBLE);
        nothing_cap_txt.clearAnimation();
        nothing_cap_img.setVisibility(View.INVISIBLE);
        nothing_cap_img.clearAnimation();

        //Show/hide final views
        listview_favorites.setVisibility(View.VISIBLE);
        listview_favorites.startAnimation(fade);
        clear_favorites.setVisibility(View.VISIBLE);
        clear_favorites.startAnimation(fade);
        // Makes the ListView query getCount and getView again against whatever the static lists
        // now hold.
        favorites_adapter.notifyDataSetChanged();

    }

    //-----------------------------------------------------------------------------------------------

    private void REQ_LOAD_FAVORITES() {

        //Init vars
        RequestQueue queue = Volley.newRequestQueue(this);

        //Ready string post request
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_favorites_load), response -> {

            //Stop current queue
            queue.stop();

            //Try parsing favorites
            try {

                //Parse favorites rows
                parse_favorites(response.trim());

            } catch (JSONException e) {

                //Show favorites not found
                show_nothing();

            }

        }, error -> {

            //Stop current queue
            queue.stop();

            //Show no favorites info
            show_nothing();

        }) {

            //Put all the parameters and return as map
            protected Map<String, String> getParams() {

                //Init vars
                final Map<String, String> params = new HashMap<>();

                //Put all the variables
                params.put("action", "load_my_favorites");
                // Adds the session and device fields shared by all three requests.
                put_base_req_params(params);

                //Return params
                return params;

            }

        };

        //Set retry policy
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Add to the queue
        queue.add(postRequest);

    }

    /**
     * Expects a JSON array of objects that each hold girlfriend_id, girlfriend_name,
     * girlfriend_age, girlfriend_type and girlfriend_photo; each value is converted with toString
     * and trimmed. For example [{"girlfriend_id":5,...}] yields favorites_id ["5"]. A missing key
     * throws JSONException, which the caller turns into the empty state. An empty array "[]" shows
     * the empty state and leaves both the flag and the cache untouched.
     */
    public void parse_favorites(String response) throws JSONException {

        //Clear arrays
        clear_favorites_arrays();

        //Ready json array
        JSONArray array = new JSONArray(response);

        //Parse sent rows
        if (array.length() > 0) {

            //Process the array
            for (int i = 0; i < array.length(); i++) {

                //Ready current item
                JSONObject item = (JSONObject) array.get(i);

                //Add all the fields
                favorites_id.add(item.get("girlfriend_id").toString().trim());
                // One value is appended to each list per element, which keeps all five lists the
                // same length after the loop.
                favorites_name.add(item.get("girlfriend_name").toString().trim());
                favorites_age.add(item.get("girlfriend_age").toString().trim());
                favorites_type.add(item.get("girlfriend_type").toString().trim());
                favorites_photo.add(item.get("girlfriend_photo").toString().trim());

            }

            //Check and reload favorites info
            if (favorites_id != null &&
                    !favorites_id.isEmpty()) {

                //Update settings
                editor.putBoolean("favorites_load", true);
                // Setting this flag makes the next visit to this screen read from the cache
                // instead of the server.
                editor.apply();
                // Each list is stored under its own key as a Gson JSON array, in the same order
                // getArrayList later reads it back.
                saveArrayList(favorites_id, "girlfriend_favorites_id");
                saveArrayList(favorites_name, "girlfriend_favorites_name");
                saveArrayList(favorites_age, "girlfriend_favorites_age");
                saveArrayList(favorites_photo, "girlfriend_favorites_photo");
                saveArrayList(favorites_type, "girlfriend_favorites_type");

                //Show all the rows
                show_favorites();
                // Return keeps the empty-state call below from hiding the list that was just
                // shown.
                return;

            }

            //Show no favorites view
            show_nothing();
            // Reached only if the lists ended up empty after a non-empty array, which the loop
            // above does not produce when every element parses.
            return;
        }

        //Show no favorites view
        show_nothing();

    }

    /**
     * Clears the existing lists in place and assumes all five are non-null.
     */
    private void clear_favorites_arrays() {

        //Clear favorites arrays
        favorites_id.clear();
        // All five lists are cleared together so their sizes stay equal.
        favorites_name.clear();
        favorites_age.clear();
        favorites_type.clear();
        favorites_photo.clear();

    }

    //-----------------------------------------------------------------------------------------------

    private void blur_screen(boolean activate) {

        //Enable the dark view
        if (activate) {

            //Show views
            gradient.setVisibility(View.VISIBLE);
            // The loader spinner is reused over the dim overlay while a delete or clear request is
            // pending.
            loader.setVisibility(View.VISIBLE);
            return;
        }

        //Hide views
        gradient.setVisibility(View.INVISIBLE);
        // Called from both the success and the error callbacks of each request, so the overlay
        // always goes away once the request ends.
        loader.setVisibility(View.INVISIBLE);

    }

    //-----------------------------------------------------------------------------------------------

    private class favorites_adapter extends BaseAdapter {
        /**
         * Caches the row's child views and is stored as the row's tag, so a recycled row skips its
         * findViewById calls.
         */
        class ViewHolder {
            TextView pos, name, type, delete;
            CircleImageView photo;
        }

        @Override
        public int getCount() {
            // Row count comes from the ID list alone; the other lists are only checked for
            // matching size inside getView.
            return favorites_id.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the entry's ID string for the given row.
            return favorites_id.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item ID.
            return i;
        }

        /**
         * Binds one row: each label, the photo and the listeners are set only when the lists it
         * needs are non-empty, the same size as favorites_id and non-blank at this index.
         */
        @SuppressLint("InflateParams")
        @NonNull
        public View getView(final int i, View itemView, ViewGroup viewGroup) {

            //Set view holder
            ViewHolder holder = new ViewHolder();
            // Either a freshly inflated row or the recycled one passed in by the ListView.
            final View main_view;

            //Add new view
            if (itemView == null) {
                // Inflated with the parent for layout params but not attached, as the ListView
                // attaches rows itself.
                main_view = getLayoutInflater().inflate(
                        R.layout.activity_favorites_view, viewGroup, false);

                //Call an instanceholder
                holder.pos = main_view.findViewById(R.id.txt_favorites_pos);
                holder.photo = main_view.findViewById(R.id.img_favorites_photo);
                holder.name = main_view.findViewById(R.id.txt_favorites_name);
                holder.type = main_view.findViewById(R.id.txt_favorites_type);
                holder.delete = main_view.findViewById(R.id.txt_favorites_delete);

                //Set instantholder as tag
                main_view.setTag(holder);
            } else {

                //Get view holder
                main_view = itemView;
                // On a recycled row the holder comes from the tag, and the one created above is
                // not used.
                holder = (ViewHolder) main_view.getTag();

            }

            //Limit text-size on smaller devices
            if (Resources.getSystem().getDisplayMetrics().heightPixels <
                    getResources().getInteger(R.integer.screen_min_height)) {

                // Applies the same small-screen height test as onCreate to the row text sizes.
                holder.name.setTextSize(14);
                holder.type.setTextSize(13);

            }

            //Main check
            if (!favorites_id.isEmpty() &&
                    i < favorites_id.size() &&
                    i >= 0) {

                //Set favorites pos
                holder.pos.setText(String.valueOf(i + 1));

                //Check name and age fields
                if (!favorites_id.isEmpty() &&
                        !favorites_name.isEmpty() &&
                        !favorites_age.isEmpty() &&
                        !favorites_photo.isEmpty() &&
                        i < favorites_id.size() &&
                        !favorites_name.get(i).trim().equalsIgnoreCase("") &&
                        !favorites_age.get(i).trim().equalsIgnoreCase("") &&
                        !favorites_photo.get(i).trim().equalsIgnoreCase("") &&
                        favorites_id.size() == favorites_name.size() &&
                        favorites_id.size() == favorites_age.size() &&
                        favorites_id.size() == favorites_photo.size()) {

                    //Correct case
                    holder.name.setText(favorites_name.get(i) + "  (" + favorites_age.get(i) + ")");
                    // The label reads name, two spaces, then the age in parentheses; for example
                    // name X and age 23 give "X  (23)". A tap parses the ID string with
                    // Integer.parseInt, so a non-numeric ID throws NumberFormatException.
                    holder.name.setOnClickListener(v -> show_girlfriend_profile(Integer.parseInt(
                                        favorites_id.get(i)), favorites_photo.get(i)));

                }

                //Check type field
                if (!favorites_id.isEmpty() &&
                        !favorites_photo.isEmpty() &&
                        !favorites_type.isEmpty() &&
                        i < favorites_id.size() &&
                        !favorites_type.get(i).trim().equalsIgnoreCase("") &&
                        !favorites_photo.get(i).trim().equalsIgnoreCase("") &&
                        favorites_id.size() == favorites_photo.size() &&
                        favorites_id.size() == favorites_type.size()) {

                    //Correct case
                    holder.type.setText(favorites_type.get(i));
                    // The type label opens the same profile as the name, using the ID and photo at
                    // the same index.
                    holder.type.setOnClickListener(v -> show_girlfriend_profile(Integer.parseInt(
                            favorites_id.get(i)), favorites_photo.get(i)));

                }

                //Load girlfriend image
                if (!favorites_id.isEmpty() &&
                        !favorites_photo.isEmpty() &&
                        !favorites_photo.get(i).trim().equalsIgnoreCase("") &&
                        i < favorites_id.size() &&
                        favorites_id.size() == favorites_photo.size()) {

                    //Ready and execute request
                    Glide
                            .with(getApplicationContext())
                            .load(favorites_photo.get(i))
                            .listener(new RequestListener<Drawable>() {
                                // Both callbacks return false, so Glide carries on with its normal
                                // handling and sets the placeholder, error or loaded image on the
                                // target itself.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false leaves Glide to handle the failure as usual.
                                    return false;
                                }

                                // Returning false lets Glide place the loaded drawable into the
                                // CircleImageView.
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false here keeps the default delivery of the
                                    // image.
                                    return false;
                                }
                            })
                            .centerCrop()
                            .placeholder(R.drawable.progress_animation)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .dontTransform()
                            .into(holder.photo);
                }

                //Check data
                if (!favorites_id.isEmpty() &&
                        !favorites_name.isEmpty() &&
                        i < favorites_id.size() &&
                        favorites_id.size() == favorites_name.size()) {

                    //Set listeners
                    holder.photo.setOnClickListener(v -> show_girlfriend_profile(Integer.parseInt(favorites_id.get(i)), favorites_photo.get(i)));
                    // The row index i captured at bind time becomes the position that
                    // DELETE_FROM_FAVORITES removes; the prompt is the name placed between two
                    // resource strings.
                    holder.delete.setOnClickListener(v -> show_confirm_dialog(false, i,
                                    getString(R.string.favorites_confirm_1) + " " +
                                    favorites_name.get(i) + " " +
                                    getString(R.string.favorites_confirm_2)));
                }
            }

            //Return view
            return main_view;
        }
    }

    //-----------------------------------------------------------------------------------------------

    private void show_girlfriend_profile(int id, String photo) {

        //Check internet connection
        if (no_internet_connection()) {

            //Show toast
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            // Without an active or connecting network, only a toast appears and the profile screen
            // is not started.
            return;
        }

        //Call activity intent
        Intent intent = new Intent(getApplicationContext(), GirlfriendActivity.class);

        //Set variables
        if (id != 0) {

            //Put main intents
            intent.putExtra("id", id);
            // The profile screen gets the numeric ID and the photo URL as a preview; an ID of 0
            // skips the launch entirely.
            intent.putExtra("preview", photo);

            //Show girlfriend profile
            if (!FavoritesActivity.this.isFinishing()) {

                //Check if profile is already opening
                if (!clicked) {

                    //Update boolean
                    clicked = true;

                    //Show activity
                    startActivity(intent);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------

    @SuppressLint("SetTextI18n")
    private void show_confirm_dialog(boolean remove_all, int pos, String text) {

        //Check activity status
        if (!isFinishing()) {

            //Init vars
            AlertDialog.Builder builder = new AlertDialog.Builder(FavoritesActivity.this, R.style.theme_dialog);
            // remove_all picks between clearing every favorite and deleting only the row at pos;
            // pos is ignored when remove_all is true.
            final LayoutInflater inflater = LayoutInflater.from(FavoritesActivity.this);
            // Inflated with no parent because the dialog builder supplies its own container
            // through setView.
            final View dialogView = inflater.inflate(R.layout._dialog_confirm, null);

            //Init delete views
            TextView txt_dialog_confirm = dialogView.findViewById(R.id.txt_dialog_confirm);
            // Only the confirm button gets a listener; leaving the dialog is possible because it
            // is cancelable.
            Button button_dialog_confirm = dialogView.findViewById(R.id.button_dialog_confirm);

            //Set confirmation text
            txt_dialog_confirm.setText(text);

            //Setup dialog and show it
            builder.setView(dialogView);
            // Tapping outside the dialog or pressing back dismisses it without doing anything.
            builder.setCancelable(true);

            //Create dialog and adjust window size
            final AlertDialog dialog = builder.create();
            // If the dialog has no window, it is never shown and no listener is attached.
            Window window = dialog.getWindow();
            if (window != null) {

                //Adjust dialog layout
                window.setGravity(Gravity.BOTTOM);
                // The dialog sits at the bottom of the screen and wraps its content.
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                //Set flag not focusable
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                //Show dialog
                if (!FavoritesActivity.this.isFinishing()) {
                    // A second finishing check, since the screen may start finishing while the
                    // dialog is being built.
                    dialog.show();
                }

                //Hide virtual buttons
                dialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                //Clear flag not focusable
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                //Add listeners
                button_dialog_confirm.setOnClickListener(view1 -> {

                    //Dismiss dialog
                    dialog.dismiss();

                    //Check type
                    if (remove_all) {

                        //Show loader
                        blur_screen(true);

                        //Clear all favorites
                        REQ_CLEAR_FAVORITES();
                        // The return keeps the clear-all path from also running the single delete
                        // below.
                        return;
                    }

                    //Show loader
                    blur_screen(true);

                    //Delete single favorite
                    DELETE_FROM_FAVORITES(pos);
                });
            }
        }
    }

    /**
     * Sends the clear-all action and counts the call as a success when the lowercased, trimmed
     * response contains "success", so "Success" also matches. On success the cache is overwritten
     * with empty arrays while the favorites_load flag stays true, so the next visit finds an empty
     * cached ID list and asks the server again.
     */
    private void REQ_CLEAR_FAVORITES() {

        //Init vars
        RequestQueue queue = Volley.newRequestQueue(this);

        //Ready to delete string request
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(
                        R.string.app_php_favorites_menu),
                response -> {

                    //Stop current queue
                    queue.stop();

                    //Hide user blur
                    blur_screen(false);

                    //Check response
                    if (response.toLowerCase().trim().contains("success")) {

                        //Clear arrays
                        favorites_id.clear();
                        // The lists are cleared in place, so the adapter's references stay valid.
                        favorites_name.clear();
                        favorites_age.clear();
                        favorites_photo.clear();
                        favorites_type.clear();

                        //Resave arrays for offline mode
                        saveArrayList(favorites_id, "girlfriend_favorites_id");
                        // Each key now holds "[]", which getArrayList reads back as an empty list.
                        saveArrayList(favorites_name, "girlfriend_favorites_name");
                        saveArrayList(favorites_age, "girlfriend_favorites_age");
                        saveArrayList(favorites_photo, "girlfriend_favorites_photo");
                        saveArrayList(favorites_type, "girlfriend_favorites_type");

                        //Show no favorites view
                        show_nothing();
                        // Return skips the error toast below.
                        return;
                    }

                    //Show error
                    Toast.makeText(getApplicationContext(), getString(
                            R.string.favorites_clear_error), Toast.LENGTH_SHORT).show();

                }, error -> {

            //Stop current queue
            queue.stop();

            //Hide user blur
            blur_screen(false);

            //Show error
            Toast.makeText(getApplicationContext(), getString(
                    R.string.favorites_clear_error), Toast.LENGTH_SHORT).show();

        }) {

            //Put all the parameters and return as map
            protected Map<String, String> getParams() {

                //Init vars
                final Map<String, String> params = new HashMap<>();

                //Put all the variables
                params.put("action", "clear_my_favorites");
                // Clear-all sends only the action and the base fields, with no entry ID.
                put_base_req_params(params);

                //Return params
                return params;

            }
        };

        //Set retry policy
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Add to the queue
        queue.add(postRequest);

    }

    /**
     * Removes one entry on the server, then at index pos in all five lists. If the response has
     * "success" but pos is now out of range (for example pos 3 with only 3 entries), nothing
     * changes locally and no toast is shown. Deleting the last entry switches to the empty state;
     * otherwise the list is refreshed.
     */
    private void DELETE_FROM_FAVORITES(int pos) {

        //Init vars
        RequestQueue queue = Volley.newRequestQueue(this);

        //Ready to delete string request
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(
                        R.string.app_php_favorites_menu),
                response -> {

                    //Hide user blur
                    blur_screen(false);

                    //Stop current queue
                    queue.stop();

                    //Check response
                    if (response.toLowerCase().trim().contains("success")) {

                        //Validate current position
                        if (pos >= 0 &&
                                !favorites_id.isEmpty() &&
                                favorites_id.size() > pos) {

                            //Remove item at current position
                            favorites_id.remove(pos);
                            // The same index is removed from every list so the entries stay
                            // aligned.
                            favorites_name.remove(pos);
                            favorites_age.remove(pos);
                            favorites_photo.remove(pos);
                            favorites_type.remove(pos);

                            //Update views
                            if (favorites_id.isEmpty()) {
                                // Removing the last entry switches straight to the empty state
                                // instead of refreshing an empty list.
                                show_nothing();
                            } else {
                                favorites_adapter.notifyDataSetChanged();
                            }

                            //Resave arrays for offline mode
                            saveArrayList(favorites_id, "girlfriend_favorites_id");
                            // The cache is rewritten after every successful removal, so a later
                            // visit from cache matches what is on screen.
                            saveArrayList(favorites_name, "girlfriend_favorites_name");
                            saveArrayList(favorites_age, "girlfriend_favorites_age");
                            saveArrayList(favorites_photo, "girlfriend_favorites_photo");
                            saveArrayList(favorites_type, "girlfriend_favorites_type");
                        }
                        // A success response always returns here, even when pos failed the check.
                        return;
                    }

                    //Show error
                    Toast.makeText(getApplicationContext(), getString(
                            R.string.favorites_remove_error), Toast.LENGTH_SHORT).show();

                }, error -> {

            //Hide user blur
            blur_screen(false);

            //Stop current queue
            queue.stop();

            //Show error
            Toast.makeText(getApplicationContext(), getString(
                    R.string.favorites_remove_error), Toast.LENGTH_SHORT).show();

        }) {

            //Put all the parameters and return as map
            protected Map<String, String> getParams() {

                //Init vars
                final Map<String, String> params = new HashMap<>();

                //Put all the variables
                params.put("action", "delete_from_favorites");
                // The ID is read when Volley calls getParams to build the request body, not when
                // the request is created.
                params.put("girlfriend_id", favorites_id.get(pos));
                put_base_req_params(params);

                //Return params
                return params;

            }
        };

        //Set retry policy
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Add to the queue
        queue.add(postRequest);
    }

    //-----------------------------------------------------------------------------------------------

    private void saveArrayList(ArrayList<String> list, String key) {

        //Create gson instance
        Gson gson = new Gson();

        //Create json array
        String json = gson.toJson(list);

        //Set array and apply to sharedpref
        editor.putString(key, json);
        // apply writes to disk in the background; the in-memory values are visible to later reads
        // straight away.
        editor.apply();

    }

    /**
     * A missing key falls back to the string "[]", which Gson turns into an empty list.
     */
    private ArrayList<String> getArrayList(String key) {

        //Create gson instance
        Gson gson = new Gson();

        //Read array from sharedpref
        String json = settings.getString(key, new ArrayList<>().toString());
        // The TypeToken subclass keeps the generic ArrayList<String> type, so Gson builds a list
        // of strings.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Returns a new list each call, so the callers replace the static list references rather
        // than fill them.
        return gson.fromJson(json, type);

    }

    //-----------------------------------------------------------------------------------------------

    private boolean no_internet_connection() {

        //Init vars
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        //Check connections
        NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();

        //return true if not connected
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();

    }

    //-----------------------------------------------------------------------------------------------

    private void hide_system_navigations() {

        //Show app fullscreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, content is laid out behind the system bars, the navigation bar
            // is hidden, and a swipe brings it back only briefly.
            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // On older versions, the same immersive effect uses the legacy system UI flags.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    //-----------------------------------------------------------------------------------------------

    private void put_base_req_params(Map<String, String> params ) {

        //Put all the base params
        params.put("user_id", settings.getString("user_id", ""));
        // Stored values missing from settings are sent as empty strings.
        params.put("user_appid", settings.getString("user_appid", ""));
        params.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        params.put("user_osmodel", settings.getString("user_osmodel", ""));
        params.put("user_gmt", settings.getString("user_gmt", ""));
        // Uses the first locale in the device configuration's locale list.
        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString());
        // Current time in whole seconds; for example 1,700,000,000,123 ms becomes 1700000000.
        params.put("user_unix_time", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
        params.put("user_token", settings.getString("user_token", ""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));
        // A new random string is generated for every request.
        params.put("user_hash", generate_random_hash());

    }

    /**
     * Builds a 30-character string, each character picked independently from the 36 in
     * ALLOWED_CHARS; the trim and lowercase calls leave it unchanged because those characters are
     * already lowercase and contain no spaces.
     */
    private static String generate_random_hash() {

        //Init vars
        Random random = new Random();
        // The capacity matches the fixed length of 30.
        StringBuilder sb = new StringBuilder(30);

        //Create unique hash
        for (int i = 0; i < 30; i++) {
            // nextInt(36) returns a value from 0 to 35, so every index is in range.
            sb.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        }

        //Return hash
        return sb.toString().trim().toLowerCase().trim();

    }

}
