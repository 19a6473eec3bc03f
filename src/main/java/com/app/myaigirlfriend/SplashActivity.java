/*
 * Entry screen that shows a cycling slideshow while it collects device details, keeps a
 * per-install app id and a push token, and asks the server where to continue. onCreate writes the
 * OS version, device model, GMT offset and app id to both preferences and static fields, then
 * schedules the token fetch. onResume restarts the slideshow timer and schedules start_app, which
 * waits for a connection and then calls REQ_LAUNCH. The launch response is saved to preferences
 * and picks the next screen: BlockActivity, AuthActivity, WelcomeActivity, MainActivity or
 * PassActivity. The static clicked flag, cleared in each onResume, lets only one of these
 * navigations start per resume.
 */
package com.app.myaigirlfriend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferences settings;
    /**
     * Shared editor: onCreate batches several puts into one apply, and REQ_LAUNCH replaces it with
     * a fresh editor before writing the server values.
     */
    private SharedPreferences.Editor editor;
    private ImageView slider;

    CountDownTimer mCountDownTimer;
    int Progress = 0;
    /**
     * Holds the image indexes already shown in the current round of the slideshow, so none repeats
     * until the round is full.
     */
    private static List<Integer> girls_arr;
    /**
     * Slideshow images indexed by rnd_girl; this array holds 39 entries, and indexes are drawn
     * from 0 to max_girlfriends_slides inclusive, so that resource must not exceed 38.
     */
    private static final int[] aigirls = new int[]{
            R.drawable.aigirl_1_1, R.drawable.aigirl_1_2, R.drawable.aigirl_1_3, R.drawable.aigirl_1_4,
            R.drawable.aigirl_1_5, R.drawable.aigirl_1_6,
            R.drawable.aigirl_2_1, R.drawable.aigirl_2_2, R.drawable.aigirl_2_3, R.drawable.aigirl_2_4,
            R.drawable.aigirl_2_5, R.drawable.aigirl_2_6,
            R.drawable.aigirl_3_1, R.drawable.aigirl_3_2, R.drawable.aigirl_3_3, R.drawable.aigirl_3_4,
            R.drawable.aigirl_4_1, R.drawable.aigirl_4_2, R.drawable.aigirl_4_3, R.drawable.aigirl_4_4,
            R.drawable.aigirl_4_5,
            R.drawable.aigirl_5_1, R.drawable.aigirl_5_2, R.drawable.aigirl_5_3, R.drawable.aigirl_5_4,
            R.drawable.aigirl_5_5, R.drawable.aigirl_5_6,
            R.drawable.aigirl_6_1, R.drawable.aigirl_6_2,
            R.drawable.aigirl_7_1, R.drawable.aigirl_7_2, R.drawable.aigirl_7_3,
            R.drawable.aigirl_8_1, R.drawable.aigirl_8_2,
            R.drawable.aigirl_9_1, R.drawable.aigirl_9_2, R.drawable.aigirl_9_3,
            R.drawable.aigirl_10_1,
            R.drawable.aigirl_11_1
    };
    /**
     * These static fields keep their values across instances of this activity for the life of the
     * process.
     */
    private static int rnd_girl = 0;
    private static String user_phonemodel = "";
    private static String user_osmodel = "";
    private static String user_gmt = "+00";
    private static String user_token = "";
    private static String user_id = "";
    private static String user_appid = "";
    /**
     * Alphabet for the generated ids and hashes: 36 characters, digits followed by lowercase
     * letters.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * Limits the launch response to starting at most one activity until onResume clears the flag
     * again.
     */
    private static boolean clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //светлая тема
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);

        //если запуск из истории
        if (!isTaskRoot()) {
            // When the activity is not the task root and a launcher MAIN intent started it, the
            // app's task is already running; finishing returns the user to it instead of starting
            // over from the splash.
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    getIntent().getAction() != null &&
                    getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_splash);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.color_black));

        hide_system_navigations();

        // This callback is enabled and its body is empty, so it swallows the back press and the
        // splash stays until navigation happens.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        //заставим пользователя
                        //ждать пока не загрузится экран
                    }
                }
        );

        settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);
        editor = settings.edit();

        //получим данные переданые по fire-base
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A launch opened from a push carries a click_action extra; a value containing
            // "chat_message" flags both the chat and its dialog for reload.
            if (intent.getExtras().keySet().contains("click_action")) {
                String push_action = getIntent().getStringExtra("click_action");
                if (push_action != null && !push_action.trim().equalsIgnoreCase("")) {
                    if (push_action.trim().contains("chat_message")) {
                        //загрузим сообщения которых не было
                        //в файле и покажем при откртии диалога
                        editor.putBoolean("reload_chat", true);
                        editor.putBoolean("reload_chat_dialog", true);
                        editor.apply();
                    }
                }
            }
        }

        girls_arr = new ArrayList<>();
        // nextInt(n + 1) yields 0..n inclusive; with max_girlfriends_slides = 5, the first index
        // is one of 0 to 5, and it is recorded as shown.
        rnd_girl = new Random().nextInt(getResources().getInteger(R.integer.max_girlfriends_slides) + 1);
        girls_arr.add(rnd_girl);

        //получим случайную девушку с первого ролика и добавим в массив
        Animation animAlpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.glide);
        slider = findViewById(R.id.img_splash_background);
        slider.setImageResource(aigirls[rnd_girl]);
        slider.startAnimation(animAlpha);

        //10 секундный таймер смены слайдов
        //Для запуска таймера используется метод start()
        mCountDownTimer = new CountDownTimer(10000, 2500) {
            //каждые 2.5 секунды показываем другую девушку
            @Override
            public void onTick(long millis) {
                // Once a round holds max_girlfriends_slides indexes, the list is cleared; since
                // max + 1 values are possible, at least one unused index always remains, so the
                // loop below ends. For example, with max 3 the values are 0..3 and the list holds
                // at most 2 entries before each draw.
                if (girls_arr.size() >= getResources().getInteger(R.integer.max_girlfriends_slides)) {
                    girls_arr.clear();
                }
                while (girls_arr.contains(rnd_girl)) {
                    rnd_girl = new Random().nextInt(getResources().getInteger(R.integer.max_girlfriends_slides) + 1);
                }
                girls_arr.add(rnd_girl);
                slider.setImageResource(aigirls[rnd_girl]);
                slider.startAnimation(animAlpha);
            }

            //очистить данные - установили на ноль счетчик
            @Override
            public void onFinish() {
                // Restarting from onFinish turns the 10 s countdown into an endless loop.
                if (mCountDownTimer != null) {
                    Progress = 0;
                    mCountDownTimer.start();
                }
            }
        };

        //версия операционки
        user_osmodel = get_android_ver();
        editor.putString("user_osmodel", user_osmodel);

        //модель телефона
        user_phonemodel = get_device_model();
        editor.putString("user_phonemodel", user_phonemodel);

        //часовой пояс
        user_gmt = get_gmt();
        editor.putString("user_gmt", user_gmt);

        //если пустой app_id то генерируем и сохраняем
        user_appid = settings.getString("user_appid", "");
        // The app id is generated only when preferences hold none, so later launches reuse the
        // same value.
        if (user_appid.trim().equalsIgnoreCase("")) {
            user_appid = generate_random_userid();
            editor.putString("user_appid", user_appid);
        }

        //должен быть если авторизованы
        user_id = settings.getString("user_id", "");

        // One apply commits the device details and any new app id together.
        editor.apply();

        //через секунду получим токен от Google
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // After delay_time_1000, the token is requested only if the device is online and
            // Google Play services report SUCCESS; otherwise user_token keeps its previous value.
            if ((!no_internet_connection(getApplicationContext())) &&
                    (is_googleplay_services_available(getApplicationContext()))) {
                try {
                    //получим токены от Google
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                        // The token arrives asynchronously; a launch request built before it
                        // arrives sends the earlier value, which starts as an empty string.
                        if (task.isSuccessful() && task.isComplete()) {
                            try {
                                user_token = task.getResult();
                                editor.putString("user_token", user_token);
                                editor.apply();
                            } catch (Exception ignored) {}
                        }
                    });
                } catch (Exception ignored) {}
            }
        }, getResources().getInteger(R.integer.delay_time_1000));
    }

    @Override
    public void onResume () {
        super.onResume();
        // Each resume clears clicked, restarts the slideshow and posts start_app after
        // delay_time_3000, so the splash stays visible at least that long.
        clicked = false;
        Progress = 0;
        mCountDownTimer.start();
        new Handler(Looper.getMainLooper()).postDelayed(this::start_app, getResources().getInteger(R.integer.delay_time_3000));
    }

    @Override
    public void onStop () {
        super.onStop();
        // Cancelling here stops the loop that onFinish would otherwise restart.
        mCountDownTimer.cancel();
        Progress = 0;
    }

    //скрыть панель навигации
    private void hide_system_navigations() {
        // On API 28 and later, the window may draw into a display cutout on the short edges, which
        // matches the edge-to-edge layout set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    //пускаем запуск приложения если есть интернет
    private void start_app() {
        // While offline, start_app reposts itself every delay_time_4000 ms and sends nothing; the
        // first check that finds a connection calls REQ_LAUNCH.
        if (no_internet_connection(SplashActivity.this)) {
            new Handler(Looper.getMainLooper()).postDelayed(this::start_app, getResources().getInteger(R.integer.delay_time_4000));
            return;
        }
        REQ_LAUNCH();
    }

    //запускаем приложение
    private void REQ_LAUNCH() {
        // Each call creates its own queue and stops it in both callbacks, so the queue serves only
        // this one request.
        RequestQueue mRequestQueue = Volley.newRequestQueue(SplashActivity.this);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_launch),
                response -> {
                    mRequestQueue.stop();
                    try {
                        // The response must be a JSON array whose first element is an object; get
                        // throws JSONException for any missing key, which lands in the catch below
                        // with no navigation and no retry.
                        JSONObject jo = (JSONObject) (new JSONArray(response)).get(0);
                        editor = settings.edit();
                        editor.putString("google_client_id", jo.get("google_client_id").toString().trim());
                        // tip_text is stored only in the user's language, while the button texts
                        // are stored in both languages.
                        if (getString(R.string.user_lang).trim().equalsIgnoreCase("ru")) {
                            editor.putString("tip_text", jo.get("tip_text").toString().trim());
                        } else {
                            editor.putString("tip_text", jo.get("tip_text_en").toString().trim());
                        }
                        editor.putString("vk_link", jo.get("vk_link").toString().trim());

                        editor.putString("button_life_ru", jo.get("button_life_ru").toString().trim());
                        editor.putString("button_sub_ru", jo.get("button_sub_ru").toString().trim());
                        editor.putString("button_life_en", jo.get("button_life_en").toString().trim());
                        editor.putString("button_sub_en", jo.get("button_sub_en").toString().trim());

                        // A var_user_store value containing "google" saves the _google package and
                        // version; any other value saves the _rus pair.
                        if ((getString(R.string.var_user_store)).trim().contains("google")) {
                            editor.putString("app_package", jo.get("package_google").toString().trim());
                            editor.putString("app_version", jo.get("version_google").toString().trim());
                        } else {
                            editor.putString("app_package", jo.get("package_rus").toString().trim());
                            editor.putString("app_version", jo.get("version_rus").toString().trim());
                        }

                        //при новом запуске перезагрузим подпищиков
                        editor.putBoolean("reload_girlfriends", true);
                        editor.remove("sub_girlfriends");
                        //очистим обзор приложения
                        editor.remove("girl_ask_rate_app");

                        //при запуске приложения активная вкладка профиль
                        editor.putInt("active_tab", 1);

                        //обнулим страницу и счетчик новсотей
                        editor.putInt("feed_index", 1);
                        editor.putInt("feed_posts_cnt", 0);
                        //при запуске устанавливаем кол-во сообщений в чате
                        editor.putInt("chat_index", 1);
                        editor.putInt("chat_mess_cnt", 0);

                        // A block value of "1" stores user_block, opens BlockActivity if nothing
                        // was started yet, and returns before the normal routing.
                        if (jo.get("block").toString().trim().equals("1")) {
                            editor.putBoolean("user_block", true);
                            editor.apply();
                            if (!isFinishing()) {
                                if (!clicked) {
                                    clicked = true;
                                    Intent intent = new Intent(SplashActivity.this, BlockActivity.class);
                                    startActivity(intent);
                                }
                            }
                            return;
                        }

                        // Commits all the values above on the non-blocked path.
                        editor.apply();
                        //на сервере генерим для активных пользователей
                        //случайное сообщение в профиле для друзей
                        if (!user_id.trim().equalsIgnoreCase("")) {
                            // A signed-in user with a non-empty app_girlfriends_ids set triggers
                            // the random-post request; its result does not affect navigation.
                            Set<String> user_girls = settings.getStringSet(
                                    getString(R.string.app_girlfriends_ids), new HashSet<>());
                            if (!user_girls.isEmpty()) REQ_RANDOM_POST();
                        }
                        //создаем намерения для перехода на MainActivity
                        //или по умол на AuthActivity
                        Intent intent = new Intent(SplashActivity.this, AuthActivity.class);
                        //если авторизованы
                        if (!user_id.trim().equalsIgnoreCase("")) {
                            // Routing: no user_id leads to AuthActivity; a user_id with a stored
                            // pass code leads to PassActivity; without a pass code,
                            // WelcomeActivity is shown until the user_see_welcome key exists, and
                            // MainActivity after that.
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                            //если не задан код доступа перейдем
                            //на экран приветствия
                            if (settings.getString("user_pass_code", "").trim().equalsIgnoreCase("")) {
                                //проверим смотрел ли пользователи
                                //приветственный экран
                                if (!settings.contains("user_see_welcome")) {
                                    intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                                }
                            } else {
                                //или перейдем на экран ввода кода доступа
                                intent = new Intent(SplashActivity.this, PassActivity.class);
                            }
                        }
                        // Several posted start_app calls can each produce a response, so
                        // navigation starts only for the first one and only while the activity is
                        // not finishing.
                        if (!isFinishing() && !clicked) {
                            clicked = true;
                            startActivity(intent);
                        }
                    } catch (JSONException ignored) {
                        mRequestQueue.stop();
                    }
                },
                error -> {
                    mRequestQueue.stop();
                    // A failed launch is asked again, as start_app does while offline.
                    new Handler(Looper.getMainLooper()).postDelayed(this::start_app, getResources().getInteger(R.integer.delay_time_4000));
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("action", "app_launch");
                MyData.put("user_id", user_id);
                MyData.put("user_appid", user_appid);
                MyData.put("user_phonemodel", user_phonemodel);
                MyData.put("user_osmodel", user_osmodel);
                MyData.put("user_gmt", user_gmt);
                // The first configured locale in Locale.toString form, such as "en_US".
                MyData.put("user_locale", (getResources().getConfiguration().getLocales().get(0)).toString().trim());
                // Whole seconds since the Unix epoch; for example, 5,250 ms gives "5".
                MyData.put("user_unix_time", String.valueOf(System.currentTimeMillis()/1000L));
                MyData.put("user_lang", getString(R.string.user_lang));
                MyData.put("user_store", getString(R.string.var_user_store));
                MyData.put("user_version", getString(R.string.var_user_version));
                MyData.put("user_token", user_token);
                // Every request gets a fresh 30-character random hash.
                MyData.put("user_hash", generate_random_hash());

                return MyData;
            }
        };
        // Volley's default timeout, retry count and backoff multiplier.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(mStringRequest);
    }

    //запрос генерирует сообщения в ленте новостей
    private void REQ_RANDOM_POST() {
        RequestQueue mRequestQueue = Volley.newRequestQueue(SplashActivity.this);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.var_app_site) + getString(R.string.app_php_feed_generate),
                response -> mRequestQueue.stop(),
                error -> mRequestQueue.stop()
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("action", "generate_random_post");
                put_base_req_params(MyData);
                return MyData;
            }
        };
        // Only the timeout differs from REQ_LAUNCH; the retry count and backoff use Volley's
        // defaults.
        int socketTimeout = 0;//0 seconds
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(mStringRequest);
    }


    //базовые параметры для запроса на сервер
    private void put_base_req_params(Map<String, String> MyData) {
        // Values come from preferences rather than the static fields, so the request sends what
        // onCreate and the token callback last saved.
        MyData.put("user_id", settings.getString("user_id", ""));
        MyData.put("user_appid", settings.getString("user_appid", ""));
        MyData.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        MyData.put("user_osmodel", settings.getString("user_osmodel", ""));
        MyData.put("user_gmt", settings.getString("user_gmt", ""));
        MyData.put("user_locale", (getResources().getConfiguration().getLocales().get(0)).toString().trim());
        MyData.put("user_unix_time", String.valueOf(System.currentTimeMillis() / 1000L));
        MyData.put("user_token", settings.getString("user_token", ""));
        MyData.put("user_lang", getString(R.string.user_lang));
        MyData.put("user_store", getString(R.string.var_user_store));
        MyData.put("user_version", getString(R.string.var_user_version));
        MyData.put("user_hash", generate_random_hash());
    }

    //получим название телефона
    private static String get_device_model() {
        //обычно это бренд устройства, например huawei
        String manufacturer = Build.MANUFACTURER;

        //а это название модели телефона, например mha-l29
        String model = Build.MODEL;

        //проверим если модель начинается с названия бренда,
        //тогда назволание модели устройства равно что есть в переменной model
        if (model.startsWith(manufacturer)) {
            // When the model already starts with the manufacturer, only the model is returned,
            // with its first letter raised and its spaces kept: "vendor x1" becomes "Vendor x1".
            return up_case(model);
        } else {
            //в противном случае выведем имя бренда с большой буквы
            //к которому мы добовляем пробел и модель телефона
            return (up_case(manufacturer) + " " + model).replace(" ", "_").trim();
        }
    }

    //получим версию операционки
    private static String get_android_ver() {
        String release = Build.VERSION.RELEASE;
        // SDK 33 with release "13" gives "Android:_33_(13)"; up_case changes nothing because the
        // text already starts with an uppercase letter.
        return up_case("Android: " + Build.VERSION.SDK_INT + " (" + release + ")").replace(" ", "_").trim();
    }

    //получим часовой пояс
    private static String get_gmt() {
        // The Calendar's GMT zone does not change the instant; the formatter applies its own
        // default zone to produce the offset.
        Date date_now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        // The "Z" pattern yields a sign and four digits, such as "+0300" or "-0530"; keeping the
        // first three characters gives "+03" or "-05", which drops the minutes.
        return new SimpleDateFormat("Z", Locale.getDefault()).format(date_now).substring(0, 3);
    }

    //сделаем первый символ в слове больше
    private static String up_case(String s) {
        // Returning early keeps charAt(0) from running on an empty string.
        if (s.isEmpty()) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character changes; for example, "android" becomes "Android".
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    //сгенерируем uid для текущего устройства пользователя
    private static String generate_random_userid() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(20);
        // Draws 20 characters from the 36-character alphabet; uppercasing turns the letters to
        // capitals, and the trims change nothing because the alphabet has no spaces.
        for (int i = 0; i < 20; i++)
            sb.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        return (sb.toString()).trim().toUpperCase().trim();
    }

    //сгенерируем хеш для клиента
    private static String generate_random_hash() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(30);
        // Same scheme as the user id but 30 characters long; the alphabet is already lowercase, so
        // toLowerCase changes nothing.
        for (int i = 0; i < 30; i++)
            sb.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        return (sb.toString()).trim().toLowerCase().trim();
    }

    //проверим доступны ли сервисы Google Play
    public boolean is_googleplay_services_available(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, such as missing or outdated Play services, counts as
        // unavailable.
        return (resultCode == ConnectionResult.SUCCESS);
    }

    //проверка на интернет соединение
    public static boolean no_internet_connection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network counts as offline and a connecting one as online; the method is
        // static, so any Context can be passed.
        return (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting());
    }
}
