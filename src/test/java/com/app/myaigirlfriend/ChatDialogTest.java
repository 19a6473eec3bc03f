/*
 * Drives the chat screen end to end under Robolectric. Each test seeds the server's Data for user
 * u1 and her girlfriend Mia, opens the chat through the main screen's girlfriend strip, acts on
 * views, and then checks the screen, the server's data and the app's settings. The fields main,
 * chat and callScreen hold the controllers the helpers build, so openChat (or a direct build into
 * chat) must run before v, rows, row, text, send, enabled or call. Time is driven by idleFor for
 * the app's fixed delays and by waitUntil for work that finishes on other threads. Every
 * MediaPlayer is captured on creation so the call tests can ask which sound is playing.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.Data;

/** A chat (ChatDialogActivity) opened from the main screen's strip, its gallery and call; the voice choice. */
public class ChatDialogTest extends AppTestBase {

    private Data.Girlfriend mia;
    /**
     * Built lazily by openChat, or set earlier by chooseVoice or a test; reusing it lets a test go
     * back to the chat after main.pause().resume() without starting the app again.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<ChatDialogActivity> chat;
    /**
     * Controller of the newest CallActivity that call built, kept so a test can take it through
     * pause, stop and destroy.
     */
    private ActivityController<CallActivity> callScreen;
    /**
     * Every shadow player in creation order; playing scans it from the end, so the newest player
     * of a sound decides.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void girlfriend() {
        signedIn("u1");
        mia = data.addGirlfriend("u1", "Mia", 24, "Flirty", "Paris", "salsa, books", true);
        // Every media source reports a 3000 ms length and no preparation delay, so players start
        // without waiting on a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Registered before any screen exists, so players made by the call screen are captured
        // too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * The first flag alternates with i: n = 3 gives m1 (false), m2 (true), m3 (false), all with
     * the second flag false. Texts run m1..mn in id order, which the history test relies on when
     * it expects m150 last.
     */
    private void history(int n) {
        for (int i = 1; i <= n; i++) data.addMessage("u1", mia.id, i % 2 == 0, false, "m" + i);
    }

    /**
     * The server's copy of this chat, compared against what the screen shows and against what was
     * sent.
     */
    private List<Data.Message> messages() {
        return data.chat("u1", mia.id);
    }

    /** Her name in the main screen's strip, then "write to her" in its quick menu. */
    private ChatDialogActivity openChat() {
        // The main screen is built only once per test, so tests that already opened it reuse the
        // same instance.
        if (main == null) main = ChatTest.mainScreen();
        RecyclerView strip = main.get().findViewById(R.id.recyclerview_main_my_girlfriends);
        // The holder at position 1 exists only after the strip has bound the girlfriend loaded
        // from the server, which arrives on another thread.
        waitUntil(() -> strip.findViewHolderForAdapterPosition(1) != null);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_my_girlfriend_name).performClick();
        // The quick menu opened by the name click is the newest dialog, so the write button is
        // found in it.
        dialog().findViewById(R.id.button_mess_profile_wr).performClick();
        // The chat is built from the very intent the main screen started, so it carries the extras
        // the app itself set.
        chat = Robolectric.buildActivity(ChatDialogActivity.class, waitForStart(main.get())).setup();
        // The send button showing marks the end of the chat's start; the test with an unreadable
        // history relies on it showing even then.
        waitUntil(() -> v(R.id.img_chat_dialog_send).isShown());
        return chat.get();
    }

    /** The profile tab's "speak messages" switch, then its voice row. */
    private ChooseVoiceActivity chooseVoice() {
        main = ChatTest.mainScreen();
        main.get().findViewById(R.id.menu_profile).performClick();
        main.get().findViewById(R.id.chbox_main_profile_chat_speak_mess).performClick();
        main.get().findViewById(R.id.img_main_profile_chat_voice).performClick();
        return follow(main.get(), ChooseVoiceActivity.class);
    }

    /**
     * Reads the current chat field, so after a test rebuilds chat it finds views in the new
     * activity.
     */
    private <T extends View> T v(int id) {
        return chat.get().findViewById(id);
    }

    /**
     * The newest dialog shown by any screen, so each call must come right after the click that
     * opens that dialog.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /**
     * Waits for n adapter rows, then gives layout up to 50 × 20 ms = 1 s of looper time to reach
     * the bottom; for n = 100 the last visible position must be 99, which proves the chat shows
     * its newest message.
     */
    private ListView rows(int n) {
        ListView list = v(R.id.listview_chat_dialog);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        for (int i = 0; i < 50 && list.getLastVisiblePosition() != n - 1; i++) idleFor(20); // lets it lay out
        assertEquals(n - 1, list.getLastVisiblePosition());
        return list;
    }

    /**
     * A ListView holds children only for visible rows, so the position is shifted by the first
     * visible one; a row that is not laid out gives null.
     */
    private View row(int position) {
        ListView list = v(R.id.listview_chat_dialog);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Each row has two text views; whichever of them is shown holds the text, and the first one is
     * checked first.
     */
    private String text(int position) {
        TextView her = row(position).findViewById(R.id.txt_chat_dialog_message_sender);
        return (her.isShown() ? her : (TextView) row(position).findViewById(R.id.txt_chat_dialog_message_recipient))
                .getText().toString();
    }

    /**
     * Fills the field and taps send without waiting; callers drive the reply delay themselves.
     */
    private void send(String text) {
        ((EditText) v(R.id.edit_chat_dialog_message)).setText(text);
        v(R.id.img_chat_dialog_send).performClick();
    }

    /**
     * The opener shows a dialog, and the button is looked up in that newest dialog.
     */
    private static void menu(Activity screen, int opener, int button) {
        screen.findViewById(opener).performClick();
        dialog().findViewById(button).performClick();
    }

    /**
     * Fills a field of the newest dialog and presses its button, as the ask-photo and report
     * dialogs take their text.
     */
    private static void type(int field, String text, int button) {
        ((EditText) dialog().findViewById(field)).setText(text);
        dialog().findViewById(button).performClick();
    }

    /**
     * Takes the engine the latest screen created, marks the default locale available, and only
     * then calls onInit with the given status, so a success can set the language and an error
     * takes the failure path.
     */
    private static ShadowTextToSpeech tts(int status) {
        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        tts.getOnInitListener().onInit(status);
        return tts;
    }

    /**
     * The send button's enabled state is how the tests see whether the chat accepts input, for
     * example while she is typing or speaking.
     */
    private boolean enabled() {
        return v(R.id.img_chat_dialog_send).isEnabled();
    }

    @Test
    public void historyShowsTheNewestHundredAndShowMoreLoadsOlder() {
        // 150 messages, of which the first page shows the newest 100, m51 to m150.
        history(150);
        openChat();
        ListView list = rows(100);
        assertEquals("m150", text(99));
        TextView more = v(R.id.txt_chat_dialog_show_more);
        // The loop runs for index 3 and 4, the chat_index values the app stores after the first
        // and second show-more press here; waiting for that value marks each load as done.
        for (int index = 3; index <= 4; index++) {
            list.setSelection(0);
            waitUntil(more::isShown);
            // Before the first press the top row is m51 (150 − 100 + 1); before the second, all
            // 150 are loaded and the top is m1.
            assertEquals(index == 3 ? "m51" : "m1", text(0));
            more.performClick();
            // Copied into a local because the lambda below needs an effectively final value.
            int next = index;
            waitUntil(() -> settings().getInt("chat_index", 0) == next);
            // Both presses end with all 150 rows, the second one adding nothing.
            rows(150);
        }
        list.setSelection(0); // the same 150 came again: nothing older
        idleFor(500);
        assertFalse(more.isShown());
    }

    @Test
    public void sentMessageGetsHerReplyAfterTheDelayAndIsCached() {
        history(2);
        openChat();
        // The sent text shows at once as row 2, with her typing indicator and the input disabled.
        send("Do you like jazz music?");
        rows(3);
        assertEquals("Do you like jazz music?", text(2));
        assertTrue(row(2).findViewById(R.id.progress_chat_dialog_typing).isShown());
        assertFalse(enabled());
        idleFor(2900);
        // The server still holds only the two history messages, so the message goes to the server
        // only after the delay, not when it is tapped.
        assertEquals(2, messages().size()); // not before the delay
        // 2900 + 1100 = 4000 ms passes the reply delay: the server then holds the sent message and
        // her reply, which must match row 3.
        idleFor(1100);
        rows(4);
        String reply = messages().get(3).text;
        assertEquals(reply, text(3));
        assertTrue(enabled());
        // Her last reply is also kept in settings.
        assertEquals(reply, settings().getString("chat_last_girlfriend_mess", ""));
        // This message exists only on the server, so a rebuilt chat that shows four rows took them
        // from its local cache.
        data.addMessage("u1", mia.id, true, false, "only on the server");
        chat = Robolectric.buildActivity(ChatDialogActivity.class, chat.get().getIntent()).setup();
        rows(4); // from the local cache
    }

    @Test
    public void asksForAPhotoPlainAndWithAWish() {
        history(2);
        menu(openChat(), R.id.img_chat_dialog_fire, R.id.button_chat_dialog_menu_ask_photo);
        rows(3);
        // The plain request sends the send_me_your_photo text unchanged.
        assertEquals(str(R.string.send_me_your_photo), text(2));
        idleFor(4000);
        rows(4);
        // After the delay her reply is a photo row, shown in her image view.
        assertTrue(row(3).findViewById(R.id.img_chat_dialog_message_sender).isShown());
        menu(chat.get(), R.id.img_chat_dialog_fire, R.id.button_chat_dialog_menu_ask_photo_ex);
        type(R.id.edit_dialog_send_text, "at a beach", R.id.button_dialog_send_text); // 10 characters: refused
        // The refused wish added no row, since the next check expects five, so the menu is opened
        // again for a longer wish.
        menu(chat.get(), R.id.img_chat_dialog_fire, R.id.button_chat_dialog_menu_ask_photo_ex);
        type(R.id.edit_dialog_send_text, "at the beach at sunset", R.id.button_dialog_send_text);
        rows(5);
        // The wish is put in parentheses after the request text, and it is remembered in settings
        // for the next time.
        assertEquals("Send me your photo (at the beach at sunset)", text(4));
        assertEquals("at the beach at sunset", settings().getString("ask_photo_text", ""));
        idleFor(4000);
        rows(6);
        assertEquals("Send me your photo (at the beach at sunset)", messages().get(4).text);
        // Tapping her photo opens the preview with the server message's text as the photo extra.
        row(5).findViewById(R.id.img_chat_dialog_message_sender).performClick();
        Intent preview = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(messages().get(5).text, preview.getStringExtra("photo"));
    }

    @Test
    public void voiceInputFillsTheMessageField() {
        history(2);
        openChat().findViewById(R.id.img_chat_dialog_audio).performClick();
        // The microphone tap asks for a permission with request code 2; Robolectric does not
        // answer it, so the grant is set and the result is delivered by hand, with 0 being
        // PERMISSION_GRANTED.
        assertEquals(2, shadowOf(chat.get()).getLastRequestedPermission().requestCode);
        shadowOf(chat.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.get().onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Once the recognizer is ready, its progress shows and sending is blocked.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertTrue(v(R.id.progress_voice_chat_dialog).isShown());
        assertFalse(enabled());
        Bundle results = new Bundle();
        // Of the three candidates, only the first one ends up in the field; ending speech enables
        // sending again.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("see you tonight", "sea you tonight", "see you to night")));
        recognizer.triggerOnResults(results);
        recognizer.triggerOnEndOfSpeech();
        assertEquals("see you tonight", ((EditText) v(R.id.edit_chat_dialog_message)).getText().toString());
        assertTrue(enabled());
    }

    @Test
    public void chosenVoiceIsStoredAndReadsHerRepliesAloud() {
        history(2);
        ChooseVoiceActivity voice = chooseVoice();
        ShadowTextToSpeech tts = tts(TextToSpeech.SUCCESS);
        // Playing sample 3 disables choosing until the sample ends or fails.
        voice.findViewById(R.id.img_choose_voice_play_3).performClick();
        assertFalse(voice.findViewById(R.id.button_choose_voice_choose).isEnabled());
        tts.getUtteranceProgressListener().onError("choose_voice"); // the sample's voice is missing
        assertTrue(voice.findViewById(R.id.button_choose_voice_choose).isEnabled());
        // The sample's voice stays set on the engine even after the error.
        assertEquals("en-gb-x-gbb-local", tts.getCurrentVoice().getName());
        idleFor(100); // the sample is spoken
        // Choosing finishes the screen and stores the voice id together with the caption of sample
        // 3.
        voice.findViewById(R.id.button_choose_voice_choose).performClick();
        assertTrue(voice.isFinishing());
        assertEquals("en-gb-x-gbb-local", settings().getString("girlfriend_voice_id", ""));
        assertEquals(str(R.string.voice_3), settings().getString("girlfriend_voice_cap", ""));

        // The main screen is brought back to the foreground before the voice row is tapped again.
        main.pause().resume();
        main.get().findViewById(R.id.img_main_profile_chat_voice).performClick();
        voice = follow(main.get(), ChooseVoiceActivity.class);
        tts(TextToSpeech.SUCCESS);
        voice.findViewById(R.id.button_choose_voice_choose).performClick(); // no sample played: kept
        assertEquals("en-gb-x-gbb-local", settings().getString("girlfriend_voice_id", ""));
        assertEquals(str(R.string.voice_3), settings().getString("girlfriend_voice_cap", ""));

        main.pause().resume();
        // The chat reuses the same main screen; on a successful engine start it speaks the
        // voice_hello text.
        openChat();
        tts = tts(TextToSpeech.SUCCESS);
        assertEquals(str(R.string.voice_hello), tts.getLastSpokenText());
        send("Tell me a story");
        // Her reply is read aloud with the stored voice once it arrives after the delay.
        idleFor(4000);
        rows(4);
        assertEquals(text(3), tts.getLastSpokenText());
        assertEquals("en-gb-x-gbb-local", tts.getCurrentVoice().getName());
        idleFor(100); // she is done speaking: the input is back
        assertTrue(enabled());
        // The speak icon of row 1 reads m2 and disables input until speaking ends or fails.
        row(1).findViewById(R.id.img_chat_dialog_speak).performClick();
        assertEquals("m2", tts.getLastSpokenText());
        assertFalse(enabled());
        tts.getUtteranceProgressListener().onError("speak_mess"); // her voice is missing
        assertTrue(enabled());
        // With the engine shut down, a new tap on speak leaves input enabled.
        ShadowTextToSpeech.getLastTextToSpeechInstance().shutdown(); // the engine is gone
        row(1).findViewById(R.id.img_chat_dialog_speak).performClick();
        assertTrue(enabled());
    }

    @Test
    public void withoutASpeechEngineNothingIsSpokenOrChosen() {
        history(2);
        // The manufacturer is set before the voice screen is built, and later decides which help
        // text appears.
        ShadowBuild.setManufacturer("HUAWEI");
        ChooseVoiceActivity voice = chooseVoice();
        // A failed engine start shows the voice_engine_error toast.
        tts(TextToSpeech.ERROR);
        assertEquals(str(R.string.voice_engine_error), lastToast());
        voice.findViewById(R.id.img_choose_voice_play_2).performClick();
        // With no engine, play shows no progress and choose neither finishes the screen nor stores
        // a voice.
        assertFalse(voice.findViewById(R.id.progress_choose_voice_play_2).isShown());
        voice.findViewById(R.id.button_choose_voice_choose).performClick();
        assertFalse(voice.isFinishing() || settings().contains("girlfriend_voice_id"));
        idleFor(1000); // the help for Huawei phones
        assertEquals(str(R.string.voice_huawei_help), ((TextView) dialog().findViewById(R.id.txt_dialog_info)).getText().toString());

        main.pause().resume();
        openChat();
        // The chat's own engine fails as well, so her reply is never spoken and the input stays
        // enabled.
        ShadowTextToSpeech tts = tts(TextToSpeech.ERROR);
        send("Tell me a story");
        idleFor(4000);
        rows(4);
        assertNull(tts.getLastSpokenText());
        assertTrue(enabled());
    }

    @Test
    public void chatMenuReportsReloadsAndDeletes() {
        history(2);
        menu(openChat(), R.id.img_chat_dialog_menu, R.id.button_chat_dialog_menu_report);
        // "too short" has 9 characters: the dialog stays open and nothing reaches the server's
        // support list.
        type(R.id.edit_dialog_support_text, "too short", R.id.button_dialog_support);
        assertTrue(dialog().isShowing() && data.support.isEmpty());
        type(R.id.edit_dialog_support_text, "She keeps repeating herself", R.id.button_dialog_support);
        waitUntil(() -> str(R.string.support_send_success).equals(lastToast()));
        assertEquals("She keeps repeating herself", data.support.get(0).get("text"));
        // The report carries the girlfriend's id as a string next to the text.
        assertEquals(String.valueOf(mia.id), data.support.get(0).get("girlfriend_id"));

        // A message added only on the server shows up after the update-chat item reloads the
        // history.
        data.addMessage("u1", mia.id, true, false, "Did you miss me?");
        menu(chat.get(), R.id.img_chat_dialog_menu, R.id.button_chat_dialog_menu_update_chat);
        rows(3);
        assertEquals("Did you miss me?", text(2));
        // Deleting the chat finishes the screen, empties the server's chat and sets a reload flag
        // in settings.
        menu(chat.get(), R.id.img_chat_dialog_menu, R.id.button_chat_dialog_menu_delete_chat);
        waitUntil(chat.get()::isFinishing);
        assertTrue(messages().isEmpty());
        assertTrue(settings().getBoolean("reload_chat_dialog", false));
    }

    @Test
    public void blockedUserGoesToTheBlockScreen() {
        history(2);
        openChat();
        // The block is set on the server after the chat has opened, so only the next send meets
        // it.
        data.setBlocked("u1", true);
        send("Hello?");
        idleFor(4000);
        // The chat starts the block screen; the failed message still gets a row with its status
        // icon.
        follow(chat.get(), BlockActivity.class);
        rows(3);
        assertTrue(row(2).findViewById(R.id.img_chat_dialog_status).isShown());
    }

    @Test
    public void freeLimitAsksForARatingAndTheFailedMessageCanBeCopied() {
        history(2);
        // The chained assignment sets both the free limit and u1's sent count to 2, so the next
        // message is over the limit.
        data.freeMessages = data.user("u1").sent = 2;
        openChat();
        send("Are you still there?");
        idleFor(4000);
        // The rating dialog comes from the reply to the send, so the test waits for its button.
        waitUntil(() -> dialog().findViewById(R.id.button_dialog_rate_limit_rate) != null);
        Dialog rate = dialog();
        rows(3);
        // The failed row's status icon explains the failure with a toast, and its copy icon puts
        // the sent text on the clipboard.
        row(2).findViewById(R.id.img_chat_dialog_status).performClick();
        assertEquals(str(R.string.chat_error_sent_vip), lastToast());
        row(2).findViewById(R.id.img_chat_dialog_copy).performClick();
        assertEquals(str(R.string.chat_copy_to_clip), lastToast());
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Are you still there?", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The rating button opens a view whose data starts with the store address from the app's
        // resources and stores the give_rate_bonus flag.
        rate.findViewById(R.id.button_dialog_rate_limit_rate).performClick();
        assertTrue(shadowOf(chat.get()).getNextStartedActivity().getDataString().startsWith(str(R.string.var_app_rustore_url)));
        assertTrue(settings().getBoolean("give_rate_bonus", false));
        // The server still holds only the history: the refused message was not stored.
        assertEquals(2, messages().size());
    }

    @Test
    public void withoutVipTheLimitAfterRatingTheCallAndTheGalleryOpenTheSubscriptions() {
        // No rating bonus left and u1 already rated, so the limit leads straight to the
        // subscriptions screen.
        data.freeMessages = data.user("u1").sent = 2;
        data.rateBonus = 0;
        data.user("u1").rated = true;
        openChat();
        send("Are you still there?");
        idleFor(4000);
        follow(chat.get(), SubsActivity.class);
        // Each follow leaves the chat paused, so it is resumed before the next entry is tried.
        chat.pause().resume();
        v(R.id.img_chat_dialog_call).performClick();
        follow(chat.get(), SubsActivity.class);
        // A call sent to the subscriptions screen leaves the counter at 1, which is also the
        // default used when the key is absent.
        assertEquals(1, settings().getInt("calls", 1));
        chat.pause().resume();
        menu(chat.get(), R.id.img_chat_dialog_fire, R.id.button_chat_dialog_menu_media);
        follow(chat.get(), SubsActivity.class);
    }

    @Test
    public void activeUserIsAskedToRateHerAfterHerReply() {
        history(2);
        // u1's sent count is set to the resource's active_user_mess_all value before the chat
        // opens.
        data.user("u1").sent = app().getResources().getInteger(R.integer.active_user_mess_all);
        openChat();
        send("Good night");
        idleFor(4000);
        rows(4);
        // Six more seconds after her reply bring up the dialog that asks to rate her; its button
        // opens an ACTION_VIEW intent and stores user_girl_rate_app.
        idleFor(6000);
        dialog().findViewById(R.id.button_dialog_rate_girl_rate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(chat.get()).getNextStartedActivity().getAction());
        assertTrue(settings().getBoolean("user_girl_rate_app", false));
    }

    @Test
    public void historyThatCannotBeReadLeavesTheChatToWriteIn() throws Exception {
        main = ChatTest.mainScreen();
        // Every request now gets an HTML body, so the history cannot be read and the chat shows
        // chat_dialog_load_error.
        breakServer("<html>502 Bad Gateway</html>");
        openChat(); // its controls show
        assertEquals(str(R.string.chat_dialog_load_error), lastToast());
        // stopServer stops the replacement server, since breakServer set it, and the rebuilt chat
        // must still show its controls with no server at all.
        stopServer(); // then no server at all
        chat = Robolectric.buildActivity(ChatDialogActivity.class, chat.get().getIntent()).setup();
        waitUntil(() -> v(R.id.img_chat_dialog_send).isShown());
    }

    @Test
    public void emptyHistoryServerFailureAndOffline() {
        openChat();
        // With no history, the first exchange gives two rows: the sent text and her reply.
        send("Hi Mia");
        idleFor(4000);
        rows(2);
        assertEquals(messages().get(1).text, text(1));
        // With the server gone, the next send fails after the delay and its row gets the status
        // icon.
        server.stop();
        send("Are you there?");
        idleFor(4000);
        // row(2) stays null until the list lays the row out, hence the null check inside the wait.
        waitUntil(() -> row(2) != null && row(2).findViewById(R.id.img_chat_dialog_status).isShown());
        row(2).findViewById(R.id.img_chat_dialog_status).performClick();
        assertEquals(str(R.string.chat_error_sent), lastToast());
        // Clearing the active network makes the next send stop at once with a toast and no new
        // row, so three rows remain.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("Still there?");
        assertEquals(str(R.string.error_internet_conn), lastToast());
        rows(3);
        // A chat opened while offline finishes right away.
        assertTrue(Robolectric.buildActivity(ChatDialogActivity.class, chat.get().getIntent()).setup().get().isFinishing());
    }

    @Test
    public void vipGalleryShowsHerPhotoToWatchAndDelete() {
        data.user("u1").vip = true;
        // The photo's text is read only at the end, so whatever the server data holds for it is
        // what the preview must receive.
        Data.Message photo = data.addMessage("u1", mia.id, true, true, "");
        menu(openChat(), R.id.img_chat_dialog_fire, R.id.button_chat_dialog_menu_media);
        ChatMediaActivity media = follow(chat.get(), ChatMediaActivity.class);
        GridView grid = media.findViewById(R.id.gridview_chat_media);
        // One tile in the adapter, then one second for the screen's delay and up to 50 × 20 ms for
        // the grid to lay it out.
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        idleFor(1000);
        assertTrue(grid.isShown());
        for (int i = 0; i < 50 && grid.getChildCount() < 1; i++) idleFor(20);
        waitUntil(grid.getChildAt(0).findViewById(R.id.img_chat_media_photo)::hasOnClickListeners); // loaded
        menu(media, R.id.img_chat_media_photo, R.id.button_chat_media_dialog_menu_watch);
        Intent watch = shadowOf(media).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(photo.text, watch.getStringExtra("photo"));
        menu(media, R.id.img_chat_media_photo, R.id.button_chat_media_dialog_menu_delete);
        // Deleting asks for confirmation; the tile then goes, the nothing-here text shows and the
        // server drops the photo.
        dialog().findViewById(R.id.button_dialog_confirm).performClick();
        waitUntil(() -> str(R.string.chat_media_delete_success).equals(lastToast()));
        assertTrue(media.findViewById(R.id.txt_chat_media_nothing).isShown());
        assertFalse(data.messages.contains(photo));
    }

    @Test
    public void aGalleryTileReusedForAPhotoThatFailsKeepsNoMenuOfTheLastOne() {
        data.user("u1").vip = true;
        // The older photo's address is built on data.site but points to an image that cannot be
        // loaded.
        data.addMessage("u1", mia.id, true, true, "").text = data.site + "img/lost.png"; // not on the server
        data.addMessage("u1", mia.id, true, true, "");
        menu(openChat(), R.id.img_chat_dialog_fire, R.id.button_chat_dialog_menu_media);
        GridView grid = follow(chat.get(), ChatMediaActivity.class).findViewById(R.id.gridview_chat_media);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        idleFor(1000);
        for (int i = 0; i < 50 && grid.getChildCount() < 2; i++) idleFor(20);
        View tile = grid.getChildAt(0).findViewById(R.id.img_chat_media_photo);
        waitUntil(tile::hasOnClickListeners); // her newest photo loaded
        // Binding position 1 into the tile of position 0 is what a scroll does; the failed load
        // must leave it without the listener it had before.
        grid.getAdapter().getView(1, grid.getChildAt(0), grid); // a scroll hands the tile to the lost photo
        assertFalse(tile.hasOnClickListeners());
    }

    /**
     * Seeds the call counter, taps call and checks that the intent carries the old count while
     * settings hold one more: calls = 5 gives extra 5 and a stored 6.
     */
    private CallActivity call(int calls) {
        settings().edit().putInt("calls", calls).commit();
        v(R.id.img_chat_dialog_call).performClick();
        Intent intent = waitForStart(chat.get());
        assertEquals(calls, intent.getIntExtra("calls", 0));
        assertEquals(calls + 1, settings().getInt("calls", 0));
        // The chat is resumed so a later call can start from it again.
        chat.pause().resume();
        callScreen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        CallActivity call = callScreen.get();
        waitUntil(call.findViewById(R.id.cimg_call_cancel)::isShown); // her photo loaded
        // The call screen opens with the call_start text while the start sound rings.
        assertEquals(str(R.string.call_start), info(call));
        assertTrue(playing(R.raw.start));
        return call;
    }

    /** Whether the newest player of this sound plays. */
    private boolean playing(int sound) {
        for (int i = players.size() - 1; i >= 0; i--)
            if (players.get(i).getSourceResId() == sound) return players.get(i).isReallyPlaying();
        throw new AssertionError("no player");
    }

    private static String info(CallActivity call) {
        return ((TextView) call.findViewById(R.id.txt_call_info)).getText().toString();
    }

    @Test
    public void firstCallRingsThenSheAnswers() {
        data.user("u1").vip = true;
        openChat();
        CallActivity call = call(1);
        // After 8000 ms the first call stops ringing and plays her hello, with the info text
        // cleared.
        idleFor(8000);
        assertFalse(playing(R.raw.start));
        assertTrue(playing(R.raw.hello));
        assertEquals("", info(call));
        // Another 6000 ms ends the hello and the screen finishes itself.
        idleFor(6000);
        assertTrue(call.isFinishing());
        assertFalse(playing(R.raw.hello));
        CallActivity hungUp = call(1);
        idleFor(8000);
        assertTrue(playing(R.raw.hello));
        // Hanging up during her hello stops it at once.
        hungUp.findViewById(R.id.cimg_call_cancel).performClick();
        assertFalse(playing(R.raw.hello));
        // After the screen is destroyed the four newest players must all be released.
        callScreen.pause().stop().destroy();
        for (ShadowMediaPlayer player : players.subList(players.size() - 4, players.size())) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState()); // released
            player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // throws now, as a phone's
        }
        idleFor(6000); // the end of her hello was still to come
    }

    @Test
    public void laterCallsFindTheNumberBusyThenHerBusyAndCanBeHungUp() {
        data.user("u1").vip = true;
        openChat();
        // With the counter at 2, the ring ends in the unavailable sound and the call_number_busy
        // text; hanging up stops that sound.
        CallActivity second = call(2);
        idleFor(8000);
        assertTrue(playing(R.raw.unavaliable));
        assertEquals(str(R.string.call_number_busy), info(second));
        second.findViewById(R.id.cimg_call_cancel).performClick();
        assertFalse(playing(R.raw.unavaliable));
        // With the counter at 5, the ring ends in the busy sound and the call_girl_busy text.
        CallActivity fifth = call(5);
        idleFor(8000);
        assertTrue(playing(R.raw.busy));
        assertEquals(str(R.string.call_girl_busy), info(fifth));
        // Hanging up while it still rings finishes the screen and stops the ring, and no busy
        // sound follows later.
        CallActivity hungUp = call(6);
        hungUp.findViewById(R.id.cimg_call_cancel).performClick();
        assertTrue(hungUp.isFinishing());
        assertFalse(playing(R.raw.start));
        idleFor(8000);
        assertFalse(playing(R.raw.busy));
    }
}
