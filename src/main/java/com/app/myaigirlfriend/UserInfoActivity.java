/*
 * Profile form screen that pre-fills name, age, origin and description from the app's private
 * preferences and checks them when Save is tapped. It then POSTs them, with device and session
 * fields, to the app's server script through Volley. The Save listener locks the form, shows a
 * loader, waits a configured delay and calls REQ_SAVE_USER_INFO. Its response and error callbacks
 * hide the loader and close the screen after the same delay. Only a response containing "success"
 * writes the new values back to preferences, so a failed save leaves the stored profile unchanged.
 */
package com.app.myaigirlfriend;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UserInfoActivity extends AppCompatActivity {

    private SharedPreferences settings;
    /**
     * Kept for the response callback, which writes the four profile fields only after the server
     * reports success.
     */
    private SharedPreferences.Editor editor;
    private Button save, gradient;
    private Animation shake;
    private SpinKitView loader;


    /**
     * Alphabet for generate_random_hash: 10 digits and 26 lowercase letters, 36 symbols in all.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));
        hide_system_navigations();

        // This same file is read to pre-fill the fields and written after a successful save.
        settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);
        editor = settings.edit();

        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        TextView txt_activity_title = findViewById(R.id.txt_user_info_cap);
        TextView txt_desc = findViewById(R.id.txt_user_info_desc);
        ImageView back = findViewById(R.id.img_user_info_back);
        // Goes through the dispatcher so the on-screen arrow behaves exactly like the system back
        // gesture.
        back.setOnClickListener(view -> {
            getOnBackPressedDispatcher().onBackPressed();
        });

        loader = findViewById(R.id.progress_loader_user_info);
        // The loader and its gradient overlay stay hidden until a save request is in flight.
        loader.setVisibility(View.INVISIBLE);

        gradient = findViewById(R.id.btn_user_info_gradient);
        gradient.setVisibility(View.INVISIBLE);

        EditText name = findViewById(R.id.edit_user_info_name);
        name.setText(settings.getString("user_name", ""));

        EditText age = findViewById(R.id.edit_user_info_age);
        age.setText(settings.getString("user_age", ""));

        EditText from = findViewById(R.id.edit_user_info_from);
        from.setText(settings.getString("user_from", ""));

        EditText desc = findViewById(R.id.edit_user_info_desc);
        desc.setText(settings.getString("user_desc", ""));

        // Compares the full display height in pixels with a resource threshold; shorter screens
        // get smaller heading text so the form fits.
        if (Resources.getSystem().getDisplayMetrics().heightPixels < getResources().getInteger(R.integer.screen_min_height)) {
            txt_activity_title.setTextSize(20);
            txt_desc.setTextSize(16);
        }

        save = findViewById(R.id.button_user_info_save);
        save.setOnClickListener(view -> {


            // The trimmed values are what get validated, sent to the server and stored on success.
            String user_name = name.getText().toString().trim();
            String user_age = age.getText().toString().trim();
            String user_from = from.getText().toString().trim();
            String user_desc = desc.getText().toString().trim();


            // Checks run in the order name, origin, age, description, which differs from the field
            // order; the first failing field shakes and nothing is sent.
            if (user_name.trim().isEmpty()) {
                name.startAnimation(shake);
                return;
            }
            // The name needs at least 4 characters after trimming: "Ann" is rejected, "Anna"
            // passes.
            if (user_name.length() <= 3) {
                name.startAnimation(shake);
                return;
            }
            if (user_from.trim().isEmpty()) {
                from.startAnimation(shake);
                return;
            }
            // The origin needs at least 3 characters: "UK" is rejected, "USA" passes.
            if (user_from.length() <= 2) {
                from.startAnimation(shake);
                return;
            }
            if (user_age.trim().isEmpty()) {
                age.startAnimation(shake);
                return;
            }
            // A one-character age such as "9" is rejected before parsing. "17" passes this length
            // check but fails the 18 limit below with a toast, while "18" passes both.
            if (user_age.length() <= 1) {
                age.startAnimation(shake);
                return;
            }
            int age_number = Integer.parseInt(age.getText().toString().trim());
            if (age_number < 18) {
                Toast.makeText(getApplicationContext(),getString(R.string.user_info_wrong_years_old), Toast.LENGTH_SHORT).show();
                age.startAnimation(shake);
                return;
            }
            if (user_desc.trim().isEmpty()) {
                desc.startAnimation(shake);
                return;
            }
            // The description needs at least 10 characters after trimming.
            if (user_desc.length() < 10) {
                desc.startAnimation(shake);
                return;
            }

            // Locks the form while the request runs: the disabled Save button stops a second tap
            // from sending a duplicate request, and the disabled fields show that the captured
            // values are being sent.
            gradient.setVisibility(View.VISIBLE);
            loader.setVisibility(View.VISIBLE);
            save.setEnabled(false);
            name.setEnabled(false);
            age.setEnabled(false);
            desc.setEnabled(false);
            from.setEnabled(false);


            Handler handler = new Handler(Looper.getMainLooper());
            // Posts to the main looper after the configured delay, so the loader is visible before
            // the request starts.
            handler.postDelayed(() -> {
                REQ_SAVE_USER_INFO(user_name,user_age,user_from,user_desc);
            },getResources().getInteger(R.integer.delay_time_500));


        });


    }


    /**
     * Builds a new request queue on each call and POSTs form fields to the URL made by joining two
     * string resources. Both callbacks run on the main thread and touch views directly.
     */
    private void REQ_SAVE_USER_INFO(final String user_name, final String user_age, final String user_from, final String user_desc) {

        final RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest sendPostReqest = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_support),
                response -> {


                    // This queue serves only this one request, so it is stopped as soon as an
                    // answer arrives.
                    queue.stop();
                    gradient.setVisibility(View.INVISIBLE);
                    loader.setVisibility(View.INVISIBLE);
                    // Only Save is re-enabled. The text fields stay locked because the screen
                    // finishes shortly after.
                    save.setEnabled(true);

                    Handler handler1 = new Handler(Looper.getMainLooper());
                    // Scheduled before the body is inspected, so the screen closes after the delay
                    // whether the save worked or not.
                    handler1.postDelayed(UserInfoActivity.this::finish,getResources().getInteger(R.integer.delay_time_500));


                    // Lowercasing and trimming make "Success" or " SUCCESS\n" count as success.
                    // Any other body is reported as an error and leaves preferences untouched.
                    String response_text = response.toLowerCase().trim();
                    if (response_text.contains("success")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.user_info_save_success), Toast.LENGTH_SHORT).show();
                        // These keys match the ones onCreate reads, so the next visit pre-fills
                        // the saved values. apply() writes them asynchronously.
                        editor.putString("user_name",user_name);
                        editor.putString("user_age",user_age);
                        editor.putString("user_from",user_from);
                        editor.putString("user_desc",user_desc);
                        editor.apply();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.user_info_save_error), Toast.LENGTH_SHORT).show();
                    }


                }, error -> {

            // On a network or HTTP failure the code does the same cleanup and delayed close as for
            // a non-success reply, and the stored profile stays as it was.
            queue.stop();
            gradient.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.INVISIBLE);
            save.setEnabled(true);
            Toast.makeText(getApplicationContext(), getString(R.string.user_info_save_error), Toast.LENGTH_SHORT).show();
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.postDelayed(UserInfoActivity.this::finish,getResources().getInteger(R.integer.delay_time_500));


        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it encodes the POST body. "action" tells the server
                // script which operation to run, and the four profile values are the trimmed
                // inputs.
                Map<String, String> params = new HashMap<>();
                params.put("action", "save_user_info");
                params.put("user_name", user_name);
                params.put("user_age", user_age);
                params.put("user_from", user_from);
                params.put("user_desc", user_desc);

                // Adds the shared identity and device fields that every request carries.
                put_base_req_params(params);

                return params;
            }
        };

        // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        sendPostReqest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendPostReqest);

    }

    /**
     * Copies stored identifiers from the same preferences file; any key never written is sent as
     * an empty string. The locale is the first configured one, for example "en_US". The time is in
     * whole seconds, for example 1234567 ms becomes "1234".
     */
    private void put_base_req_params(Map<String,String> params) {

        params.put("user_id", settings.getString("user_id",""));
        params.put("user_appid", settings.getString("user_appid",""));
        params.put("user_phonemodel", settings.getString("user_phonemodel",""));
        params.put("user_osmodel", settings.getString("user_osmodel",""));
        params.put("user_gmt", settings.getString("user_gmt",""));

        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString().trim());
        params.put("user_unix_time", String.valueOf(System.currentTimeMillis()/1000L));

        params.put("user_token", settings.getString("user_token",""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));
        // A new random value is generated for every request.
        params.put("user_hash", generate_random_hash());
    }

    /**
     * Builds 30 characters, each drawn uniformly from the 36-symbol alphabet. The trim and
     * lowercase calls leave the result unchanged, because the alphabet is already lowercase and
     * has no spaces.
     */
    private static String generate_random_hash() {

        final Random random = new Random();
        final int length = 30;

        StringBuilder hash = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            hash.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        }

        return hash.toString().trim().toLowerCase().trim();
    }

    private void hide_system_navigations() {
        // On API 30 and later the insets controller hides the navigation bar, and a swipe shows it
        // for a short time. Older versions use the deprecated immersive-sticky flags, which behave
        // the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


}
