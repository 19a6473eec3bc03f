/*
 * Tests the chat list that the main screen's bottom navigation opens, with the app started from
 * its splash screen as a launcher would. mainScreen waits until the user and her girlfriends are
 * loaded, and ChatDialogTest opens its chats from the same helper. chatList keeps the intent the
 * main screen sent, so a test can open the list again the same way, for example to see what its
 * cache shows before the server answers. Messages are seeded on the server for u1, and the checks
 * read rows, menus, server data and settings flags.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import standin.Data;

/** The chat list (ChatActivity), opened by the main screen's bottom navigation. */
public class ChatTest extends AppTestBase {

    /**
     * Set by chatList and used later to open the list again exactly as the main screen started it.
     */
    private Intent intent;

    /**
     * Every girlfriend gets the same age, traits and last flag, so only her name and id tell them
     * apart.
     */
    private Data.Girlfriend girl(String name) {
        return data.addGirlfriend("u1", name, 24, "Flirty", "Paris", "salsa", true);
    }

    /** The main screen once it has loaded the user and her girlfriends (also for ChatDialogTest). */
    static ActivityController<MainActivity> mainScreen() {
        // The splash screen's next intent is used as it is, without checking its type, to build
        // the main screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForStart(startApp())).setup();
        // Both marks must hold: user_vip stored and a non-empty set of girlfriend ids; the
        // Set.of() default makes a missing key count as empty.
        waitUntil(() -> settings().contains("user_vip")
                && !settings().getStringSet(app().getString(R.string.app_girlfriends_ids), Set.of()).isEmpty());
        return main;
    }

    private ChatActivity chatList() {
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.menu_chat).performClick();
        // Half a second passes before the wait, for the navigation tap to start the list.
        idleFor(500);
        intent = waitForStart(main);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return launch(ChatActivity.class, intent);
    }

    /**
     * Counts children, that is, rows laid out on screen, not adapter entries.
     */
    private static ListView rows(ChatActivity chat, int n) {
        ListView list = chat.findViewById(R.id.listview_chat);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == n);
        return list;
    }

    private static TextView message(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.txt_chat_message);
    }

    private static void menu(ChatActivity chat, int button) {
        chat.findViewById(R.id.img_chat_main_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * The placeholder shows while the list is INVISIBLE, not GONE.
     */
    private static void nothingShown(ChatActivity chat) {
        waitUntil(() -> chat.findViewById(R.id.txt_chat_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.listview_chat).getVisibility());
    }

    @Test
    public void listShowsEachChatsLastMessageOpensItAndKeepsEveryChatForVip() {
        // Zoe's message was added last, so her chat comes first; unread text is white and read
        // text grey.
        signedIn("u1").vip = true;
        Data.Girlfriend mia = girl("Mia"), zoe = girl("Zoe");
        data.addMessage("u1", mia.id, false, false, "Hello Mia");
        data.addMessage("u1", zoe.id, true, false, "I was just thinking about you");
        ChatActivity chat = chatList();
        ListView list = rows(chat, 2);
        assertEquals("Zoe", ((TextView) list.getChildAt(0).findViewById(R.id.txt_chat_name)).getText().toString());
        assertEquals("I was just thinking about you", message(list, 0).getText().toString());
        assertEquals(app().getColor(R.color.color_white), message(list, 0).getCurrentTextColor()); // unread
        assertEquals("Hello Mia", message(list, 1).getText().toString());
        assertEquals(app().getColor(R.color.color_grey), message(list, 1).getCurrentTextColor());
        // The click listener on the photo marks that it has loaded.
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.img_chat_icon).hasOnClickListeners()); // photo loaded
        message(list, 0).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatDialogActivity.class.getName(), open.getComponent().getClassName());
        // The opened chat gets her id and a photo address built from data.site, "img/g" and her
        // id.
        assertEquals(zoe.id, open.getIntExtra("girlfriend_id", 0));
        assertEquals(data.site + "img/g" + zoe.id + ".png", open.getStringExtra("girlfriend_photo"));
        // For a VIP user the cached list shows both chats again.
        ChatActivity again = launch(ChatActivity.class, intent);
        idleFor(2000); // from the cache
        rows(again, 2);
    }

    @Test
    public void menuMarksAllReadThenDeletesAll() {
        signedIn("u1");
        data.addMessage("u1", girl("Mia").id, true, false, "Are you there?");
        ChatActivity chat = chatList();
        rows(chat, 1);
        // Marking all read sets the server's read flag; deleting all then empties the list and the
        // server's messages and sets reload_chat.
        menu(chat, R.id.button_chat_menu_mark_all_read);
        waitUntil(() -> app().getString(R.string.completed_success).equals(lastToast()));
        assertTrue(data.messages.get(0).read);
        menu(chat, R.id.button_chat_menu_delete_all);
        nothingShown(chat);
        assertTrue(data.messages.isEmpty());
        assertTrue(settings().getBoolean("reload_chat", false));
        // Deleting chats keeps the follow on the server and the stored girlfriend ids.
        assertEquals(1, data.user("u1").follows.size()); // she is still followed, and the stored ids say so
        assertEquals(1, settings().getStringSet(app().getString(R.string.app_girlfriends_ids), Set.of()).size());
    }

    @Test
    public void menuUnfollowsEveryone() {
        signedIn("u1");
        data.addMessage("u1", girl("Mia").id, true, false, "Are you there?");
        ChatActivity chat = chatList();
        rows(chat, 1);
        // Unfollowing removes both the follows and the messages and sets reload_girlfriends for
        // the main screen.
        menu(chat, R.id.button_chat_menu_unfollow_all);
        nothingShown(chat);
        assertTrue(data.user("u1").follows.isEmpty() && data.messages.isEmpty());
        assertTrue(settings().getBoolean("reload_girlfriends", false));
    }

    @Test
    public void cacheShowsOneStoredChatWithoutVipUntilTheRefresh() {
        signedIn("u1");
        Data.Girlfriend mia = girl("Mia");
        data.addMessage("u1", mia.id, true, false, "Good morning");
        data.addMessage("u1", girl("Zoe").id, true, false, "Good evening");
        // Without VIP, a list opened again shows one cached chat first, then both after the
        // refresh, with Mia's newest message on top.
        rows(chatList(), 2);
        data.addMessage("u1", mia.id, true, false, "Where are you?");
        ChatActivity again = launch(ChatActivity.class, intent);
        idleFor(2000);
        assertEquals("Good evening", message(rows(again, 1), 0).getText().toString()); // the highest id
        idleFor(4000); // the background refresh
        assertEquals("Where are you?", message(rows(again, 2), 0).getText().toString());
    }

    @Test
    public void listRedeemsTheRatingBonusAndSendsActiveMode() {
        signedIn("u1");
        Data.Girlfriend mia = girl("Mia");
        // as the chat's rate dialog, the main screen's active-mode switch and her last reply store them
        settings().edit().putBoolean("give_rate_bonus", true).putBoolean("chat_active_mode", true)
                .putString("chat_last_girlfriend_id", String.valueOf(mia.id)).commit();
        chatList();
        Data.User u = data.user("u1");
        // Opening the list sends all three values: u1 becomes rated with active mode on, and the
        // bonus flag is removed while user_rate_app is set.
        waitUntil(() -> u.rated && u.activeMode && !settings().contains("give_rate_bonus"));
        assertTrue(settings().getBoolean("user_rate_app", false));
        assertEquals(mia.id, u.activeGirlfriend);
    }

    @Test
    public void emptyListAndOffline() {
        signedIn("u1");
        Data.Girlfriend mia = girl("Mia");
        // The first visit shows the empty placeholder.
        nothingShown(chatList());
        data.addMessage("u1", mia.id, true, false, "Hi");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the list shows the placeholder at once and hides its progress, although the
        // server now holds a message.
        ChatActivity offline = launch(ChatActivity.class, intent);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.txt_chat_nothing).getVisibility());
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.progress_chat).getVisibility());
    }
}
