/*
 * First-run gate screen: the user must tick the agreement box and correctly add two random
 * two-digit numbers before going on. Back presses are swallowed, so Start is the only way forward.
 * A correct answer stores "user_see_welcome" in the app's preferences and opens MainActivity. The
 * static clicked flag blocks repeated launches until onResume clears it.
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
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Random;

public class WelcomeActivity extends AppCompatActivity {

    private SharedPreferences.Editor editor;
    /**
     * Static, so it is shared by every instance of this screen. It is set on the first successful
     * launch and cleared in onResume.
     */
    private static boolean clicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hide_system_navigations();

        // Registered as enabled and tied to this activity's lifecycle, so the system back gesture
        // does nothing while the screen is shown.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //nothing to do
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);


        SharedPreferences settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);
        editor = settings.edit();


        Animation anim_fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        Animation anim_shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        ScrollView welcome = findViewById(R.id.scroll_welcome);
        welcome.startAnimation(anim_fade);

        Button start = findViewById(R.id.button_welcome_start);
        TextView caption = findViewById(R.id.txt_welcome_caption);
        TextView txt_desc_main = findViewById(R.id.txt_welcome_desc_main);
        TextView txt_desc_extra = findViewById(R.id.txt_welcome_desc_extra);
        CheckBox checkBox_start_agree = findViewById(R.id.checkbox_welcome_agree);
        TextView txt_start_question = findViewById(R.id.txt_welcome_question);
        TextView edit_start_question_answer = findViewById(R.id.edit_welcome_answer);


        // 10 + nextInt(90) gives 10 to 99, so the sum runs from 20 to 198; for example 47 + 85 =
        // 132.
        int first_random = 10 + new Random().nextInt(90);
        int second_random = 10 + new Random().nextInt(90);
        txt_start_question.setText(first_random + " + " + second_random + " = ");

        // Shorter displays, measured in raw pixels against a resource threshold, get smaller text
        // so the whole form fits.
        if (Resources.getSystem().getDisplayMetrics().heightPixels < getResources().getInteger(R.integer.screen_min_height)) {
            caption.setTextSize(22);
            txt_desc_main.setTextSize(16);
            txt_desc_extra.setTextSize(16);
            checkBox_start_agree.setTextSize(15);
            txt_start_question.setTextSize(15);
            edit_start_question_answer.setTextSize(15);
        }

        start.setOnClickListener(view -> {

            // The agreement is checked first. If the box is unticked it shakes, and the answer is
            // not looked at.
            if (checkBox_start_agree.isChecked()) {
                String q = edit_start_question_answer.getText().toString().trim();

                if (q.equalsIgnoreCase("")) {
                    edit_start_question_answer.startAnimation(anim_shake);
                    return;
                }
                // Follows from the sum range: a valid answer has 2 or 3 characters, so "5" or
                // "1000" shakes before any parsing.
                if (q.length() <= 1) {
                    edit_start_question_answer.startAnimation(anim_shake);
                    return;
                }
                if (q.length() > 3) {
                    edit_start_question_answer.startAnimation(anim_shake);
                    return;
                }
                int user_answer = Integer.parseInt(q);
                int correct_answer = first_random + second_random;

                // A wrong sum only shakes the field. The question stays the same, so the user can
                // try again.
                if (user_answer == correct_answer) {

                    // The isFinishing check and the clicked flag stop a fast double tap from
                    // starting MainActivity twice.
                    if (!this.isFinishing()) {
                        if (!clicked) {
                            clicked = true;
                            // The flag is written before MainActivity starts. This screen is not
                            // finished here, so it stays on the back stack.
                            editor.putBoolean("user_see_welcome", true);
                            editor.apply();
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        }
                    }

                } else {
                    edit_start_question_answer.startAnimation(anim_shake);
                }

            } else {
                checkBox_start_agree.startAnimation(anim_shake);
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the guard whenever this screen comes back to the front, so Start works again
        // after returning from MainActivity.
        clicked = false;
    }

    private void hide_system_navigations() {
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
