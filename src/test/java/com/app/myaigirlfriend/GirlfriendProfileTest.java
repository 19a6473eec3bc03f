/*
 * Drives GirlfriendActivity through Robolectric along the routes a user takes to it, from a tap on
 * a feed post's name or from a generated photo's preview, and checks what it shows and what its
 * buttons change in the test data and settings. Each test first seeds users, girlfriends, posts
 * and follows in data, so the profile reads them through its requests. The helpers fromFeed,
 * profileFromGenerated and fromGenerated follow each started intent in turn and return once the
 * info scroll view is visible. Dialog buttons are always reached through ShadowDialog's latest
 * dialog, so each tap acts on whichever dialog opened last.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import standin.Data;

/** GirlfriendActivity, a girlfriend's profile, reached from the main screen's feed and generated tab. */
public class GirlfriendProfileTest extends AppTestBase {

    /**
     * The signed-in user from users(); tests read its follows and favorites lists to learn what
     * the profile's buttons sent to the server.
     */
    private Data.User me;

    /**
     * Runs before every test: it signs in u1 and adds a second user, u2, who owns the girlfriends
     * that u1 only follows or finds in the generated tab.
     */
    @Before
    public void users() {
        me = signedIn("u1");
        data.addUser("u2", "Bob", "bob@example.org");
    }

    /**
     * Takes the intent that the given activity started, asserts that it targets the expected
     * class, and builds and sets up that class with it, so the new screen gets exactly the extras
     * the caller put in.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = waitForStart(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Her profile as the feed opens it: a tap on the name of her newest post. */
    private ActivityController<GirlfriendActivity> fromFeed() {
        MainActivity main = main();
        ListView feed = main.findViewById(R.id.listview_main_feed);
        // The feed fills asynchronously, and getChildAt(0) would return null before a row exists.
        waitUntil(() -> feed.getChildCount() > 0);
        // Row 0 holds the newest post, so the profile opened belongs to the girlfriend who posted
        // last.
        feed.getChildAt(0).findViewById(R.id.txt_main_feed_name).performClick();
        // The controller is returned rather than only the activity, so a test can pause and resume
        // the profile as if coming back from a screen it opened.
        ActivityController<GirlfriendActivity> c = open(main, GirlfriendActivity.class);
        loaded(c.get());
        return c;
    }

    /** The profile a generated photo opens: generated tab, her photo, then the preview's profile button. */
    private static Intent profileFromGenerated(MainActivity main, int position) {
        // Switching tabs loads the grid, and the cell at position must exist before it can be
        // clicked.
        main.findViewById(R.id.menu_generated).performClick();
        GridView grid = main.findViewById(R.id.gridview_main_generated);
        waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        PhotoPreviewActivity preview = open(main, PhotoPreviewActivity.class).get();
        View button = preview.findViewById(R.id.button_photo_preview);
        // The preview attaches its button's listener some time after it starts, and a click before
        // that would do nothing.
        waitUntil(button::hasOnClickListeners);
        button.performClick();
        Intent next = waitForStart(preview);
        assertEquals(GirlfriendActivity.class.getName(), next.getComponent().getClassName());
        // Returns the intent, not the activity, so one test can launch the same profile several
        // times against different server states.
        return next;
    }

    private static GirlfriendActivity fromGenerated(MainActivity main, int position) {
        return loaded(launch(GirlfriendActivity.class, profileFromGenerated(main, position)));
    }

    private static GirlfriendActivity loaded(GirlfriendActivity g) {
        // The info scroll view turns visible once the profile has loaded, so the asserts that
        // follow read filled-in fields.
        waitUntil(() -> shown(g, R.id.scroll_girlfriend_info));
        return g;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens her menu; returns its public/private button. */
    private static Button menu(GirlfriendActivity g) {
        g.findViewById(R.id.img_girlfriend_main_menu).performClick();
        // Just after the click the menu is the latest dialog. Its status button is returned so a
        // caller can check whether it offers making her public or private.
        return ShadowDialog.getLatestDialog().findViewById(R.id.button_girlfriend_menu_status);
    }

    /** Taps the button of the dialog shown last. */
    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private MainActivity main() {
        return follow(startApp(), MainActivity.class);
    }

    @Test
    public void profileShowsHerInfoPhotosAndStories() {
        // Owned by u2 and public. Because u1 follows her, her post reaches u1's feed and the
        // profile shows unfollow instead of follow.
        Data.Girlfriend mia = data.addGirlfriend("u2", "Mia", 23, "Flirty", "Paris", "art, music", true);
        Data.Post post = data.addPost(mia.id);
        data.follow("u1", mia.id);
        data.addStory(mia.id);
        ActivityController<GirlfriendActivity> c = fromFeed();
        GirlfriendActivity g = c.get();

        assertEquals("Mia", text(g, R.id.txt_girlfriend_name));
        // The age is shown wrapped in parentheses.
        assertEquals("(23)", text(g, R.id.txt_girlfriend_age));
        assertEquals("Paris", text(g, R.id.txt_girlfriend_from));
        assertEquals("Flirty", text(g, R.id.txt_girlfriend_type));
        assertEquals(g.getString(R.string.girlfriend_interests) + " art, music", text(g, R.id.txt_girlfriend_interests));
        // The count is 2 although this test adds only u1's follow; the next test shows it dropping
        // to 1 after u1 unfollows.
        assertEquals("2", text(g, R.id.txt_girlfriend_followers));
        assertEquals(g.getString(R.string.public_cap), text(g, R.id.txt_girlfriend_status));
        assertTrue(shown(g, R.id.button_girlfriend_unfollow));
        assertFalse(shown(g, R.id.button_girlfriend_follow));
        // The story ring shows because a story was added for her.
        assertTrue(shown(g, R.id.img_girlfriend_story_round));

        GridView grid = g.findViewById(R.id.gridview_girlfriend_photos);
        // Cell 1 is clicked only after the grid has three children and the loader is hidden.
        waitFor(() -> grid.getChildCount() == 3 && !shown(g, R.id.progress_loader_girlfriend));
        grid.getChildAt(1).performClick();
        Intent photo = waitForStart(g);
        assertEquals(PhotoPreviewActivity.class.getName(), photo.getComponent().getClassName());
        // The photo extra is built from the post id, for example post 5 gives site + "img/p5.png".
        // The default of true in getBooleanExtra makes the check fail if the extra is missing.
        assertEquals(data.site + "img/p" + post.id + ".png", photo.getStringExtra("photo"));
        assertFalse(photo.getBooleanExtra("profile", true));

        // Pausing and resuming brings the profile back to the front, as after leaving the preview,
        // before the story ring is tapped.
        c.pause().resume();
        g.findViewById(R.id.img_girlfriend_story_round).performClick();
        Intent stories = waitForStart(g);
        assertEquals(StoriesActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals(mia.id, stories.getIntExtra("girlfriend_id", 0));
    }

    @Test
    public void unfollowAndFollowChangeHerFollowersAndReloadTheMainScreen() {
        Data.Girlfriend mia = data.addGirlfriend("u2", "Mia", 23, "Flirty", "Paris", "art, music", true);
        data.follow("u1", mia.id);
        GirlfriendActivity g = fromFeed().get();
        g.findViewById(R.id.button_girlfriend_unfollow).performClick();
        // Unfollowing asks for confirmation first; the text shown is the unfollow description.
        assertEquals(g.getString(R.string.girlfriend_unfollow_desc),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_confirm)).getText().toString());
        tap(R.id.button_dialog_confirm);
        // After the confirmation the profile starts MainActivity and sets reload_girlfriends, so
        // the main screen reloads its girlfriends.
        Intent next = waitForStart(g);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(me.follows.contains(mia.id));
        assertEquals(1, data.followers(mia.id));
        assertTrue(settings().getBoolean("reload_girlfriends", false));

        MainActivity main = launch(MainActivity.class, next);
        // She is no longer followed, so her profile is reached through the first cell of the
        // generated tab.
        g = fromGenerated(main, 0);
        assertEquals("1", text(g, R.id.txt_girlfriend_followers));
        assertTrue(shown(g, R.id.button_girlfriend_follow));
        g.findViewById(R.id.button_girlfriend_follow).performClick();
        tap(R.id.button_dialog_confirm);
        next = waitForStart(g);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(me.follows.contains(mia.id));
        assertEquals(2, data.followers(mia.id));
        // Following again puts her back in the main screen's strip. She takes position 1 there,
        // because position 0 holds another tile.
        RecyclerView strip = launch(MainActivity.class, next).findViewById(R.id.recyclerview_main_my_girlfriends);
        waitUntil(() -> strip.getChildCount() > 1);
        assertEquals("Mia", ((TextView) strip.getChildAt(1).findViewById(R.id.txt_my_girlfriend_name)).getText().toString());
    }

    @Test
    public void followIsOfferedByHerExactIdAndRefusedOfflinePrivateOrPastTheFreeLimit() {
        Data.Girlfriend nia = data.addGirlfriend("u2", "Nia", 24, "Shy", "Rome", "yoga", true);
        while (data.posts.size() < 8) data.addPost(nia.id);
        // Nia gets posts until data holds eight, and Mia is added only after that, so Mia's id
        // contains Nia's as a substring, for example 12 and 2. The follow button must still show
        // for Nia, which proves that the followed check compares whole ids.
        Data.Girlfriend mia = data.addGirlfriend("u2", "Mia", 23, "Flirty", "Paris", "art", true);
        data.follow("u1", mia.id);
        assertTrue(String.valueOf(mia.id).contains(String.valueOf(nia.id)));
        // Cell 1 of the generated grid is Nia.
        GirlfriendActivity g = fromGenerated(main(), 1);
        assertEquals("Nia", text(g, R.id.txt_girlfriend_name));
        assertTrue(shown(g, R.id.button_girlfriend_follow));
        assertFalse(shown(g, R.id.button_girlfriend_unfollow));

        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo online = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        g.findViewById(R.id.button_girlfriend_follow).performClick();
        assertEquals(g.getString(R.string.error_internet_conn), lastToast());
        // Offline, the button only shows the connection toast; the latest dialog is unchanged, so
        // no confirmation opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
        net.setActiveNetworkInfo(online);

        // The change is made only in data after the profile loaded, so the cannot-follow toast has
        // to come from the server's reply.
        nia.isPublic = false;
        g.findViewById(R.id.button_girlfriend_follow).performClick();
        tap(R.id.button_dialog_confirm);
        waitUntil(() -> g.getString(R.string.girlfriend_cannot_follow).equals(lastToast()));

        nia.isPublic = true;
        g.findViewById(R.id.button_girlfriend_follow).performClick();
        tap(R.id.button_dialog_confirm);
        // u1 already follows one girlfriend, and this confirmation opens SubsActivity without
        // adding the follow.
        assertEquals(SubsActivity.class.getName(), waitForStart(g).getComponent().getClassName());
        assertFalse(me.follows.contains(nia.id));
    }

    @Test
    public void aProfileTheServerDoesNotGiveCloses() throws Exception {
        Data.Girlfriend nia = data.addGirlfriend("u2", "Nia", 24, "Shy", "Rome", "yoga", true);
        // One intent is launched three times: while she is public, after she turns private, and
        // while the server answers with unreadable HTML.
        Intent profile = profileFromGenerated(main(), 0);
        loaded(launch(GirlfriendActivity.class, profile));
        nia.isPublic = false;
        GirlfriendActivity g = launch(GirlfriendActivity.class, profile);
        // The profile finishes itself when the server does not return a private girlfriend.
        waitUntil(g::isFinishing);
        breakServer("<html>502 Bad Gateway</html>");
        GirlfriendActivity unread = launch(GirlfriendActivity.class, profile);
        idleFor(8000); // no reply it can read, though a profile loaded before
        assertTrue(unread.isFinishing());
    }

    @Test
    public void theOwnerRenamesHerAndMakesHerPrivate() {
        // Owned by u1, so the menu offers rename and the status change.
        Data.Girlfriend lana = data.addGirlfriend("u1", "Lana", 23, "Shy", "Rome", "yoga", true);
        GirlfriendActivity g = fromFeed().get();

        menu(g);
        tap(R.id.button_girlfriend_menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText edit = rename.findViewById(R.id.edit_dialog_change);
        assertEquals("Lana", edit.getText().toString());
        edit.setText(" Al ");
        // A name with surrounding spaces and only two letters is refused in the dialog itself,
        // which stays open.
        tap(R.id.button_dialog_change);
        assertTrue(rename.isShowing());
        edit.setText("Lana5");
        tap(R.id.button_dialog_change);
        // This name ends in the incorrect-name toast, and the stored name stays unchanged.
        waitUntil(() -> g.getString(R.string.girlfriend_name_ch_incorr).equals(lastToast()));
        assertEquals("Lana", lana.name);

        menu(g);
        tap(R.id.button_girlfriend_menu_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_change)).setText("Lana Rose");
        tap(R.id.button_dialog_change);
        waitUntil(() -> g.getString(R.string.girlfriend_name_ch_success).equals(lastToast()));
        assertEquals("Lana Rose", lana.name);
        // A successful rename updates both the server's record and the name shown on the profile.
        assertEquals("Lana Rose", text(g, R.id.txt_girlfriend_name));

        // The status button's label follows her state: make-private while she is public and
        // make-public after the change.
        assertEquals(g.getString(R.string.girlfriend_make_private), menu(g).getText().toString());
        tap(R.id.button_girlfriend_menu_status);
        tap(R.id.button_dialog_confirm);
        waitUntil(() -> g.getString(R.string.girlfriend_private_success).equals(lastToast()));
        assertFalse(lana.isPublic);
        assertEquals(g.getString(R.string.private_cap), text(g, R.id.txt_girlfriend_status));
        assertEquals(g.getString(R.string.girlfriend_make_public), menu(g).getText().toString());
    }

    @Test
    public void anotherUsersGirlfriendOffersOnlyTheFavorites() {
        Data.Girlfriend mia = data.addGirlfriend("u2", "Mia", 23, "Flirty", "Paris", "art", true);
        data.follow("u1", mia.id);
        GirlfriendActivity g = fromFeed().get();

        menu(g);
        Dialog menu = ShadowDialog.getLatestDialog();
        // For a girlfriend the user does not own, rename and status are GONE.
        assertEquals(View.GONE, menu.findViewById(R.id.button_girlfriend_menu_rename).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.button_girlfriend_menu_status).getVisibility());
        tap(R.id.button_girlfriend_menu_add_favorites);
        idleFor(500);
        // The success toast is her name, a space and the favorites_added text.
        waitUntil(() -> ("Mia " + g.getString(R.string.favorites_added)).equals(lastToast()));
        assertEquals(java.util.List.of(mia.id), me.favorites);
        // Favorites are saved on the phone as a JSON array of the ids, written as strings.
        assertEquals("[\"" + mia.id + "\"]", settings().getString("girlfriend_favorites_id", ""));

        menu(g);
        tap(R.id.button_girlfriend_menu_add_favorites);
        // A second add is refused at once with the favorites_exist toast, without waiting for the
        // server.
        assertEquals(g.getString(R.string.favorites_exist), lastToast());

        menu(g);
        tap(R.id.button_girlfriend_menu_show_favorites);
        assertEquals(FavoritesActivity.class.getName(), waitForStart(g).getComponent().getClassName());
    }
}
