/*
 * Starts the app from the splash screen against the test server's data and drives MainActivity's
 * feed, girlfriends strip, generated tab, profile tab and bottom navigation. openMain keeps the
 * ActivityController, and back() pauses and resumes it as if the user returned from a screen the
 * main screen opened. Several tests set a settings flag such as reload_feed or reload_user_info
 * and then call back() to make the screen load again. Assertions compare views with the data
 * records, with the shared preferences from settings() and with the intents the main screen
 * starts.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import standin.Data;

/** MainActivity's tabs, dialogs and settings, from the app's start against the stand-in server. */
public class MainScreenTest extends AppTestBase {

    /**
     * Set by openMain; back() resumes through it, so a test that calls back() must open the screen
     * with openMain.
     */
    private ActivityController<MainActivity> screen;
    /**
     * Set by openMain, or directly by a test that launches MainActivity itself; view(), next() and
     * started() all read from it.
     */
    private MainActivity main;

    @Test
    public void profileComesFromTheServerRecordMadeFromTheRequests() {
        signedIn("vk42");
        // The server's user list is emptied after signing in, so the name and email asserted below
        // can only come from what the app sent in its requests.
        data.users.clear();
        Data.User u = data.user("vk42");
        // vip, rated and the sent count reach the phone as user_vip, user_rate_app and
        // user_mess_all (12).
        u.vip = u.rated = true;
        u.sent = 12;
        Data.Girlfriend g = mia();
        // With this message stored, the chat tab icon turns red once the feed has loaded.
        data.addMessage("vk42", g.id, true, false, "Hi, it is Mia");
        openMain(startApp());
        waitUntil(() -> text(R.id.txt_main_profile_user_account).equals("vk42"));
        assertEquals("Ann", u.name);
        assertEquals("ann@example.org", u.email);
        assertEquals("Ann", text(R.id.txt_main_profile_user_name));
        assertEquals("ann@example.org", text(R.id.txt_main_profile_user_email));
        assertEquals(s(R.string.profile_vip_active), text(R.id.txt_main_profile_user_vip));
        assertEquals(12, settings().getInt("user_mess_all", 0));
        assertTrue(settings().getBoolean("user_vip", false) && settings().getBoolean("user_rate_app", false));
        waitFeed(1);
        assertEquals(R.drawable.icon_chat_red, icon(R.id.menu_chat));
        // age, city and "about me" are not filled in yet: the red mark shows until they are
        assertTrue(shown(R.id.img_main_profile_user_name_action_red));
        assertEquals(R.drawable.icon_profile_red, icon(R.id.menu_profile));
        settings().edit().putString("user_age", "30").putString("user_from", "Riga").putString("user_desc", "Hello").commit();
        // The resume reads the three settings again; the red mark goes GONE and the profile tab
        // gets its plain icon.
        back();
        assertEquals(View.GONE, view(R.id.img_main_profile_user_name_action_red).getVisibility());
        assertEquals(R.drawable.icon_profile, icon(R.id.menu_profile));
    }

    @Test
    public void userBlockedMeanwhileGoesToTheBlockScreen() {
        Data.User u = signedIn("vk42");
        Intent next = waitForStart(startApp());
        // The user is blocked after the splash has chosen MainActivity but before it launches, so
        // the main screen's own check must send the user to BlockActivity, leaving the account
        // text empty.
        u.blocked = true;
        main = launch(MainActivity.class, next);
        started(BlockActivity.class);
        assertEquals("", text(R.id.txt_main_profile_user_account));
    }

    @Test
    public void girlfriendsStripOpensHerChatHerProfileAndTheStories() {
        signedIn("vk42");
        Data.Girlfriend g = mia();
        data.addGirlfriend("u2", "Zoe", 30, "Flirty", "Paris", "art", true);
        openMain(startApp());
        waitFeed(1);
        RecyclerView strip = view(R.id.recyclerview_main_my_girlfriends);
        // The other user's girlfriend is not followed and adds no tile. The two items are position
        // 0, which opens the stories, and position 1, the created girlfriend.
        assertEquals(2, strip.getAdapter().getItemCount());
        // app_girlfriends_ids holds only her id, as a string.
        assertEquals(Set.of("" + g.id), settings().getStringSet(s(R.string.app_girlfriends_ids), null));
        View tile = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Mia", text(tile, R.id.txt_my_girlfriend_name));
        ImageView photo = tile.findViewById(R.id.img_my_girlfriend_icon);
        // The tile's photo counts as loaded once its drawable is no longer the progress animation.
        waitUntil(() -> loaded(photo));

        press(tile, R.id.txt_my_girlfriend_name);
        press(dialog(), R.id.button_mess_profile_wr);
        // The chat gets her id, name, age, type, city and photo URL, joined by "|" in that order.
        assertEquals(g.id + "|Mia Rose|22|Shy|Rome|" + img("g" + g.id), extras(started(ChatDialogActivity.class), "girlfriend_id",
                "girlfriend_name", "girlfriend_age", "girlfriend_type", "girlfriend_from", "girlfriend_photo"));
        back();
        photo.performClick();
        press(dialog(), R.id.button_mess_profile_pr);
        // The profile gets her id and her photo URL as the preview.
        assertEquals(g.id + "|" + img("g" + g.id), extras(started(GirlfriendActivity.class), "id", "preview"));
        back();
        press(strip.findViewHolderForAdapterPosition(0).itemView, R.id.img_my_girlfriend_icon);
        started(StoriesActivity.class);
    }

    @Test
    public void vipDecidesWhereThePlusIconAndTheVipRowLead() {
        Data.User u = signedIn("vk42");
        mia();
        data.addGirlfriend("u2", "Zoe", 30, "Flirty", "Paris", "art", true);
        openMain(startApp());
        waitFeed(1);
        // Without VIP the row shows the inactive text and the plus icon is visible.
        waitUntil(() -> text(R.id.txt_main_profile_user_vip).equals(s(R.string.profile_vip_inactive)));
        assertTrue(shown(R.id.img_main_girlfriends_plus));
        click(R.id.img_main_girlfriends_plus);
        started(SubsActivity.class);
        back();
        click(R.id.txt_main_profile_user_vip);
        started(SubsActivity.class);

        u.vip = true;
        settings().edit().putBoolean("reload_user_info", true).commit(); // as SubsActivity leaves it after a purchase
        back();
        // The resume after the reload flag fetches the user again and the row switches to the
        // active text.
        waitUntil(() -> text(R.id.txt_main_profile_user_vip).equals(s(R.string.profile_vip_active)));
        click(R.id.img_main_profile_user_vip_back);
        // With VIP, the row's button only shows the toast saying the user already has VIP.
        assertEquals(s(R.string.subs_you_have_vip), lastToast());
        click(R.id.img_main_girlfriends_plus);
        waitGenerated(2);
        assertTrue(shown(R.id.lay_main_generated));
        // With VIP, the plus icon opens the generated tab, and active_tab is saved as 4.
        assertEquals(4, settings().getInt("active_tab", 0));
    }

    @Test
    public void feedShowsNewestFirstAndPagesWithShowMore() {
        signedIn("vk42");
        Data.Girlfriend g = mia();
        // mia() makes posts[0], and this loop adds posts[1] to posts[4]; the other girlfriend's
        // post is posts[5].
        for (int i = 0; i < 4; i++) data.addPost(g.id);
        data.addGirlfriend("u2", "Zoe", 30, "Flirty", "Paris", "art", true); // her post is newer, but Ann does not follow her
        // The server sends three posts per page: posts[4], [3] and [2] first, then [1] and [0].
        data.feedPage = 3;
        openMain(startApp());
        waitFeed(3);
        assertEquals(data.posts.get(4).text, text(row(0), R.id.txt_main_feed_text));
        assertEquals(View.GONE, row(1).findViewById(R.id.button_main_feed_show_more).getVisibility());
        View more = row(2).findViewById(R.id.button_main_feed_show_more);
        // Show more appears only on the last row of a full page, here row 2.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFeed(5);
        assertEquals(data.posts.get(0).text, text(row(4), R.id.txt_main_feed_text));
        press(row(4), R.id.button_main_feed_show_more);
        // Show more on row 4 asks for the next page, which is empty: feed_index becomes 4, the
        // count stays at 5 and the button is hidden.
        waitUntil(() -> settings().getInt("feed_index", 0) == 4);
        assertEquals(5, feed().getAdapter().getCount());
        assertEquals(View.GONE, row(4).findViewById(R.id.button_main_feed_show_more).getVisibility());
    }

    @Test
    public void feedPostOpensHerProfileTheChatsAndThePhoto() {
        signedIn("vk42");
        Data.Girlfriend g = mia();
        Data.Post p = data.posts.get(0);
        openMain(startApp());
        waitFeed(1);
        ImageView photo = feed().getChildAt(0).findViewById(R.id.img_main_girlfriends_photo); // on screen, so Glide knows its size
        waitUntil(() -> loaded(photo));
        press(row(0), R.id.txt_main_feed_name);
        // Her name opens the profile with her id and the post's photo URL as the preview.
        assertEquals(g.id + "|" + img("p" + p.id), extras(started(GirlfriendActivity.class), "id", "preview"));
        back();
        press(row(0), R.id.img_main_feed_comments);
        started(ChatActivity.class);
        back();
        press(row(0), R.id.img_main_girlfriends_photo);
        // A feed photo's preview gets id, name, age and type as empty strings (a missing extra
        // would read "null"), the post's image and profile false.
        assertEquals("||||" + img("p" + p.id) + "|false",
                extras(started(PhotoPreviewActivity.class), "id", "name", "age", "type", "photo", "profile"));
    }

    @Test
    public void likeAndUnlikeAreCountedByTheServer() {
        signedIn("vk42");
        Data.Girlfriend g = mia();
        for (int i = 0; i < 10; i++) data.addPost(g.id);
        Data.Post p = data.posts.get(10), other = data.posts.get(0);
        assertTrue(("" + p.id).contains("" + other.id)); // ids such as 12 and 2
        // A like by another user, so the count starts at 1.
        p.likes.add("u2");
        // The page size of 20 keeps all eleven posts on one page: row 0 is posts[10] and row 10 is
        // posts[0].
        data.feedPage = 20;
        openMain(startApp());
        waitFeed(11);
        assertEquals("1", text(row(0), R.id.txt_main_feed_likes));
        press(row(0), R.id.img_main_feed_like);
        waitUntil(() -> p.likes.contains("vk42"));
        assertEquals("2", text(row(0), R.id.txt_main_feed_likes));
        // The liked ids are kept on the phone as a set holding only that post's id.
        assertEquals(Set.of("" + p.id), settings().getStringSet(s(R.string.app_likes_ids), null));
        ImageView heart = row(10).findViewById(R.id.img_main_feed_like); // the other post stays unliked
        // Row 10's heart stays empty, so liked posts are matched by whole ids, not by substrings.
        assertEquals(R.drawable.heart_empty, shadowOf(heart.getDrawable()).getCreatedFromResId());
        press(row(0), R.id.img_main_feed_like);
        waitUntil(() -> !p.likes.contains("vk42"));
        assertEquals("1", text(row(0), R.id.txt_main_feed_likes));
        // Unliking removes the id, leaving an empty set rather than null.
        assertTrue(settings().getStringSet(s(R.string.app_likes_ids), null).isEmpty());
    }

    @Test
    public void postMadeAtTheNextStartShowsOnTop() {
        signedIn("vk42");
        mia();
        openMain(startApp());
        waitFeed(1);
        SplashActivity splash = startApp();
        // A second start of the app makes a new post on the server, giving two posts.
        waitUntil(() -> data.posts.size() == 2);
        openMain(splash);
        waitFeed(2);
        // The newer post, posts[1], is at the top.
        assertEquals(data.posts.get(1).text, text(row(0), R.id.txt_main_feed_text));
    }

    @Test
    public void emptyFeedLeadsToTheGeneratedTab() {
        signedIn("vk42");
        // The only girlfriend is not followed, so the feed is empty and no_girlfriends is set.
        data.addGirlfriend("u2", "Zoe", 30, "Flirty", "Paris", "art", true);
        openMain(startApp());
        waitUntil(() -> shown(R.id.lay_main_nothing_feed));
        assertTrue(settings().getBoolean("no_girlfriends", false));
        click(R.id.txt_main_feed_nothing_cap);
        // The empty-feed caption leads to the generated tab, where her one cell shows.
        waitGenerated(1);
        assertTrue(shown(R.id.lay_main_generated));
    }

    @Test
    public void repliesThatCannotBeReadEndTheLoadingWithTheEmptyFeed() throws Exception {
        signedIn("vk42");
        mia();
        openMain(startApp());
        waitFeed(1);
        breakServer("<html>502 Bad Gateway</html>");
        // Four reloads in all, two flags for each of two server states. Each must end with the
        // empty-feed layout shown and the loader hidden.
        for (int round = 0; round < 2; round++) {
            if (round == 1) stopServer(); // then no server at all
            for (String reload : new String[]{"reload_feed", "reload_girlfriends"}) {
                settings().edit().putBoolean(reload, true).commit();
                back(); // it loads again
                waitUntil(() -> shown(R.id.lay_main_nothing_feed));
                assertFalse(shown(R.id.progress_main_loader));
            }
        }
    }

    @Test
    public void generatedTabListsPublicGirlfriendsFilteredByTheFilterDialog() {
        signedIn("vk42");
        mia();
        Data.Girlfriend zoe = data.addGirlfriend("u2", "Zoe", 30, "Flirty", "Paris", "art", true);
        // Type position 4 matches spinner position 4, which the filter below selects.
        zoe.typePos = 4;
        data.addGirlfriend("u3", "Eva", 27, "Shy", "Riga", "tea", false);
        data.addGirlfriend("", "Lia", 24, "Shy", "Rome", "tea", true);
        openMain(startApp());
        waitFeed(1);
        click(R.id.menu_generated);
        // Of the four girlfriends added, the grid shows two, and cell 0 is Zoe.
        waitGenerated(2);
        assertTrue(shown(R.id.lay_main_generated));
        cell(0).performClick();
        // A preview opened from the grid gets profile true, unlike a preview opened from the feed.
        assertEquals(zoe.id + "|Zoe|30|Flirty|" + img("g" + zoe.id) + "|true",
                extras(started(PhotoPreviewActivity.class), "id", "name", "age", "type", "photo", "profile"));
        back();

        Dialog filter = openFilter();
        edit(filter, R.id.edit_generated_filter_age_from, "25");
        ((Spinner) filter.findViewById(R.id.spinner_generated_filter_type)).setSelection(4);
        // Age from 25 and type 4 leave one cell, consistent with Zoe (30, position 4).
        press(filter, R.id.button_generated_filter_apply);
        waitGenerated(1);
        // The applied filter is saved on the phone and shown again when the dialog reopens.
        assertEquals("25", settings().getString("filter_generated_age_from", ""));
        assertEquals(4, settings().getInt("filter_generated_type", 0));
        filter = openFilter();
        assertEquals("25", text(filter, R.id.edit_generated_filter_age_from));
        press(filter, R.id.img_generated_filter_clear);
        assertEquals("", text(filter, R.id.edit_generated_filter_age_from));
        // Clearing empties the age and resets the spinner to 0 inside the dialog.
        assertEquals(0, ((Spinner) filter.findViewById(R.id.spinner_generated_filter_type)).getSelectedItemPosition());
        edit(filter, R.id.edit_generated_filter_name, "Nobody");
        press(filter, R.id.button_generated_filter_apply);
        idleFor(2000);
        // No girlfriend has this name, so after the delay the empty generated layout shows, and
        // the name stays saved.
        waitUntil(() -> shown(R.id.lay_main_nothing_generated));
        assertEquals("Nobody", settings().getString("filter_generated_name", ""));

        click(R.id.cimg_main_generated_menu);
        press(dialog(), R.id.button_generated_dialog_menu_favorites);
        started(FavoritesActivity.class);
    }

    @Test
    public void profileTabKeepsItsSettingsOnThePhone() {
        signedIn("vk42");
        settings().edit().putString("girlfriend_voice_cap", "Voice 3").commit();
        openMain(startApp());
        click(R.id.menu_profile);
        assertTrue(shown(R.id.scroll_main_profile));
        // The voice caption is read from settings, not from the server.
        assertEquals("Voice 3", text(R.id.txt_main_profile_chat_voice));
        assertEquals(s(R.string.var_user_version), text(R.id.txt_main_profile_about_version));
        assertEquals(s(R.string.updates_no), text(R.id.txt_main_profile_about_version_alert));

        click(R.id.img_main_profile_user_pass_action);
        Dialog pass = dialog();
        edit(pass, R.id.edit_dialog_pass_code, "7");
        press(pass, R.id.button_dialog_pass);
        // A one-digit code is refused and the dialog stays open.
        assertTrue(pass.isShowing());
        edit(pass, R.id.edit_dialog_pass_code, "2024");
        edit(pass, R.id.edit_dialog_pass_hint, "year");
        press(pass, R.id.button_dialog_pass);
        assertFalse(pass.isShowing());
        // A four-digit code with a hint is accepted, and both are stored.
        assertEquals("2024/year", settings().getString("user_pass_code", "") + "/" + settings().getString("user_pass_hint", ""));
        assertEquals(s(R.string.profile_user_pass_on), text(R.id.txt_main_profile_user_pass));
        click(R.id.img_main_profile_user_pass_action);
        // Clearing from the dialog empties the stored code, switches the label to off and shows
        // the turned-off toast.
        press(dialog(), R.id.img_pass_clear);
        assertEquals("", settings().getString("user_pass_code", "x"));
        assertEquals(s(R.string.profile_user_pass_off), text(R.id.txt_main_profile_user_pass));
        assertEquals(s(R.string.pass_success_set_off), lastToast());

        click(R.id.chbox_main_profile_chat_preview);
        click(R.id.chbox_main_profile_chat_speak_mess);
        // Each checkbox writes its own boolean to settings.
        assertTrue(settings().getBoolean("chat_preview", false) && settings().getBoolean("chat_speak_mess", false));
        click(R.id.img_main_profile_chat_speak_mess_help);
        assertEquals(s(R.string.chat_speak_mess_help), text(dialog(), R.id.txt_dialog_info));
        click(R.id.img_main_profile_chat_voice);
        started(ChooseVoiceActivity.class);
        back();
        // The red mark next to the name opens UserInfoActivity.
        click(R.id.img_main_profile_user_name_action_red);
        started(UserInfoActivity.class);
    }

    @Test
    public void emailChangeIsCheckedThenKeptByTheServer() {
        Data.User u = signedIn("vk42");
        openMain(startApp());
        click(R.id.img_main_profile_user_email_action);
        Dialog d = dialog();
        assertEquals("ann@example.org", text(d, R.id.edit_dialog_change));
        // Two malformed addresses are refused in turn, and the dialog is still open after the
        // second.
        edit(d, R.id.edit_dialog_change, "ann@mailorg");
        press(d, R.id.button_dialog_change);
        edit(d, R.id.edit_dialog_change, "ann.mail.org");
        press(d, R.id.button_dialog_change);
        assertTrue(d.isShowing());
        edit(d, R.id.edit_dialog_change, "new.ann@mail.org");
        // A valid address is saved to the server's record, to user_email and to the profile view.
        press(d, R.id.button_dialog_change);
        waitUntil(() -> s(R.string.profile_user_update_success).equals(lastToast()));
        assertEquals("new.ann@mail.org", u.email);
        assertEquals("new.ann@mail.org", settings().getString("user_email", ""));
        assertEquals("new.ann@mail.org", text(R.id.txt_main_profile_user_email));
    }

    @Test
    public void activeChatModeNeedsALastChatAndTheServersConsent() {
        Data.User u = signedIn("vk42");
        Data.Girlfriend g = mia();
        openMain(startApp());
        CheckBox box = view(R.id.chbox_main_profile_chat_active_mode);
        box.performClick();
        // With no last chat saved, the box unchecks itself and an info dialog explains why.
        assertFalse(box.isChecked());
        assertEquals(s(R.string.chat_active_mode_no_data), text(dialog(), R.id.txt_dialog_info));
        // ChatDialogActivity keeps the last chat so
        String[] last = {"id", "" + g.id, "name", "Mia Rose", "age", "22", "type", "Shy", "from", "Rome", "photo", img("g" + g.id), "mess", "Bye"};
        // The array holds key and value pairs, each saved as chat_last_girlfriend_ plus the key;
        // for example i = 0 stores chat_last_girlfriend_id with her id.
        for (int i = 0; i < last.length; i += 2) settings().edit().putString("chat_last_girlfriend_" + last[i], last[i + 1]).commit();
        box.performClick();
        // Now the server turns active mode on for the user with her id, and the setting follows.
        waitUntil(() -> settings().getBoolean("chat_active_mode", false));
        assertTrue(u.activeMode);
        assertEquals(g.id, u.activeGirlfriend);
        // Unchecking turns it off on both the server and the phone.
        box.performClick();
        waitUntil(() -> !settings().getBoolean("chat_active_mode", true));
        assertFalse(u.activeMode);
    }

    @Test
    public void supportAndSuggestionsReachTheServer() {
        signedIn("vk42");
        openMain(startApp());
        click(R.id.txt_main_profile_contactus_support);
        Dialog d = dialog();
        assertEquals(s(R.string.support_hint_support), ((EditText) d.findViewById(R.id.edit_dialog_support_text)).getHint());
        assertEquals("ann@example.org", text(d, R.id.edit_dialog_support_email));
        // "Ten chars!" has ten characters and is refused; the dialog stays open.
        edit(d, R.id.edit_dialog_support_text, "Ten chars!");
        press(d, R.id.button_dialog_support);
        assertTrue(d.isShowing());
        edit(d, R.id.edit_dialog_support_text, "The chat stops after a photo.");
        press(d, R.id.button_dialog_support);
        waitUntil(() -> s(R.string.support_send_success).equals(lastToast()));
        assertEquals(1, data.support.size());
        Map<String, String> m = data.support.get(0);
        // The server receives the text, the prefilled email and the user's name.
        assertEquals("The chat stops after a photo.|ann@example.org|Ann", String.join("|", m.get("text"), m.get("email"), m.get("name")));

        click(R.id.img_main_profile_contactus_suggestions_back);
        d = dialog();
        assertEquals(s(R.string.support_hint_suggestions), ((EditText) d.findViewById(R.id.edit_dialog_support_text)).getHint());
        edit(d, R.id.edit_dialog_support_text, "Please add voice calls.");
        edit(d, R.id.edit_dialog_support_email, "ann-at-example");
        press(d, R.id.button_dialog_support);
        // A malformed email keeps the dialog open and sends nothing, so the record count stays at
        // 1.
        assertTrue(d.isShowing());
        assertEquals(1, data.support.size());
    }

    @Test
    public void storeShareVkAndDocumentsAreOpened() {
        signedIn("vk42");
        openMain(startApp());
        // The store page is the store URL from the resources followed by the app's package name.
        String page = s(R.string.var_app_rustore_url) + "com.app.myaigirlfriend";
        click(R.id.txt_main_profile_like_app_rate);
        assertEquals(page, next().getDataString());
        back();
        click(R.id.img_main_profile_like_app_share_back);
        // Share starts a chooser, and the intent it wraps carries the share text, a space and the
        // store page.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(s(R.string.share_desc) + " " + page, share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.txt_main_profile_we_in_vk);
        assertEquals("https://vk.com/", next().getDataString());
        click(R.id.txt_main_profile_about_terms);
        // Terms open PrivacyActivity with id 1 and privacy with id 2.
        assertEquals(1, started(PrivacyActivity.class).getIntExtra("id", 0));
        back();
        click(R.id.img_main_profile_about_privacy_back);
        assertEquals(2, started(PrivacyActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void logoutGoesBackThroughTheSplashToSignIn() {
        signedIn("vk42");
        openMain(startApp());
        click(R.id.img_main_profile_user_account_action);
        Dialog d = dialog();
        assertEquals(s(R.string.profile_user_logout), text(d, R.id.txt_dialog_confirm));
        press(d, R.id.button_dialog_confirm);
        // Logging out clears settings, leaving only the user_logout flag.
        assertEquals(1, settings().getAll().size());
        assertTrue(settings().getBoolean("user_logout", false));
        SplashActivity splash = follow(main, SplashActivity.class);
        // The splash waits delay_time_3000 before it moves on to AuthActivity.
        idleFor(app().getResources().getInteger(R.integer.delay_time_3000));
        follow(splash, AuthActivity.class);
    }

    @Test
    public void newerVersionShowsTheUpdateMarkLeadingToTheStore() {
        signedIn("vk42");
        // A server version newer than the app's turns on the update mark, the yellow alert text
        // and the red profile icon.
        data.appVersion = "1.2.0";
        openMain(startApp());
        assertTrue(shown(R.id.img_main_profile_about_version_update));
        assertEquals(s(R.string.update_is_available_1) + " 1.2.0 " + s(R.string.update_is_available_2), text(R.id.txt_main_profile_about_version_alert));
        assertEquals(Color.YELLOW, this.<TextView>view(R.id.txt_main_profile_about_version_alert).getCurrentTextColor());
        assertEquals(R.drawable.icon_profile_red, icon(R.id.menu_profile));
        click(R.id.img_main_profile_about_version_update);
        assertEquals(s(R.string.var_app_rustore_url) + "com.app.myaigirlfriend",
                next().getDataString());
    }

    @Test
    public void bottomNavigationSwitchesTabsAndOpensScreens() {
        signedIn("vk42");
        mia();
        openMain(startApp());
        waitFeed(1);
        click(R.id.menu_profile);
        assertTrue(shown(R.id.scroll_main_profile));
        click(R.id.menu_feed);
        idleFor(300);
        assertTrue(shown(R.id.listview_main_feed));
        // The feed tab hides the profile with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.scroll_main_profile).getVisibility());
        click(R.id.menu_chat);
        idleFor(500);
        started(ChatActivity.class);
        // The chat tab opens ChatActivity and saves active_tab as 1.
        assertEquals(1, settings().getInt("active_tab", 0));
        back();
        click(R.id.menu_create_girlfriend);
        idleFor(500);
        started(CreateActivity.class);
    }

    @Test
    public void offlineLikesStayLocalAndNetworkScreensStayClosed() {
        signedIn("vk42");
        mia();
        Data.Post p = data.posts.get(0);
        openMain(startApp());
        waitFeed(1);
        // The network is switched off after the feed has loaded.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        press(row(0), R.id.img_main_feed_like);
        // Offline, the like is counted only on the phone; the post's server likes stay empty.
        assertEquals("1", text(row(0), R.id.txt_main_feed_likes));
        click(R.id.txt_main_profile_about_terms);
        assertEquals(s(R.string.error_internet_conn), lastToast());
        press(row(0), R.id.txt_main_feed_name);
        // Offline, the post's name starts no screen.
        assertNull(next());
        // the quick menu's "write" closes the main screen instead
        RecyclerView strip = view(R.id.recyclerview_main_my_girlfriends);
        press(strip.findViewHolderForAdapterPosition(1).itemView, R.id.txt_my_girlfriend_name);
        press(dialog(), R.id.button_mess_profile_wr);
        assertTrue(main.isFinishing());
        assertTrue(p.likes.isEmpty());
    }

    /** Ann (vk42) created Mia, so she follows her; Mia has her first post. */
    private Data.Girlfriend mia() {
        return data.addGirlfriend("vk42", "Mia Rose", 22, "Shy", "Rome", "books, jazz", true);
    }

    /** Follows the start to MainActivity, keeping its controller to bring it back after another screen. */
    private void openMain(SplashActivity splash) {
        Intent next = waitForStart(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = screen.get();
        idleFor(300);
    }

    /** The user comes back from the screen MainActivity opened. */
    private void back() {
        screen.pause().resume();
        idleFor(300);
    }

    private <V extends View> V view(int id) { return main.findViewById(id); }

    private boolean shown(int id) { return view(id).getVisibility() == View.VISIBLE; }

    private void click(int id) { view(id).performClick(); }

    private static String s(int id) { return app().getString(id); }

    private String text(int id) { return ((TextView) view(id)).getText().toString(); }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    private static void press(View root, int id) { root.findViewById(id).performClick(); }

    private static void press(Dialog d, int id) { d.findViewById(id).performClick(); }

    private static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    private static void edit(Dialog d, int id, String s) { ((EditText) d.findViewById(id)).setText(s); }

    /**
     * Builds an image URL from a key; for example "g7" gives data.site + "img/g7.png".
     */
    private String img(String key) { return data.site + "img/" + key + ".png"; }

    /** The extras of an intent, joined by "|". */
    private static String extras(Intent i, String... keys) {
        // A key missing from the extras appears as "null". For example, id 7 and preview site +
        // "img/p3.png" join to "7|" followed by that URL.
        return Arrays.stream(keys).map(k -> String.valueOf(i.getExtras().get(k))).collect(Collectors.joining("|"));
    }

    /**
     * Robolectric returns null when nothing was started and removes the intent it returns, so each
     * call sees the next one.
     */
    private Intent next() { return shadowOf(main).getNextStartedActivity(); }

    private Intent started(Class<?> type) {
        Intent next = waitForStart(main);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private int icon(int item) {
        BottomNavigationView nav = view(R.id.navview_main_menu);
        // The icon is identified by the drawable resource it was created from.
        return shadowOf(nav.getMenu().findItem(item).getIcon()).getCreatedFromResId();
    }

    private static boolean loaded(ImageView v) {
        Drawable d = v.getDrawable();
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.progress_animation;
    }

    private ListView feed() { return view(R.id.listview_main_feed); }

    private void waitFeed(int posts) {
        waitUntil(() -> feed().getAdapter().getCount() == posts);
        idleFor(300);
    }

    /**
     * The adapter builds a fresh view with no view to recycle, so rows beyond the visible ones can
     * be checked and pressed too.
     */
    private View row(int pos) { return feed().getAdapter().getView(pos, null, feed()); }

    /** The generated grid after the tab's delay, its reply and the delay before it shows. */
    private void waitGenerated(int cells) {
        idleFor(2000);
        GridView grid = view(R.id.gridview_main_generated);
        waitUntil(() -> grid.getAdapter().getCount() == cells);
        // 2000 ms before the reply and 2800 ms after it cover the tab's two delays.
        idleFor(2800);
    }

    private View cell(int pos) {
        GridView grid = view(R.id.gridview_main_generated);
        // Returns the cell's photo view, the one whose click opens the preview.
        return grid.getAdapter().getView(pos, null, grid).findViewById(R.id.img_generated_photo);
    }

    private Dialog openFilter() {
        click(R.id.cimg_main_generated_menu);
        press(dialog(), R.id.button_generated_dialog_menu_filter);
        // After the menu's filter button, the filter dialog is the latest dialog.
        return dialog();
    }
}
