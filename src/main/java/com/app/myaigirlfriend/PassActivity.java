/*
 * Keeps MainActivity behind a passcode stored in the app's shared preferences. onCreate locks the
 * screen to portrait, hides the navigation bar and ignores back presses. It also appends the
 * stored hint to the description text. The OK button compares the typed text with the stored code,
 * trimmed and ignoring case. On a match it starts MainActivity, otherwise it shakes the field. A
 * blank stored code lets any tap through, guarded by the static clicked flag that onResume clears.
 */
package com.app.myaigirlfriend;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class PassActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares it. Only the empty-code path sets it, and
     * onResume clears it, so that path launches MainActivity at most once per return to this
     * screen.
     */
    private static boolean clicked = false;

    private Animation shake;
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setNavigationBarColor(ContextCompat.getColor(PassActivity.this, R.color.color_black));
        hide_system_navigations();

        // Back navigation is disabled on the password screen
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });

        settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);

        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        TextView txt_cap = findViewById(R.id.txt_pass_cap);
        TextView txt_desc = findViewById(R.id.txt_pass_desc);

        TextView edit_pass = findViewById(R.id.edit_pass);

        // On displays shorter than the screen_min_height resource, the caption and description
        // shrink to 24 and 16 sp.
        if(Resources.getSystem().getDisplayMetrics().heightPixels < getResources().getInteger(R.integer.screen_min_height) ){

            txt_cap.setTextSize(24);
            txt_desc.setTextSize(16);
        }

        txt_desc.setText(getString(R.string.pass_desc) + " " + settings.getString("user_pass_hint", ""));

        Button button_pass_ok = findViewById(R.id.button_pass_ok);
        button_pass_ok.setOnClickListener(view -> {

            Intent nextActivity = new Intent(PassActivity.this, MainActivity.class);

            String user_pass_code = settings.getString("user_pass_code","");

            // A blank or whitespace-only stored code means no passcode is set, so the typed text
            // is not checked at all.
            if (user_pass_code.trim().equalsIgnoreCase("")){

                if (!PassActivity.this.isFinishing()) {

                    if (!clicked){

                        clicked = true;
                        startActivity(nextActivity);
                    }
                }

                return;
            }

            // Both sides are trimmed and compared ignoring case, so a stored "Ab1 " matches a
            // typed " ab1". This branch does not consult clicked.
            if (user_pass_code.trim().equalsIgnoreCase(edit_pass.getText().toString().trim())){

                startActivity(nextActivity);
            }
            else{

                edit_pass.startAnimation(shake);
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();

        clicked = false;
    }

    /**
     * From API 30 only the navigation bar is hidden, through the insets controller, and a swipe
     * shows it briefly. Older versions set immersive-sticky flags on the decor view instead.
     */
    private void hide_system_navigations() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            PassActivity.this.getWindow().setDecorFitsSystemWindows(false);

            if (PassActivity.this.getWindow().getInsetsController() != null) {

                PassActivity.this.getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                PassActivity.this.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }

        } else {
            PassActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
