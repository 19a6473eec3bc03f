/*
 * Shows a subscription screen that restores purchase button labels from preferences, shows a
 * horizontally scrolling strip of girlfriends taken from a preferences cache or the server, and
 * starts RuStore purchases of a yearly or monthly product. A purchase goes from a button click
 * through get_products, purchase_product and handle_payment_result into REQ_RUSTORE_BUY_RESULT,
 * which posts the outcome to the app's payment script. Once per process,
 * get_user_purchases_and_add_vip also reports confirmed subscriptions the store already holds.
 * parse_sub_girlfriends fills the static name and photo lists, and the inner adapter reads them.
 * Every server request carries the common fields that put_base_req_params adds.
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
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.core.util.RuStoreUtils;

/**
 * Activity for the subscription screen; the drawable-loading lint warning is suppressed for the
 * whole class.
 */
@SuppressLint("UseCompatLoadingForDrawables")
public class SubsActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this screen shares the one client that the application
     * provides; onCreate and onNewIntent pass launch intents to it.
     */
    private static final RuStoreBillingClient billingClient = _app.provideRuStorebillingClient();
    /**
     * Created once in onCreate from settings; it caches the girlfriends JSON and, after a restored
     * purchase, writes the reload flags.
     */
    private SharedPreferences.Editor editor;
    private RecyclerView recview_sub_girlfriends;
    private SharedPreferences settings;
    /**
     * The lists are static but replaced on each onCreate, with a new adapter. The adapter always
     * reads the current static lists.
     */
    private sub_adapter sub_adapter;
    /**
     * Alphabet for generate_random_hash: ten digits and 26 lowercase letters, 36 characters in
     * all.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * Parallel lists: index i in both describes one girlfriend, and parse_sub_girlfriends appends
     * to them in step.
     */
    private static ArrayList<String> sub_girlfriend_names,sub_girlfriend_photos;
    /**
     * Set to true just before get_user_purchases_and_add_vip is called and never reset in this
     * class, so a failed lookup is not tried again while the process lives.
     */
    private static boolean check_sub = false;

    /**
     * Builds the screen in a fixed order: billing intent hand-off, window setup, button labels and
     * size tweaks. Then a user check that closes the screen before the list, the purchase buttons
     * or the restore check are set up.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only builds whose store resource contains "rustore" pass the launch intent on, and only
        // on a fresh start with no saved state, so a recreated activity does not hand the same
        // intent to the billing client twice.
        if (getString(R.string.var_user_store).trim().toLowerCase().contains("rustore")) {
            if (null == savedInstanceState) billingClient.onNewIntent(getIntent());
        }
        setContentView(R.layout.activity_subs);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hide_system_navigations();

        ImageView img_subs_back = findViewById(R.id.img_subs_back);
        // Going through the back dispatcher runs any registered back callbacks, as the system back
        // gesture would.
        img_subs_back.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        TextView txt_subs_caption = findViewById(R.id.txt_subs_caption);

        settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);
        editor = settings.edit();

        sub_girlfriend_names = new ArrayList<>();
        sub_girlfriend_photos = new ArrayList<>();

        TextView txt_sub_cancel_anytime = findViewById(R.id.txt_sub_cancel_anytime);
        TextView txt_sub_howtopay = findViewById(R.id.txt_sub_howtopay);
        TextView txt_subs_desc = findViewById(R.id.txt_subs_desc);

        Button button_sub_year = findViewById(R.id.button_sub_year);
        Button button_sub_mounth = findViewById(R.id.button_sub_mounth);

        // The labels come from preferences; a missing key gives an empty button text.
        String button_life_ru = settings.getString("button_life_ru","");
        String button_sub_ru = settings.getString("button_sub_ru","");

        String button_life_en = settings.getString("button_life_en","");
        String button_sub_en = settings.getString("button_sub_en","");

        // The Russian label is set first, and it is replaced only when the user_lang resource
        // contains "en".
        button_sub_year.setText(button_life_ru);
        if (getString(R.string.user_lang).trim().toLowerCase().contains("en")) {
            button_sub_year.setText(button_life_en);
        }
        button_sub_mounth.setText(button_sub_ru);
        if (getString(R.string.user_lang).trim().toLowerCase().contains("en")) {
            button_sub_mounth.setText(button_sub_en);
        }

        // Reads the physical display height from the system resources, not the window size; below
        // the screen_min_height resource all six text sizes shrink.
        int screen_height = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (screen_height < getResources().getInteger(R.integer.screen_min_height)) {
            txt_subs_caption.setTextSize(20.0f);
            txt_sub_cancel_anytime.setTextSize(12.0f);
            txt_sub_howtopay.setTextSize(13.0f);
            button_sub_year.setTextSize(15.0f);
            button_sub_mounth.setTextSize(15.0f);
            txt_subs_desc.setTextSize(16.0f);
        }

        // With no stored user id, nothing can be sent to the server, so the screen closes before
        // the list, the purchase listeners or the restore check are set up.
        String user_id = settings.getString("user_id","");
        if (user_id.trim().equalsIgnoreCase("")) {
            finish();
            return;
        }

        // false keeps the screen open after the help dialog is dismissed.
        txt_sub_howtopay.setOnClickListener(v -> {
            String info = getString(R.string.subs_pay_help);
            show_info_dialog(info,false);
        });

        recview_sub_girlfriends = findViewById(R.id.recyclerview_sub_girlfriends);
        LinearLayoutManager mlayoutmanager = new LinearLayoutManager(this);
        mlayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recview_sub_girlfriends.setLayoutManager(mlayoutmanager);
        // The list starts invisible, and parse_sub_girlfriends fades it in once it has data.
        recview_sub_girlfriends.setHasFixedSize(true);
        recview_sub_girlfriends.setVisibility(View.INVISIBLE);
        recview_sub_girlfriends.clearAnimation();

        // The adapter must be attached before parse_sub_girlfriends runs, because that method
        // calls notifyDataSetChanged on it.
        sub_adapter = new sub_adapter();
        recview_sub_girlfriends.setAdapter(sub_adapter);
        // A cached JSON string wins over the network: the server is asked only when no cache key
        // exists. A cache that throws while parsing is skipped and the server is not asked.
        if (settings.contains("sub_girlfriends")) {
            try {
                parse_sub_girlfriends(settings.getString("sub_girlfriends",""));
            } catch (JSONException ignored) {}
        } else {
            if (!no_internet_connection()) REQ_LOAD_SUB_GIRLFRIENDS();
        }

        button_sub_year.setOnClickListener(v -> {
            if (no_internet_connection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            } else {
                // For the span in the delay_time_2000 resource, the button is disabled so repeated
                // taps do not start several store flows.
                button_sub_year.setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(()->button_sub_year.setEnabled(true),getResources().getInteger(R.integer.delay_time_2000));
                // Purchases go only through the installed RuStore app; without it the user gets a
                // dialog and no store call is made.
                if (RuStoreUtils.INSTANCE.isRuStoreInstalled(this)) {
                    get_products(getString(R.string.var_app_rustore_product_id_year));
                } else {
                    String err_msg = getString(R.string.subs_rustore_not_installed);
                    show_info_dialog(err_msg,false);
                }
            }
        });

        // Follows the yearly flow with the monthly product id, without the temporary disable.
        button_sub_mounth.setOnClickListener(v -> {
            if (no_internet_connection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            } else {
                if (RuStoreUtils.INSTANCE.isRuStoreInstalled(this)) {
                    get_products(getString(R.string.var_app_rustore_product_id_month));
                } else {
                    String err_msg = getString(R.string.subs_rustore_not_installed);
                    show_info_dialog(err_msg,false);
                }
            }
        });

        // Check existing purchases only once per process
        if (!check_sub) {
            check_sub = true;
            get_user_purchases_and_add_vip();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every new intent goes to the billing client. onCreate differs: it does this only for RuStore
     * builds and only without saved state.
     */
    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        billingClient.onNewIntent(intent);
    }

    /**
     * Asks the billing client for the user's purchases and reports each one that has all four ids,
     * a product type containing SUBSCRIPTION and a state containing CONFIRMED, as action type 2.
     * The enum names are compared as text. Each purchase that matches sends its own request, and a
     * failed lookup is silently ignored.
     */
    public void get_user_purchases_and_add_vip() {
        billingClient.getPurchases().getPurchases()
                .addOnSuccessListener(purchases -> purchases.forEach(purchase -> {
                    String purchaseId = purchase.getPurchaseId();
                    String productId = purchase.getProductId();

                    String orderId = purchase.getOrderId();
                    String invoiceId = purchase.getInvoiceId();

                    if (purchaseId != null && productId != null && invoiceId != null && orderId != null) {
                        String product_type = purchase.getProductType().name().trim().toUpperCase();
                        String purchase_state = purchase.getPurchaseState().name();
                        if (product_type.trim().toUpperCase().contains("SUBSCRIPTION") && purchase_state.trim().toUpperCase().contains("CONFIRMED")) {
                            // Purchases with a zero timestamp are skipped. Otherwise the purchase
                            // time is formatted as two-digit day, month and year separated by
                            // dots, in the device's default locale and time zone.
                            long millis = purchase.getPurchaseTime().getTime();
                            if (millis != 0L) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(millis);
                                String vip_date = new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(new Date(calendar.getTimeInMillis()));
                                String status = "CONFIRMED";
                                REQ_RUSTORE_BUY_RESULT(2,purchaseId, productId, orderId, invoiceId,vip_date,status);
                            }
                        }
                    }
                }))
                .addOnFailureListener(throwable -> {});
    }

    /**
     * Fetches both the yearly and the monthly product, whichever one was asked for. The response
     * itself is not read: a successful fetch only leads into purchase_product with the requested
     * id, and a failure shows the localized error text followed by the exception message.
     */
    public void get_products(String product_id) {
        billingClient.getProducts().getProducts(Arrays.asList(getString(R.string.var_app_rustore_product_id_year), getString(R.string.var_app_rustore_product_id_month)))
                .addOnSuccessListener(productsResponse -> purchase_product(product_id))
                .addOnFailureListener(throwable -> {
                    String err_msg = getString(R.string.subs_product_get_error) + "\n\n" + throwable.getMessage();
                    show_info_dialog(err_msg,false);
                });
    }

    /**
     * Starts a purchase with quantity 1 and a null second argument, passing the stored user id as
     * developer payload; handle_payment_result receives the store's answer.
     */
    private void purchase_product(String product_id) {
        String developer_payload = settings.getString("user_id","");
        billingClient.getPurchases().purchaseProduct(product_id, null, 1,developer_payload)
                .addOnSuccessListener(paymentResult -> handle_payment_result(paymentResult,product_id))
                .addOnFailureListener(throwable -> {
                    String err_msg = getString(R.string.subs_product_purchase_error) + "\n\n" + throwable.getMessage();
                    show_info_dialog(err_msg,false);
                });
    }

    /**
     * Maps the store result onto REQ_RUSTORE_BUY_RESULT. Success becomes action 1 with status
     * SUCCESS, and Failure becomes action 0 with the error code's text as status. Null ids become
     * empty strings and vip_date is always empty here. A result of any other type sends nothing.
     */
    private void handle_payment_result(PaymentResult paymentResult,String product_id) {
        if (paymentResult instanceof PaymentResult.Success) {
            PaymentResult.Success ok_result = (PaymentResult.Success) paymentResult;

            String purchase_id = ok_result.getPurchaseId() != null ? ok_result.getPurchaseId() : "";
            String order_id = ok_result.getOrderId() != null ? ok_result.getOrderId() : "";
            String invoice_id = ok_result.getInvoiceId() != null ? ok_result.getInvoiceId() : "";
            String status = "SUCCESS";
            String vip_date = "";
            REQ_RUSTORE_BUY_RESULT(1,purchase_id, product_id, order_id, invoice_id,vip_date,status);

        } else if (paymentResult instanceof PaymentResult.Failure) {
            PaymentResult.Failure error_result = (PaymentResult.Failure) paymentResult;

            String purchase_id = error_result.getPurchaseId() != null ? error_result.getPurchaseId() : "";
            String order_id = error_result.getOrderId() != null ? error_result.getOrderId() : "";
            String invoice_id = error_result.getInvoiceId() != null ? error_result.getInvoiceId() : "";
            // With no error code the status is "0", since 0+"" is that one-character string.
            String status = error_result.getErrorCode() != null ? error_result.getErrorCode().toString() : 0+"";
            String vip_date = "";
            REQ_RUSTORE_BUY_RESULT(0,purchase_id, product_id, order_id, invoice_id,vip_date,status);
        }
    }

    // action_type: 0 - failed payment, 1 - successful payment, 2 - restored purchase
    private void REQ_RUSTORE_BUY_RESULT(int action_type,String purchase_id,String product_id,String order_id,String invoice_id,String vip_date,String status) {

        // Posts the outcome to the payment script on a new Volley queue, which is stopped once a
        // response or an error arrives. Nothing is shown when action 0 succeeds. Network errors
        // show a toast except for restores (action 2), which stay silent.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_pay);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            // Because of the lowercasing, "Success" or "SUCCESS" anywhere in the reply also counts
            // as success.
            response = response.toLowerCase().trim();

            if (response.contains("success")) {
                if (action_type == 1) {
                    String info = getString(R.string.subs_vip_act_success);
                    // true means the screen closes when the user dismisses the activation dialog.
                    show_info_dialog(info,true);
                } else if (action_type == 2) {
                    // A restore sets three reload flags and resets the tab and feed counters, then
                    // closes the screen at once without a dialog. This class never reads these
                    // keys itself.
                    editor.putBoolean("reload_user_info", true);
                    editor.putBoolean("reload_girlfriends", true);
                    editor.putBoolean("reload_chat", true);
                    editor.putInt("active_tab", 1);
                    editor.putInt("feed_index", 1);
                    editor.putInt("feed_posts_cnt", 0);
                    editor.apply();
                    finish();
                }
            }
        },
                error -> {
                    queue.stop();
                    if (action_type != 2) {
                        Toast.makeText(getApplicationContext(), getString(R.string.subs_vip_act_error), Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body: the purchase fields plus the
                // user's stored name and email, then the common fields.
                Map<String, String> params = new HashMap<>();
                params.put("action", "pay_vip_activate");
                params.put("purchase_id",purchase_id);
                params.put("product_id",product_id);
                params.put("order_id",order_id);
                params.put("invoice_id",invoice_id);
                params.put("status",status);
                params.put("vip_date",vip_date);
                params.put("name", settings.getString("user_name",""));
                params.put("email", settings.getString("user_email",""));
                put_base_req_params(params);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    private void REQ_LOAD_SUB_GIRLFRIENDS() {

        // Posts load_sub_girlfriends and hands the trimmed body to parse_sub_girlfriends. A reply
        // that is not a JSON array throws a JSONException, which is swallowed, and a network error
        // only stops the queue, so in both cases the list stays hidden.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.var_app_site) + getString(R.string.app_php_girlfriends_sub);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            queue.stop();
            response = response.trim();
            try {
                parse_sub_girlfriends(response);
            } catch (JSONException ignored) {}

        },
                error -> queue.stop())
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "load_sub_girlfriends");
                put_base_req_params(params);
                return params;
            }
        };
        // An initial timeout of 0 ms stays 0 on each retry, because Volley grows it by the current
        // timeout times the backoff multiplier, and 0 times anything is 0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Clears the shared lists and refills them with the name and photo of each element of a JSON
     * array. Every element must be an object with both keys, or a JSONException stops the loop
     * partway. A non-empty array refreshes the adapter, fades the list in, caches the raw response
     * for onCreate and starts an auto-scroll; an empty array hides the list.
     */
    public void parse_sub_girlfriends(String response) throws JSONException {

        String column_name = "name";
        String column_photo = "photo";

        sub_girlfriend_names.clear();
        sub_girlfriend_photos.clear();

        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                sub_girlfriend_names.add(jsonObject.get(column_name).toString().trim());
                sub_girlfriend_photos.add(jsonObject.get(column_photo).toString().trim());
            }
            if (sub_girlfriend_names != null && !sub_girlfriend_names.isEmpty()) {
                if (sub_girlfriend_photos != null && !sub_girlfriend_photos.isEmpty()) {
                    sub_adapter.notifyDataSetChanged();
                    // The fade waits for the delay_time_250 resource, which gives the refreshed
                    // adapter time before the list appears.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        Animation load_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                        recview_sub_girlfriends.startAnimation(load_anim);
                        recview_sub_girlfriends.setVisibility(View.VISIBLE);
                    }, getResources().getInteger(R.integer.delay_time_250));
                    // The raw string is cached only after at least one element parsed, so an empty
                    // array is never stored.
                    editor.putString("sub_girlfriends",response);
                    editor.apply();
                    // Posting to the view's queue runs the scroll after the pending work already
                    // queued. It covers 1600 pixels in 12000 ms at a constant speed, about 133
                    // pixels per second.
                    recview_sub_girlfriends.post(() -> recview_sub_girlfriends.smoothScrollBy(1200 + 400, 0, new LinearInterpolator(), 12_000));
                }
            }
        } else {
            recview_sub_girlfriends.setVisibility(View.GONE);
            recview_sub_girlfriends.clearAnimation();
        }
    }

    /**
     * Shows a non-cancelable dialog at the bottom of the screen. Only its button dismisses it, and
     * the activity also finishes when close_activity is true. Nothing is shown if the activity is
     * finishing or if the dialog has no window, because the show call sits inside the window
     * check.
     */
    private void show_info_dialog(String info,boolean close_activity) {

        if (!isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.theme_dialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout._dialog_info, null);
            TextView txt_dialog_info = dialogView.findViewById(R.id.txt_dialog_info);
            Button button_dialog_info = dialogView.findViewById(R.id.button_dialog_info);
            txt_dialog_info.setText(info);
            alert.setView(dialogView);
            alert.setCancelable(false);

            AlertDialog dialog = alert.create();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Keep the dialog unfocusable while showing so the navigation bar stays hidden
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!isFinishing()) dialog.show();

                // The immersive flags are set on the dialog's own decor after show; only then is
                // the not-focusable flag cleared, which gives the dialog normal focus again.
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                button_dialog_info.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (close_activity) finish();
                });
            }
        }
    }

    /**
     * Adds the common identity and device fields from preferences, where a missing key sends an
     * empty string. It also adds the current locale, the Unix time in seconds and the language,
     * store and version resources. The request's getParams calls it, so the time and user_hash are
     * computed when the body is built.
     */
    private void put_base_req_params(Map<String, String> params) {

        params.put("user_id", settings.getString("user_id",""));
        params.put("user_appid", settings.getString("user_appid",""));
        params.put("user_phonemodel", settings.getString("user_phonemodel",""));
        params.put("user_osmodel", settings.getString("user_osmodel",""));
        params.put("user_gmt", settings.getString("user_gmt",""));
        params.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString().trim());
        params.put("user_unix_time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("user_token", settings.getString("user_token",""));
        params.put("user_lang", getString(R.string.user_lang));
        params.put("user_store", getString(R.string.var_user_store));
        params.put("user_version", getString(R.string.var_user_version));

        String user_hash = generate_random_hash();
        params.put("user_hash", user_hash);
    }

    /**
     * Builds 30 characters, each chosen from ALLOWED_CHARS by java.util.Random, so each call gives
     * a new value. The alphabet is lowercase and has no spaces, so the result is too.
     */
    private static String generate_random_hash() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(30);
        for (int i = 0; i < 30; i++) {
            int randomIndex = random.nextInt(ALLOWED_CHARS.length());
            sb.append(ALLOWED_CHARS.charAt(randomIndex));
        }
        return sb.toString().trim().toLowerCase().trim();
    }

    /**
     * true when there is no active network or it is neither connected nor connecting; a network
     * that is still connecting counts as online.
     */
    private boolean no_internet_connection() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * From Android 11 (VERSION_CODES.R) on, the window draws edge to edge and the navigation bar
     * stays hidden until a swipe shows it for a moment. Older versions get the same effect from
     * the immersive-sticky view flags.
     */
    private void hide_system_navigations() {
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
     * Binds the shared name and photo lists to rows of the my-girlfriends layout. The item count
     * follows the names list, so the photos list must be at least as long.
     */
    public class sub_adapter extends RecyclerView.Adapter<sub_adapter.ViewHolder> {

        /**
         * Holds the name text, the circular photo and the ring image that onBindViewHolder sets
         * rotating.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final CircleImageView photo;
            final ImageView round;

            ViewHolder(View view){
                super(view);
                name = view.findViewById(R.id.txt_my_girlfriend_name);
                photo = view.findViewById(R.id.img_my_girlfriend_icon);
                round = view.findViewById(R.id.img_my_girlfriend_story_round);
            }
        }

        @NonNull
        @Override
        public sub_adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_girlfriends_view, parent, false);
            return new sub_adapter.ViewHolder(view);
        }

        /**
         * Skips any position outside the names list. On a short screen the name text shrinks to
         * 13.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull final sub_adapter.ViewHolder holder, final int position) {
            if (position < sub_girlfriend_names.size() && position >= 0) {
                int screen_height = Resources.getSystem().getDisplayMetrics().heightPixels;
                if (screen_height < getResources().getInteger(R.integer.screen_min_height)) {
                    holder.name.setTextSize(13.0f);
                }

                // Long names are shortened to the first word
                if (!sub_girlfriend_names.get(position).trim().equalsIgnoreCase("")) {
                    // The length is counted on the untrimmed name. If the max_name_my_girlfriends
                    // limit were 10, "Alpha Beta Gamma" (16 characters) would show "Alpha". A name
                    // with no space stays whole, since split then returns it as the only element.
                    if (sub_girlfriend_names.get(position).length() >= getResources().getInteger(R.integer.max_name_my_girlfriends)) {
                        holder.name.setText(sub_girlfriend_names.get(position).split(" ")[0]);
                    } else {
                        holder.name.setText(sub_girlfriend_names.get(position));
                    }
                }

                // A blank URL skips the load, so a recycled row keeps the previous photo, just as
                // a blank name keeps the previous text.
                if (!sub_girlfriend_photos.get(position).trim().equalsIgnoreCase("")) {
                    // Loading with the application context ties the request to the app's lifecycle
                    // rather than to this activity's.
                    Glide.with(getApplicationContext())
                            .load(sub_girlfriend_photos.get(position))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Both callbacks return false, so Glide handles each outcome
                                    // in its default way.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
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

                // Runs on every bind, so a recycled row restarts its ring rotation.
                Animation load_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                holder.round.startAnimation(load_anim);
            }
        }

        @Override
        public int getItemCount() {
            // Counts names only; parse_sub_girlfriends appends to both lists in step, so the two
            // sizes match.
            return sub_girlfriend_names.size();
        }
    }
}
