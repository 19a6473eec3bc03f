/*
 * Lets the user audition five text-to-speech voices and keep one, storing the voice id and its
 * caption in app settings. onCreate reads the saved choice and wires each play icon to a handler.
 * Each handler picks a random sample line for the UI language, sets the shared static id and
 * caption, and speaks through speak_text. While a sample plays, every play icon and the Choose
 * button are disabled; the engine's progress listener restores them on the UI thread when the
 * utterance ends or fails. Choose writes the id and caption to settings and closes the screen.
 */
package com.app.myaigirlfriend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.Locale;
import java.util.Random;

public class ChooseVoiceActivity extends AppCompatActivity {

    /**
     * This screen's engine. onDestroy stops and shuts it down.
     */
    private TextToSpeech speech;
    /**
     * Fifteen sample lines in Russian, used when user_lang is not "en"; a click draws an index
     * with nextInt(length), so 0 to 14.
     */
    private static final String[] ex_speech_ru = {
            "Какие сегодня планы на вечер?",
            "Ты же знаешь что я всегда тебе рада.",
            "Мне кажется ты меня обманываешь",
            "Я так сильно скучала по тебе",
            "Я не ожидала от тебя такого",
            "Хочу провести с тобой всю ночь",
            "Расскажи мне как прошел твой день?",
            "Это очень заманчивое предложение",
            "Это будет стоить тебе очень дорого.",
            "Люблю встречать с тобой рассветы и закаты.",
            "Обещай, что мы всегда будем вместе",
            "Я постоянно думаю о тебе",
            "Твоя улыбка сводит меня с ума",
            "Скажи мне что сильно любишь",
            "У меня есть для тебя сюрприз"
    };
    /**
     * Fifteen English sample lines, used when user_lang is "en"; each click draws its index from
     * the array it actually reads.
     */
    private static final String[] ex_speech_en = {
            "Hi, what are your plans for tonight?",
            "You know I'm always glad to see you.",
            "I think you're lying to me.",
            "I missed you so much.",
            "I didn't expect this from you.",
            "I want to spend the whole night with you.",
            "Tell me how your day was?",
            "That's a very tempting offer.",
            "It will cost you a lot.",
            "I love watching sunrises and sunsets with you.",
            "Promise me that we'll always be together.",
            "I go crazy when I start thinking about you.",
            "Your smile drives me crazy.",
            "Tell me that you love me very much.",
            "I have a surprise for you"
    };
    /**
     * Set by the engine init callback; while true, every play click, the Choose click and
     * speak_text do nothing. Being static, it keeps its last value across instances of this screen
     * until the next init result sets it.
     */
    private static boolean cannot_speak = false;
    /**
     * Shared between the play handlers, which overwrite both on each click, and the Choose
     * handler, which saves whichever pair was set last.
     */
    private static String choosen_voice_id = "ru-ru-x-rue-local", choosen_voice_cap = "";
    /**
     * Tag passed with every speak call; onDone ignores utterances that carry any other id.
     */
    private static final String UTTERANCE_ID = "choose_voice";
    /**
     * Play icons and spinners pair by number: a click hides its own icon and shows the matching
     * spinner until playback ends.
     */
    private ImageView play_1, play_2, play_3, play_4, play_5;
    private SpinKitView progress_1, progress_2, progress_3, progress_4, progress_5;
    /**
     * Created once in onCreate and kept so the Choose handler can write through it later.
     */
    private SharedPreferences.Editor editor;
    private Button choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_voice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setNavigationBarColor(ContextCompat.getColor(ChooseVoiceActivity.this, R.color.color_black));
        hide_system_navigations();

        // get app settings
        SharedPreferences settings;
        settings = this.getSharedPreferences(getString(R.string.app_settings), Context.MODE_PRIVATE);
        editor = settings.edit();

        TextView txt_choose_voice_cap = findViewById(R.id.txt_choose_voice_cap);
        TextView txt_choose_voice_desc = findViewById(R.id.txt_choose_voice_desc);

        ImageView img_choose_voice_back = findViewById(R.id.img_choose_voice_back);
        img_choose_voice_back.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());

        TextView txt_choose_voice_text_1 = findViewById(R.id.txt_choose_voice_text_1);
        TextView txt_choose_voice_text_2 = findViewById(R.id.txt_choose_voice_text_2);
        TextView txt_choose_voice_text_3 = findViewById(R.id.txt_choose_voice_text_3);
        TextView txt_choose_voice_text_4 = findViewById(R.id.txt_choose_voice_text_4);
        TextView txt_choose_voice_text_5 = findViewById(R.id.txt_choose_voice_text_5);

        TextView txt_choose_voice_res_cap = findViewById(R.id.txt_choose_voice_res_cap);
        final TextView txt_choose_voice_res = findViewById(R.id.txt_choose_voice_res);

        // The id starts as the saved one, or the default for the UI language, so pressing Choose
        // before playing any sample stores the id and the caption of the same voice.
        choosen_voice_id = "ru-ru-x-rue-local";

        if (getString(R.string.user_lang).trim().equalsIgnoreCase("en")) {
            choosen_voice_id = "en-GB-language";
        }
        choosen_voice_id = settings.getString("girlfriend_voice_id", choosen_voice_id);

        // The caption defaults to voice_1, whose handler sets the same two ids used as defaults
        // above, so an unsaved state shows a matching caption.
        choosen_voice_cap = settings.getString("girlfriend_voice_cap", getString(R.string.voice_1));
        txt_choose_voice_res.setText(choosen_voice_cap);

        play_1 = findViewById(R.id.img_choose_voice_play_1);
        play_2 = findViewById(R.id.img_choose_voice_play_2);
        play_3 = findViewById(R.id.img_choose_voice_play_3);
        play_4 = findViewById(R.id.img_choose_voice_play_4);
        play_5 = findViewById(R.id.img_choose_voice_play_5);

        progress_1 = findViewById(R.id.progress_choose_voice_play_1);
        progress_2 = findViewById(R.id.progress_choose_voice_play_2);
        progress_3 = findViewById(R.id.progress_choose_voice_play_3);
        progress_4 = findViewById(R.id.progress_choose_voice_play_4);
        progress_5 = findViewById(R.id.progress_choose_voice_play_5);

        // Starts idle, with every spinner hidden and every play icon shown.
        prepare_voice_navs();

        // The callback runs once the engine has bound, so the language, the listener and the
        // greeting are all set up inside it rather than right after construction.
        speech = new TextToSpeech(ChooseVoiceActivity.this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                // Its result decides below whether speaking is allowed at all on this screen.
                int result = speech.setLanguage(Locale.getDefault());
                speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        if (utteranceId.equals(UTTERANCE_ID)) {
                            // Progress callbacks do not arrive on the main thread, so the view
                            // changes are posted to the UI thread.
                            runOnUiThread(() -> {
                                prepare_voice_navs();
                                // Re-enables the icons and Choose that the click handler disabled
                                // before speaking.
                                voice_navs_status(true);
                            });
                        }
                    }

                    // A failed utterance restores the controls as a finished one does.
                    @Override
                    public void onError(String utteranceId) {
                        onDone(utteranceId);
                    }
                });

                // A missing-data or unsupported result for the device locale marks the engine
                // unusable; any other result allows speaking and plays the greeting.
                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                    cannot_speak = false;
                    // The greeting uses the chosen voice id: the saved one, or the default for
                    // the UI language.
                    speak_text(getString(R.string.voice_choose_voice), choosen_voice_id);
                } else {
                    cannot_speak = true;
                }
            } else {
                // An init failure shows a short notice and also blocks every later play and Choose
                // click.
                Toast.makeText(getApplicationContext(), getString(R.string.voice_engine_error), Toast.LENGTH_SHORT).show();
                cannot_speak = true;
            }
        });

        int pixel_heigth = Resources.getSystem().getDisplayMetrics().heightPixels;
        // On a screen shorter than the screen_min_height resource, measured in physical pixels,
        // the labels are shrunk; setTextSize with one argument uses scaled pixels.
        if (pixel_heigth < getResources().getInteger(R.integer.screen_min_height)) {
            txt_choose_voice_cap.setTextSize(20);
            txt_choose_voice_desc.setTextSize(16);
            txt_choose_voice_text_1.setTextSize(16);
            txt_choose_voice_text_2.setTextSize(16);
            txt_choose_voice_text_3.setTextSize(16);
            txt_choose_voice_text_4.setTextSize(16);
            txt_choose_voice_text_5.setTextSize(16);
            txt_choose_voice_res_cap.setTextSize(16);
            txt_choose_voice_res.setTextSize(16);
        }

        // play voice 1
        play_1.setOnClickListener(v -> {
            // Returns before touching any view when the engine is unusable.
            if (cannot_speak) return;

            // Clears any spinner left from an earlier click, then disables all icons and Choose
            // until this utterance ends.
            prepare_voice_navs();
            voice_navs_status(false);

            progress_1.setVisibility(View.VISIBLE);
            play_1.setVisibility(View.INVISIBLE);
            // The non-English id is set first and replaced inside the language check, so with "en"
            // both the id and the sample come from the English branch.
            choosen_voice_id = "ru-ru-x-rue-local";

            String select_text_speech = ex_speech_ru[new Random().nextInt(ex_speech_ru.length)];
            if (getString(R.string.user_lang).trim().equalsIgnoreCase("en")) {
                select_text_speech = ex_speech_en[new Random().nextInt(ex_speech_en.length)];
                choosen_voice_id = "en-GB-language";
            }
            // The caption updates before the sample is heard, and it is what Choose will save.
            choosen_voice_cap = getString(R.string.voice_1);
            txt_choose_voice_res.setText(choosen_voice_cap);
            // speak_text flushes the queue, so this sample replaces anything still playing.
            speak_text(select_text_speech, choosen_voice_id);
        });

        // play voice 2
        play_2.setOnClickListener(v -> {
            if (cannot_speak) return;

            prepare_voice_navs();
            voice_navs_status(false);

            progress_2.setVisibility(View.VISIBLE);
            play_2.setVisibility(View.INVISIBLE);
            // Same steps as voice 1; the five handlers differ only in their id pair, caption
            // resource, icon and spinner.
            choosen_voice_id = "ru-RU-language";

            String select_text_speech = ex_speech_ru[new Random().nextInt(ex_speech_ru.length)];
            if (getString(R.string.user_lang).trim().equalsIgnoreCase("en")) {
                select_text_speech = ex_speech_en[new Random().nextInt(ex_speech_en.length)];
                choosen_voice_id = "en-gb-x-gbc-local";
            }
            choosen_voice_cap = getString(R.string.voice_2);
            txt_choose_voice_res.setText(choosen_voice_cap);
            speak_text(select_text_speech, choosen_voice_id);
        });

        // play voice 3
        play_3.setOnClickListener(v -> {
            if (cannot_speak) return;

            prepare_voice_navs();
            voice_navs_status(false);
            progress_3.setVisibility(View.VISIBLE);
            play_3.setVisibility(View.INVISIBLE);
            choosen_voice_id = "ru-ru-x-ruc-local";

            String select_text_speech = ex_speech_ru[new Random().nextInt(ex_speech_ru.length)];
            if (getString(R.string.user_lang).trim().equalsIgnoreCase("en")) {
                select_text_speech = ex_speech_en[new Random().nextInt(ex_speech_en.length)];
                choosen_voice_id = "en-gb-x-gbb-local";
            }
            choosen_voice_cap = getString(R.string.voice_3);
            txt_choose_voice_res.setText(choosen_voice_cap);
            speak_text(select_text_speech, choosen_voice_id);
        });

        // play voice 4
        play_4.setOnClickListener(v -> {
            if (cannot_speak) return;

            prepare_voice_navs();
            voice_navs_status(false);

            progress_4.setVisibility(View.VISIBLE);
            play_4.setVisibility(View.INVISIBLE);
            choosen_voice_id = "uk-UA-language";

            String select_text_speech = ex_speech_ru[new Random().nextInt(ex_speech_ru.length)];
            if (getString(R.string.user_lang).trim().equalsIgnoreCase("en")) {
                select_text_speech = ex_speech_en[new Random().nextInt(ex_speech_en.length)];
                choosen_voice_id = "en-gb-x-gbd-local";
            }
            choosen_voice_cap = getString(R.string.voice_4);
            txt_choose_voice_res.setText(choosen_voice_cap);
            speak_text(select_text_speech, choosen_voice_id);
        });

        // play voice 5
        play_5.setOnClickListener(v -> {
            if (cannot_speak) return;

            prepare_voice_navs();
            voice_navs_status(false);
            progress_5.setVisibility(View.VISIBLE);
            play_5.setVisibility(View.INVISIBLE);

            choosen_voice_id = "pl-PL-language";

            String select_text_speech = ex_speech_ru[new Random().nextInt(ex_speech_ru.length)];
            if (getString(R.string.user_lang).trim().equalsIgnoreCase("en")) {
                select_text_speech = ex_speech_en[new Random().nextInt(ex_speech_en.length)];
                choosen_voice_id = "en-gb-x-gbg-local";
            }
            choosen_voice_cap = getString(R.string.voice_5);
            txt_choose_voice_res.setText(choosen_voice_cap);
            speak_text(select_text_speech, choosen_voice_id);
        });

        choose = findViewById(R.id.button_choose_voice_choose);
        choose.setOnClickListener(view -> {
            // Saving is refused while the engine is unusable, so the stored id and caption stay as
            // they were; during playback the button is disabled anyway.
            if (cannot_speak) return;

            editor.putString("girlfriend_voice_id", choosen_voice_id);
            editor.putString("girlfriend_voice_cap", choosen_voice_cap);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so finishing right after it is fine for later reads.
            editor.apply();
            finish();
        });

        String user_phonemodel = settings.getString("user_phonemodel", "");
        // The saved model is trimmed and lower-cased before the substring check, so any
        // capitalization matches; an absent value is an empty string and never matches.
        if (user_phonemodel.trim().toLowerCase().contains("huawei")) {
            // The help dialog is posted on the main looper after the delay_time_1000 resource;
            // show_info_dialog drops it if the screen is finishing by then.
            new Handler(Looper.getMainLooper()).postDelayed(() -> show_info_dialog(getString(R.string.voice_huawei_help)), getResources().getInteger(R.integer.delay_time_1000));
        }


    }

    @Override
    public void onDestroy() {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Resets the five controls to idle; called before each click's own changes and again when an
     * utterance ends.
     */
    public void prepare_voice_navs() {
        progress_1.setVisibility(View.INVISIBLE);
        progress_2.setVisibility(View.INVISIBLE);
        progress_3.setVisibility(View.INVISIBLE);
        progress_4.setVisibility(View.INVISIBLE);
        progress_5.setVisibility(View.INVISIBLE);

        play_1.setVisibility(View.VISIBLE);
        play_2.setVisibility(View.VISIBLE);
        play_3.setVisibility(View.VISIBLE);
        play_4.setVisibility(View.VISIBLE);
        play_5.setVisibility(View.VISIBLE);
    }

    /**
     * Turns all five play icons and Choose on or off together: handlers pass false before
     * speaking, the progress listener passes true afterwards.
     */
    public void voice_navs_status(Boolean state) {
        play_1.setEnabled(state);
        play_2.setEnabled(state);
        play_3.setEnabled(state);
        play_4.setEnabled(state);
        play_5.setEnabled(state);
        choose.setEnabled(state);
    }

    /**
     * Speaks only when the engine exists and is usable, and returns early only when both the
     * message and the id are blank.
     */
    private void speak_text(String message, String voice_id) {
        if (speech != null && !cannot_speak) {
            if (message.trim().equalsIgnoreCase("") && voice_id.trim().equalsIgnoreCase(""))
                return;

            // Each call sets a voice built from the given id and the device default locale, marked
            // as not needing network and with no features.
            speech.setVoice(new Voice(voice_id, Locale.getDefault(), 1, 1, false, null));
            // QUEUE_FLUSH drops whatever is playing or queued, and UTTERANCE_ID lets onDone
            // recognise this utterance.
            speech.speak(message, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
        }
    }

    private void show_info_dialog(String msg) {
        // Checked first because the call can come from a delayed post after the screen began
        // closing.
        if (isFinishing()) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.theme_dialog);
        // Inflated with a null parent, since setView places it in the dialog's own container.
        View view = LayoutInflater.from(this).inflate(R.layout._dialog_info, null);
        final TextView txt_dialog_info = view.findViewById(R.id.txt_dialog_info);
        final Button button_dialog_info = view.findViewById(R.id.button_dialog_info);

        txt_dialog_info.setText(msg);

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // hide system navigation on dialog too
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // The window is made non-focusable before show so that showing it does not bring back
            // the system bars.
            if (!isFinishing())
                dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Once the immersive flags are set on the dialog's decor, focusability is restored so
            // the dialog can take taps and keys.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            button_dialog_info.setOnClickListener(v -> dialog.dismiss());
        }
    }

    private void hide_system_navigations() {
        // On API 30 and later, the window draws behind the system bars and the insets controller
        // hides the navigation bar, which a swipe shows for a while; older versions use the
        // immersive-sticky flags instead.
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
}
