/*
 * Runs a single chat screen for one companion profile. The profile's id, name, age, type, origin
 * and photo arrive as intent extras, and the screen finishes at once when the network, the stored
 * user or any extra is missing. Messages live in five parallel static lists, indexed alike, which
 * the list adapter renders and the SQLiteOpenHelper mirrors into a table named after the profile
 * id. Sending appends the user's row as pending, then after a random delay posts it with up to ten
 * earlier questions and answers. A reply comes back through the same send_message path, may be
 * spoken by the text-to-speech engine, and flips the pending row to sent or failed. History comes
 * from the local table or, when that is empty or a reload is flagged, from a paged server request
 * whose counters sit in shared preferences.
 */
package com.app.myaigirlfriend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.DisplayMetrics;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.android.material.snackbar.Snackbar;
import com.victorminerva.widget.edittext.AutofitEdittext;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static, so it outlives one instance and is shared by any instance in the same
 * process. onCreate replaces the lists, helper and adapter and resets no_more_messages, while
 * fields such as girlfriend_id keep the last instance's value until the extras are read.
 */
public class ChatDialogActivity extends AppCompatActivity
{
    private AutofitEdittext edit_message;
    /**
     * Row count a loaded chat must reach before the show-more link can appear; with 99 rows the
     * link stays hidden whatever the scroll position.
     */
    private static final int mess_limit = 100;
    private Animation fade;
    private Animation shake;
    private Animation click;
    /**
     * Zero means no profile and makes onCreate finish. The value is also compared, as a string,
     * with each row's sender to tell her rows from the user's, and it is appended to "girlfriend_"
     * to name the helper's table.
     */
    private static int girlfriend_id = 0;
    private static String girlfriend_name = "";
    private static String girlfriend_age = "";
    private static String girlfriend_type = "";
    private static String girlfriend_from = "";
    private String girlfriend_photo;
    /**
     * Sender value written on the user's own rows and posted as the sender of each message; an
     * empty value read from preferences finishes the activity.
     */
    private static String user_id = "";
    /**
     * Read from preferences in onCreate; false routes the call button and the media menu entry to
     * SubsActivity instead of the call or media screen.
     */
    private static Boolean vip = false;
    /**
     * Message total read once from preferences in onCreate. It picks the upper bound of the reply
     * delay and, when compared with the active_user_mess_all resource, decides whether the rate
     * prompt may follow a reply.
     */
    private static int user_mess_all = 0;
    /**
     * Launch guard for every activity started from this class. Each launch path checks it, sets it
     * to true and only then starts the activity, so later taps do nothing until onResume clears
     * it.
     */
    private static boolean clicked;
    /**
     * The five chat_dialog lists are parallel: index i of each one describes the same message.
     * Every path in this class adds to or clears all five together, and getView, the helper's
     * insert loop and change_last_mess_status rely on them staying the same length.
     */
    private static List<String> chat_dialog_id;
    private static List<String> chat_dialog_sender;
    /**
     * Status text per row as getView reads it: "2" shows the error icon and copy button, "3" shows
     * the typing spinner, and any other value, such as "1", shows neither.
     */
    private static List<String> chat_dialog_status;
    private static List<String> chat_dialog_message;
    /**
     * Display text built at send time or taken from the server, not a parsed timestamp.
     */
    private static List<String> chat_dialog_date_stamp;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static sql_db_helper db_helper;
    private static chat_dialog_adapter chat_dialog_adapter;
    private static SQLiteDatabase sql_lite_database;
    private ListView listview_chat_dialog;
    private FrameLayout frame_chat_dialog;
    private ImageView chat_dialog_menu;
    private SpinKitView loader;
    private SpinKitView progress_call;
    private SpinKitView loader_voice;
    private ImageView img_call;
    private CircleImageView img_photo;
    private TextView txt_name;
    private CircleImageView img_send;
    private CircleImageView img_fire;
    private ImageView img_audio;
    private Button gradient;
    private TextView show_more;
    /**
     * Toast text shown when the status icon of any failed row is tapped. REQ_SEND_MESSAGE resets
     * it to the generic error at every send and switches it to the VIP text when the server asks
     * for VIP, so every failed row shows the latest reason.
     */
    private static String no_mess_tip = "";
    /**
     * Context slots. fill_answers_questions fills them right before a text send, and getParams
     * posts them in pairs as old_question_k and old_answer_k, with k from 1 to 10 and an empty
     * string wherever the history is shorter.
     */
    private static String old_question_1 = "";
    private static String old_question_2 = "";
    private static String old_question_3 = "";
    private static String old_question_4 = "";
    private static String old_question_5 = "";
    private static String old_question_6 = "";
    private static String old_question_7 = "";
    private static String old_question_8 = "";
    private static String old_question_9 = "";
    private static String old_question_10 = "";
    private static String old_answer_1 = "";
    private static String old_answer_2 = "";
    private static String old_answer_3 = "";
    private static String old_answer_4 = "";
    private static String old_answer_5 = "";
    private static String old_answer_6 = "";
    private static String old_answer_7 = "";
    private static String old_answer_8 = "";
    private static String old_answer_9 = "";
    private static String old_answer_10 = "";
    /**
     * Alphabet for generate_random_hash: ten digits and 26 lowercase letters, 36 characters in
     * all.
     */
    private static final String ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * All user message texts in order, oldest first, as the source for the question slots;
     * old_answers holds every other sender's texts in the same way.
     */
    private static List<String> old_questions;
    private static List<String> old_answers;
    /**
     * Queue for the delayed sends built in send_message. The back arrow clears every pending
     * callback on it before leaving, so a queued message is not posted after that exit.
     */
    private static final Handler send_handler = new Handler();

    private TextToSpeech speech;
    /**
     * Passed with every speak call, so onDone can tell this screen's utterances apart and
     * re-enable input only for them.
     */
    private final static String UTTERANCE_ID = "speak_mess";
    /**
     * True when the engine failed to initialise or the default language lacks data or support. It
     * hides the per-row speak buttons and turns speak_text into a no-op, and
     * change_last_mess_status then re-enables input itself after a reply.
     */
    private static boolean cannot_speak = false;
    /**
     * Becomes true once a server page returns the same row count as the page before, which hides
     * the show-more link.
     */
    private static Boolean no_more_messages = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_dialog);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_black));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        hide_system_navigations();

        // Static, so it is reset here or a previous chat's end-of-history state would hide this
        // chat's show-more link.
        no_more_messages = false;

        settings = getSharedPreferences(getString(R.string.app_settings), Context.MODE_PRIVATE);
        editor = settings.edit();

        fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        click = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click);

        // Static, so it is reset here and a tip from another chat's last failure does not carry
        // over.
        no_mess_tip = getString(R.string.chat_error_sent);

        ImageView img_chat_dialog_back = findViewById(R.id.img_chat_dialog_back);

        img_chat_dialog_back.setOnClickListener(view ->
        {
            send_handler.removeCallbacksAndMessages(null);
            getOnBackPressedDispatcher().onBackPressed();
        });

        ImageView chat_preview = findViewById(R.id.img_chat_dialog_preview);
        show_more = findViewById(R.id.txt_chat_dialog_show_more);

        listview_chat_dialog = findViewById(R.id.listview_chat_dialog);
        // onScroll runs for each scroll step, so it first hides the link and swaps in an empty
        // listener, then re-arms both only when the top row is visible, the list holds at least
        // mess_limit rows and paging has not reached the end. Example: with 120 rows and row 0
        // visible the link shows; scrolling until row 5 is first hides it again.
        listview_chat_dialog.setOnScrollListener(new ListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                show_more.setVisibility(View.INVISIBLE);
                show_more.setOnClickListener(view1 ->
                {
                });

                if (firstVisibleItem == 0 && totalItemCount >= mess_limit)
                {
                    if (!no_more_messages)
                    {
                        show_more.setVisibility(View.VISIBLE);
                        show_more.setOnClickListener(view1 ->
                        {
                            // An offline tap does nothing here, with no toast, and the link stays
                            // visible.
                            if (no_internet_connection())
                            {
                                return;
                            }
                            // The loader hides the list before the page request; the request's
                            // callbacks show the list again whether the page parses or fails.
                            show_loading();
                            REQ_LOAD_MY_DIALOG(girlfriend_id);
                        });
                    }
                }
            }
        });

        loader = findViewById(R.id.progress_chat_dialog);

        frame_chat_dialog = findViewById(R.id.frame_chat_dialog);

        chat_dialog_menu = findViewById(R.id.img_chat_dialog_menu);
        chat_dialog_menu.setOnClickListener(view -> show_menu_dialog());

        progress_call = findViewById(R.id.progress_call);
        img_call = findViewById(R.id.img_chat_dialog_call);
        img_photo = findViewById(R.id.img_chat_dialog_photo);

        txt_name = findViewById(R.id.txt_chat_dialog_name);
        TextView txt_online = findViewById(R.id.txt_chat_dialog_online);

        gradient = findViewById(R.id.button_chat_dialog_gradient);
        gradient.setVisibility(View.INVISIBLE);

        loader_voice = findViewById(R.id.progress_voice_chat_dialog);
        img_send = findViewById(R.id.img_chat_dialog_send);
        img_fire = findViewById(R.id.img_chat_dialog_fire);
        img_audio = findViewById(R.id.img_chat_dialog_audio);

        edit_message = findViewById(R.id.edit_chat_dialog_message);

        // getReadableDatabase runs the helper's onCreate only when the database file is first
        // made, and girlfriend_id has not yet been read from the extras at that point. Each helper
        // method therefore issues CREATE TABLE IF NOT EXISTS for the current id itself before it
        // uses the table.
        db_helper = new ChatDialogActivity.sql_db_helper(ChatDialogActivity.this);
        sql_lite_database = db_helper.getReadableDatabase();

        old_questions = new ArrayList<>();
        old_answers = new ArrayList<>();

        chat_dialog_id = new ArrayList<>();
        chat_dialog_sender = new ArrayList<>();
        chat_dialog_status = new ArrayList<>();
        chat_dialog_message = new ArrayList<>();
        chat_dialog_date_stamp = new ArrayList<>();

        // The adapter reads the static lists directly, so any change to them needs
        // notifyDataSetChanged before the list shows it.
        chat_dialog_adapter = new chat_dialog_adapter();

        listview_chat_dialog.setAdapter(chat_dialog_adapter);

        // The init callback runs after the engine binds, not during this constructor call, so
        // cannot_speak keeps its earlier static value until then.
        speech = new TextToSpeech(this, status ->
        {
            if (status == TextToSpeech.SUCCESS)
            {
                // Language is the device default; its result decides below whether speaking is
                // possible at all.
                int result = speech.setLanguage(Locale.getDefault());

                speech.setOnUtteranceProgressListener(new UtteranceProgressListener()
                {
                    @Override
                    public void onStart(String s)
                    {

                    }

                    @Override
                    public void onDone(String s)
                    {
                        if (s.equals(UTTERANCE_ID))
                        {
                            // Progress callbacks can arrive on a thread other than the main one,
                            // so the view change is posted to the UI thread.
                            runOnUiThread(() -> active_input(true));
                        }
                    }

                    @Override
                    public void onError(String s)
                    {
                        // A failed utterance gives the input back as a finished one does.
                        onDone(s);
                    }
                });

                // Missing data or an unsupported language sets cannot_speak, so every later speak
                // request returns early and the speak buttons stay hidden.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                {
                    cannot_speak = true;
                }
                else
                {
                    cannot_speak = false;

                    // With speaking on, a greeting is spoken each time the engine starts; the
                    // voice name passed depends on whether user_lang is "en".
                    Boolean chat_speak_mess = settings.getBoolean("chat_speak_mess", false);
                    if (chat_speak_mess)
                    {
                        String voice_language = "ru-RU-language";
                        String voice_hello = getString(R.string.voice_hello);
                        if (getString(R.string.user_lang).trim().equalsIgnoreCase("en"))
                        {
                            voice_language = "en-GB-language";
                        }

                        speak_text(voice_hello, voice_language);
                    }
                }
            }
            else
            {
                // Any status other than SUCCESS shows a toast and disables speaking for this
                // screen.
                Toast.makeText(getApplicationContext(), getString(R.string.voice_engine_error), Toast.LENGTH_SHORT).show();
                cannot_speak = true;
            }
        });

        // Uses the whole display's metrics, not this window's; below the screen_min_height
        // resource the header text shrinks to 14 and 12 sp.
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        if (displayMetrics.heightPixels < getResources().getInteger(R.integer.screen_min_height))
        {
            txt_name.setTextSize(14);
            txt_online.setTextSize(12);
        }

        if (no_internet_connection())
        {
            finish();
            return;
        }

        // Only emptiness is checked; the set's contents are not compared with the requested
        // profile id.
        Set<String> app_girlfriends_ids = settings.getStringSet(getString(R.string.app_girlfriends_ids), new HashSet<>());
        if (app_girlfriends_ids.isEmpty())
        {
            finish();
            return;
        }

        Bundle arguments = getIntent().getExtras();
        if (arguments == null)
        {
            finish();
            return;
        }

        user_id = settings.getString("user_id", "");
        vip = settings.getBoolean("user_vip", false);
        user_mess_all = settings.getInt("user_mess_all", 0);
        if (user_id.trim().equalsIgnoreCase(""))
        {
            finish();
            return;
        }

        // getInt yields 0 when the extra is absent, which the next check treats like a missing
        // profile.
        girlfriend_id = arguments.getInt("girlfriend_id");
        girlfriend_name = arguments.getString("girlfriend_name");
        girlfriend_age = arguments.getString("girlfriend_age");
        girlfriend_type = arguments.getString("girlfriend_type");
        girlfriend_from = arguments.getString("girlfriend_from");
        girlfriend_photo = arguments.getString("girlfriend_photo");

        if (girlfriend_id == 0 || girlfriend_name == null || girlfriend_age == null || girlfriend_type == null || girlfriend_from == null || girlfriend_photo == null)
        {
            finish();
            return;
        }

        if (girlfriend_name.trim().equalsIgnoreCase(""))
        {
            finish();
            return;
        }

        if (girlfriend_age.trim().equalsIgnoreCase(""))
        {
            finish();
            return;
        }

        if (girlfriend_type.trim().equalsIgnoreCase(""))
        {
            finish();
            return;
        }

        if (girlfriend_from.trim().equalsIgnoreCase(""))
        {
            finish();
            return;
        }

        if (girlfriend_photo.trim().equalsIgnoreCase("") || !girlfriend_photo.trim().contains("https://"))
        {
            finish();
            return;
        }

        // The call button opens the VIP-gated call flow with this profile's id, name and photo.
        img_call.setOnClickListener(view -> show_call(girlfriend_id, girlfriend_name, girlfriend_photo));

        // The header name and the profile taps are wired only in onResourceReady. While the photo
        // loads, or if it fails, this code sets no name, and tapping the name or photo does
        // nothing.
        Glide
                .with(getApplicationContext())
                .load(girlfriend_photo)
                .listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        String set_name = girlfriend_name;
                        // Names of 15 characters or more are cut to the length in
                        // max_len_name_girlfriend_profile and followed by "..."; shorter names are
                        // shown whole.
                        if (set_name.length() >= 15)
                        {
                            set_name = girlfriend_name.substring(0, getResources().getInteger(R.integer.max_len_name_girlfriend_profile)) + "...";
                        }

                        txt_name.setText(set_name);
                        txt_name.setOnClickListener(view -> show_girlfriend_profile(girlfriend_id, girlfriend_photo));
                        img_photo.setOnClickListener(view -> show_girlfriend_profile(girlfriend_id, girlfriend_photo));

                        // Returning false lets Glide go on and put the drawable into img_photo;
                        // true would tell Glide the listener handled it.
                        return false;
                    }
                })
                .centerCrop()
                .placeholder(R.drawable.progress_animation)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform()
                .into(img_photo);

        // The background preview stays as laid out until its image loads and then turns visible;
        // with the chat_preview setting off it is hidden at once.
        Boolean chat_preview_show = settings.getBoolean("chat_preview", false);
        if (chat_preview_show)
        {
            Glide
                    .with(getApplicationContext())
                    .load(girlfriend_photo)
                    .listener(new RequestListener<Drawable>()
                    {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                        {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                        {
                            chat_preview.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .dontTransform()
                    .into(chat_preview);
        }
        else
        {
            chat_preview.setVisibility(View.INVISIBLE);
        }

        // Input is trimmed before both the emptiness check and sending. Type 1 marks plain text,
        // the only type that joins the question history and carries context.
        img_send.setOnClickListener(view ->
        {
            if (no_internet_connection())
            {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                return;
            }

            if(edit_message.getText() != null)
            {
                if (edit_message.getText().toString().trim().equalsIgnoreCase(""))
                {
                    edit_message.startAnimation(shake);
                    return;
                }

                send_message(user_id, edit_message.getText().toString().trim(), "", 1);
            }
        });

        img_audio.setOnClickListener(view ->
        {
            if (no_internet_connection())
            {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                return;
            }

            // Request code 2 ties this to onRequestPermissionsResult, which starts recognition
            // once the user grants access.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                return;
            }

            start_recognize_audio();
        });

        img_fire.setOnClickListener(view -> show_menu_ex_dialog());

        // Loader first, then the history. load_chat_dialog leaves the loader up when offline;
        // otherwise it ends in show_chat_dialog, either directly or through the server callbacks.
        show_loading();
        load_chat_dialog();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the launch guard whenever the user returns from a screen opened through it, so
        // taps work again.
        clicked = false;
    }

    public void onDestroy()
    {
        // Shutting it down here releases the engine bound by this instance.
        if (speech != null)
        {
            speech.stop();
            speech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Only request code 2 is handled; a denial or an empty result starts nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    start_recognize_audio();
                }
        }
    }

    /**
     * A new SpeechRecognizer is made per tap and destroyed on error or results. While it listens,
     * input is disabled and the gradient and voice spinner show. The best match only fills the
     * text box, so sending still needs a tap on send.
     */
    private void start_recognize_audio()
    {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.example.android.voicerecognitionservice");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        SpeechRecognizer speech_recognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        speech_recognizer.setRecognitionListener(new RecognitionListener()
        {
            @Override
            public void onReadyForSpeech(Bundle bundle)
            {
                active_input(false);
                gradient.setVisibility(View.VISIBLE);
                loader_voice.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBeginningOfSpeech()
            {

            }

            @Override
            public void onRmsChanged(float v)
            {

            }

            @Override
            public void onBufferReceived(byte[] bytes)
            {

            }

            @Override
            public void onEndOfSpeech()
            {
                // Input is re-enabled when speech ends, which comes before onResults writes the
                // match into the box.
                active_input(true);
                gradient.setVisibility(View.INVISIBLE);
                loader_voice.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(int i)
            {
                speech_recognizer.destroy();
                active_input(true);
                gradient.setVisibility(View.INVISIBLE);
                loader_voice.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResults(Bundle bundle)
            {
                // One recognizer per tap, done once it has its results.
                speech_recognizer.destroy();
                ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches == null || matches.isEmpty())
                {
                    return;
                }

                // Matches come most likely first.
                edit_message.setText(matches.get(0));
            }

            @Override
            public void onPartialResults(Bundle bundle)
            {

            }

            @Override
            public void onEvent(int i, Bundle bundle)
            {

            }
        });

        speech_recognizer.startListening(recognizerIntent);
    }

    /**
     * Appends one row to all five lists and rewrites the table. display_sender is either user_id
     * or the profile id as a string; type 1 is text, 2 a photo request and 3 a photo request with
     * the user's wish in real_message. A user row is marked pending and posted after a random
     * delay; any other row is a reply and, for type 1, is recorded as an answer and as the last
     * chat in preferences.
     */
    private void send_message(String display_sender, String display_message, String real_message, int type)
    {
        // The row id is the current time in milliseconds; rows loaded from the server carry the
        // server's ids instead.
        chat_dialog_id.add(String.valueOf(System.currentTimeMillis()));
        chat_dialog_sender.add(display_sender);
        // Only type 3 with a non-blank wish shows it in brackets: display "Send me" with wish "by
        // the sea" becomes "Send me (by the sea)". The server still receives the bare display text
        // and the wish separately.
        if (!real_message.trim().equalsIgnoreCase("") && type == 3)
        {
            chat_dialog_message.add(display_message + " (" + real_message + ")");
        }
        else
        {
            chat_dialog_message.add(display_message);
        }
        // New rows start as sent; a user row becomes pending a few steps below.
        chat_dialog_status.add("1");
        // The stamp is the chat_stamp_today text, a comma and the local time, such as 14:05.
        chat_dialog_date_stamp.add(getString(R.string.chat_stamp_today) + ", " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));

        // The whole table is emptied and then refilled from the lists, so after each call the
        // table matches them; inserting without the delete first would duplicate every earlier
        // row.
        db_helper.del_info_dql_db(null, null, sql_lite_database);
        db_helper.add_info_sql_db(sql_lite_database);

        if (display_sender.trim().equalsIgnoreCase(user_id))
        {
            if (type == 1)
            {
                old_questions.add(display_message);
            }

            edit_message.setText("");

            // Marks the row just added as pending. change_last_mess_status re-enables input for
            // any status other than "1", so the disable call must come after it; in the other
            // order input would stay enabled while the send waits.
            change_last_mess_status("3");

            active_input(false);

            // Context is taken when the delay ends, not now. fill_answers_questions then sees the
            // question just added as the last entry and skips it. Types 2 and 3 send no context.
            Runnable send_runnable = () ->
            {
                if (type == 1)
                {
                    fill_answers_questions();
                }

                REQ_SEND_MESSAGE(user_id, String.valueOf(girlfriend_id), display_message, real_message, type);
            };

            // The delay runs from 3 s up to a bound that rises with user_mess_all.
            send_handler.postDelayed(send_runnable, rand_send_chat_delay());
        }
        else
        {
            // Replies arrive here only from REQ_SEND_MESSAGE, always with type 1.
            if (type == 1)
            {
                old_answers.add(display_message);

                // Stores the profile fields and the newest reply text under the
                // chat_last_girlfriend keys, overwriting the previous chat's values.
                editor.putString("chat_last_girlfriend_id", String.valueOf(girlfriend_id));
                editor.putString("chat_last_girlfriend_name", girlfriend_name);
                editor.putString("chat_last_girlfriend_age", girlfriend_age);
                editor.putString("chat_last_girlfriend_type", girlfriend_type);
                editor.putString("chat_last_girlfriend_from", girlfriend_from);
                editor.putString("chat_last_girlfriend_photo", girlfriend_photo);
                editor.putString("chat_last_girlfriend_mess", display_message);
                editor.apply();
            }
        }

        chat_dialog_adapter.notifyDataSetChanged();

        // Scrolls to the last row after the delay_time_500 wait; setSelection is posted to the
        // list itself rather than run inside the timer callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() ->
        {
            if (!chat_dialog_adapter.isEmpty())
            {
                listview_chat_dialog.post(() -> listview_chat_dialog.setSelection(chat_dialog_adapter.getCount() - 1));
            }
        }, getResources().getInteger(R.integer.delay_time_500));
    }

    /**
     * Sets the status of the last row only, so it must run before any other row is appended.
     * REQ_SEND_MESSAGE marks the user's row sent before adding the reply; the other order would
     * mark the reply instead.
     */
    private void change_last_mess_status(String set_status)
    {
        if (chat_dialog_status != null)
        {
            if (chat_dialog_status.isEmpty())
            {
                return;
            }

            int get_status_last_mess_position = chat_dialog_status.size() - 1;
            chat_dialog_status.set(get_status_last_mess_position, set_status);

            // On success, input is re-enabled here only when speaking is off or the engine is
            // unusable. With speaking on, the end or failure of her speech re-enables it instead.
            if (set_status.trim().equalsIgnoreCase("1"))
            {
                if (!settings.getBoolean("chat_speak_mess", false) || cannot_speak)
                {
                    active_input(true);
                }
            }
            else
            {
                active_input(true);
            }
        }
    }

    /**
     * Hides the list and every control and shows the loader. show_chat_dialog undoes each of
     * these, so a change to one method should be mirrored in the other.
     */
    private void show_loading()
    {
        listview_chat_dialog.setVisibility(View.INVISIBLE);

        listview_chat_dialog.clearAnimation();

        show_more.setVisibility(View.INVISIBLE);

        frame_chat_dialog.setVisibility(View.INVISIBLE);

        img_send.setVisibility(View.INVISIBLE);
        img_audio.setVisibility(View.INVISIBLE);
        img_fire.setVisibility(View.INVISIBLE);

        progress_call.setVisibility(View.INVISIBLE);

        loader_voice.setVisibility(View.INVISIBLE);
        gradient.setVisibility(View.INVISIBLE);
        img_call.setVisibility(View.INVISIBLE);
        chat_dialog_menu.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the local table and the server. A stored reload flag skips the table
     * entirely. Otherwise the table is read into the lists and split into questions and answers,
     * and an empty table falls through to the server request.
     */
    private void load_chat_dialog()
    {
        if (no_internet_connection())
        {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            // Returns with the loader still visible.
            return;
        }

        boolean reload_chat_dialog = settings.getBoolean("reload_chat_dialog", false);
        if (reload_chat_dialog)
        {
            REQ_LOAD_MY_DIALOG(girlfriend_id);
            return;
        }

        // The lists are cleared first because they are static and may still hold another chat's
        // rows.
        clear_chat_dialog_arrays();

        // Columns come back in the order get_info_sql_db names them, which the indexes 0 to 4
        // below depend on; no ORDER BY is given.
        Cursor get_info_sql_db = db_helper.get_info_sql_db(sql_lite_database);
        if (get_info_sql_db.moveToFirst())
        {
            do
            {
                chat_dialog_id.add(get_info_sql_db.getString(0));
                chat_dialog_sender.add(get_info_sql_db.getString(1));
                chat_dialog_status.add(get_info_sql_db.getString(2));
                chat_dialog_message.add(get_info_sql_db.getString(3));
                chat_dialog_date_stamp.add(get_info_sql_db.getString(4));

                // Any sender other than user_id counts as an answer, the same split
                // parse_my_dialog makes.
                if (get_info_sql_db.getString(1).equalsIgnoreCase(user_id))
                {
                    old_questions.add(get_info_sql_db.getString(3));
                }
                else
                {
                    old_answers.add(get_info_sql_db.getString(3));
                }
            } while (get_info_sql_db.moveToNext());
        }
        // The helper hands the cursor to the caller, so it is closed here.
        get_info_sql_db.close();

        // An empty table means no cached chat, so the server is asked for the page at the stored
        // chat_index.
        if (chat_dialog_id.isEmpty())
        {
            REQ_LOAD_MY_DIALOG(girlfriend_id);
        }
        else
        {
            show_chat_dialog(true);
        }
    }

    /**
     * With notify true it refreshes the list in place. With false it sets the emptied adapter
     * again and resets paging to chat_index 1 and chat_mess_cnt 0. Both paths then show the
     * controls and scroll to the last row if there is one.
     */
    private void show_chat_dialog(boolean notify)
    {
        if (notify)
        {
            chat_dialog_adapter.notifyDataSetChanged();
        }
        else
        {
            listview_chat_dialog.setAdapter(chat_dialog_adapter);

            editor.putInt("chat_index", 1);
            editor.putInt("chat_mess_cnt", 0);
            editor.apply();
        }

        listview_chat_dialog.setVisibility(View.VISIBLE);
        listview_chat_dialog.startAnimation(fade);

        img_send.setVisibility(View.VISIBLE);
        img_audio.setVisibility(View.VISIBLE);
        img_fire.setVisibility(View.VISIBLE);

        frame_chat_dialog.setVisibility(View.VISIBLE);
        gradient.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.INVISIBLE);
        loader_voice.setVisibility(View.INVISIBLE);

        progress_call.setVisibility(View.VISIBLE);
        chat_dialog_menu.setVisibility(View.VISIBLE);
        img_call.setVisibility(View.VISIBLE);

        if (!chat_dialog_adapter.isEmpty())
        {
            listview_chat_dialog.post(() -> listview_chat_dialog.setSelection(chat_dialog_adapter.getCount() - 1));
        }
    }

    /**
     * Posts one user message and handles the answer. A fresh Volley queue is made per call and
     * stopped in both callbacks. The response is checked in order for the block marker, then the
     * VIP marker, then a success body whose text after the first underscore is her reply; anything
     * else marks the row failed.
     */
    private void REQ_SEND_MESSAGE(String sender, String girlfriend_id, String message, String real_message, int type)
    {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        no_mess_tip = getString(R.string.chat_error_sent);

        // Type 1 goes to the chat endpoint; types 2 and 3 go to the photo endpoint.
        String send_to_chat = getString(R.string.app_php_chat_send_mess);
        String send_to_chat_ask_photo = getString(R.string.app_php_chat_send_photo);

        String url_app_req_send = send_to_chat;
        if (type != 1)
        {
            url_app_req_send = send_to_chat_ask_photo;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + url_app_req_send, response ->
        {
            requestQueue.stop();

            // Matches the block marker with its single quotes, after lowercasing the whole
            // response.
            if (response.toLowerCase().trim().contains("'user_in_block_status'"))
            {
                change_last_mess_status("2");

                chat_dialog_adapter.notifyDataSetChanged();

                // The block screen opens only when the launch guard is free and the activity is
                // not finishing.
                if (!isFinishing())
                {
                    if (!clicked)
                    {
                        clicked = true;
                        Intent intent = new Intent(this, BlockActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
            }
            else
            {
                if (response.toLowerCase().trim().contains("need_activate_vip_status"))
                {
                    change_last_mess_status("2");

                    chat_dialog_adapter.notifyDataSetChanged();

                    // Switches the failed-row tip to the VIP text; every failed row's icon now
                    // shows it.
                    no_mess_tip = getString(R.string.chat_error_sent_vip);

                    // Users who have already rated go to the subscription screen; others get the
                    // rate dialog first.
                    boolean user_rate_app = settings.getBoolean("user_rate_app",false);

                    if (user_rate_app)
                    {
                        if (!isFinishing())
                        {
                            if (!clicked)
                            {
                                clicked = true;
                                Intent intent = new Intent(this, SubsActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                    else
                    {
                        show_rate_limit_dialog();
                    }

                    // Stops here so the VIP case does not reach the success parsing below.
                    return;
                }

                // The send fails unless the response is non-blank and contains both "success" and
                // an underscore, in any position.
                if (response.trim().equalsIgnoreCase("") || !response.trim().contains("success") || !response.trim().contains("_"))
                {
                    change_last_mess_status("2");

                    chat_dialog_adapter.notifyDataSetChanged();
                }
                else
                {
                    change_last_mess_status("1");

                    // The reply is the piece between the first and second underscore:
                    // "success_Hello_x" gives "Hello" and "success_Hi" gives "Hi"; any text after
                    // a second underscore is not shown.
                    String success_message = response.trim().split("_")[1];

                    // The reply goes through send_message with the profile id as sender, which
                    // takes its reply branch.
                    send_message(String.valueOf(girlfriend_id), success_message, "", 1);

                    Boolean chat_speak_mess = settings.getBoolean("chat_speak_mess", false);
                    if (chat_speak_mess)
                    {
                        String voice_language = "ru-RU-language";
                        if (getString(R.string.user_lang).trim().equalsIgnoreCase("en"))
                        {
                            voice_language = "en-GB-language";
                        }

                        // A voice saved under girlfriend_voice_id wins over the language default.
                        String get_voice_name = settings.getString("girlfriend_voice_id", voice_language);

                        // Emoji and the listed symbols are removed before speaking; see
                        // remove_emj_chars.
                        speak_text(remove_emj_chars(success_message), get_voice_name);
                    }

                    // The rate prompt is considered only after user_mess_all reaches
                    // active_user_mess_all, and only if she has been neither rated nor asked about
                    // yet.
                    if (user_mess_all >= getResources().getInteger(R.integer.active_user_mess_all))
                    {
                        boolean get_girl_rate_app = settings.getBoolean("user_girl_rate_app", false);
                        if (!get_girl_rate_app)
                        {
                            boolean get_girl_ask_rate_app = settings.getBoolean("girl_ask_rate_app", false);
                            if (!get_girl_ask_rate_app)
                            {
                                // The asked flag is stored before the delayed dialog, so later
                                // replies skip this branch even if the activity finishes during
                                // the delay_time_6000 wait and the dialog never shows.
                                editor.putBoolean("girl_ask_rate_app", true);
                                editor.apply();

                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() ->
                                {
                                    if (!isFinishing())
                                    {
                                        show_rate_girl_dialog(girlfriend_photo);
                                    }
                                }, getResources().getInteger(R.integer.delay_time_6000));
                            }
                        }
                    }
                }
            }
        }, error ->
        {
            // Any network or server error marks the pending row failed and brings input back.
            requestQueue.stop();

            change_last_mess_status("2");

            chat_dialog_adapter.notifyDataSetChanged();
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                params.put("action", "send_to_chat");
                params.put("sender", sender);
                params.put("recipient", girlfriend_id);
                params.put("message", message);
                // Only photo requests with a wish carry ask_photo_text.
                if (!real_message.trim().equalsIgnoreCase(""))
                {
                    params.put("ask_photo_text", real_message);
                }

                // Context pairs go only with text messages.
                if (type == 1)
                {
                    params.put("old_question_1", old_question_1);
                    params.put("old_answer_1", old_answer_1);
                    params.put("old_question_2", old_question_2);
                    params.put("old_answer_2", old_answer_2);
                    params.put("old_question_3", old_question_3);
                    params.put("old_answer_3", old_answer_3);
                    params.put("old_question_4", old_question_4);
                    params.put("old_answer_4", old_answer_4);
                    params.put("old_question_5", old_question_5);
                    params.put("old_answer_5", old_answer_5);
                    params.put("old_question_6", old_question_6);
                    params.put("old_answer_6", old_answer_6);
                    params.put("old_question_7", old_question_7);
                    params.put("old_answer_7", old_answer_7);
                    params.put("old_question_8", old_question_8);
                    params.put("old_answer_8", old_answer_8);
                    params.put("old_question_9", old_question_9);
                    params.put("old_answer_9", old_answer_9);
                    params.put("old_question_10", old_question_10);
                    params.put("old_answer_10", old_answer_10);
                }

                // Common identity and device fields go into every request through
                // put_base_req_params.
                put_base_req_params(params);

                return params;
            }
        };

        // All four requests in this class use this 0 ms initial timeout with the default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        requestQueue.add(stringRequest);
    }

    public static boolean is_image_link(String input_link)
    {
        int hint_counter = 0;

        if (input_link.trim().toLowerCase().contains("http") && input_link.trim().toLowerCase().contains("://"))
        {
            hint_counter = hint_counter + 1;
        }

        if (input_link.trim().toLowerCase().contains(".jpg") || input_link.trim().toLowerCase().contains(".jpeg") || input_link.trim().toLowerCase().contains(".png") || input_link.trim().toLowerCase().contains(".gif"))
        {
            hint_counter = hint_counter + 1;
        }

        return hint_counter >= 2;
    }

    /**
     * Renders the static lists directly. Each row is either her bubble, holding text or a photo,
     * or the user's bubble with its status.
     */
    private class chat_dialog_adapter extends BaseAdapter
    {
        /**
         * Caches the row's child views, so findViewById runs once per inflated row rather than
         * once per bind.
         */
        class ViewHolder
        {
            TextView date_stamp_recipient;
            TextView date_stamp_sender_img;
            TextView date_stamp_sender_txt;
            ImageView mess_status;
            TextView message_recipient;
            TextView message_sender;
            ImageView photo_sender;
            SpinKitView progress_typing;
            ImageView speak;
            ImageView copy;
        }

        @Override
        public int getCount()
        {
            return chat_dialog_id.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Returns the row's id string; getItemId is just the position.
            return chat_dialog_id.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            final ViewHolder holder;

            // Row views are recycled through the ViewHolder. Each bind first hides and empties
            // every widget and then shows only what this row needs; without that reset, a previous
            // row's photo, status or buttons would show through.
            if (view == null)
            {
                holder = new ViewHolder();

                view = getLayoutInflater().inflate(R.layout.activity_chat_dialog_view, viewGroup, false);

                holder.photo_sender = view.findViewById(R.id.img_chat_dialog_message_sender);
                holder.message_sender = view.findViewById(R.id.txt_chat_dialog_message_sender);
                holder.date_stamp_sender_txt = view.findViewById(R.id.txt_chat_dialog_date_stamp_sender);
                holder.date_stamp_sender_img = view.findViewById(R.id.img_chat_dialog_date_stamp_sender);
                holder.message_recipient = view.findViewById(R.id.txt_chat_dialog_message_recipient);
                holder.date_stamp_recipient = view.findViewById(R.id.txt_chat_dialog_date_stamp_recipient);
                holder.mess_status = view.findViewById(R.id.img_chat_dialog_status);
                holder.copy = view.findViewById(R.id.img_chat_dialog_copy);
                holder.progress_typing = view.findViewById(R.id.progress_chat_dialog_typing);
                holder.speak = view.findViewById(R.id.img_chat_dialog_speak);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            // Same small-screen test as the header, applied on every bind.
            final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            if (displayMetrics.heightPixels < getResources().getInteger(R.integer.screen_min_height))
            {
                holder.message_sender.setTextSize(15);
                holder.date_stamp_sender_txt.setTextSize(10);
                holder.message_recipient.setTextSize(14);
                holder.date_stamp_recipient.setTextSize(10);
            }

            // Guards the list reads against a position outside the current lists.
            if (!chat_dialog_id.isEmpty() && position < chat_dialog_id.size() && position >= 0)
            {
                holder.mess_status.setVisibility(View.INVISIBLE);
                holder.copy.setVisibility(View.INVISIBLE);

                holder.speak.setVisibility(View.INVISIBLE);

                holder.progress_typing.setVisibility(View.GONE);

                holder.message_sender.setVisibility(View.GONE);
                holder.photo_sender.setVisibility(View.GONE);

                holder.date_stamp_sender_txt.setText("");
                holder.date_stamp_sender_img.setText("");

                holder.date_stamp_sender_txt.setVisibility(View.INVISIBLE);
                holder.date_stamp_sender_img.setVisibility(View.INVISIBLE);

                holder.message_recipient.setVisibility(View.GONE);

                holder.date_stamp_recipient.setVisibility(View.INVISIBLE);

                // Resource 0 clears any image set while the view showed another row.
                holder.mess_status.setImageResource(0);
                holder.copy.setImageResource(0);

                // Her rows are those whose sender equals the profile id as text; every other
                // sender renders as the user's bubble.
                if (chat_dialog_sender.get(position).trim().equalsIgnoreCase(String.valueOf(girlfriend_id)))
                {
                    // An image link from her is shown as a photo that opens in
                    // PhotoPreviewActivity, with empty id, name, age and type extras and profile
                    // set to false.
                    if (is_image_link(chat_dialog_message.get(position).trim()))
                    {
                        holder.date_stamp_sender_img.setVisibility(View.VISIBLE);
                        holder.date_stamp_sender_img.setText(chat_dialog_date_stamp.get(position));

                        holder.photo_sender.setVisibility(View.VISIBLE);

                        Glide
                                .with(getApplicationContext())
                                .load(chat_dialog_message.get(position).trim())
                                .centerCrop()
                                .placeholder(R.drawable.progress_animation)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .dontTransform()
                                .into(holder.photo_sender);

                        // The listener is set on every bind, so it reads the message at the
                        // position this view now shows.
                        holder.photo_sender.setOnClickListener(view1 ->
                        {
                            Intent intent = new Intent(getApplicationContext(), PhotoPreviewActivity.class);
                            intent.putExtra("id", "");
                            intent.putExtra("name", "");
                            intent.putExtra("age", "");
                            intent.putExtra("type", "");
                            intent.putExtra("photo", chat_dialog_message.get(position).trim());
                            intent.putExtra("profile", false);

                            if (!isFinishing())
                            {
                                if (!clicked)
                                {
                                    clicked = true;
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    else
                    {
                        holder.message_sender.setVisibility(View.VISIBLE);
                        holder.message_sender.setText(chat_dialog_message.get(position));

                        holder.date_stamp_sender_txt.setVisibility(View.VISIBLE);
                        holder.date_stamp_sender_txt.setText(chat_dialog_date_stamp.get(position));

                        // Replaces any listener a recycled image row may have left on the photo
                        // view.
                        holder.photo_sender.setOnClickListener(view12 ->
                        {
                        });

                        // The speak button follows cannot_speak at bind time; rows bound before
                        // the engine finishes starting keep the earlier state until they are bound
                        // again.
                        if (cannot_speak)
                        {
                            holder.speak.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            holder.speak.setVisibility(View.VISIBLE);
                        }
                        // Input is disabled while she speaks; the utterance's onDone or onError,
                        // or speak_text on an immediate ERROR, turns it back on.
                        holder.speak.setOnClickListener(view13 ->
                        {
                            holder.speak.startAnimation(click);

                            active_input(false);

                            String voice_language = "ru-ru-x-rue-local";
                            if (getString(R.string.user_lang).trim().equalsIgnoreCase("en"))
                            {
                                voice_language = "en-GB-language";
                            }

                            String get_voice_name = settings.getString("girlfriend_voice_id", voice_language);

                            speak_text(remove_emj_chars(chat_dialog_message.get(position)), get_voice_name);
                        });
                    }
                }
                else
                {
                    holder.message_recipient.setVisibility(View.VISIBLE);
                    holder.message_recipient.setText(chat_dialog_message.get(position));

                    holder.date_stamp_recipient.setVisibility(View.VISIBLE);
                    holder.date_stamp_recipient.setText(chat_dialog_date_stamp.get(position));

                    // Failed user rows get the error icon, whose tap shows no_mess_tip, and a copy
                    // button that puts the row text on the clipboard under the label "message".
                    if (chat_dialog_status.get(position).trim().equalsIgnoreCase("2"))
                    {
                        holder.mess_status.setVisibility(View.VISIBLE);
                        holder.copy.setVisibility(View.VISIBLE);

                        holder.mess_status.setImageResource(R.drawable.status_error);
                        holder.copy.setImageResource(R.drawable.copy);

                        holder.mess_status.setOnClickListener(view14 -> Toast.makeText(getApplicationContext(), no_mess_tip, Toast.LENGTH_SHORT).show());

                        holder.copy.setOnClickListener(view15 ->
                        {
                            holder.copy.startAnimation(click);

                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("message", chat_dialog_message.get(position));
                            if (clipboard != null && clip != null)
                            {
                                clipboard.setPrimaryClip(clip);

                                Toast.makeText(getApplicationContext(), getString(R.string.chat_copy_to_clip), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Pending rows show the typing spinner until the send callback changes their
                    // status.
                    if (chat_dialog_status.get(position).trim().equalsIgnoreCase("3"))
                    {
                        holder.progress_typing.setVisibility(View.VISIBLE);
                    }
                }
            }

            return view;
        }
    }

    /**
     * Keeps one table per profile, named "girlfriend_" plus the static girlfriend_id, with the
     * same five columns as the lists. Every method reads girlfriend_id at call time, so it acts on
     * the current chat's table.
     */
    public class sql_db_helper extends SQLiteOpenHelper
    {
        public sql_db_helper(Context context)
        {
            // File name and version come from resources; a higher sql_database_version makes the
            // next open call onUpgrade.
            super(context, ChatDialogActivity.this.getString(R.string.sql_database), null, ChatDialogActivity.this.getResources().getInteger(R.integer.sql_database_version));
        }

        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            // IF NOT EXISTS makes this safe to repeat, which the other methods do before each
            // access. The id is an int, so the name holds only digits, with a leading minus for a
            // negative id, after the prefix.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "girlfriend_" + girlfriend_id + "(chat_dialog_id INTEGER,chat_dialog_sender TEXT,chat_dialog_status INTEGER,chat_dialog_message TEXT,chat_dialog_date_stamp TEXT);");
        }

        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
        {
            // Drops only the table for the id current at upgrade time and recreates it empty;
            // tables of other profiles are left as they are.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "girlfriend_" + girlfriend_id);
            onCreate(sqLiteDatabase);
        }

        /**
         * Inserts every row of the lists in order, one insert each, reusing one ContentValues
         * whose five keys are overwritten on each pass. With empty lists it does nothing, not even
         * create the table. Callers delete the old rows first.
         */
        public void add_info_sql_db(SQLiteDatabase sqLiteDatabase)
        {
            if (!chat_dialog_id.isEmpty())
            {
                onCreate(sqLiteDatabase);

                ContentValues contentValues = new ContentValues();
                for (int i = 0; i < chat_dialog_id.size(); i++)
                {
                    contentValues.put("chat_dialog_id", chat_dialog_id.get(i));
                    contentValues.put("chat_dialog_sender", chat_dialog_sender.get(i));
                    contentValues.put("chat_dialog_status", chat_dialog_status.get(i));
                    contentValues.put("chat_dialog_message", chat_dialog_message.get(i));
                    contentValues.put("chat_dialog_date_stamp", chat_dialog_date_stamp.get(i));

                    sqLiteDatabase.insert("girlfriend_" + girlfriend_id, null, contentValues);
                }
            }
        }

        /**
         * Returns a cursor over all rows, with columns in the order listed; the caller owns it and
         * must close it.
         */
        public Cursor get_info_sql_db(SQLiteDatabase sqLiteDatabase)
        {
            onCreate(sqLiteDatabase);

            String[] get_strings_db = {"chat_dialog_id", "chat_dialog_sender", "chat_dialog_status", "chat_dialog_message", "chat_dialog_date_stamp"};
            return sqLiteDatabase.query("girlfriend_" + girlfriend_id, get_strings_db, null, null, null, null, null, null);
        }

        /**
         * A null where clause and null args delete every row of the table; both callers in this
         * class pass nulls.
         */
        public void del_info_dql_db(String where, String[] whereArgs, SQLiteDatabase sqLiteDatabase)
        {
            onCreate(sqLiteDatabase);

            sqLiteDatabase.delete("girlfriend_" + girlfriend_id, where, whereArgs);
        }
    }

    /**
     * Fills the context slots from the ends of the two lists. Question k is
     * old_questions[size-1-k], which skips the newest entry, the message being sent; answer k is
     * old_answers[size-k], newest first. With questions q1..q4 and answers a1..a3 the result is
     * question_1 q3, question_2 q2, question_3 q1, answer_1 a3, answer_2 a2 and answer_3 a1, with
     * every other slot empty.
     */
    public static void fill_answers_questions()
    {
        // With no questions at all, the ten question slots keep their previous values. In the send
        // path the new question is added first, so the list is not empty there.
        if (!old_questions.isEmpty())
        {
            if (old_questions.size() >= 2)
            {
                old_question_1 = old_questions.get(old_questions.size() - 2);
            }
            else
            {
                old_question_1 = "";
            }
            if (old_questions.size() >= 3)
            {
                old_question_2 = old_questions.get(old_questions.size() - 3);
            }
            else
            {
                old_question_2 = "";
            }
            if (old_questions.size() >= 4)
            {
                old_question_3 = old_questions.get(old_questions.size() - 4);
            }
            else
            {
                old_question_3 = "";
            }
            if (old_questions.size() >= 5)
            {
                old_question_4 = old_questions.get(old_questions.size() - 5);
            }
            else
            {
                old_question_4 = "";
            }
            if (old_questions.size() >= 6)
            {
                old_question_5 = old_questions.get(old_questions.size() - 6);
            }
            else
            {
                old_question_5 = "";
            }
            if (old_questions.size() >= 7)
            {
                old_question_6 = old_questions.get(old_questions.size() - 7);
            }
            else
            {
                old_question_6 = "";
            }
            if (old_questions.size() >= 8)
            {
                old_question_7 = old_questions.get(old_questions.size() - 8);
            }
            else
            {
                old_question_7 = "";
            }
            if (old_questions.size() >= 9)
            {
                old_question_8 = old_questions.get(old_questions.size() - 9);
            }
            else
            {
                old_question_8 = "";
            }
            if (old_questions.size() >= 10)
            {
                old_question_9 = old_questions.get(old_questions.size() - 10);
            }
            else
            {
                old_question_9 = "";
            }
            if (old_questions.size() >= 11)
            {
                old_question_10 = old_questions.get(old_questions.size() - 11);
            }
            else
            {
                old_question_10 = "";
            }
        }

        if (!old_answers.isEmpty())
        {
            old_answer_1 = old_answers.get(old_answers.size() - 1);
        }
        else
        {
            old_answer_1 = "";
        }
        if (old_answers.size() >= 2)
        {
            old_answer_2 = old_answers.get(old_answers.size() - 2);
        }
        else
        {
            old_answer_2 = "";
        }
        if (old_answers.size() >= 3)
        {
            old_answer_3 = old_answers.get(old_answers.size() - 3);
        }
        else
        {
            old_answer_3 = "";
        }
        if (old_answers.size() >= 4)
        {
            old_answer_4 = old_answers.get(old_answers.size() - 4);
        }
        else
        {
            old_answer_4 = "";
        }
        if (old_answers.size() >= 5)
        {
            old_answer_5 = old_answers.get(old_answers.size() - 5);
        }
        else
        {
            old_answer_5 = "";
        }
        if (old_answers.size() >= 6)
        {
            old_answer_6 = old_answers.get(old_answers.size() - 6);
        }
        else
        {
            old_answer_6 = "";
        }
        if (old_answers.size() >= 7)
        {
            old_answer_7 = old_answers.get(old_answers.size() - 7);
        }
        else
        {
            old_answer_7 = "";
        }
        if (old_answers.size() >= 8)
        {
            old_answer_8 = old_answers.get(old_answers.size() - 8);
        }
        else
        {
            old_answer_8 = "";
        }
        if (old_answers.size() >= 9)
        {
            old_answer_9 = old_answers.get(old_answers.size() - 9);
        }
        else
        {
            old_answer_9 = "";
        }
        if (old_answers.size() >= 10)
        {
            old_answer_10 = old_answers.get(old_answers.size() - 10);
        }
        else
        {
            old_answer_10 = "";
        }
    }

    /**
     * Fetches one page of history for the given id. The server receives the stored chat_index. A
     * response that is not a JSON array, or a failed request, shows the load error toast and the
     * chat as it stands.
     */
    private void REQ_LOAD_MY_DIALOG(int id)
    {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_chat_load_dialog), response ->
        {
            requestQueue.stop();
            try
            {
                // The body is trimmed before parsing. On success parse_my_dialog shows the list
                // itself; when parsing fails, the catch shows the chat as it stands.
                parse_my_dialog(response.trim());
            }
            catch (JSONException e)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.chat_dialog_load_error), Toast.LENGTH_SHORT).show();
                show_chat_dialog(true);
            }
        }, error ->
        {
            requestQueue.stop();
            Toast.makeText(getApplicationContext(), getString(R.string.chat_dialog_load_error), Toast.LENGTH_SHORT).show();
            show_chat_dialog(true);
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                params.put("action", "load_my_dialog");
                params.put("id", String.valueOf(id));
                params.put("name", girlfriend_name);
                // chat_index starts at 1. parse_my_dialog raises it by one after each non-empty
                // page, and show_chat_dialog(false) sets it back to 1.
                params.put("chat_index", String.valueOf(settings.getInt("chat_index", 1)));

                put_base_req_params(params);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        requestQueue.add(stringRequest);
    }

    /**
     * Replaces the lists with the returned array, read from its last element to its first, so [c,
     * b, a] becomes rows a, b, c. A non-array body throws JSONException before the lists are
     * touched, and a missing key also throws; the caller's catch then shows the error toast.
     */
    public void parse_my_dialog(String response_json) throws JSONException
    {
        JSONArray jsonArray = new JSONArray(response_json);

        clear_chat_dialog_arrays();

        // An empty array leaves the lists empty and the table untouched, and
        // show_chat_dialog(false) resets paging.
        if (jsonArray.length() <= 0)
        {
            show_chat_dialog(false);
            return;
        }

        // Only a non-empty page replaces the stored chat; the table is emptied here and refilled
        // after the loop.
        db_helper.del_info_dql_db(null, null, sql_lite_database);

        for (int count = 0; count < (jsonArray.length()); count++)
        {
            final int i = (jsonArray.length() - 1) - count;

            final JSONObject obj = (JSONObject) jsonArray.get(i);
            chat_dialog_id.add(Objects.requireNonNull(obj.get("id")).toString().trim());
            chat_dialog_sender.add(Objects.requireNonNull(obj.get("sender")).toString().trim());
            chat_dialog_message.add(Objects.requireNonNull(obj.get("message")).toString().trim());
            chat_dialog_status.add(Objects.requireNonNull(obj.get("status")).toString().trim());
            chat_dialog_date_stamp.add(Objects.requireNonNull(obj.get("date_stamp")).toString().trim());

            if (Objects.requireNonNull(obj.get("sender")).toString().trim().equalsIgnoreCase(user_id))
            {
                old_questions.add(Objects.requireNonNull(obj.get("message")).toString().trim());
            }
            else
            {
                old_answers.add(Objects.requireNonNull(obj.get("message")).toString().trim());
            }
        }

        if (chat_dialog_id != null)
        {
            if (!chat_dialog_id.isEmpty())
            {
                db_helper.add_info_sql_db(sql_lite_database);

                // A good page clears the reload flag, so the next open reads the local table
                // again.
                editor.putBoolean("reload_chat_dialog", false);

                // History has ended when this page holds as many rows as the one before. Example:
                // a first page of 100 rows against a stored 0 gives false; a next page of 100
                // gives true and hides the link. chat_index then moves on by one and the new count
                // is stored.
                no_more_messages = chat_dialog_id.size() == settings.getInt("chat_mess_cnt", 0);

                editor.putInt("chat_index", settings.getInt("chat_index", 1) + 1);
                editor.putInt("chat_mess_cnt", chat_dialog_id.size());
                editor.apply();

                show_chat_dialog(true);
            }
            else
            {
                show_chat_dialog(false);
            }
        }
        else
        {
            show_chat_dialog(false);
        }
    }

    /**
     * Empties all seven lists, including the question and answer history, which each caller
     * rebuilds from the rows it loads.
     */
    private void clear_chat_dialog_arrays()
    {
        chat_dialog_id.clear();
        chat_dialog_sender.clear();
        chat_dialog_status.clear();
        chat_dialog_message.clear();
        chat_dialog_date_stamp.clear();
        old_questions.clear();
        old_answers.clear();
    }

    /**
     * VIP users open CallActivity with the stored call count, default 1, which is then raised by
     * one; others go to SubsActivity. Both go through the launch guard. Example: the first call
     * sends calls 1 and stores 2.
     */
    private void show_call(int girlfriend_id, String girlfriend_name, String girlfriend_photo)
    {
        img_call.clearAnimation();

        if (!vip)
        {
            if (!isFinishing())
            {
                if (!clicked)
                {
                    clicked = true;
                    Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        }
        else
        {
            int count_calls = settings.getInt("calls", 1);

            Intent intent = new Intent(getApplicationContext(), CallActivity.class);
            intent.putExtra("id", girlfriend_id);
            intent.putExtra("name", girlfriend_name);
            intent.putExtra("photo", girlfriend_photo);
            intent.putExtra("calls", count_calls);

            if (!isFinishing())
            {
                if (!clicked)
                {
                    clicked = true;
                    startActivity(intent);

                    count_calls = count_calls + 1;

                    editor.putInt("calls", count_calls);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Bottom dialog with report, delete and reload; each action dismisses the dialog first.
     */
    private void show_menu_dialog()
    {
        if (!isFinishing())
        {
            AlertDialog.Builder Dialog = new AlertDialog.Builder(ChatDialogActivity.this, R.style.theme_dialog);
            @SuppressLint("InflateParams") View view = LayoutInflater.from(ChatDialogActivity.this).inflate(R.layout._dialog_chat_dialog_menu, null);

            Button report = view.findViewById(R.id.button_chat_dialog_menu_report);
            Button delete = view.findViewById(R.id.button_chat_dialog_menu_delete_chat);
            Button update = view.findViewById(R.id.button_chat_dialog_menu_update_chat);

            Dialog.setView(view);
            Dialog.setCancelable(true);
            final AlertDialog ad = Dialog.create();

            Window window = ad.getWindow();
            if (window != null)
            {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // The dialog is shown while its window is not focusable, the immersive flags are
                // set on its decor view, and only then is the flag cleared. This is the usual way
                // to keep the navigation bar hidden while a dialog opens, and each dialog in this
                // class repeats the sequence.
                ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!isFinishing())
                {
                    ad.show();
                }

                ad.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                report.setOnClickListener(view1 ->
                {
                    ad.dismiss();
                    show_report_dialog(getString(R.string.support_hint_smth_wrong));
                });

                delete.setOnClickListener(view1 ->
                {
                    ad.dismiss();

                    if (no_internet_connection())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The deletion result arrives later; on success the activity finishes, and on
                    // failure nothing is shown.
                    REQ_DELETE_CHAT(girlfriend_id);
                });

                update.setOnClickListener(view1 ->
                {
                    ad.dismiss();

                    if (no_internet_connection())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The reload asks for the page at the stored chat_index, which is not reset
                    // here.
                    show_loading();
                    REQ_LOAD_MY_DIALOG(girlfriend_id);
                });
            }
        }
    }

    /**
     * Bottom dialog for media and photo requests. The media entry goes through the launch guard
     * and the VIP check; the two photo entries either send type 2 directly or open the wish dialog
     * for type 3.
     */
    private void show_menu_ex_dialog()
    {
        if (!isFinishing())
        {
            AlertDialog.Builder Dialog = new AlertDialog.Builder(ChatDialogActivity.this, R.style.theme_dialog);
            @SuppressLint("InflateParams") View view = LayoutInflater.from(ChatDialogActivity.this).inflate(R.layout._dialog_chat_dialog_ex_menu, null);

            Button ask_photo = view.findViewById(R.id.button_chat_dialog_menu_ask_photo);
            Button ask_photo_ex = view.findViewById(R.id.button_chat_dialog_menu_ask_photo_ex);
            Button get_photos = view.findViewById(R.id.button_chat_dialog_menu_media);

            Dialog.setView(view);
            Dialog.setCancelable(true);
            final AlertDialog ad = Dialog.create();

            Window window = ad.getWindow();
            if (window != null)
            {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!isFinishing())
                {
                    ad.show();
                }

                ad.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                get_photos.setOnClickListener(view1 ->
                {
                    ad.dismiss();

                    if (no_internet_connection())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!isFinishing())
                    {
                        if (!clicked)
                        {
                            // The guard is set before the VIP check, so the subscription screen
                            // and the media screen each count as the single allowed launch.
                            clicked = true;

                            if (!vip)
                            {
                                Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
                                startActivity(intent);
                                return;
                            }

                            Intent intent = new Intent(getApplicationContext(), ChatMediaActivity.class);
                            intent.putExtra("girlfriend_id", girlfriend_id);
                            startActivity(intent);
                        }
                    }
                });

                ask_photo.setOnClickListener(view1 ->
                {
                    ad.dismiss();

                    if (no_internet_connection())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Type 2 sends the fixed request text without context and without adding it to
                    // the question history.
                    send_message(user_id, getString(R.string.send_me_your_photo), "", 2);
                });

                String ask_button_text = getString(R.string.ask);
                String hint_text_ask = getString(R.string.chat_hint_ask_ex_photo);

                ask_photo_ex.setOnClickListener(view1 ->
                {
                    ad.dismiss();

                    if (no_internet_connection())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    show_photo_ex_dialog(hint_text_ask, ask_button_text);
                });
            }
        }
    }

    /**
     * On a success body the reload flag is stored and the screen closes, so the next open skips
     * the local table and fetches from the server. Errors and other bodies only stop the queue.
     */
    private void REQ_DELETE_CHAT(int girlfriend_id)
    {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_chat_menu), response ->
        {
            if (response.toLowerCase().trim().contains("success"))
            {
                editor.putBoolean("reload_chat_dialog", true);
                editor.apply();

                finish();
            }

            requestQueue.stop();
        }, error -> requestQueue.stop())
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                params.put("action", "chat_girlfriend_delete");
                params.put("girlfriend_id", String.valueOf(girlfriend_id));

                put_base_req_params(params);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        requestQueue.add(stringRequest);
    }

    /**
     * Asks for a photo wish, prefilled with the last one sent. The wish must be longer than 10
     * characters after trimming: "sunny day" (9) shakes the field, while "sunny beach" (11) is
     * sent as type 3 and saved for next time.
     */
    private void show_photo_ex_dialog(String hint_text, String button_text)
    {
        if (!isFinishing())
        {
            AlertDialog.Builder Dialog = new AlertDialog.Builder(ChatDialogActivity.this, R.style.theme_dialog);
            @SuppressLint("InflateParams") View view = LayoutInflater.from(ChatDialogActivity.this).inflate(R.layout._dialog_ask_photo_ex, null);

            final EditText edit_input_hint = view.findViewById(R.id.edit_dialog_send_text);
            edit_input_hint.setHint(hint_text);
            edit_input_hint.setText(settings.getString("ask_photo_text", ""));

            final Button button = view.findViewById(R.id.button_dialog_send_text);
            button.setText(button_text);

            Dialog.setView(view);
            Dialog.setCancelable(true);
            final AlertDialog ad = Dialog.create();

            Window window = ad.getWindow();
            if (window != null)
            {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!isFinishing())
                {
                    ad.show();
                }

                ad.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                button.setOnClickListener(view1 ->
                {
                    String text = edit_input_hint.getText().toString().trim();
                    String request_photo = getString(R.string.send_me_your_photo);

                    if (no_internet_connection())
                    {
                        ad.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A blank or short wish shakes the field and keeps the dialog open.
                    if (text.trim().isEmpty())
                    {
                        edit_input_hint.startAnimation(shake);
                        return;
                    }

                    if (text.length() <= 10)
                    {
                        edit_input_hint.startAnimation(shake);
                        return;
                    }

                    ad.dismiss();

                    send_message(user_id, request_photo, text, 3);

                    // The wish is saved after send_message, so the next dialog starts with it.
                    editor.putString("ask_photo_text", text);
                    editor.apply();
                });
            }
        }
    }

    /**
     * Support report with a hidden email field prefilled from preferences. The same
     * more-than-10-characters rule as the photo wish applies, and only a valid text dismisses the
     * dialog and sends.
     */
    private void show_report_dialog(String hint_text)
    {
        if (!isFinishing())
        {
            AlertDialog.Builder Dialog = new AlertDialog.Builder(ChatDialogActivity.this, R.style.theme_dialog);
            View view = LayoutInflater.from(ChatDialogActivity.this).inflate(R.layout._dialog_support, null);

            final EditText edit_text = view.findViewById(R.id.edit_dialog_support_text);
            edit_text.setHint(hint_text);

            final EditText edit_email = view.findViewById(R.id.edit_dialog_support_email);
            edit_email.setText(settings.getString("user_email", ""));
            edit_email.setVisibility(View.GONE);

            final Button button = view.findViewById(R.id.button_dialog_support);

            Dialog.setView(view);
            Dialog.setCancelable(true);
            final AlertDialog ad = Dialog.create();

            Window window = ad.getWindow();
            if (window != null)
            {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!isFinishing())
                {
                    ad.show();
                }

                ad.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                button.setOnClickListener(view1 ->
                {
                    String request_support_text = edit_text.getText().toString().trim();

                    if (no_internet_connection())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (request_support_text.trim().isEmpty())
                    {
                        edit_text.startAnimation(shake);
                        return;
                    }

                    if (request_support_text.length() <= 10)
                    {
                        edit_text.startAnimation(shake);
                        return;
                    }

                    ad.dismiss();

                    REQ_SEND_REPORT(request_support_text, girlfriend_id, girlfriend_name);
                });
            }
        }
    }

    /**
     * Sends the report with the profile id and name plus the stored email and user name; a body
     * containing "success" in any case counts as sent.
     */
    private void REQ_SEND_REPORT(String text, int id, String name)
    {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.var_app_site) + getString(R.string.app_php_support), response ->
        {
            requestQueue.stop();
            if (response.toLowerCase().trim().contains("success"))
            {
                Toast.makeText(getApplicationContext(), getString(R.string.support_send_success), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.support_send_error), Toast.LENGTH_SHORT).show();
            }
        }, error ->
        {
            requestQueue.stop();
            Toast.makeText(getApplicationContext(), getString(R.string.support_send_error), Toast.LENGTH_SHORT).show();
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                params.put("action", "send_support");
                params.put("text", text);
                params.put("girlfriend_name", name);
                params.put("girlfriend_id", String.valueOf(id));
                params.put("email", settings.getString("user_email", ""));
                params.put("name", settings.getString("user_name", ""));

                put_base_req_params(params);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        requestQueue.add(stringRequest);
    }

    /**
     * Offline closes the whole chat, not just the profile request. Id 0 returns before anything is
     * launched; otherwise the profile opens through the launch guard with the photo as its
     * preview.
     */
    private void show_girlfriend_profile(int id, String photo)
    {
        if (no_internet_connection())
        {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = new Intent(getApplicationContext(), GirlfriendActivity.class);

        if (id == 0)
        {
            return;
        }

        intent.putExtra("id", id);
        intent.putExtra("preview", photo);

        if (!isFinishing())
        {
            if (!clicked)
            {
                clicked = true;
                startActivity(intent);
            }
        }
    }

    /**
     * Shown when the server asks for VIP from a user who has not rated. The button opens the store
     * page for the stored app_package, defaulting to this package, and stores give_rate_bonus, all
     * through the launch guard.
     */
    private void show_rate_limit_dialog()
    {
        if (!isFinishing())
        {
            AlertDialog.Builder Dialog = new AlertDialog.Builder(ChatDialogActivity.this, R.style.theme_dialog);
            View view = LayoutInflater.from(ChatDialogActivity.this).inflate(R.layout._dialog_rate_limit, null);

            final Button rate_limit = view.findViewById(R.id.button_dialog_rate_limit_rate);

            Dialog.setView(view);
            Dialog.setCancelable(true);
            final AlertDialog ad = Dialog.create();

            Window window = ad.getWindow();
            if (window != null)
            {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!isFinishing())
                {
                    ad.show();
                }

                ad.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                rate_limit.setOnClickListener(view1 ->
                {
                    if (no_internet_connection())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ad.dismiss();

                    if (!isFinishing())
                    {
                        if (!clicked)
                        {
                            clicked = true;

                            String appPackageName = settings.getString("app_package", getApplicationContext().getPackageName());

                            // A var_user_store value containing "google" picks the market intent;
                            // any other value builds the link from var_app_rustore_url plus the
                            // package name.
                            if (getString(R.string.var_user_store).trim().contains("google"))
                            {
                                open_app_in_google_play(appPackageName);
                            }
                            else
                            {
                                String rustore_url = getString(R.string.var_app_rustore_url);
                                open_app_in_rustore(rustore_url + appPackageName);
                            }

                            // The bonus flag is stored once the store link has been started,
                            // whatever the user then does there.
                            editor.putBoolean("give_rate_bonus", true);
                            editor.apply();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as the rate-limit dialog, but it shows her photo, or the app icon on error, and
     * stores user_girl_rate_app, which stops REQ_SEND_MESSAGE from asking again.
     */
    private void show_rate_girl_dialog(String photo)
    {
        if (!isFinishing())
        {
            AlertDialog.Builder Dialog = new AlertDialog.Builder(ChatDialogActivity.this, R.style.theme_dialog);
            View view = LayoutInflater.from(ChatDialogActivity.this).inflate(R.layout._dialog_rate_girl, null);

            final Button rate_limit = view.findViewById(R.id.button_dialog_rate_girl_rate);
            final CircleImageView photo_view = view.findViewById(R.id.cimg_dialog_rate_girl);

            Dialog.setView(view);
            Dialog.setCancelable(true);
            final AlertDialog ad = Dialog.create();

            Window window = ad.getWindow();
            if (window != null)
            {
                Glide
                        .with(getApplicationContext())
                        .load(photo)
                        .listener(new RequestListener<Drawable>()
                        {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                            {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                            {

                                return false;
                            }
                        })
                        .centerCrop()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.app_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .dontTransform()
                        .into(photo_view);

                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (!isFinishing())
                {
                    ad.show();
                }

                ad.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                rate_limit.setOnClickListener(view1 ->
                {
                    if (no_internet_connection())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet_conn), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ad.dismiss();

                    if (!isFinishing())
                    {
                        if (!clicked)
                        {
                            clicked = true;

                            String appPackageName = settings.getString("app_package", getApplicationContext().getPackageName());

                            if (getString(R.string.var_user_store).trim().contains("google"))
                            {
                                open_app_in_google_play(appPackageName);
                            }
                            else
                            {
                                String rustore_url = getString(R.string.var_app_rustore_url);
                                open_app_in_rustore(rustore_url + appPackageName);
                            }

                            editor.putBoolean("user_girl_rate_app", true);
                            editor.apply();
                        }
                    }
                });
            }
        }
    }

    /**
     * Speaks one text with the named voice. It returns early when the engine is missing or
     * unusable, or when both the text and the voice name are blank; a blank text with a voice name
     * still reaches the engine.
     */
    private void speak_text(String text, String voice_name)
    {
        if (speech == null)
        {
            return;
        }

        if (cannot_speak)
        {
            return;
        }

        if (text.trim().equalsIgnoreCase("") && voice_name.trim().equalsIgnoreCase(""))
        {
            return;
        }

        // The voice is built from the name alone, with the default locale, quality and latency
        // values of 1, no network requirement and no features.
        Voice voice = new Voice(voice_name, Locale.getDefault(), 1, 1, false, null);

        speech.setVoice(voice);
        // QUEUE_FLUSH cuts off any speech in progress. The fixed utterance id lets onDone
        // re-enable input; an engine that refuses the text gets no callback, so it is done here.
        if (speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID) == TextToSpeech.ERROR)
        {
            active_input(true);
        }
    }

    /**
     * First strips runs of UTF-16 surrogate code units (high ones from D83C upward and all low
     * ones), which removes most emoji. Then it removes each character of the listed symbol string.
     * Example: "Hi :) <3" followed by a smiley emoji becomes "Hi : 3 ".
     */
    public String remove_emj_chars(String str)
    {
        str = str.replaceAll("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+","");
        // split("") yields one single-character string per symbol, and each is then removed with
        // replace.
        String rep_array[] = "()[]№#`@$%^&*_+/<>=;~{}'|\\".split("");
        for(String elem:rep_array)
        {
            str = str.replace(elem, "");
        }
        return str;
    }

    /**
     * Enables or disables all the controls together and shows progress_call only while they are
     * enabled.
     */
    public void active_input(boolean enabled)
    {
        img_send.setEnabled(enabled);
        img_fire.setEnabled(enabled);
        img_audio.setEnabled(enabled);
        img_photo.setEnabled(enabled);
        img_call.setEnabled(enabled);
        edit_message.setEnabled(enabled);
        chat_dialog_menu.setEnabled(enabled);
        txt_name.setEnabled(enabled);
        progress_call.setVisibility((enabled) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds the fields sent with every request: stored user and device values (empty when absent),
     * the first configured locale, the current Unix time in seconds, the language, store and
     * version resources, and a fresh random user_hash.
     */
    private void put_base_req_params(Map<String,String> map)
    {
        map.put("user_id", settings.getString("user_id", ""));

        map.put("user_appid", settings.getString("user_appid", ""));
        map.put("user_phonemodel", settings.getString("user_phonemodel", ""));
        map.put("user_osmodel", settings.getString("user_osmodel", ""));
        map.put("user_gmt", settings.getString("user_gmt", ""));
        // The locale comes from the resources' configuration, which can differ from the
        // Locale.getDefault used for speech.
        map.put("user_locale", getResources().getConfiguration().getLocales().get(0).toString());
        map.put("user_unix_time", String.valueOf(System.currentTimeMillis() / 1000L));
        map.put("user_token", settings.getString("user_token", ""));
        map.put("user_lang", getString(R.string.user_lang));
        map.put("user_store", getString(R.string.var_user_store));
        map.put("user_version", getString(R.string.var_user_version));

        map.put("user_hash", generate_random_hash());
    }

    /**
     * Builds 30 characters drawn uniformly from the 36 in ALLOWED_CHARS with java.util.Random.
     * trim and lowercase change nothing, since the alphabet has no spaces or capitals.
     */
    private static String generate_random_hash()
    {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder(30);
        for (int i = 0; i < 30; i++)
        {
            stringBuilder.append(ALLOWED_CHARS.charAt(random.nextInt(ALLOWED_CHARS.length())));
        }
        return stringBuilder.toString().trim().toLowerCase().trim();
    }

    /**
     * Opens the store page for the package through var_app_market_url, and through
     * var_app_gp_market_url if no app handles the first link. A blank package, or no network,
     * returns early; no network also shows a snackbar.
     */
    public void open_app_in_google_play(String appPackageName)
    {
        if (appPackageName.trim().equalsIgnoreCase(""))
        {
            return;
        }

        if (no_internet_connection())
        {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_internet_conn), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            return;
        }

        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.var_app_market_url) + appPackageName)));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.var_app_gp_market_url) + appPackageName)));
        }
    }

    /**
     * Opens the given link; when no app can handle it, the exception is caught and nothing
     * happens.
     */
    private void open_app_in_rustore(String path)
    {
        if (path.trim().equalsIgnoreCase(""))
        {
            return;
        }

        if (no_internet_connection())
        {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_internet_conn), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(path));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
        }
    }

    /**
     * Connecting counts as online; only no active network, or one neither connected nor
     * connecting, reports offline.
     */
    private boolean no_internet_connection()
    {
        ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
        return (network_info == null || !network_info.isConnectedOrConnecting());
    }

    /**
     * Returns the reply delay in milliseconds, drawn uniformly from 3 s up to max_send s
     * inclusive. max_send must stay at least 3, or nextInt gets a bound of 0 or less and throws.
     */
    int rand_send_chat_delay()
    {
        // Upper bound of the reply delay in seconds, growing with the user's message count
        int max_send = 4;

        // Checks run in ascending order without else, so the last threshold reached wins: 120
        // messages passes 40 through 100 and stops before 150, giving 11 and a delay of 3 to 11 s.
        if (user_mess_all >= 40)
        {
            max_send = 5;
        }
        if (user_mess_all >= 50)
        {
            max_send = 6;
        }
        if (user_mess_all >= 60)
        {
            max_send = 7;
        }
        if (user_mess_all >= 70)
        {
            max_send = 8;
        }
        if (user_mess_all >= 80)
        {
            max_send = 9;
        }
        if (user_mess_all >= 90)
        {
            max_send = 10;
        }
        if (user_mess_all >= 100)
        {
            max_send = 11;
        }
        if (user_mess_all >= 150)
        {
            max_send = 12;
        }
        if (user_mess_all >= 200)
        {
            max_send = 13;
        }
        if (user_mess_all >= 250)
        {
            max_send = 14;
        }
        // From 300 messages the bound grows by 2 per step of 50, from 1000 by 2 per step of 100,
        // and from 3000 in wider steps up to 100.
        if (user_mess_all >= 300)
        {
            max_send = 16;
        }
        if (user_mess_all >= 350)
        {
            max_send = 18;
        }
        if (user_mess_all >= 400)
        {
            max_send = 20;
        }
        if (user_mess_all >= 450)
        {
            max_send = 22;
        }
        if (user_mess_all >= 500)
        {
            max_send = 24;
        }
        if (user_mess_all >= 550)
        {
            max_send = 26;
        }
        if (user_mess_all >= 600)
        {
            max_send = 28;
        }
        if (user_mess_all >= 650)
        {
            max_send = 30;
        }
        if (user_mess_all >= 700)
        {
            max_send = 32;
        }
        if (user_mess_all >= 750)
        {
            max_send = 34;
        }
        if (user_mess_all >= 800)
        {
            max_send = 36;
        }
        if (user_mess_all >= 850)
        {
            max_send = 38;
        }
        if (user_mess_all >= 900)
        {
            max_send = 40;
        }
        if (user_mess_all >= 950)
        {
            max_send = 42;
        }
        if (user_mess_all >= 1000)
        {
            max_send = 44;
        }
        if (user_mess_all >= 1100)
        {
            max_send = 46;
        }
        if (user_mess_all >= 1200)
        {
            max_send = 48;
        }
        if (user_mess_all >= 1300)
        {
            max_send = 50;
        }
        if (user_mess_all >= 1400)
        {
            max_send = 52;
        }
        if (user_mess_all >= 1500)
        {
            max_send = 54;
        }
        if (user_mess_all >= 1600)
        {
            max_send = 56;
        }
        if (user_mess_all >= 1700)
        {
            max_send = 58;
        }
        if (user_mess_all >= 1800)
        {
            max_send = 60;
        }
        if (user_mess_all >= 1900)
        {
            max_send = 62;
        }
        if (user_mess_all >= 2000)
        {
            max_send = 64;
        }
        if (user_mess_all >= 2100)
        {
            max_send = 66;
        }
        if (user_mess_all >= 2200)
        {
            max_send = 68;
        }
        if (user_mess_all >= 2300)
        {
            max_send = 70;
        }
        if (user_mess_all >= 2400)
        {
            max_send = 72;
        }
        if (user_mess_all >= 2500)
        {
            max_send = 74;
        }
        if (user_mess_all >= 2600)
        {
            max_send = 76;
        }
        if (user_mess_all >= 2700)
        {
            max_send = 78;
        }
        if (user_mess_all >= 2800)
        {
            max_send = 80;
        }
        if (user_mess_all >= 2900)
        {
            max_send = 82;
        }
        if (user_mess_all >= 3000)
        {
            max_send = 84;
        }
        if (user_mess_all >= 3500)
        {
            max_send = 86;
        }
        if (user_mess_all >= 4000)
        {
            max_send = 88;
        }
        if (user_mess_all >= 4500)
        {
            max_send = 90;
        }
        if (user_mess_all >= 5000)
        {
            max_send = 92;
        }
        if (user_mess_all >= 6000)
        {
            max_send = 94;
        }
        if (user_mess_all >= 7000)
        {
            max_send = 96;
        }
        if (user_mess_all >= 8000)
        {
            max_send = 98;
        }
        if (user_mess_all >= 9000)
        {
            max_send = 100;
        }

        // nextInt(max_send - 2) yields 0..max_send-3, and +3 shifts that to 3..max_send. For
        // example 0 messages gives 4 → 3000 or 4000 ms, and 9000 messages gives 100 → 3000 to
        // 100000 ms.
        return ((new Random().nextInt(max_send - 2)) + 3) * 1000;
    }

    /**
     * Hides only the navigation bar. On API 30 and up the window stops fitting system windows and
     * the insets controller hides the bar, which a swipe shows briefly; older versions use the
     * immersive-sticky flags.
     */
    private void hide_system_navigations()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            getWindow().setDecorFitsSystemWindows(false);
            if (getWindow().getInsetsController() != null)
            {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
        else
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
