/*
 * Shows a blocking screen whose only way forward is an exit button; the button reopens
 * AuthActivity with a user_logout extra, which AuthActivity turns into a sign-out. Back presses
 * are consumed, the screen is locked to portrait with the navigation bar hidden, and the texts
 * shrink on short displays.
 */
package com.app.myaigirlfriend;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class BlockActivity extends AppCompatActivity {

    /**
     * Static guard shared across instances: the first exit tap sets it, so repeated taps start
     * AuthActivity only once, and onResume clears it.
     */
    private static boolean clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_block);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));

        hide_system_navigations();

        // An enabled callback with an empty body swallows back presses, leaving the exit button as
        // the only way off this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {}
        });

        TextView txt_block_cap = findViewById(R.id.txt_block_cap);
        TextView txt_block_desc = findViewById(R.id.txt_block_desc);

        // The same pixel-height check against screen_min_height as on the sign-in screen,
        // shrinking the texts here to 24 and 16 scaled pixels.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int screenHeight_min = getResources().getInteger(R.integer.screen_min_height);

        if (screenHeight < screenHeight_min) {
            txt_block_cap.setTextSize(24f);
            txt_block_desc.setTextSize(16f);
        }

        Button btn_exit = findViewById(R.id.button_block_exit);

        btn_exit.setOnClickListener(view -> {

            Intent intent = new Intent(getApplicationContext(), AuthActivity.class);

            intent.putExtra("user_logout", true);

            if (!isFinishing() && !clicked){

                clicked = true;

                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        clicked = false;
    }

    /**
     * The same immersive setup as the sign-in screen: the insets controller with swipe-to-show
     * bars on API 30 and above, and the visibility flags below that.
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
}
