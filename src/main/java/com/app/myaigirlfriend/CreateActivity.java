/*
 * Runs a multi-step wizard that collects a character's traits through single-choice radio lists, a
 * multi-select interest list and a name and age form, then asks a server to generate a portrait
 * and, once the user accepts it, to save the character. Each step's choice is written to
 * SharedPreferences under girlfriend_* keys when Next is pressed, and show_step reads those keys
 * back to restore the checked option and the preview image, so preferences are the shared store
 * between steps and between the two network calls. The static step counter and the
 * generate_complete flag decide which panel is shown and whether Try again repeats generation or
 * the save. Generation stores the returned image URL, seed and prompt, which the save request
 * sends back; a successful save clears the wizard keys and opens the main screen.
 */
package com.app.myaigirlfriend;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity hosts all twelve panels: eleven wizard steps plus a shared result panel. Each panel
 * is a ScrollView switched between GONE and VISIBLE, with no separate screens, so every navigation
 * path goes through hide_all_navigations first and then shows one panel.
 */
public class CreateActivity extends AppCompatActivity {

    /**
     * Alphabet for generate_random_hash: ten digits plus twenty-six lowercase letters, thirty-six
     * symbols in all.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * Holds the wizard answers, the generated result and the user credentials sent with every
     * request.
     */
    private SharedPreferences settings;
    /**
     * Replaced with a fresh editor at the start of each Next click; the network callbacks and
     * remove_creating_settings also write through this field.
     */
    private SharedPreferences.Editor editor;

    /**
     * Fade replays each time a panel or header appears; shake is the only feedback for invalid or
     * missing input on the form steps.
     */
    private Animation fade;
    private Animation shake;

    /**
     * Acts as the live preview: each radio change swaps in a bundled drawable, and after
     * generation Glide loads the returned photo into it.
     */
    private ImageView background;
    private ImageView gradiend_all;
    private ImageView gradiend_bottom;

    private ImageView back;
    private ImageView close;

    /**
     * Visible only between show_loading and the next call to hide_all_navigations.
     */
    private SpinKitView loader;
    private TextView loader_txt;

    private TextView cap;
    private TextView desc;

    private Button next;
    private Button follow;

    /**
     * Recreate restarts the wizard at step 1; try_again repeats whichever network action last
     * failed.
     */
    private TextView recreate;
    private Button try_again;

    private ScrollView scroll_type;
    private RadioButton type_ordinary;
    private RadioButton type_mysterious;
    private RadioButton type_shy;
    private RadioButton type_flirty;
    private RadioButton type_optimistic;
    private RadioButton type_pessimistic;

    private ScrollView scroll_appearance;
    private RadioButton app_white;
    private RadioButton app_black;
    private RadioButton app_latin;
    private RadioButton app_asian;
    private RadioButton app_indian;
    private RadioButton app_arab;

    private ScrollView scroll_figure;
    private RadioButton figure_slim;
    private RadioButton figure_fit;
    private RadioButton figure_hourglass;
    private RadioButton figure_curvy;

    private ScrollView scroll_eyes;
    private RadioButton eyes_brown;
    private RadioButton eyes_blue;
    private RadioButton eyes_gray;
    private RadioButton eyes_green;
    private RadioButton eyes_hazel;

    private ScrollView scroll_hair_color;
    private RadioButton hair_color_blonde;
    private RadioButton hair_color_brunette;
    private RadioButton hair_color_red;
    private RadioButton hair_color_white;
    private RadioButton hair_color_black;
    private RadioButton hair_color_blue;

    private ScrollView scroll_hair_length;
    private RadioButton hair_length_long;
    private RadioButton hair_length_short;

    private ScrollView scroll_breast;
    private RadioButton breast_small;
    private RadioButton breast_mediun;
    private RadioButton breast_big;

    private ScrollView scroll_tattoo;
    private RadioButton tattoo_no;
    private RadioButton tattoo_yes;

    private ScrollView scroll_glasses;
    private RadioButton glasses_no;
    private RadioButton glasses_yes_glasses;
    private RadioButton glasses_yes_sunglasses;

    private ScrollView scroll_interests;
    private RadioButton interests_art;
    private RadioButton interests_cooking;
    private RadioButton interests_reading;
    private RadioButton interests_music;
    private RadioButton interests_movies;
    private RadioButton interests_yoga;
    private RadioButton interests_dancing;
    private RadioButton interests_gaming;
    private RadioButton interests_cars;
    private RadioButton interests_pets;
    private RadioButton interests_traveling;
    private RadioButton interests_languages;
    private RadioButton interests_technologies;

    private ScrollView scroll_nameage;
    private EditText name_edit;
    private EditText age_edit;

    private ScrollView scroll_result;

    private ImageView img_create_fail;

    /**
     * Static, so every instance of this activity shares one value. onDestroy and a successful save
     * put it back to 1, and show_step clamps it between 1 and the max_girlfriend_create_steps
     * resource.
     */
    private static int step = 1;
    /**
     * Set to true only by show_success. While true, try_again sends the save request instead of
     * generating again; recreate, onDestroy and a successful save reset it.
     */
    private static boolean generate_complete = false;
    /**
     * Stops a response callback from launching a follow-up screen twice; onResume clears it so the
     * flow can navigate again once this screen is back in front.
     */
    private static boolean clicked = false;

    /**
     * Returning an empty string drops the inserted text, and returning null keeps it unchanged. A
     * typed character that appears in the list, for example '#' or '@', is discarded, while 'a'
     * goes through.
     */
    private final InputFilter filter_name = (source, start, end, dest, dstart, dend) -> {
        // String.contains is applied to the whole inserted chunk, so each single keystroke is
        // tested against every listed character.
        if (source != null && ";,./\\=?~#^|$%&*!@№(){}[]<>+".contains("" + source)) {
            return "";
        }
        return null;
    };

    /**
     * Binds every view, wires all listeners and finally shows the panel for the current static
     * step. The method exits early when no user is stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        // Portrait is forced here, so the layout never has to handle landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The navigation bar is coloured before hide_system_navigations, so it stays black if the
        // system shows it again.
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));

        hide_system_navigations();

        // The file name comes from a string resource, so the same preferences file can be opened
        // under that name anywhere in the app.
        settings = getSharedPreferences(getString(R.string.app_settings), MODE_PRIVATE);
        editor = settings.edit();

        fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        loader = findViewById(R.id.progress_create);
        loader_txt = findViewById(R.id.txt_progress_create);

        cap = findViewById(R.id.txt_create_caption);
        desc = findViewById(R.id.txt_create_desc);

        // The background starts with no image; the first show_step call assigns the preview
        // drawable.
        background = findViewById(R.id.img_create_background);
        background.setDrawingCacheEnabled(true);
        gradiend_all = findViewById(R.id.img_create_gradiend_all);
        gradiend_bottom = findViewById(R.id.img_create_gradiend_bottom);

        back = findViewById(R.id.img_create_back);
        close = findViewById(R.id.img_create_close);

        next = findViewById(R.id.button_create_next);
        recreate = findViewById(R.id.txt_create_result_recreate);

        // Uses the full display height in pixels from system resources.
        // TextView.setTextSize(float) takes sp values, so on short screens the caption,
        // description, loader and recreate texts shrink to these sizes.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        if(screenHeight < getResources().getInteger(R.integer.screen_min_height)) {
            cap.setTextSize(22f);
            desc.setTextSize(16f);
            loader_txt.setTextSize(20f);
            recreate.setTextSize(14f);
        }

        // A missing or blank user_id ends the activity. The return is needed because finish() does
        // not stop onCreate, and without it the rest would bind listeners and call show_step on a
        // screen that is closing.
        if(settings.getString("user_id", "").trim().equalsIgnoreCase("")) {
            finish();
            return;
        }

        scroll_type = findViewById(R.id.scroll_create_type);
        type_ordinary = findViewById(R.id.rb_create_type_ordinary);
        type_mysterious = findViewById(R.id.rb_create_type_mysterious);
        type_shy = findViewById(R.id.rb_create_type_shy);
        type_flirty = findViewById(R.id.rb_create_type_flirty);
        type_optimistic = findViewById(R.id.rb_create_type_optimistic);
        type_pessimistic = findViewById(R.id.rb_create_type_pessimistic);

        // Each single-choice group only swaps the preview image while the user browses; nothing is
        // saved until Next is pressed. For example, picking the mysterious option shows
        // aigirl_1_2.
        RadioGroup rg_type = findViewById(R.id.rg_create_type);
        rg_type.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_type_ordinary) {
                background.setImageResource(R.drawable.aigirl_1_1);
            } else if(checkedId == R.id.rb_create_type_mysterious) {
                background.setImageResource(R.drawable.aigirl_1_2);
            } else if(checkedId == R.id.rb_create_type_shy) {
                background.setImageResource(R.drawable.aigirl_1_3);
            } else if(checkedId == R.id.rb_create_type_flirty) {
                background.setImageResource(R.drawable.aigirl_1_4);
            } else if(checkedId == R.id.rb_create_type_optimistic) {
                background.setImageResource(R.drawable.aigirl_1_5);
            } else if(checkedId == R.id.rb_create_type_pessimistic) {
                background.setImageResource(R.drawable.aigirl_1_6);
            }
        });

        // Appearance uses the same pattern, with drawables aigirl_2_1 to aigirl_2_6 in button
        // order.
        scroll_appearance = findViewById(R.id.scroll_create_appearance);
        app_white = findViewById(R.id.rb_create_app_white);
        app_black = findViewById(R.id.rb_create_app_black);
        app_latin = findViewById(R.id.rb_create_app_latin);
        app_asian = findViewById(R.id.rb_create_app_asian);
        app_indian = findViewById(R.id.rb_create_app_indian);
        app_arab = findViewById(R.id.rb_create_app_arab);

        RadioGroup rg_apps = findViewById(R.id.rg_create_appearance);
        rg_apps.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_app_white) {
                background.setImageResource(R.drawable.aigirl_2_1);
            } else if(checkedId == R.id.rb_create_app_black) {
                background.setImageResource(R.drawable.aigirl_2_2);
            } else if(checkedId == R.id.rb_create_app_latin) {
                background.setImageResource(R.drawable.aigirl_2_3);
            } else if(checkedId == R.id.rb_create_app_asian) {
                background.setImageResource(R.drawable.aigirl_2_4);
            } else if(checkedId == R.id.rb_create_app_indian) {
                background.setImageResource(R.drawable.aigirl_2_5);
            } else if(checkedId == R.id.rb_create_app_arab) {
                background.setImageResource(R.drawable.aigirl_2_6);
            }
        });

        // Figure options map to aigirl_3_1 to aigirl_3_4 in button order.
        scroll_figure = findViewById(R.id.scroll_create_figure);
        figure_slim = findViewById(R.id.rb_create_figure_slim);
        figure_fit = findViewById(R.id.rb_create_figure_fit);
        figure_hourglass = findViewById(R.id.rb_create_figure_hourglass);
        figure_curvy = findViewById(R.id.rb_create_figure_curvy);

        RadioGroup rg_create_figure = findViewById(R.id.rg_create_figure);
        rg_create_figure.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_figure_slim) {
                background.setImageResource(R.drawable.aigirl_3_1);
            } else if(checkedId == R.id.rb_create_figure_fit) {
                background.setImageResource(R.drawable.aigirl_3_2);
            } else if(checkedId == R.id.rb_create_figure_hourglass) {
                background.setImageResource(R.drawable.aigirl_3_3);
            } else if(checkedId == R.id.rb_create_figure_curvy) {
                background.setImageResource(R.drawable.aigirl_3_4);
            }
        });

        // Eye colour options map to aigirl_4_1 to aigirl_4_5.
        scroll_eyes = findViewById(R.id.scroll_create_eyes);
        eyes_brown = findViewById(R.id.rb_create_eyes_brown);
        eyes_blue = findViewById(R.id.rb_create_eyes_blue);
        eyes_gray = findViewById(R.id.rb_create_eyes_gray);
        eyes_green = findViewById(R.id.rb_create_eyes_green);
        eyes_hazel = findViewById(R.id.rb_create_eyes_hazel);

        RadioGroup rg_eyes = findViewById(R.id.rg_create_eyes);
        rg_eyes.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_eyes_brown) {
                background.setImageResource(R.drawable.aigirl_4_1);
            } else if(checkedId == R.id.rb_create_eyes_blue) {
                background.setImageResource(R.drawable.aigirl_4_2);
            } else if(checkedId == R.id.rb_create_eyes_gray) {
                background.setImageResource(R.drawable.aigirl_4_3);
            } else if(checkedId == R.id.rb_create_eyes_green) {
                background.setImageResource(R.drawable.aigirl_4_4);
            } else if(checkedId == R.id.rb_create_eyes_hazel) {
                background.setImageResource(R.drawable.aigirl_4_5);
            }
        });

        // Hair colour options map to aigirl_5_1 to aigirl_5_6.
        scroll_hair_color = findViewById(R.id.scroll_create_hair_color);
        hair_color_blonde = findViewById(R.id.rb_create_hair_color_blonde);
        hair_color_brunette = findViewById(R.id.rb_create_hair_color_brunette);
        hair_color_red = findViewById(R.id.rb_create_hair_color_red);
        hair_color_white = findViewById(R.id.rb_create_hair_color_white);
        hair_color_black = findViewById(R.id.rb_create_hair_color_black);
        hair_color_blue = findViewById(R.id.rb_create_hair_color_blue);

        RadioGroup rg_hair_color = findViewById(R.id.rg_create_hair_color);
        rg_hair_color.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_hair_color_blonde) {
                background.setImageResource(R.drawable.aigirl_5_1);
            } else if(checkedId == R.id.rb_create_hair_color_brunette) {
                background.setImageResource(R.drawable.aigirl_5_2);
            } else if(checkedId == R.id.rb_create_hair_color_red) {
                background.setImageResource(R.drawable.aigirl_5_3);
            } else if(checkedId == R.id.rb_create_hair_color_white) {
                background.setImageResource(R.drawable.aigirl_5_4);
            } else if(checkedId == R.id.rb_create_hair_color_black) {
                background.setImageResource(R.drawable.aigirl_5_5);
            } else if(checkedId == R.id.rb_create_hair_color_blue) {
                background.setImageResource(R.drawable.aigirl_5_6);
            }
        });

        // Hair length has two options, aigirl_6_1 and aigirl_6_2.
        scroll_hair_length = findViewById(R.id.scroll_create_hair_length);
        hair_length_long = findViewById(R.id.rb_create_hair_length_long);
        hair_length_short = findViewById(R.id.rb_create_hair_length_short);

        RadioGroup rg_hair_length = findViewById(R.id.rg_create_hair_length);
        rg_hair_length.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_hair_length_long) {
                background.setImageResource(R.drawable.aigirl_6_1);
            } else if(checkedId == R.id.rb_create_hair_length_short) {
                background.setImageResource(R.drawable.aigirl_6_2);
            }
        });

        // Three size options map to aigirl_7_1 to aigirl_7_3.
        scroll_breast = findViewById(R.id.scroll_create_breast);
        breast_small = findViewById(R.id.rb_create_breast_small);
        breast_mediun = findViewById(R.id.rb_create_breast_medium);
        breast_big = findViewById(R.id.rb_create_breast_big);

        RadioGroup rg_breast = findViewById(R.id.rg_create_breast);
        rg_breast.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_breast_small) {
                background.setImageResource(R.drawable.aigirl_7_1);
            } else if(checkedId == R.id.rb_create_breast_medium) {
                background.setImageResource(R.drawable.aigirl_7_2);
            } else if(checkedId == R.id.rb_create_breast_big) {
                background.setImageResource(R.drawable.aigirl_7_3);
            }
        });

        // The tattoo step has two options, aigirl_8_1 and aigirl_8_2.
        scroll_tattoo = findViewById(R.id.scroll_create_tattoo);
        tattoo_no = findViewById(R.id.rb_create_tattoo_no);
        tattoo_yes = findViewById(R.id.rb_create_tattoo_yes);

        RadioGroup rg_tattoo = findViewById(R.id.rg_create_tattoo);
        rg_tattoo.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_tattoo_no) {
                background.setImageResource(R.drawable.aigirl_8_1);
            } else if(checkedId == R.id.rb_create_tattoo_yes) {
                background.setImageResource(R.drawable.aigirl_8_2);
            }
        });

        // The view names differ from the ids: glasses_yes_glasses is rb_create_glasses_yes and
        // glasses_yes_sunglasses is rb_create_sunglasses_yes.
        scroll_glasses = findViewById(R.id.scroll_create_glasses);
        glasses_no = findViewById(R.id.rb_create_glasses_no);
        glasses_yes_glasses = findViewById(R.id.rb_create_glasses_yes);
        glasses_yes_sunglasses = findViewById(R.id.rb_create_sunglasses_yes);

        RadioGroup rg_glasses = findViewById(R.id.rg_create_glasses);
        // The first test is a separate if, but checkedId matches at most one id, so exactly one
        // image is set, as a single chain would do.
        rg_glasses.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_create_glasses_no) {
                background.setImageResource(R.drawable.aigirl_9_1);
            }

            if(checkedId == R.id.rb_create_glasses_yes) {
                background.setImageResource(R.drawable.aigirl_9_2);
            } else if(checkedId == R.id.rb_create_sunglasses_yes) {
                background.setImageResource(R.drawable.aigirl_9_3);
            }
        });

        // Interests are thirteen independent RadioButtons with no listener-driven preview; the
        // step 10 panel uses one fixed image.
        scroll_interests = findViewById(R.id.scroll_create_interests);
        interests_art = findViewById(R.id.rb_create_interests_art);
        interests_cooking = findViewById(R.id.rb_create_interests_cooking);
        interests_reading = findViewById(R.id.rb_create_interests_reading);
        interests_music = findViewById(R.id.rb_create_interests_music);
        interests_movies = findViewById(R.id.rb_create_interests_movies);
        interests_yoga = findViewById(R.id.rb_create_interests_yoga);
        interests_dancing = findViewById(R.id.rb_create_interests_dancing);
        interests_gaming = findViewById(R.id.rb_create_interests_gaming);
        interests_cars = findViewById(R.id.rb_create_interests_cars);
        interests_pets = findViewById(R.id.rb_create_interests_pets);
        interests_traveling = findViewById(R.id.rb_create_interests_traveling);
        interests_languages = findViewById(R.id.rb_create_interests_languages);
        interests_technologies = findViewById(R.id.rb_create_interests_technologies);

        // A RadioButton cannot be unchecked by a click on its own, so the selected flag tracks the
        // real on or off state. On the first click the button checks itself, then the listener
        // sets checked true and selected true. On the second click checked becomes false and
        // selected false. The order matters: checked is set from the old selected value before
        // selected flips.
        interests_art.setOnClickListener(view -> {
            interests_art.setChecked(!interests_art.isSelected());
            interests_art.setSelected(!interests_art.isSelected());
        });
        interests_cooking.setOnClickListener(view -> {
            interests_cooking.setChecked(!interests_cooking.isSelected());
            interests_cooking.setSelected(!interests_cooking.isSelected());
        });
        interests_reading.setOnClickListener(view -> {
            interests_reading.setChecked(!interests_reading.isSelected());
            interests_reading.setSelected(!interests_reading.isSelected());
        });
        interests_music.setOnClickListener(view -> {
            interests_music.setChecked(!interests_music.isSelected());
            interests_music.setSelected(!interests_music.isSelected());
        });
        interests_movies.setOnClickListener(view -> {
            interests_movies.setChecked(!interests_movies.isSelected());
            interests_movies.setSelected(!interests_movies.isSelected());
        });
        interests_yoga.setOnClickListener(view -> {
            interests_yoga.setChecked(!interests_yoga.isSelected());
            interests_yoga.setSelected(!interests_yoga.isSelected());
        });
        interests_dancing.setOnClickListener(view -> {
            interests_dancing.setChecked(!interests_dancing.isSelected());
            interests_dancing.setSelected(!interests_dancing.isSelected());
        });
        interests_gaming.setOnClickListener(view -> {
            interests_gaming.setChecked(!interests_gaming.isSelected());
            interests_gaming.setSelected(!interests_gaming.isSelected());
        });
        interests_cars.setOnClickListener(view -> {
            interests_cars.setChecked(!interests_cars.isSelected());
            interests_cars.setSelected(!interests_cars.isSelected());
        });
        interests_pets.setOnClickListener(view -> {
            interests_pets.setChecked(!interests_pets.isSelected());
            interests_pets.setSelected(!interests_pets.isSelected());
        });
        interests_traveling.setOnClickListener(view -> {
            interests_traveling.setChecked(!interests_traveling.isSelected());
            interests_traveling.setSelected(!interests_traveling.isSelected());
        });
        interests_languages.setOnClickListener(view -> {
            interests_languages.setChecked(!interests_languages.isSelected());
            interests_languages.setSelected(!interests_languages.isSelected());
        });
        interests_technologies.setOnClickListener(view -> {
            interests_technologies.setChecked(!interests_technologies.isSelected());
            interests_technologies.setSelected(!interests_technologies.isSelected());
        });

        // Only the name field gets the character filter; the age text is checked when Next is
        // pressed on step 11.
        scroll_nameage = findViewById(R.id.scroll_create_nameage);
        name_edit = findViewById(R.id.edit_create_name);
        name_edit.setFilters(new InputFilter[]{filter_name});
        age_edit = findViewById(R.id.edit_create_age);

        // The result panel is shared by success and failure; follow and try_again inside it are
        // shown selectively by show_success and show_fail.
        scroll_result = findViewById(R.id.scroll_create_result);
        follow = findViewById(R.id.button_create_result_create);
        try_again = findViewById(R.id.button_create_result_tryagain);
        img_create_fail = findViewById(R.id.img_create_fail);

        // Goes back to step 1 without clearing saved answers, so each step reopens with the
        // previous choice restored.
        recreate.setOnClickListener(view -> {
            step = 1;
            generate_complete = false;
            show_step(step);
        });

        // Try again is disabled for the delay_time_2000 interval to block rapid repeat taps.
        // generate_complete decides which request is retried: after a successful generation only
        // the save is repeated, so the image already shown is kept.
        try_again.setOnClickListener(view -> {
            try_again.setEnabled(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try_again.setEnabled(true);
            }, getResources().getInteger(R.integer.delay_time_2000));

            if(generate_complete) {
                create_new_girlfriend();
            } else {
                generate_new_girlfriend();
            }
        });

        // Backing out of step 1 closes the screen; on any later step it steps back one panel and
        // restores that step's saved choice.
        back.setOnClickListener(view -> {
            if(step <= 1) {
                step = 1;

                finish();
            } else {
                step = step - 1;

                show_step(step);
            }
        });

        // Close goes through the back-press dispatcher, so it acts like the system back key rather
        // than stepping back a panel.
        close.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());

        // A new editor is taken for each click. The block for the current step records its answer,
        // usually as the 1-based position of the checked button in layout order. Steps 1 to 9 then
        // fall through to apply, increment and show the next panel. Steps 10 and 11 may return
        // early on bad input, and step 11 leaves through generation.
        next.setOnClickListener(view -> {
            editor = settings.edit();
            if(step == 1) {
                // Only one button in a RadioGroup can be checked, so at most one pair of puts
                // runs. Step 1 also stores the button label as girlfriend_type, which the save
                // request sends as text.
                if(type_ordinary.isChecked()) {
                    editor.putInt("girlfriend_type_pos", 1);
                    editor.putString("girlfriend_type", type_ordinary.getText().toString().trim());
                }
                if(type_mysterious.isChecked()) {
                    editor.putInt("girlfriend_type_pos", 2);
                    editor.putString("girlfriend_type", type_mysterious.getText().toString().trim());
                }
                if(type_shy.isChecked()) {
                    editor.putInt("girlfriend_type_pos", 3);
                    editor.putString("girlfriend_type", type_shy.getText().toString().trim());
                }
                if(type_flirty.isChecked()) {
                    editor.putInt("girlfriend_type_pos", 4);
                    editor.putString("girlfriend_type", type_flirty.getText().toString().trim());
                }
                if(type_optimistic.isChecked()) {
                    editor.putInt("girlfriend_type_pos", 5);
                    editor.putString("girlfriend_type", type_optimistic.getText().toString().trim());
                }
                if(type_pessimistic.isChecked()) {
                    editor.putInt("girlfriend_type_pos", 6);
                    editor.putString("girlfriend_type", type_pessimistic.getText().toString().trim());
                }
            }

            // The remaining single-choice steps store only the position, for example 3 for the
            // third option. Generation sends these numbers to the server.
            if(step == 2) {
                if(app_white.isChecked()) {
                    editor.putInt("girlfriend_appearance_pos", 1);
                }
                if(app_black.isChecked()) {
                    editor.putInt("girlfriend_appearance_pos", 2);
                }
                if(app_latin.isChecked()) {
                    editor.putInt("girlfriend_appearance_pos", 3);
                }
                if(app_asian.isChecked()) {
                    editor.putInt("girlfriend_appearance_pos", 4);
                }
                if(app_indian.isChecked()) {
                    editor.putInt("girlfriend_appearance_pos", 5);
                }
                if(app_arab.isChecked()) {
                    editor.putInt("girlfriend_appearance_pos", 6);
                }
            }

            if(step == 3) {
                if(figure_slim.isChecked()) {
                    editor.putInt("girlfriend_figure_pos", 1);
                }
                if(figure_fit.isChecked()) {
                    editor.putInt("girlfriend_figure_pos", 2);
                }
                if(figure_hourglass.isChecked()) {
                    editor.putInt("girlfriend_figure_pos", 3);
                }
                if(figure_curvy.isChecked()) {
                    editor.putInt("girlfriend_figure_pos", 4);
                }
            }

            if(step == 4) {
                if(eyes_brown.isChecked()) {
                    editor.putInt("girlfriend_eyes_pos", 1);
                }
                if(eyes_blue.isChecked()) {
                    editor.putInt("girlfriend_eyes_pos", 2);
                }
                if(eyes_gray.isChecked()) {
                    editor.putInt("girlfriend_eyes_pos", 3);
                }
                if(eyes_green.isChecked()) {
                    editor.putInt("girlfriend_eyes_pos", 4);
                }
                if(eyes_hazel.isChecked()) {
                    editor.putInt("girlfriend_eyes_pos", 5);
                }
            }

            if(step == 5) {
                if(hair_color_blonde.isChecked()) {
                    editor.putInt("girlfriend_hair_color_pos", 1);
                }
                if(hair_color_brunette.isChecked()) {
                    editor.putInt("girlfriend_hair_color_pos", 2);
                }
                if(hair_color_red.isChecked()) {
                    editor.putInt("girlfriend_hair_color_pos", 3);
                }
                if(hair_color_white.isChecked()) {
                    editor.putInt("girlfriend_hair_color_pos", 4);
                }
                if(hair_color_black.isChecked()) {
                    editor.putInt("girlfriend_hair_color_pos", 5);
                }
                if(hair_color_blue.isChecked()) {
                    editor.putInt("girlfriend_hair_color_pos", 6);
                }
            }

            if(step == 6) {
                if(hair_length_long.isChecked()) {
                    editor.putInt("girlfriend_hair_length_pos", 1);
                }
                if(hair_length_short.isChecked()) {
                    editor.putInt("girlfriend_hair_length_pos", 2);
                }
            }

            if(step == 7) {
                if(breast_small.isChecked()) {
                    editor.putInt("girlfriend_breast_pos", 1);
                }
                if(breast_mediun.isChecked()) {
                    editor.putInt("girlfriend_breast_pos", 2);
                }
                if(breast_big.isChecked()) {
                    editor.putInt("girlfriend_breast_pos", 3);
                }
            }

            if(step == 8) {
                if(tattoo_no.isChecked()) {
                    editor.putInt("girlfriend_tattoo_pos", 1);
                }
                if(tattoo_yes.isChecked()) {
                    editor.putInt("girlfriend_tattoo_pos", 2);
                }
            }

            if(step == 9) {
                if(glasses_no.isChecked()) {
                    editor.putInt("girlfriend_glasses_pos", 1);
                }
                if(glasses_yes_glasses.isChecked()) {
                    editor.putInt("girlfriend_glasses_pos", 2);
                }
                if(glasses_yes_sunglasses.isChecked()) {
                    editor.putInt("girlfriend_glasses_pos", 3);
                }
            }

            if(step == 10) {
                // Builds two parallel lists, in button order: display labels, and one letter per
                // button from a for art to m for technologies.
                String interests_text = "";
                String interests_pos = "";
                if(interests_art.isChecked()) {
                    interests_text += ", " + interests_art.getText().toString().trim();
                    interests_pos += ",a";
                }
                if(interests_cooking.isChecked()) {
                    interests_text += ", " + interests_cooking.getText().toString().trim();
                    interests_pos += ",b";
                }
                if(interests_reading.isChecked()) {
                    interests_text += ", " + interests_reading.getText().toString().trim();
                    interests_pos += ",c";
                }
                if(interests_music.isChecked()) {
                    interests_text += ", " + interests_music.getText().toString().trim();
                    interests_pos += ",d";
                }
                if(interests_movies.isChecked()) {
                    interests_text += ", " + interests_movies.getText().toString().trim();
                    interests_pos += ",e";
                }
                if(interests_yoga.isChecked()) {
                    interests_text += ", " + interests_yoga.getText().toString().trim();
                    interests_pos += ",f";
                }
                if(interests_dancing.isChecked()) {
                    interests_text += ", " + interests_dancing.getText().toString().trim();
                    interests_pos += ",g";
                }
                if(interests_gaming.isChecked()) {
                    interests_text += ", " + interests_gaming.getText().toString().trim();
                    interests_pos += ",h";
                }
                if(interests_cars.isChecked()) {
                    interests_text += ", " + interests_cars.getText().toString().trim();
                    interests_pos += ",i";
                }
                if(interests_pets.isChecked()) {
                    interests_text += ", " + interests_pets.getText().toString().trim();
                    interests_pos += ",j";
                }
                if(interests_traveling.isChecked()) {
                    interests_text += ", " + interests_traveling.getText().toString().trim();
                    interests_pos += ",k";
                }
                if(interests_languages.isChecked()) {
                    interests_text += ", " + interests_languages.getText().toString().trim();
                    interests_pos += ",l";
                }
                if(interests_technologies.isChecked()) {
                    interests_text += ", " + interests_technologies.getText().toString().trim();
                    interests_pos += ",m";
                }

                // With nothing checked, the header shakes and the click returns before apply and
                // before the step changes, so nothing is stored and step 10 stays on screen.
                if(!interests_art.isChecked() && !interests_cooking.isChecked() && !interests_reading.isChecked()
                && !interests_music.isChecked() && !interests_movies.isChecked() && !interests_yoga.isChecked()
                && !interests_dancing.isChecked() && !interests_gaming.isChecked() && !interests_cars.isChecked()
                && !interests_pets.isChecked() && !interests_traveling.isChecked() && !interests_languages.isChecked()
                && !interests_technologies.isChecked()) {
                    cap.startAnimation(shake);
                    desc.startAnimation(shake);
                    return;
                }

                // Worked example with art and music checked: interests_pos is ",a,d", and
                // substring(1) gives "a,d". If the labels read Art and Music, the text ", Art,
                // Music" is lowercased, loses its leading comma and is trimmed to "art, music".
                // The guard above means the strings are never empty here, so substring(1) always
                // has a character to drop.
                editor.putString("girlfriend_interests_pos", interests_pos.toLowerCase().substring(1).trim());
                editor.putString("girlfriend_interests", interests_text.toLowerCase().substring(1).trim());
            }

            // Checks run in order, and each failure shakes the field and returns before anything
            // is saved. The name must be 3 to 30 characters after trimming.
            if(step == 11) {
                if(name_edit.getText().toString().trim().equalsIgnoreCase("")) {
                    name_edit.startAnimation(shake);
                    return;
                }

                if(name_edit.getText().toString().trim().length() < 3) {
                    name_edit.startAnimation(shake);
                    return;
                }

                if(name_edit.getText().toString().trim().length() > 30) {
                    name_edit.startAnimation(shake);
                    return;
                }

                if(age_edit.getText().toString().trim().equalsIgnoreCase("")) {
                    age_edit.startAnimation(shake);
                    return;
                }

                // Together with the next check, the age text must be exactly two characters, so
                // after parsing the value lies between 10 and 99.
                if(age_edit.getText().toString().trim().length() <= 1) {
                    age_edit.startAnimation(shake);
                    return;
                }

                if(age_edit.getText().toString().trim().length() > 2) {
                    age_edit.startAnimation(shake);
                    return;
                }

                // The adult limit narrows the range to 18 to 99. "7" fails the length check, "17"
                // fails here with a toast, and "25" passes.
                if(Integer.parseInt(age_edit.getText().toString().trim()) < 18) {
                    Toast.makeText(getApplicationContext(), getString(R.string.create_wrong_years_old), Toast.LENGTH_SHORT).show();
                    age_edit.startAnimation(shake);
                    return;
                }

                // Name and age are saved before the network and completeness checks, so they stay
                // in preferences even if those checks stop the flow and the form is pre-filled
                // next time.
                editor.putString("girlfriend_name", name_edit.getText().toString().trim());
                editor.putInt("girlfriend_age", Integer.parseInt(age_edit.getText().toString().trim()));
                editor.apply();

                if (no_internet_connection()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Every earlier step must have saved its key at least once; otherwise a toast asks
                // the user to finish the steps and no request is sent.
                if(!is_create_finish()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.create_steps_not_selected), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Next is disabled for the delay_time_2000 interval so a quick second tap cannot
                // start a second generation.
                next.setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    next.setEnabled(true);
                }, getResources().getInteger(R.integer.delay_time_2000));

                generate_new_girlfriend();
                // Returning here skips the increment below, so step stays 11 while generation
                // runs.
                return;
            }

            // Commits the step 1 to 9 answer recorded above before moving on.
            editor.apply();

            step = step + 1;

            // Keeps step from going past the value of the max_girlfriend_create_steps resource.
            if(step >= getResources().getInteger(R.integer.max_girlfriend_create_steps)) {
                step = getResources().getInteger(R.integer.max_girlfriend_create_steps);
            }

            show_step(step);
        });

        // Accepting the generated result triggers the save request.
        follow.setOnClickListener(view -> {
            create_new_girlfriend();
        });

        // Opens on whatever step holds. After a reset that is 1, and each panel restores its saved
        // choice from preferences.
        show_step(step);
    }

    /**
     * Clears the launch guard, so after returning from the block, subscription or main screen a
     * later response can navigate again.
     */
    @Override
    public void onResume() {
        super.onResume();

        clicked = false;
    }

    /**
     * Resets the static position and result flag so the next launch starts at step 1. Saved
     * answers in preferences are kept and reappear as defaults.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        step = 1;
        generate_complete = false;
    }

    /**
     * Brings the screen to a blank state. Every panel becomes GONE, and the overlays, header,
     * arrows and loader become INVISIBLE, which keeps their layout space. Animations are cleared
     * first so a running fade or shake stops on views being hidden. Every caller then turns on
     * only what it needs.
     */
    private void hide_all_navigations() {
        gradiend_all.setVisibility(View.INVISIBLE);
        gradiend_bottom.setVisibility(View.INVISIBLE);

        back.setVisibility(View.INVISIBLE);
        close.setVisibility(View.INVISIBLE);
        close.clearAnimation();

        cap.setVisibility(View.INVISIBLE);
        desc.setVisibility(View.INVISIBLE);
        cap.clearAnimation();
        desc.clearAnimation();

        scroll_type.clearAnimation();
        scroll_appearance.clearAnimation();
        scroll_figure.clearAnimation();
        scroll_eyes.clearAnimation();
        scroll_hair_color.clearAnimation();
        scroll_hair_length.clearAnimation();
        scroll_breast.clearAnimation();
        scroll_tattoo.clearAnimation();
        scroll_glasses.clearAnimation();
        scroll_interests.clearAnimation();
        scroll_nameage.clearAnimation();
        scroll_result.clearAnimation();

        scroll_type.setVisibility(View.GONE);
        scroll_appearance.setVisibility(View.GONE);
        scroll_figure.setVisibility(View.GONE);
        scroll_eyes.setVisibility(View.GONE);
        scroll_hair_color.setVisibility(View.GONE);
        scroll_hair_length.setVisibility(View.GONE);
        scroll_breast.setVisibility(View.GONE);
        scroll_tattoo.setVisibility(View.GONE);
        scroll_glasses.setVisibility(View.GONE);
        scroll_interests.setVisibility(View.GONE);
        scroll_nameage.setVisibility(View.GONE);
        scroll_result.setVisibility(View.GONE);

        next.setVisibility(View.GONE);

        follow.setVisibility(View.GONE);
        try_again.setVisibility(View.GONE);

        loader.setVisibility(View.INVISIBLE);
        loader_txt.setVisibility(View.INVISIBLE);

        recreate.setVisibility(View.GONE);

        img_create_fail.setVisibility(View.INVISIBLE);
        img_create_fail.clearAnimation();
    }

    /**
     * The parameter is clamped to at least 1 together with the static step. Values at or above the
     * maximum update only the static step. After the common header setup, exactly one numbered
     * branch fills the panel.
     */
    private void show_step(int girlfriend_create_step) {
        if(girlfriend_create_step <= 1) {
            girlfriend_create_step = 1;
            step = 1;
        }

        if(girlfriend_create_step >= getResources().getInteger(R.integer.max_girlfriend_create_steps)) {
            step = getResources().getInteger(R.integer.max_girlfriend_create_steps);
        }

        hide_all_navigations();

        gradiend_all.setVisibility(View.VISIBLE);

        cap.setVisibility(View.VISIBLE);
        desc.setVisibility(View.VISIBLE);
        cap.startAnimation(fade);
        desc.startAnimation(fade);

        next.setVisibility(View.VISIBLE);
        next.setText(getString(R.string.next));

        // The back arrow stays hidden on the first step, where back would close the screen.
        if(girlfriend_create_step != 1) {
            back.setVisibility(View.VISIBLE);
        }

        close.setVisibility(View.VISIBLE);
        close.startAnimation(fade);

        if(girlfriend_create_step == 1) {
            cap.setText(getString(R.string.create_cap_type));
            desc.setText(getString(R.string.create_desc_type));

            scroll_type.setVisibility(View.VISIBLE);
            scroll_type.startAnimation(fade);

            // The saved position picks the checked button, and 1 is used when nothing is saved,
            // which selects the first option. The image is set here as well because setChecked on
            // an already checked button fires no change event, so the group listener would not
            // update the preview.
            switch (settings.getInt("girlfriend_type_pos", 1)) {
                case 1:
                    type_ordinary.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_1_1);
                break;
                case 2:
                    type_mysterious.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_1_2);
                    break;
                case 3:
                    type_shy.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_1_3);
                    break;
                case 4:
                    type_flirty.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_1_4);
                    break;
                case 5:
                    type_optimistic.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_1_5);
                    break;
                case 6:
                    type_pessimistic.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_1_6);
                    break;
            }
        }

        if(girlfriend_create_step == 2) {
            cap.setText(getString(R.string.create_cap_appearance));
            desc.setText(getString(R.string.create_desc_appearance));

            scroll_appearance.setVisibility(View.VISIBLE);
            scroll_appearance.startAnimation(fade);

            // Same restore pattern for appearance, defaulting to the first option.
            switch (settings.getInt("girlfriend_appearance_pos", 1)) {
                case 1:
                    app_white.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_2_1);
                    break;
                case 2:
                    app_black.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_2_2);
                    break;
                case 3:
                    app_latin.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_2_3);
                    break;
                case 4:
                    app_asian.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_2_4);
                    break;
                case 5:
                    app_indian.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_2_5);
                    break;
                case 6:
                    app_arab.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_2_6);
                    break;
            }
        }

        if(girlfriend_create_step == 3) {
            cap.setText(getString(R.string.create_cap_figure));
            desc.setText(getString(R.string.create_desc_figure));

            scroll_figure.setVisibility(View.VISIBLE);
            scroll_figure.startAnimation(fade);

            // Figure restore; a missing key selects slim.
            switch (settings.getInt("girlfriend_figure_pos", 1)) {
                case 1:
                    figure_slim.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_3_1);
                break;
                case 2:
                    figure_fit.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_3_2);
                break;
                case 3:
                    figure_hourglass.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_3_3);
                break;
                case 4:
                    figure_curvy.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_3_4);
                break;
            }
        }

        if(girlfriend_create_step == 4) {
            cap.setText(getString(R.string.create_cap_eyes));
            desc.setText(getString(R.string.create_desc_eyes));

            scroll_eyes.setVisibility(View.VISIBLE);
            scroll_eyes.startAnimation(fade);

            // Eye colour restore; a missing key selects brown.
            switch (settings.getInt("girlfriend_eyes_pos", 1)) {
                case 1:
                    eyes_brown.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_4_1);
                break;
                case 2:
                    eyes_blue.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_4_2);
                break;
                case 3:
                    eyes_gray.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_4_3);
                break;
                case 4:
                    eyes_green.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_4_4);
                break;
                case 5:
                    eyes_hazel.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_4_5);
                break;
            }
        }

        if(girlfriend_create_step == 5) {
            cap.setText(getString(R.string.create_cap_hair_color));
            desc.setText(getString(R.string.create_desc_hair_color));

            scroll_hair_color.setVisibility(View.VISIBLE);
            scroll_hair_color.startAnimation(fade);

            // Hair colour restore; a missing key selects blonde.
            switch (settings.getInt("girlfriend_hair_color_pos", 1)) {
                case 1:
                    hair_color_blonde.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_5_1);
                break;
                case 2:
                    hair_color_brunette.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_5_2);
                break;
                case 3:
                    hair_color_red.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_5_3);
                break;
                case 4:
                    hair_color_white.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_5_4);
                break;
                case 5:
                    hair_color_black.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_5_5);
                break;
                case 6:
                    hair_color_blue.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_5_6);
                break;
            }
        }

        if(girlfriend_create_step == 6) {
            cap.setText(getString(R.string.create_cap_hair_length));
            desc.setText(getString(R.string.create_desc_hair_length));

            scroll_hair_length.setVisibility(View.VISIBLE);
            scroll_hair_length.startAnimation(fade);

            // Hair length restore; a missing key selects long.
            switch (settings.getInt("girlfriend_hair_length_pos", 1)) {
                case 1:
                    hair_length_long.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_6_1);
                break;
                case 2:
                    hair_length_short.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_6_2);
                break;
            }
        }

        if(girlfriend_create_step == 7) {
            cap.setText(getString(R.string.create_cap_breast));
            desc.setText(getString(R.string.create_desc_breast));

            scroll_breast.setVisibility(View.VISIBLE);
            scroll_breast.startAnimation(fade);

            // Restores the step 7 choice; a missing key selects the first option.
            switch (settings.getInt("girlfriend_breast_pos", 1)) {
                case 1:
                    breast_small.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_7_1);
                break;
                case 2:
                    breast_mediun.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_7_2);
                break;
                case 3:
                    breast_big.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_7_3);
                break;
            }
        }

        if(girlfriend_create_step == 8) {
            cap.setText(getString(R.string.create_cap_tattoo));
            desc.setText(getString(R.string.create_desc_tattoo));

            scroll_tattoo.setVisibility(View.VISIBLE);
            scroll_tattoo.startAnimation(fade);

            // Tattoo restore; a missing key selects no tattoo.
            switch (settings.getInt("girlfriend_tattoo_pos", 1)) {
                case 1:
                    tattoo_no.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_8_1);
                break;
                case 2:
                    tattoo_yes.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_8_2);
                break;
            }
        }

        if(girlfriend_create_step == 9) {
            cap.setText(getString(R.string.create_cap_glasses));
            desc.setText(getString(R.string.create_desc_glasses));

            scroll_glasses.setVisibility(View.VISIBLE);
            scroll_glasses.startAnimation(fade);

            // Glasses restore; a missing key selects no glasses.
            switch (settings.getInt("girlfriend_glasses_pos", 1)) {
                case 1:
                    glasses_no.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_9_1);
                break;
                case 2:
                    glasses_yes_glasses.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_9_2);
                break;
                case 3:
                    glasses_yes_sunglasses.setChecked(true);
                    background.setImageResource(R.drawable.aigirl_9_3);
                break;
            }
        }

        if(girlfriend_create_step == 10) {
            cap.setText(getString(R.string.create_cap_interests));
            desc.setText(getString(R.string.create_desc_interests));

            // The interests step always uses the same fixed preview image.
            background.setImageResource(R.drawable.aigirl_10_1);

            scroll_interests.setVisibility(View.VISIBLE);
            scroll_interests.startAnimation(fade);

            // The stored string is a comma list of single letters, for example "a,d", so a
            // contains test per letter restores each button. Art and music are then marked as both
            // checked and selected, which keeps the click toggle in step.
            String interests = settings.getString("girlfriend_interests_pos", "");
            if(interests.contains("a")) {
                interests_art.setChecked(true);
                interests_art.setSelected(true);
            }
            if(interests.contains("b")) {
                interests_cooking.setChecked(true);
                interests_cooking.setSelected(true);
            }
            if(interests.contains("c")) {
                interests_reading.setChecked(true);
                interests_reading.setSelected(true);
            }
            if(interests.contains("d")) {
                interests_music.setChecked(true);
                interests_music.setSelected(true);
            }
            if(interests.contains("e")) {
                interests_movies.setChecked(true);
                interests_movies.setSelected(true);
            }
            if(interests.contains("f")) {
                interests_yoga.setChecked(true);
                interests_yoga.setSelected(true);
            }
            if(interests.contains("g")) {
                interests_dancing.setChecked(true);
                interests_dancing.setSelected(true);
            }
            if(interests.contains("h")) {
                interests_gaming.setChecked(true);
                interests_gaming.setSelected(true);
            }
            if(interests.contains("i")) {
                interests_cars.setChecked(true);
                interests_cars.setSelected(true);
            }
            if(interests.contains("j")) {
                interests_pets.setChecked(true);
                interests_pets.setSelected(true);
            }
            if(interests.contains("k")) {
                interests_traveling.setChecked(true);
                interests_traveling.setSelected(true);
            }
            if(interests.contains("l")) {
                interests_languages.setChecked(true);
                interests_languages.setSelected(true);
            }
            if(interests.contains("m")) {
                interests_technologies.setChecked(true);
                interests_technologies.setSelected(true);
            }

            // Scrolls the interests list briefly to hint that it can be scrolled
            new CountDownTimer(2000, 20) {
                @Override
                public void onTick(long l) {
                    scroll_interests.scrollTo(0, (int) (1000-l));
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }

        // Pre-fills name and age only when keys exist; otherwise the fields are emptied, so a
        // restart does not show stale typed text. The age default of 0 is never shown because
        // contains is checked first.
        if(girlfriend_create_step == 11) {
            cap.setText(getString(R.string.create_cap_nameage));
            desc.setText(getString(R.string.create_desc_nameage));

            if(settings.contains("girlfriend_name")) {
                name_edit.setText(settings.getString("girlfriend_name", ""));
            } else {
                name_edit.setText("");
            }

            if(settings.contains("girlfriend_age")) {
                age_edit.setText(String.valueOf(settings.getInt("girlfriend_age", 0)));
            } else {
                age_edit.setText("");
            }

            scroll_nameage.setVisibility(View.VISIBLE);
            scroll_nameage.startAnimation(fade);

            background.setImageResource(R.drawable.aigirl_11_1);

            // The last step relabels Next so the user sees it will start creation.
            next.setText(getString(R.string.finish));
        }
    }

    /**
     * Fails fast with a toast when offline. Otherwise it shows the loader and waits for the
     * delay_time_6000 interval before sending. Values are read from preferences at send time; a
     * missing numeric key is sent as 0, and a missing name or interests as an empty string.
     */
    private void generate_new_girlfriend() {
        if (no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            return;
        }

        show_loading(getString(R.string.create_progress));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            REQ_GENERATE_GIRLFRIEND(settings.getString("girlfriend_name", ""),
                    settings.getInt("girlfriend_age", 0),
                    settings.getInt("girlfriend_type_pos", 0),
                    settings.getInt("girlfriend_appearance_pos", 0),
                    settings.getInt("girlfriend_figure_pos", 0),
                    settings.getInt("girlfriend_eyes_pos", 0),
                    settings.getInt("girlfriend_hair_color_pos",0 ),
                    settings.getInt("girlfriend_hair_length_pos", 0),
                    settings.getInt("girlfriend_breast_pos", 0),
                    settings.getInt("girlfriend_tattoo_pos", 0),
                    settings.getInt("girlfriend_glasses_pos", 0),
                    settings.getString("girlfriend_interests", ""));
        }, getResources().getInteger(R.integer.delay_time_6000));
    }

    /**
     * Sends the values the generation step stored: photo URL, seed and prompt, together with the
     * step 1 type label, name, age and interest text. It uses the same offline check and loader
     * delay as generation.
     */
    private void create_new_girlfriend() {
        if (no_internet_connection()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            return;
        }

        show_loading(getString(R.string.create_save_progress));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            REQ_CREATE_GIRLFRIEND(settings.getString("girlfriend_name", ""),
                                    settings.getInt("girlfriend_age", 0),
                                    settings.getString("girlfriend_photo", ""),
                                    settings.getString("girlfriend_type", ""),
                                    settings.getInt("girlfriend_seed", 0),
                                    settings.getString("girlfriend_interests", ""),
                                    settings.getString("girlfriend_prompt", ""));
        }, getResources().getInteger(R.integer.delay_time_6000));
    }

    /**
     * Each call builds its own Volley queue, and both callbacks stop it once the reply is handled.
     * The reply is first scanned, lowercased and trimmed, for fixed status markers that each end
     * in a failure panel or another screen. Only then is it parsed as JSON holding the image URL,
     * prompt and seed.
     */
    private void REQ_GENERATE_GIRLFRIEND(final String girlfriend_name, final int girlfriend_age, final int girlfriend_type, final int girlfriend_appearance,
                                         final int girlfriend_figure, final int girlfriend_eyes, final int girlfriend_hair_color,
                                         final int girlfriend_hair_length, final int girlfriend_breast, final int girlfriend_tattoo,
                                         final int girlfriend_glasses, final String girlfriend_interests) {
        RequestQueue queue = Volley.newRequestQueue(CreateActivity.this);
        StringRequest eventData = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_girlfriend_generate),
                response -> {
                    queue.stop();
                    // This marker includes single quotes and is tested first. A blocked user is
                    // sent to BlockActivity once, guarded by isFinishing and the clicked flag, and
                    // no failure panel is drawn.
                    if(response.toLowerCase().trim().contains("'user_in_block_status'")) {
                        if (!isFinishing() && !clicked) {
                            clicked = true;
                            startActivity(new Intent(CreateActivity.this, BlockActivity.class));
                        }
                        return;
                    } else if(response.toLowerCase().trim().contains("request_interval_limit")) {
                        show_fail(getString(R.string.create_fail_interval));
                        return;
                    } else if(response.toLowerCase().trim().contains("limit_max_generations")) {
                        show_fail(getString(R.string.create_fail_many_generation));
                        return;
                    } else if(response.toLowerCase().trim().contains("limit_max_creations")) {
                        show_fail(getString(R.string.create_fail_many_creations));
                        return;
                    } else if(response.toLowerCase().trim().contains("need_activate_vip_status")) {
                        show_fail(getString(R.string.create_fail_need_vip));
                        if (!isFinishing() && !clicked) {
                            clicked = true;
                            startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                        }
                        return;
                    } else if(response.toLowerCase().trim().contains("not_correct_girlfriend_name")) {
                        show_fail(getString(R.string.create_fail_name));
                        return;
                    }

                    // getString and getInt throw JSONException when a key is missing or has the
                    // wrong type, which leads to the error_req_process failure panel.
                    try {
                        JSONObject jsonRootObject = new JSONObject(response);

                        String girlfriend_photo = jsonRootObject.getString("image");
                        String girlfriend_prompt = jsonRootObject.getString("prompt");
                        int girlfriend_seed = jsonRootObject.getInt("seed");
                        // An empty image URL counts as a failed generation even when the JSON is
                        // otherwise valid.
                        if(girlfriend_photo.trim().equalsIgnoreCase("")) {
                            show_fail(getString(R.string.create_fail_main));
                            return;
                        }

                        // The photo is loaded into the background view so the result panel shows
                        // the generated image instead of a bundled drawable; show_success leaves
                        // the background untouched.
                        Glide.with(getApplicationContext())
                                .load(girlfriend_photo)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .dontTransform()
                                .into(background);

                        // The photo, seed and prompt are saved for REQ_CREATE_GIRLFRIEND, which
                        // reads them back through create_new_girlfriend. show_success then sets
                        // generate_complete so Try again repeats only the save.
                        editor.putString("girlfriend_photo", girlfriend_photo);
                        editor.putInt("girlfriend_seed", girlfriend_seed);
                        editor.putString("girlfriend_prompt", girlfriend_prompt);
                        editor.apply();

                        show_success();
                    } catch (JSONException e) {
                        show_fail(getString(R.string.error_req_process));
                    }
                },
                error -> {
                    // Any Volley error, including a timeout, ends in the generic error_req_exec
                    // panel; the request has no retry logic of its own.
                    queue.stop();

                    show_fail(getString(R.string.error_req_exec));
                }
        ) {
            // Volley calls this when it builds the form body, so the captured final arguments
            // become POST fields, followed by the common user fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> eventPostData = new HashMap<>();
                eventPostData.put("action", "generate_new_girlfriend");
                eventPostData.put("girlfriend_name", girlfriend_name);
                eventPostData.put("girlfriend_age", String.valueOf(girlfriend_age));
                eventPostData.put("girlfriend_type", String.valueOf(girlfriend_type));
                eventPostData.put("girlfriend_appearance", String.valueOf(girlfriend_appearance));
                eventPostData.put("girlfriend_figure", String.valueOf(girlfriend_figure));
                eventPostData.put("girlfriend_eyes", String.valueOf(girlfriend_eyes));
                eventPostData.put("girlfriend_hair_color", String.valueOf(girlfriend_hair_color));
                eventPostData.put("girlfriend_hair_length", String.valueOf(girlfriend_hair_length));
                eventPostData.put("girlfriend_breast", String.valueOf(girlfriend_breast));
                eventPostData.put("girlfriend_tattoo", String.valueOf(girlfriend_tattoo));
                eventPostData.put("girlfriend_glasses", String.valueOf(girlfriend_glasses));
                eventPostData.put("girlfriend_interests", String.valueOf(girlfriend_interests));
                put_base_req_params(eventPostData);
                return eventPostData;
            }
        };

        // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        eventData.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(eventData);
    }

    /**
     * Creates its own queue like the generation request. The reply is not parsed as JSON; only the
     * presence of a success marker decides the outcome.
     */
    private void REQ_CREATE_GIRLFRIEND(final String girlfriend_name, final int girlfriend_age, final String girlfriend_photo,
                                       final String girlfriend_type, final int girlfriend_seed,
                                       final String girlfriend_interests, final String girlfriend_prompt) {
        RequestQueue queue = Volley.newRequestQueue(CreateActivity.this);
        StringRequest eventData = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_girlfriend_create),
                response -> {
                    queue.stop();
                    // Any lowercased reply that contains the word success anywhere is treated as
                    // saved.
                    if(response.toLowerCase().trim().contains("success")) {
                        // Clears the wizard keys and the static state so the next visit starts
                        // fresh. It then sets reload_girlfriends, tip_main_chat and reload_chat to
                        // true and active_tab 1, feed_index 1 and feed_posts_cnt 0, applies them,
                        // and opens MainActivity once.
                        remove_creating_settings();

                        step = 1;
                        generate_complete = false;

                        editor.putBoolean("reload_girlfriends", true);
                        editor.putBoolean("tip_main_chat", true);
                        editor.putBoolean("reload_chat", true);
                        editor.putInt("active_tab", 1);
                        editor.putInt("feed_index", 1);
                        editor.putInt("feed_posts_cnt", 0);

                        editor.apply();

                        if (!isFinishing() && !clicked) {
                            clicked = true;
                            startActivity(new Intent(CreateActivity.this, MainActivity.class));
                        }
                    } else {
                        show_fail(getString(R.string.create_fail_main));
                    }
                },
                error -> {
                    queue.stop();

                    show_fail(getString(R.string.error_req_exec));
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> eventPostData = new HashMap<>();
                eventPostData.put("action", "create_new_girlfriend");
                eventPostData.put("girlfriend_name", girlfriend_name);
                eventPostData.put("girlfriend_age", String.valueOf(girlfriend_age));
                eventPostData.put("girlfriend_photo", girlfriend_photo);
                eventPostData.put("girlfriend_type", girlfriend_type);
                eventPostData.put("girlfriend_seed", String.valueOf(girlfriend_seed));
                eventPostData.put("girlfriend_interests", String.valueOf(girlfriend_interests));
                eventPostData.put("girlfriend_prompt", String.valueOf(girlfriend_prompt));
                put_base_req_params(eventPostData);
                return eventPostData;
            }
        };

        // Same zero initial timeout and default retry settings as the generation request.
        eventData.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(eventData);
    }

    /**
     * Tests only that each key exists, not its value, so an answer saved on an earlier run also
     * counts. The interest check uses the text key, not the letter list.
     */
    private boolean is_create_finish() {
        boolean is_finish = true;

        if(!(settings.contains("girlfriend_type_pos")
                && settings.contains("girlfriend_appearance_pos")
                && settings.contains("girlfriend_figure_pos")
                && settings.contains("girlfriend_eyes_pos")
                && settings.contains("girlfriend_hair_color_pos")
                && settings.contains("girlfriend_hair_length_pos")
                && settings.contains("girlfriend_breast_pos")
                && settings.contains("girlfriend_tattoo_pos")
                && settings.contains("girlfriend_glasses_pos")
                &&  settings.contains("girlfriend_interests")
                && settings.contains("girlfriend_name")
                && settings.contains("girlfriend_age"))) {
            is_finish = false;
        }

        return is_finish;
    }

    /**
     * Clears everything, including the preview image, since resource id 0 sets no drawable, and
     * leaves only the spinner and its caption. The network callbacks later replace this with the
     * success or failure panel.
     */
    private void show_loading(String progress_text) {
        hide_all_navigations();

        loader.setVisibility(View.VISIBLE);
        loader_txt.setText(progress_text);
        loader_txt.setVisibility(View.VISIBLE);

        background.setImageResource(0);
    }

    /**
     * Only follow and recreate are offered, with no back arrow or Next, so from here the user
     * either saves or starts over.
     */
    private void show_success() {
        hide_all_navigations();

        gradiend_bottom.setVisibility(View.VISIBLE);

        cap.setVisibility(View.VISIBLE);
        cap.startAnimation(fade);
        desc.setVisibility(View.VISIBLE);
        desc.startAnimation(fade);

        cap.setText(getString(R.string.create_cap_success));
        desc.setText(getString(R.string.create_desc_success));

        scroll_result.setVisibility(View.VISIBLE);
        scroll_result.startAnimation(fade);

        follow.setVisibility(View.VISIBLE);

        recreate.setVisibility(View.VISIBLE);

        generate_complete = true;
    }

    /**
     * The previous preview is cleared so the failure icon stands alone. Both recreate and
     * try_again are shown, and try_again follows generate_complete to choose which request to
     * repeat.
     */
    private void show_fail(String fail_message) {
        hide_all_navigations();

        background.setImageResource(0);

        cap.setVisibility(View.VISIBLE);
        cap.startAnimation(fade);
        desc.setVisibility(View.VISIBLE);
        desc.startAnimation(fade);

        cap.setText(getString(R.string.create_cap_fail));
        desc.setText(fail_message);

        scroll_result.setVisibility(View.VISIBLE);
        scroll_result.startAnimation(fade);

        img_create_fail.setVisibility(View.VISIBLE);
        img_create_fail.startAnimation(fade);

        recreate.setVisibility(View.VISIBLE);
        try_again.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every wizard answer, including both interest keys, name and age. girlfriend_photo,
     * girlfriend_seed and girlfriend_prompt are not removed here.
     */
    private void remove_creating_settings() {
        editor.remove("girlfriend_type_pos");
        editor.remove("girlfriend_type");

        editor.remove("girlfriend_appearance_pos");

        editor.remove("girlfriend_figure_pos");

        editor.remove("girlfriend_eyes_pos");

        editor.remove("girlfriend_hair_color_pos");

        editor.remove("girlfriend_hair_length_pos");

        editor.remove("girlfriend_breast_pos");

        editor.remove("girlfriend_tattoo_pos");

        editor.remove("girlfriend_glasses_pos");

        editor.remove("girlfriend_interests_pos");
        editor.remove("girlfriend_interests");

        editor.remove("girlfriend_name");
        editor.remove("girlfriend_age");

        editor.apply();
    }

    /**
     * Adds the same identity and device fields to both request bodies. Stored values default to
     * empty strings, and the locale is the first one in the current configuration.
     */
    private void put_base_req_params(Map<String, String> payload) {
        payload.put("user_id", settings.getString("user_id", ""));
        payload.put("user_appid", settings.getString("user_appid", ""));

        payload.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        payload.put("user_osmodel", settings.getString("user_osmodel", ""));
        payload.put("user_gmt", settings.getString("user_gmt", ""));
        payload.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString().trim());

        // Whole seconds since the epoch: integer division drops the milliseconds, so 12,345 ms
        // becomes 12.
        payload.put("user_unix_time", String.valueOf(System.currentTimeMillis() / 1000));
        payload.put("user_token", settings.getString("user_token", ""));

        payload.put("user_lang", getString(R.string.user_lang));
        payload.put("user_store", getString(R.string.var_user_store));
        payload.put("user_version", getString(R.string.var_user_version));

        // A fresh random value is generated for each request body.
        payload.put("user_hash", generate_random_hash());
    }

    /**
     * Makes thirty independent picks from the thirty-six symbol alphabet. The symbols are already
     * lowercase with no spaces, so trim and toLowerCase leave the thirty characters unchanged.
     */
    private static String generate_random_hash() {
        Random generator = new Random();

        StringBuilder hash = new StringBuilder(30);
        for (int i = 0; i < 30; i++) {
            hash.append(ALLOWED_CHARS.charAt(generator.nextInt(ALLOWED_CHARS.length())));
        }

        return hash.toString().trim().toLowerCase().trim();
    }

    /**
     * True when there is no active network, or when it is neither connected nor connecting. A
     * network that is still connecting counts as online.
     */
    private boolean no_internet_connection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }

    /**
     * On API 30 and later, the window draws behind system bars and the insets controller hides the
     * navigation bar, which a swipe brings back for a short time. Older versions use the
     * hide-navigation and sticky immersive flags instead.
     */
    private void hide_system_navigations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);

            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

}
