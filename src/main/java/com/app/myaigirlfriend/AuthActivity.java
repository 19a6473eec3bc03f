/*
 * Presents the sign-in screen, signs the user in through Google One Tap or VK, stores the account
 * fields in the shared preferences file and then moves on to the welcome or main screen. onCreate
 * builds the UI, reads the Google server client id from settings, and prepares the One Tap client
 * only when Play services and that id are both present; the Google button handler repeats those
 * checks before starting a sign-in. Google results arrive through loginResultHandler and VK
 * results through onActivityResult, and both lead to save_user_data followed by go_start. The
 * static clicked flag, reset in onResume, lets only one screen launch through until this activity
 * resumes again, and onResume also carries out a pending logout flagged in settings.
 */
package com.app.myaigirlfriend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AuthActivity extends AppCompatActivity {

    /**
     * Created in onCreate only when Play services are available and a client id is stored;
     * otherwise it stays null, which onResume checks and the Google button guards against before
     * login_with_google_one_tap uses it.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;

    /**
     * Static, so it is shared by every AuthActivity instance: it is set when a screen is launched
     * from here and cleared in onResume, so taps after the first are ignored until this activity
     * is back in the foreground.
     */
    private static boolean clicked = false;
    /**
     * Filled from settings in onCreate; an empty or blank value turns Google sign-in off.
     */
    private static String google_client_id = "";

    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    private SharedPreferences settings;
    /**
     * save_user_data replaces this with a fresh editor; the writes in onCreate and onResume go
     * through whichever editor is current.
     */
    private SharedPreferences.Editor editor;

    /**
     * Background images; onCreate picks one at random, using the max_girlfriends_slides resource
     * as the highest index.
     */
    private static final int[] aigirls = {
            R.drawable.aigirl_1_1,
            R.drawable.aigirl_1_2,
            R.drawable.aigirl_1_3,
            R.drawable.aigirl_1_4,
            R.drawable.aigirl_1_5,
            R.drawable.aigirl_1_6,
            R.drawable.aigirl_2_1,
            R.drawable.aigirl_2_2,
            R.drawable.aigirl_2_3,
            R.drawable.aigirl_2_4,
            R.drawable.aigirl_2_5,
            R.drawable.aigirl_2_6,
            R.drawable.aigirl_3_1,
            R.drawable.aigirl_3_2,
            R.drawable.aigirl_3_3,
            R.drawable.aigirl_3_4,
            R.drawable.aigirl_4_1,
            R.drawable.aigirl_4_2,
            R.drawable.aigirl_4_3,
            R.drawable.aigirl_4_4,
            R.drawable.aigirl_4_5,
            R.drawable.aigirl_5_1,
            R.drawable.aigirl_5_2,
            R.drawable.aigirl_5_3,
            R.drawable.aigirl_5_4,
            R.drawable.aigirl_5_5,
            R.drawable.aigirl_5_6,
            R.drawable.aigirl_6_1,
            R.drawable.aigirl_6_2,
            R.drawable.aigirl_7_1,
            R.drawable.aigirl_7_2,
            R.drawable.aigirl_7_3,
            R.drawable.aigirl_8_1,
            R.drawable.aigirl_8_2,
            R.drawable.aigirl_9_1,
            R.drawable.aigirl_9_2,
            R.drawable.aigirl_9_3,
            R.drawable.aigirl_10_1,
            R.drawable.aigirl_11_1
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));

        hide_system_navigations();

        // An enabled callback with an empty body consumes back presses, so back cannot leave the
        // sign-in screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {}
        });

        VK.addTokenExpiredHandler(() -> {

        });

        // Every account field and flag this activity reads or writes lives in this one private
        // preferences file, whose name comes from a string resource.
        settings = getSharedPreferences(getString(R.string.app_settings), Context.MODE_PRIVATE);

        editor = settings.edit();

        // BlockActivity hands the logout as an extra; onResume's logout reads it from settings.
        if (getIntent().getBooleanExtra("user_logout", false)) editor.putBoolean("user_logout", true).apply();

        Animation anim_fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        Animation anim_glide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.glide);

        ScrollView layout_auth = findViewById(R.id.scroll_auth);

        TextView txt_caption = findViewById(R.id.txt_auth_caption);
        TextView txt_desc = findViewById(R.id.txt_auth_desc);
        TextView txt_policy = findViewById(R.id.txt_auth_policy);
        TextView txt_terms = findViewById(R.id.txt_auth_terms);

        VK.initialize(this);

        Button btn_vk = findViewById(R.id.button_auth_vk);
        Button btn_google = findViewById(R.id.button_auth_google);

        ImageView picture = findViewById(R.id.img_auth_background);

        // nextInt(n + 1) yields 0 through n inclusive, so with the resource at n the index covers
        // the array's first n + 1 entries.
        picture.setImageResource(aigirls[new Random().nextInt(getResources().getInteger(R.integer.max_girlfriends_slides) + 1)]);
        picture.startAnimation(anim_glide);

        layout_auth.startAnimation(anim_fade);

        // The height comes from the system display metrics in pixels; below the screen_min_height
        // resource, the caption and description shrink to 30 and 20 scaled pixels.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int screenHeight_min = getResources().getInteger(R.integer.screen_min_height);

        if (screenHeight < screenHeight_min) {
            txt_caption.setTextSize(30f);
            txt_desc.setTextSize(20f);
        }

        google_client_id = settings.getString("google_client_id", "");

        // The One Tap client and request are built only when both checks pass, so the Google
        // button handler must repeat them before a sign-in is started.
        if (is_googleplay_services_available(AuthActivity.this) && !google_client_id.trim().equalsIgnoreCase("")) {

            oneTapClient = Identity.getSignInClient(this);

            // Accepts both saved passwords and Google ID tokens for the server client id; with
            // auto-select on, a single eligible credential can come back without the account
            // chooser.
            signInRequest = BeginSignInRequest.builder()
                    .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                            .setSupported(true)
                            .build())
                    .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                            .setSupported(true)
                            .setServerClientId(google_client_id)
                            // Show all accounts on the device.
                            .setFilterByAuthorizedAccounts(false)
                            .build())
                    .setAutoSelectEnabled(true)
                    .build();
        }

        // Both legal links open PrivacyActivity after the same connection check and behind the
        // shared clicked guard, passing id 1 for terms and 2 for policy.
        txt_terms.setOnClickListener(view -> {

            if (no_internet_connection(AuthActivity.this)) {

                Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();

                return;
            }

            Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);

            intent.putExtra("id", 1);

            if (!isFinishing() && !clicked){
                clicked = true;
                startActivity(intent);
            }
        });

        txt_policy.setOnClickListener(view -> {

            if (no_internet_connection(AuthActivity.this)) {

                Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();

                return;
            }

            Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);

            intent.putExtra("id", 2);

            if (!isFinishing() && !clicked) {

                clicked = true;

                startActivity(intent);
            }
        });

        btn_google.setOnClickListener(view -> {

            if (no_internet_connection(AuthActivity.this)) {

                Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();

                return;
            }

            if (!is_googleplay_services_available(AuthActivity.this)) {

                Toast.makeText(getApplicationContext(), getString(R.string.error_auth_no_gp_services), Toast.LENGTH_SHORT).show();

                return;
            }

            // Checked here as well as in onCreate, because oneTapClient is null whenever the id
            // was blank when the activity was created.
            if (google_client_id.trim().equalsIgnoreCase("")) {

                Toast.makeText(getApplicationContext(), getString(R.string.google_id_error), Toast.LENGTH_SHORT).show();

                return;
            }

            // The button stays disabled for the delay_time_3000 resource value in milliseconds, so
            // repeated taps cannot start overlapping flows; it is re-enabled on the main looper
            // even if the sign-in sheet is still open.
            btn_google.setEnabled(false);

            new Handler(Looper.getMainLooper()).postDelayed(() -> btn_google.setEnabled(true), getResources().getInteger(R.integer.delay_time_3000));

            login_with_google_one_tap();
        });

        btn_vk.setOnClickListener(view -> {

            if (no_internet_connection(AuthActivity.this)) {

                Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();

                return;
            }

            btn_vk.setEnabled(false);

            new Handler(Looper.getMainLooper()).postDelayed(() -> btn_vk.setEnabled(true), getResources().getInteger(R.integer.delay_time_3000));

            if (!isFinishing()) {

                // Only the email scope is requested; when it is granted, the address comes back on
                // the access token that onActivityResult handles.
                List<VKScope> scopes = new ArrayList<>();

                scopes.add(VKScope.EMAIL);

                VK.login(AuthActivity.this, scopes);
            }
        });
    }

    /**
     * Registered as a field initializer so that it exists before the activity reaches STARTED,
     * which registerForActivityResult requires; login_with_google_one_tap launches it with the One
     * Tap intent sender.
     */
    private final ActivityResultLauncher<IntentSenderRequest> loginResultHandler = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                // Any result other than OK, including the user dismissing the sheet, shows the
                // generic auth_error toast.
                if (result.getResultCode() == RESULT_OK) {

                    try {

                        SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(result.getData());

                        // A blank credential id ends the flow silently: nothing is saved and no
                        // screen is started.
                        if (!credential.getId().trim().equalsIgnoreCase("")) {

                            String id = credential.getId();
                            String nick = credential.getId().split("@")[0];

                            // A non-blank display name is used, otherwise the nick; the photo
                            // falls back to an empty string when it is absent or blank.
                            String name = credential.getDisplayName() != null && !credential.getDisplayName().trim().equalsIgnoreCase("") ?
                                        credential.getDisplayName() :
                                        nick;

                            String mail = credential.getId();

                            String photo_path = credential.getProfilePictureUri() != null && !credential.getProfilePictureUri().toString().trim().equalsIgnoreCase("") ?
                                        credential.getProfilePictureUri().toString().trim() :
                                        "";

                            save_user_data(id, name, mail, photo_path);

                            go_start();
                        }

                    } catch (ApiException e) {
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
                }
            });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // VK.onActivityResult returns true when the result belongs to its login flow; the callback
        // then runs and the method returns without calling super. A null data intent skips VK and
        // goes straight to super.
        if (data != null && VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {

            @Override
            public void onLoginFailed(@NonNull VKAuthException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLogin(@NonNull VKAccessToken vkAccessToken) {

                try {

                    // A user id of 0 is treated as a failed login.
                    if (vkAccessToken.getUserId() != 0) {

                        int uId = vkAccessToken.getUserId();

                        // For user id 123 the stored id is "vk123" and the default name is
                        // "user_123"; a non-blank email containing '@' replaces the name with the
                        // part before it, and a missing email is stored as an empty string. This
                        // path has no photo.
                        String id = "vk" + uId;

                        String name = "user_" + uId;
                        String mail;

                        if (vkAccessToken.getEmail() != null && !vkAccessToken.getEmail().trim().equalsIgnoreCase("")) {

                            mail = vkAccessToken.getEmail();

                            if (mail.trim().contains("@")) {
                                name = mail.split("@")[0];
                            }
                        } else {
                            mail = "";
                        }

                        String photo_path = "";

                        save_user_data(id, name, mail, photo_path);

                        go_start();
                    } else {

                        Toast.makeText(getApplicationContext(), getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception while reading the token or saving it is shown as a toast
                    // rather than propagating out of the callback.
                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        })) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Clearing the static flag here re-arms every launch guard once the user is back on this
        // screen.
        clicked = false;

        // Only the key's presence matters; it is removed before signing out, so the logout runs
        // once per request. VK logout errors are swallowed, and the Google sign-out is skipped
        // when no One Tap client was built.
        if (settings.contains("user_logout")) {

            editor.remove("user_logout");
            editor.apply();

            try {
                VK.logout();
            } catch (Exception ignore) {}

            if (oneTapClient != null) {
                oneTapClient.signOut();
            }
        }
    }

    /**
     * Needs oneTapClient and signInRequest to be non-null, which only the onCreate branch ensures.
     * On success, the returned pending intent is launched through loginResultHandler, and failures
     * from either step appear as toasts. The listeners are bound to this activity, so they are
     * dropped when it stops.
     */
    public void login_with_google_one_tap() {

        oneTapClient.beginSignIn(signInRequest)
            .addOnSuccessListener(this, result -> {
                try {

                    loginResultHandler.launch(new IntentSenderRequest.Builder(result.getPendingIntent().getIntentSender()).build());

                } catch(Exception e){
                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            })
            .addOnFailureListener(this, e -> Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
    }

    /**
     * Starts a new editor and overwrites all four user_ keys in one apply, so a VK login also
     * replaces any previously stored photo with an empty string.
     */
    private void save_user_data(String id, String name, String mail, String photo) {

        editor = settings.edit();

        editor.putString("user_id", id);
        editor.putString("user_name", name);
        editor.putString("user_email", mail);
        editor.putString("user_photo", photo);

        editor.apply();
    }

    /**
     * Goes to WelcomeActivity while the user_see_welcome key has never been written, and to
     * MainActivity otherwise; the value stored under that key is not read. The clicked guard
     * blocks a second start until onResume clears it, and this activity is not finished here.
     */
    private void go_start() {

        Intent go_start = new Intent(AuthActivity.this, MainActivity.class);

        if (!settings.contains("user_see_welcome")) {
            go_start = new Intent(AuthActivity.this, WelcomeActivity.class);
        }

        if (!isFinishing() && !clicked) {

            clicked = true;

            startActivity(go_start);
        }
    }

    /**
     * On API 30 and above, hides the navigation bar through the insets controller, lets a swipe
     * show it temporarily and lays content out behind the system bars; older versions use the
     * immersive-sticky visibility flags instead.
     */
    private void hide_system_navigations() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            getWindow().setDecorFitsSystemWindows(false);

            if (getWindow().getInsetsController() != null) {

                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Builds 30 characters, each drawn uniformly from the 36 lowercase letters and digits; the
     * trim and lowercase calls leave the result unchanged because the alphabet has no spaces or
     * capitals.
     */
    private static String generate_random_hash() {

        Random random = new Random();

        StringBuilder sb = new StringBuilder(30);

        for (int i=0; i<30; i++)
            sb.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));

        return sb.toString().trim().toLowerCase().trim();
    }

    public boolean is_googleplay_services_available(Context context) {

        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Returns true when there is no active network, or when that network is neither connected nor
     * connecting, so a network that is still connecting counts as online.
     */
    public static boolean no_internet_connection(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo == null || !networkInfo.isConnectedOrConnecting();
    }
}
