/*
 * Shows one photo, passed by https URL in the launching intent, with share and report actions. In
 * profile mode it also shows a name and a generated description, and both lead to
 * GirlfriendActivity. onCreate closes early when user_id is blank, the device is offline, extras
 * are missing or the photo URL is unusable. Otherwise Glide loads the image, and its listener
 * reveals the controls when the image is ready or closes the screen after a delay on failure.
 * Reports go through a bottom dialog and a Volley POST carrying shared device and user fields.
 */
package com.app.myaigirlfriend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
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

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PhotoPreviewActivity extends AppCompatActivity {

    /**
     * Static guard shared by every instance. show_girlfriend_profile sets it when it starts
     * GirlfriendActivity, so further taps do nothing until onResume clears it.
     */
    private static boolean clicked = false;

    private SharedPreferences settings;

    private Animation fade;
    private Animation shake;

    private ScrollView scroll_photo_preview;

    /**
     * 36 characters, the digits then the lowercase letters. generate_random_hash draws every
     * character of its output from this string.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    private TextView txt_share_girlfriend;
    private TextView txt_report_girlfriend;
    private TextView txt_or_girlfriend;

    private TextView txt_cap;
    private TextView txt_desc;
    private Button button_profile;

    /**
     * Description adjectives, used when the user_lang resource is ru. Both arrays hold 15 entries,
     * and one random index picks a word from whichever array is chosen.
     */
    private static final String[] sub_arr_ru = {
            "лучезарная", "солнечная", "потрясающая", "великолепная",
            "симпатичная", "красивая", "умная", "выразительная",
            "восхитительная", "элегантная", "прекрасная",
            "общительная", "галантная", "добрая", "отзывчивая"
    };

    /**
     * Used for every user_lang value other than ru.
     */
    private static final String[] sub_arr_en = {
            "radiant", "sunny", "stunning", "magnificent",
            "cute", "beautiful", "intelligent", "expressive",
            "delightful", "elegant", "wonderful",
            "sociable", "gallant", "kind", "sympathetic"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        getWindow().setNavigationBarColor(ContextCompat.getColor(PhotoPreviewActivity.this, R.color.color_black));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        hide_system_navigations();

        settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);

        fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        scroll_photo_preview = findViewById(R.id.scroll_photo_preview);
        // The profile block starts GONE, and the share, report and "or" labels start INVISIBLE,
        // keeping their space. All of them become visible only in onResourceReady, so none can be
        // tapped before an image is shown.
        scroll_photo_preview.setVisibility(View.GONE);

        txt_share_girlfriend = findViewById(R.id.txt_photo_full_share);
        txt_share_girlfriend.setVisibility(View.INVISIBLE);

        txt_report_girlfriend = findViewById(R.id.txt_photo_full_report);
        txt_report_girlfriend.setVisibility(View.INVISIBLE);

        txt_or_girlfriend = findViewById(R.id.txt_photo_full_or);
        txt_or_girlfriend.setVisibility(View.INVISIBLE);

        ImageView img_girlfriend = findViewById(R.id.img_photo_preview);
        // Tapping the photo behaves like back and closes the preview.
        img_girlfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        txt_cap = findViewById(R.id.txt_photo_preview_cap);
        txt_desc = findViewById(R.id.txt_photo_preview_desc);
        button_profile = findViewById(R.id.button_photo_preview);

        SpinKitView progress_photo_preview = findViewById(R.id.progress_photo_preview);
        // The spinner stays until Glide reports the image ready. On a failed load it remains until
        // the delayed finish.
        progress_photo_preview.setVisibility(View.VISIBLE);

        // Small screens get a 20 sp caption, a 16 sp description and 12 sp action labels.
        if(Resources.getSystem().getDisplayMetrics().heightPixels < getResources().getInteger(R.integer.screen_min_height) ){

            txt_cap.setTextSize(20);
            txt_desc.setTextSize(16);

            txt_share_girlfriend.setTextSize(12);
            txt_report_girlfriend.setTextSize(12);
            txt_or_girlfriend.setTextSize(12);

        }

        // A stored user_id that is blank after trimming closes the preview before any network use.
        // The same id is later sent with every report.
        if (settings.getString("user_id", "").trim().equalsIgnoreCase("")){

            finish();

            return;

        }

        if (no_internet_connection()) {

            finish();

            return;
        }

        // Missing extras or a missing photo close the screen. Name, age and type may be absent,
        // and they are checked only in profile mode.
        final Bundle extras = getIntent().getExtras();

        if (extras == null) {

            finish();

            return;
        }

        // getInt gives 0 when the key is absent. Both the profile check and
        // show_girlfriend_profile treat 0 as no usable id.
        final int id = extras.getInt("id");
        final String photo = extras.getString("photo");
        final String name = extras.getString("name");
        final String age = extras.getString("age");
        final String type = extras.getString("type");

        if (photo == null) {

            finish();

            return;
        }

        // In profile mode the image is anchored to the top of its view, and the name, description
        // and profile button are filled in later.
        final boolean profile = extras.getBoolean("profile");

        if (profile){

            img_girlfriend.setScaleType(ImageView.ScaleType.FIT_START);

        }

        if (photo.trim().equalsIgnoreCase("") == false && photo.trim().contains("https://") == true){

            Glide.with(getApplicationContext()).load(photo).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    // On failure the spinner keeps showing and the activity finishes after the
                    // delay_time_6000 interval. Returning false lets Glide go on with its normal
                    // failure handling for the target.
                    Handler handler_finish_activity = new Handler(Looper.getMainLooper());
                    handler_finish_activity.postDelayed(() -> {

                        finish();

                    }, getResources().getInteger(R.integer.delay_time_6000));

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    progress_photo_preview.setVisibility(View.INVISIBLE);

                    txt_share_girlfriend.setVisibility(View.VISIBLE);
                    txt_share_girlfriend.startAnimation(fade);

                    txt_report_girlfriend.setVisibility(View.VISIBLE);
                    txt_report_girlfriend.startAnimation(fade);

                    txt_or_girlfriend.setVisibility(View.VISIBLE);
                    txt_or_girlfriend.startAnimation(fade);


                    txt_share_girlfriend.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // From API 33 sharing needs no WRITE_EXTERNAL_STORAGE. Below that, a
                            // tap without the permission only requests it with request code 1 and
                            // does not share. Once the permission is granted, the next tap shares.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

                                share_my_girlfriend(drawable);

                                return;
                            }

                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(PhotoPreviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                            } else {

                                share_my_girlfriend(drawable);

                            }

                        }
                    });


                    txt_report_girlfriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The photo URL is passed along so the report request can send it as
                            // its photo field.
                            show_report_dialog(photo, getString(R.string.support_hint_smth_wrong));

                        }
                    });


                    // In profile mode, an id of 0 or a null or empty name, age or type returns
                    // early. The profile block then stays hidden, while share and report remain
                    // usable.
                    if (profile){

                        if (id == 0 ||  name == null || age == null || type == null || name.isEmpty() || age.isEmpty() || type.isEmpty()) {

                            return false;
                        }


                        txt_cap.setText(name);

                        String[] sub_arr = sub_arr_en;

                        if (getString(R.string.user_lang).trim().equalsIgnoreCase("ru")){

                            sub_arr = sub_arr_ru;
                        }

                        // Example: type "Student", a random pick of "kind" and age "21" give
                        // "Student kind 21 " followed by the girlfriend_yearsold string. A new
                        // Random runs each time, so reopening may pick a different adjective.
                        txt_desc.setText(type + " " + sub_arr[new Random().nextInt(sub_arr.length)] + " " + age + " " + getString(R.string.girlfriend_yearsold));

                        txt_cap.setOnClickListener(view -> show_girlfriend_profile(id, photo));
                        button_profile.setOnClickListener(view -> show_girlfriend_profile(id, photo));

                        scroll_photo_preview.setVisibility(View.VISIBLE);
                        scroll_photo_preview.startAnimation(fade);

                    }

                    // Returning false lets Glide place the drawable into img_girlfriend itself.
                    return false;

                }
            }).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().dontTransform().into(img_girlfriend);

        }
        else {

            PhotoPreviewActivity.this.finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the shared guard so the profile can be opened again after returning here.
        clicked = false;
    }


    /**
     * Same scheme as in the password screen: the insets controller from API 30, immersive-sticky
     * flags below that.
     */
    private void hide_system_navigations() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            PhotoPreviewActivity.this.getWindow().setDecorFitsSystemWindows(false);

            if (PhotoPreviewActivity.this.getWindow().getInsetsController() != null) {

                PhotoPreviewActivity.this.getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                PhotoPreviewActivity.this.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }

        } else {
            PhotoPreviewActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }


    /**
     * Rechecks the network at tap time; when offline it shows a toast and closes this screen. An
     * id of 0 returns without launching anything. The clicked guard allows a single launch until
     * onResume runs.
     */
    private void show_girlfriend_profile(final int id, final String photo) {

        if (no_internet_connection()) {

            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();

            finish();

            return;
        }

        Intent nextActivity = new Intent(getApplicationContext(), GirlfriendActivity.class);

        if (id != 0) {

            nextActivity.putExtra("id", id);
            // The already-loaded photo URL is handed over under the preview key.
            nextActivity.putExtra("preview", photo);

        } else {

            return;
        }

        if (!PhotoPreviewActivity.this.isFinishing()) {

            if (!clicked){

                clicked = true;
                startActivity(nextActivity);
            }
        }
    }


    /**
     * Counts the device as offline when there is no active network, or when that network is
     * neither connected nor connecting.
     */
    private boolean no_internet_connection() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Builds a cancelable dialog at the bottom of the screen from the _dialog_support layout. The
     * email field is prefilled from user_email and then hidden. The request reads the email from
     * settings directly.
     */
    private void show_report_dialog(String photo, String hint) {

        if (!PhotoPreviewActivity.this.isFinishing()) {

            AlertDialog.Builder builderSupport = new AlertDialog.Builder(PhotoPreviewActivity.this, R.style.theme_dialog);

            LayoutInflater inflaterSupport = LayoutInflater.from(PhotoPreviewActivity.this);
            View alertDialogViewSupport = inflaterSupport.inflate(R.layout._dialog_support, null);

            EditText edit_dialog_support_text = alertDialogViewSupport.findViewById(R.id.edit_dialog_support_text);
            edit_dialog_support_text.setHint(hint);

            EditText edit_dialog_support_email = alertDialogViewSupport.findViewById(R.id.edit_dialog_support_email);
            edit_dialog_support_email.setText(settings.getString("user_email", ""));

            edit_dialog_support_email.setVisibility(View.GONE);

            Button button_dialog_support = alertDialogViewSupport.findViewById(R.id.button_dialog_support);

            builderSupport.setView(alertDialogViewSupport);

            builderSupport.setCancelable(true);

            AlertDialog dialogSupport = builderSupport.create();

            Window windowSupport = dialogSupport.getWindow();

            if (windowSupport != null) {

                windowSupport.setGravity(Gravity.BOTTOM);
                windowSupport.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Keep the dialog unfocusable while showing so the system bars stay hidden
                dialogSupport.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!PhotoPreviewActivity.this.isFinishing()) {

                    dialogSupport.show();
                }

                // The dialog's own window gets the immersive flags after show(). Only then is
                // focus allowed back, so the text field can take input.
                dialogSupport.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                dialogSupport.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                button_dialog_support.setOnClickListener(v1 -> {

                    final String text_support = edit_dialog_support_text.getText().toString().trim();

                    if (no_internet_connection()) {

                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // The trimmed text must be longer than 10 characters. Blank or short text
                    // shakes the field and leaves the dialog open. For example, "bad photo" (9
                    // characters) is refused and "wrong photo!" (12) is sent.
                    if (text_support.trim().isEmpty()) {

                        edit_dialog_support_text.startAnimation(shake);

                        return;
                    }

                    if (text_support.length() <= 10) {

                        edit_dialog_support_text.startAnimation(shake);

                        return;
                    }

                    // The dialog is dismissed before the request, so the outcome is reported only
                    // through a toast.
                    dialogSupport.dismiss();

                    REQ_SEND_REPORT(text_support, photo);

                });

            }
        }
    }


    /**
     * Each report creates its own RequestQueue. Both the success and the error callback stop that
     * queue once its single request has finished.
     */
    private void REQ_SEND_REPORT(final String text, final String photo) {

        final RequestQueue REQUEST_RUN_SEND = Volley.newRequestQueue(PhotoPreviewActivity.this);

        final StringRequest send_data = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_support),
                success -> {

                    REQUEST_RUN_SEND.stop();

                    // Any response body that contains "success", ignoring case, counts as sent.
                    // Every other body, and every Volley error, shows the error toast.
                    if (success.toLowerCase().trim().contains("success")) {

                        Toast.makeText(getApplicationContext(), getString(R.string.support_send_success), Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(getApplicationContext(), getString(R.string.support_send_error), Toast.LENGTH_SHORT).show();
                    }

                },
                error -> {

                    REQUEST_RUN_SEND.stop();

                    Toast.makeText(getApplicationContext(), getString(R.string.support_send_error), Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                final Map<String, String> params = new HashMap<>();

                params.put("action", "send_support");
                params.put("text", text);
                params.put("photo", photo);
                // Email and name come from settings at send time, not from the dialog's fields.
                params.put("email", settings.getString("user_email", ""));
                params.put("name", settings.getString("user_name", ""));

                put_base_req_params(params);

                return params;
            }
        };

        send_data.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        REQUEST_RUN_SEND.add(send_data);

    }


    /**
     * Adds the fields shared by requests. The stored identifiers and device strings default to
     * blank, and the locale is the first one in the configuration. The Unix time is in whole
     * seconds, so 5,432 ms becomes "5". user_hash is a fresh random value on every call.
     */
    private void put_base_req_params(final Map<String, String> params) {

        params.put("user_id", settings.getString("user_id", ""));
        params.put("user_appid", settings.getString("user_appid", ""));
        params.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        params.put("user_osmodel", settings.getString("user_osmodel", ""));
        params.put("user_gmt", settings.getString("user_gmt", ""));
        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString().trim());
        params.put("user_unix_time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("user_token", settings.getString("user_token", ""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));
        params.put("user_hash", generate_random_hash());
    }


    /**
     * Draws 30 characters from ALLOWED_CHARS with java.util.Random, so the result is always 30
     * characters made up of lowercase letters and digits.
     */
    private static String generate_random_hash() {

        final Random random = new Random();
        final StringBuilder builder = new StringBuilder(30);

        for (int i = 0; i < 30; i++) {

            builder.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        }

        return builder.toString().trim().toLowerCase().trim();
    }


    /**
     * The share text ends with a store link. It uses the var_app_gp_market_url resource when
     * var_user_store is "google", ignoring case, and var_app_rustore_url otherwise. The link is
     * followed by the stored app_package or, failing that, this app's package name. Any exception
     * while building or starting the share leaves the screen unchanged.
     */
    private void share_my_girlfriend(Drawable drawable) {

        String market_url;

        if (getString(R.string.var_user_store).trim().equalsIgnoreCase("google")) {

            market_url = getString(R.string.var_app_gp_market_url) + settings.getString("app_package", getApplicationContext().getPackageName());

        } else {

            market_url = getString(R.string.var_app_rustore_url) + settings.getString("app_package", getApplicationContext().getPackageName());
        }

        try {

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_look_my_girlfriend) + " " + market_url);
            shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(drawableToBitmap(drawable)));

            shareIntent.setType("image/*");

            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

        } catch (Exception ex) {
            // Sharing is best effort; failures are ignored
        }
    }


    /**
     * Inserts the bitmap into the device media library, titled with the current time in
     * milliseconds. It returns the parsed URI string that the insert reports.
     */
    public Uri getImageUri(Bitmap inImage) {

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 95, bytes);

        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, String.valueOf(System.currentTimeMillis()), null);

        return Uri.parse(path);
    }


    /**
     * A BitmapDrawable that holds a bitmap returns that same bitmap object. Any other drawable is
     * drawn onto a new ARGB_8888 bitmap of its intrinsic size. When either dimension is 0 or
     * negative, as with a plain color drawable, a 1x1 bitmap is used instead.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {

            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        } else {

            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

}
