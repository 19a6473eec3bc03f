/*
 * Exercises three screens reached from the main screen: the favorites list, the story player and
 * the full-screen photo preview. Each test stocks the server's data with users, girlfriends,
 * favorites, stories or posts, reaches MainActivity from the app's start, then clicks through
 * menus, dialogs and list rows. It checks list contents, toasts, started intents and what settings
 * keeps on the device. List rows exist only after populateItems, and the video player's info and
 * error listeners are called by hand. back returns to the main screen by finishing the other
 * screen and pausing and resuming MainActivity, and offline removes the active network to check
 * the paths that need one.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import standin.Data;

/**
 * Favorites (from the generated tab's menu), stories (from the story tile and a profile's story ring) and the photo
 * preview (from the feed and the generated grid), reached from the app's start against the stand-in server.
 */
public class FavoritesStoriesPhotoTest extends AppTestBase {

    /**
     * Set by girlfriends; Bella is added second, and the feed and story tests expect her item
     * first.
     */
    private Data.Girlfriend anna, bella;

    @Before
    public void forgetLoadedImages() {
        Glide.tearDown(); // its memory cache outlives each test's app; the same links come again
    }

    /** Signed-in u1; Anna and Bella, made (and followed) by owner. */
    private void girlfriends(String owner) {
        signedIn("u1");
        anna = data.addGirlfriend(owner, "Anna", 24, "Shy", "Riga", "books", true);
        bella = data.addGirlfriend(owner, "Bella", 27, "Flirty", "Rome", "dance", true);
    }

    private static ActivityController<MainActivity> main() {
        // The start screen hands over with an intent. Building MainActivity from it with setup
        // runs create, start and resume, and the controller is kept so back can pause and resume
        // it.
        Intent start = waitForStart(startApp());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, start).setup();
    }

    /** u1 with Anna and Bella as favorites on the server; the main screen the app reaches. */
    private ActivityController<MainActivity> mainWithFavorites() {
        girlfriends("u2");
        // The server holds the favorites in Anna, Bella order.
        data.user("u1").favorites.addAll(List.of(anna.id, bella.id));
        return main();
    }

    /** Back on the main screen after another screen closed. */
    private static MainActivity back(ActivityController<MainActivity> main, Activity closed) {
        // Finishing the other screen and cycling pause and resume makes MainActivity go through
        // its resume steps, as on a real return.
        closed.finish();
        return main.pause().resume().get();
    }

    private static FavoritesActivity openFavorites(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navview_main_menu)).setSelectedItemId(R.id.menu_generated);
        // The generated tab must be selected first; its menu icon opens a dialog whose favorites
        // button starts FavoritesActivity.
        main.findViewById(R.id.cimg_main_generated_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_generated_dialog_menu_favorites).performClick();
        return follow(main, FavoritesActivity.class);
    }

    private static FavoritesActivity shown(FavoritesActivity fav) {
        // The screen counts as ready once the progress bar is no longer visible.
        waitUntil(() -> fav.findViewById(R.id.progress_favorites).getVisibility() != View.VISIBLE);
        return fav;
    }

    private static View row(Activity fav, int i) {
        ListView list = fav.findViewById(R.id.listview_favorites);
        // Robolectric lays out no list rows by itself; populateItems creates them so that
        // getChildAt finds row i.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
    }

    private static String stored(String key) {
        // A missing key reads as an empty JSON array, so absent and emptied lists compare alike.
        return settings().getString(key, "[]");
    }

    private static void offline() {
        // With no active network, the app's connectivity check reports offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void favoritesFromTheServerAreListedAndKeptOnTheDevice() {
        ActivityController<MainActivity> main = mainWithFavorites();
        FavoritesActivity fav = shown(openFavorites(main.get()));
        assertTrue(visible(fav, R.id.listview_favorites) && visible(fav, R.id.button_favorites_clear));
        assertEquals(2, ((ListView) fav.findViewById(R.id.listview_favorites)).getCount());
        // Name and age are joined with two spaces, and the position column counts from 1.
        assertEquals("Anna  (24)", text(row(fav, 0), R.id.txt_favorites_name));
        assertEquals("2", text(row(fav, 1), R.id.txt_favorites_pos));
        assertEquals("Flirty", text(row(fav, 1), R.id.txt_favorites_type));
        // The load flag marks that the list came from the server; ids and names are kept as JSON
        // arrays in list order.
        assertTrue(settings().getBoolean("favorites_load", false));
        assertEquals("[\"" + anna.id + "\",\"" + bella.id + "\"]", stored("girlfriend_favorites_id"));
        assertEquals("[\"Anna\",\"Bella\"]", stored("girlfriend_favorites_name"));

        // The next visit shows the kept list without asking the server (which no longer has them).
        data.user("u1").favorites.clear();
        FavoritesActivity again = openFavorites(back(main, fav));
        // There is no progress wait here: the kept list shows without a server answer.
        idleFor(500);
        assertEquals(2, ((ListView) again.findViewById(R.id.listview_favorites)).getCount());
        assertEquals("Bella  (27)", text(row(again, 1), R.id.txt_favorites_name));
    }

    @Test
    public void aFavoriteAddedOnHerProfileJoinsTheOnesLoadedFromTheServer() {
        girlfriends("u2");
        data.user("u1").favorites.add(anna.id);
        // Following Bella puts her post in the feed, so feed row 0 opens her profile.
        data.follow("u1", bella.id);
        ActivityController<MainActivity> main = main();
        // One visit to favorites loads Anna from the server and keeps her on the device before
        // Bella is added from her profile.
        MainActivity home = back(main, shown(openFavorites(main.get()))); // Anna, from the server
        ListView feed = home.findViewById(R.id.listview_main_feed);
        waitUntil(() -> feed.getCount() > 0);
        shadowOf(feed).populateItems();
        feed.getChildAt(0).findViewById(R.id.txt_main_feed_name).performClick();
        GirlfriendActivity her = follow(home, GirlfriendActivity.class);
        // The age text fills in once her profile has loaded, so the menu acts on a loaded
        // girlfriend.
        waitUntil(() -> !text(her, R.id.txt_girlfriend_age).isEmpty());
        her.findViewById(R.id.img_girlfriend_main_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_girlfriend_menu_add_favorites).performClick();
        idleFor(500);
        // Adding happens in the background; Bella's id shows up in the kept list when it has
        // finished.
        waitUntil(() -> stored("girlfriend_favorites_id").contains("\"" + bella.id + "\""));
        her.findViewById(R.id.img_girlfriend_main_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_girlfriend_menu_show_favorites).performClick();
        FavoritesActivity fav = follow(her, FavoritesActivity.class);
        idleFor(500);
        assertEquals("Anna  (24)", text(row(fav, 0), R.id.txt_favorites_name));
        assertEquals("Bella  (27)", text(row(fav, 1), R.id.txt_favorites_name));
        // On the server, Bella is added after Anna.
        assertEquals(List.of(anna.id, bella.id), data.user("u1").favorites);
    }

    @Test
    public void aFavoriteOpensHerProfile() {
        FavoritesActivity fav = shown(openFavorites(mainWithFavorites().get()));
        row(fav, 1).findViewById(R.id.img_favorites_photo).performClick();
        // The intent carries her id and her picture link as the profile's preview.
        Intent profile = shadowOf(fav).getNextStartedActivity();
        assertEquals(GirlfriendActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bella.id, profile.getIntExtra("id", 0));
        assertEquals(data.site + "img/g" + bella.id + ".png", profile.getStringExtra("preview"));
    }

    @Test
    public void deletingFavoritesChangesTheServerTheListAndTheDevice() {
        FavoritesActivity fav = shown(openFavorites(mainWithFavorites().get()));
        row(fav, 0).findViewById(R.id.txt_favorites_delete).performClick();
        // The confirm dialog names the girlfriend in its question.
        assertEquals("Remove Anna from favorites?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_dialog_confirm));
        confirm();
        // The test waits until the gradient button is hidden before reading the results.
        waitUntil(() -> !visible(fav, R.id.button_favorites_gradient));
        assertEquals(List.of(bella.id), data.user("u1").favorites);
        assertEquals("Bella  (27)", text(row(fav, 0), R.id.txt_favorites_name));
        assertEquals("[\"" + bella.id + "\"]", stored("girlfriend_favorites_id"));

        row(fav, 0).findViewById(R.id.txt_favorites_delete).performClick();
        confirm();
        // Deleting the last one switches the screen to its empty state.
        waitUntil(() -> visible(fav, R.id.txt_favorites_nothing));
        assertTrue(data.user("u1").favorites.isEmpty());
        assertEquals("[]", stored("girlfriend_favorites_name"));
    }

    @Test
    public void clearingAllFavoritesEmptiesTheServerAndTheScreen() {
        FavoritesActivity fav = shown(openFavorites(mainWithFavorites().get()));
        fav.findViewById(R.id.button_favorites_clear).performClick();
        // One confirmed clear removes all favorites on the server.
        confirm();
        waitUntil(() -> visible(fav, R.id.txt_favorites_nothing));
        assertTrue(data.user("u1").favorites.isEmpty());
        // Both the list and the clear button are hidden afterwards.
        assertFalse(visible(fav, R.id.listview_favorites) || visible(fav, R.id.button_favorites_clear));
        assertEquals("[]", stored("girlfriend_favorites_id"));
    }

    @Test
    public void withoutFavoritesTheEmptyStateShowsAndTheServerIsAskedAgainNextTime() {
        ActivityController<MainActivity> main = mainWithFavorites();
        data.user("u1").favorites.clear();
        FavoritesActivity fav = shown(openFavorites(main.get()));
        assertTrue(visible(fav, R.id.txt_favorites_nothing) && visible(fav, R.id.img_favorites_nothing));
        assertFalse(visible(fav, R.id.button_favorites_clear));
        // With nothing loaded the flag stays false, so the next visit asks the server again.
        assertFalse(settings().getBoolean("favorites_load", false));

        data.user("u1").favorites.add(anna.id);
        FavoritesActivity again = shown(openFavorites(back(main, fav)));
        assertEquals("Anna  (24)", text(row(again, 0), R.id.txt_favorites_name));
    }

    @Test
    public void refusedOrFailedChangesKeepTheListAndSaySo() {
        FavoritesActivity fav = shown(openFavorites(mainWithFavorites().get()));
        data.user("u1").favorites.remove((Integer) anna.id); // already gone on the server: it refuses
        row(fav, 0).findViewById(R.id.txt_favorites_delete).performClick();
        confirm();
        waitUntil(() -> !visible(fav, R.id.button_favorites_gradient));
        // A refusal only shows a toast; both rows stay.
        assertEquals(app().getString(R.string.favorites_remove_error), lastToast());
        assertEquals(2, ((ListView) fav.findViewById(R.id.listview_favorites)).getCount());

        // With the server stopped, the clear request fails outright.
        server.stop();
        fav.findViewById(R.id.button_favorites_clear).performClick();
        confirm();
        waitUntil(() -> app().getString(R.string.favorites_clear_error).equals(lastToast()));
        assertEquals(2, ((ListView) fav.findViewById(R.id.listview_favorites)).getCount());
        // Two ids are still kept: the JSON array splits into two parts at its one comma.
        assertEquals(2, stored("girlfriend_favorites_id").split(",").length);
    }

    @Test
    public void offlineAFavoriteOpensNoProfile() {
        FavoritesActivity fav = shown(openFavorites(mainWithFavorites().get()));
        offline();
        row(fav, 0).findViewById(R.id.txt_favorites_name).performClick();
        // Offline, the click starts nothing and only shows a toast.
        assertNull(shadowOf(fav).getNextStartedActivity());
        assertEquals(app().getString(R.string.error_internet_conn), lastToast());
    }

    // ---- stories ----

    private static StoriesActivity openStories(MainActivity main) {
        RecyclerView strip = main.findViewById(R.id.recyclerview_main_my_girlfriends);
        // The strip's first item is the story tile, and it appears only after the strip has
        // loaded.
        waitUntil(() -> strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_my_girlfriend_icon).performClick();
        return follow(main, StoriesActivity.class);
    }

    /** The link the device's player was given (the stories are asked for a second after the screen opens). */
    private static String playing(StoriesActivity st) {
        ShadowVideoView video = shadowOf((VideoView) st.findViewById(R.id.story_view));
        waitUntil(() -> video.getVideoURIString() != null);
        return video.getVideoURIString();
    }

    /** The player's first-frame event. */
    private static void firstFrame(StoriesActivity st) {
        // VideoView keeps its info listener in a private field. Reading it by reflection and
        // calling it with the rendering-start code is how the test signals a first frame; the
        // player argument is null.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(st.findViewById(R.id.story_view), "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    private static void tap(StoriesActivity st) {
        // A single down event at (5, 5) is the tap the story view reacts to.
        st.findViewById(R.id.story_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    private String video(String kind, Data.Story s) {
        // kind is s for a full story or demo for the preview clip, followed by the story's id.
        return data.site + "video/" + kind + s.id + ".mp4";
    }

    @Test
    public void storiesOfFollowedGirlfriendsPlayInTurnAndCloseAfterTheLast() throws Exception {
        girlfriends("u1");
        // VIP gives full stories; without it, the next test gets a demo.
        data.setVip("u1", true);
        Data.Story a = data.addStory(anna.id), b = data.addStory(bella.id);
        StoriesActivity st = openStories(main().get());
        idleFor(1000);
        // Bella's story, added second, plays first.
        assertEquals(video("s", b), playing(st));
        // The link is fetched over HTTP to check that the server serves it as MP4.
        assertEquals("video/mp4", new URL(playing(st)).openConnection().getContentType());
        firstFrame(st);
        assertEquals("Bella", text(st, R.id.txt_story_name));
        assertEquals("Flirty", text(st, R.id.txt_story_type));
        assertTrue(visible(st, R.id.img_story_icon) && visible(st, R.id.txt_story_tip_next));
        assertFalse(visible(st, R.id.progress_story) || visible(st, R.id.txt_story_activate_vip));
        // Having shown the next tip is remembered in settings.
        assertTrue(settings().getBoolean("tip_story_next", false));

        tap(st); // still counting down
        assertEquals(video("s", b), playing(st));
        idleFor(5000);
        // After 5000 ms the indicator is at 50, and a tap now moves on to Anna's story.
        assertEquals(50, ((LinearProgressIndicator) st.findViewById(R.id.progress_story_indicator)).getProgress());
        tap(st);
        assertEquals(video("s", a), playing(st));
        firstFrame(st);
        assertEquals("Anna", text(st, R.id.txt_story_name));
        idleFor(5000);
        tap(st);
        // After the last story's wait, a tap closes the player.
        assertTrue(st.isFinishing());
    }

    @Test
    public void withoutVipOneDemoStoryOffersVip() {
        girlfriends("u1");
        data.addStory(anna.id);
        Data.Story b = data.addStory(bella.id);
        StoriesActivity st = openStories(main().get());
        idleFor(1000);
        // Without VIP, Bella's demo clip plays, with the demo tip and the VIP offer instead of the
        // next tip.
        assertEquals(video("demo", b), playing(st));
        firstFrame(st);
        assertTrue(visible(st, R.id.txt_story_tip_demo) && visible(st, R.id.txt_story_activate_vip));
        assertFalse(visible(st, R.id.txt_story_tip_next));
        st.findViewById(R.id.txt_story_activate_vip).performClick();
        assertEquals(SubsActivity.class.getName(), shadowOf(st).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void herStoryRingPlaysHerStoriesAndHerIconOpensHerProfile() {
        girlfriends("u1");
        data.setVip("u1", true);
        Data.Story a = data.addStory(anna.id);
        data.addStory(bella.id);
        MainActivity main = main().get();
        ListView feed = main.findViewById(R.id.listview_main_feed);
        waitUntil(() -> feed.getCount() > 0);
        shadowOf(feed).populateItems();
        // Anna's row is found by its text, because the feed holds both posts.
        shadowOf(feed).findItemContainingText("Anna").findViewById(R.id.txt_main_feed_name).performClick();
        GirlfriendActivity her = follow(main, GirlfriendActivity.class);
        // The test waits for the ring to become visible before tapping it.
        waitUntil(() -> visible(her, R.id.img_girlfriend_story_round));
        her.findViewById(R.id.img_girlfriend_story_round).performClick();
        StoriesActivity st = follow(her, StoriesActivity.class);
        idleFor(1000);
        // The ring starts with Anna's story, although Bella's was added later.
        assertEquals(video("s", a), playing(st));
        firstFrame(st);
        st.findViewById(R.id.img_story_icon).performClick();
        Intent profile = shadowOf(st).getNextStartedActivity();
        assertEquals(GirlfriendActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(anna.id, profile.getIntExtra("id", 0));
        assertEquals(data.site + "img/g" + anna.id + ".png", profile.getStringExtra("preview"));
    }

    @Test
    public void storiesCloseWhenThereIsNothingToPlay() {
        girlfriends("u1");
        ActivityController<MainActivity> main = main();
        StoriesActivity none = openStories(main.get());
        idleFor(1000);
        // With no stories, the player finishes itself.
        waitUntil(none::isFinishing);

        data.addStory(anna.id);
        StoriesActivity silent = openStories(back(main, none));
        idleFor(1000);
        playing(silent); // no first frame comes
        // 11000 ms without a first frame is enough for the player to give up and finish.
        idleFor(11000);
        assertTrue(silent.isFinishing());

        StoriesActivity broken = openStories(back(main, silent));
        idleFor(1000);
        playing(broken);
        // A player error finishes the screen at once.
        shadowOf((VideoView) broken.findViewById(R.id.story_view)).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(broken.isFinishing());

        offline();
        // Offline, the screen finishes as it opens and shows the connection toast.
        assertTrue(openStories(back(main, broken)).isFinishing());
        assertEquals(app().getString(R.string.error_internet_conn), lastToast());
    }

    // ---- photo preview ----

    /** The newest feed post's photo (Bella's). */
    private static PhotoPreviewActivity openFeedPhoto(MainActivity main) {
        ListView feed = main.findViewById(R.id.listview_main_feed);
        waitUntil(() -> feed.getCount() > 0);
        shadowOf(feed).populateItems();
        feed.getChildAt(0).findViewById(R.id.img_main_girlfriends_photo).performClick();
        return follow(main, PhotoPreviewActivity.class);
    }

    private static PhotoPreviewActivity loaded(PhotoPreviewActivity p) {
        // The share link shows once the photo has loaded.
        waitUntil(() -> visible(p, R.id.txt_photo_full_share));
        return p;
    }

    private static Dialog report(PhotoPreviewActivity p, String text) {
        // Opens the report dialog, types the text and presses send; the dialog is returned so
        // callers can check whether it stayed open.
        p.findViewById(R.id.txt_photo_full_report).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_dialog_support_text)).setText(text);
        d.findViewById(R.id.button_dialog_support).performClick();
        return d;
    }

    @Test
    public void aFeedPhotoOpensFullScreen() {
        girlfriends("u1");
        PhotoPreviewActivity p = loaded(openFeedPhoto(main().get()));
        // The newest post is the second one in data.posts, and its photo link is the extra.
        assertEquals(data.site + "img/p" + data.posts.get(1).id + ".png", p.getIntent().getStringExtra("photo"));
        assertNotNull(((ImageView) p.findViewById(R.id.img_photo_preview)).getDrawable());
        assertTrue(visible(p, R.id.txt_photo_full_report) && visible(p, R.id.txt_photo_full_or));
        // A feed photo shows no details block; that block appears only in the generated-grid test.
        assertFalse(visible(p, R.id.progress_photo_preview) || visible(p, R.id.scroll_photo_preview));
        // Tapping the photo closes the preview.
        p.findViewById(R.id.img_photo_preview).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void aGeneratedPhotoShowsHerNameTypeAndAgeAndOpensHerProfile() {
        girlfriends("u1");
        MainActivity main = main().get();
        ((BottomNavigationView) main.findViewById(R.id.navview_main_menu)).setSelectedItemId(R.id.menu_generated);
        // The grid loads after the tab switch, so 2000 ms pass before the test waits for items.
        idleFor(2000);
        GridView grid = main.findViewById(R.id.gridview_main_generated);
        waitUntil(() -> grid.getCount() > 0);
        shadowOf(grid).populateItems();
        grid.getChildAt(0).findViewById(R.id.img_generated_photo).performClick();
        PhotoPreviewActivity p = loaded(follow(main, PhotoPreviewActivity.class));
        // Opened from the grid, the preview shows her details and a button to her profile.
        assertTrue(visible(p, R.id.scroll_photo_preview));
        assertEquals("Bella", text(p, R.id.txt_photo_preview_cap));
        String desc = text(p, R.id.txt_photo_preview_desc);
        // The description begins with her type and ends with her age; what lies between is not
        // checked.
        assertTrue(desc, desc.startsWith("Flirty ") && desc.endsWith(" 27 years old"));
        p.findViewById(R.id.button_photo_preview).performClick();
        Intent profile = shadowOf(p).getNextStartedActivity();
        assertEquals(GirlfriendActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bella.id, profile.getIntExtra("id", 0));
        assertEquals(data.site + "img/g" + bella.id + ".png", profile.getStringExtra("preview"));
    }

    @Test
    public void sharingPutsThePhotoInMediaStoreAndOffersTheChooser() throws Exception {
        girlfriends("u1");
        PhotoPreviewActivity p = loaded(openFeedPhoto(main().get()));
        p.findViewById(R.id.txt_photo_full_share).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The text is the share string followed by the app's store page.
        assertEquals(app().getString(R.string.share_look_my_girlfriend) + " https://apps.rustore.ru/app/com.app.myaigirlfriend",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri points to a MediaStore row: its mime type is read, and at least one byte
        // of the image.
        try (Cursor row = p.getContentResolver().query(stream, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
             InputStream image = p.getContentResolver().openInputStream(stream)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/jpeg", row.getString(0));
            assertTrue(image.read() != -1);
        }
    }

    @Test
    public void reportSendsThePhotoToSupport() {
        girlfriends("u1");
        PhotoPreviewActivity p = loaded(openFeedPhoto(main().get()));
        // The padding is trimmed before sending.
        report(p, "  The photo looks broken  ");
        waitUntil(() -> app().getString(R.string.support_send_success).equals(lastToast()));
        Map<String, String> sent = data.support.get(0);
        assertEquals("The photo looks broken", sent.get("text"));
        assertEquals(p.getIntent().getStringExtra("photo"), sent.get("photo"));
        // The report carries the signed-in user's email.
        assertEquals("ann@example.org", sent.get("email"));
    }

    @Test
    public void reportNeedsMoreThanTenCharactersAndANetwork() {
        girlfriends("u1");
        PhotoPreviewActivity p = loaded(openFeedPhoto(main().get()));
        // Trimmed, this is ten characters, one short of the rule: the dialog stays open and the
        // field gets an animation.
        Dialog d = report(p, " 0123456789 ");
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.edit_dialog_support_text).getAnimation());
        // Eleven characters pass the length rule, but offline the send only shows a toast and the
        // dialog stays open.
        offline();
        ((EditText) d.findViewById(R.id.edit_dialog_support_text)).setText("0123456789a");
        d.findViewById(R.id.button_dialog_support).performClick();
        assertEquals(app().getString(R.string.error_internet_conn), lastToast());
        assertTrue(d.isShowing());
        idleFor(1000);
        // Nothing reached the server.
        assertTrue(data.support.isEmpty());
    }

    @Test
    public void thePreviewClosesWhenThePhotoCannotLoadOrOffline() {
        girlfriends("u1");
        ActivityController<MainActivity> main = main();
        // Waiting for the feed first keeps its rows, whose photo links then point at posts the
        // server no longer has.
        waitUntil(() -> ((ListView) main.get().findViewById(R.id.listview_main_feed)).getCount() > 0);
        data.posts.clear(); // the server serves no post photos any more
        PhotoPreviewActivity p = openFeedPhoto(main.get());
        // Loading happens in the background, so each poll idles 500 ms before checking.
        waitUntil(() -> {
            idleFor(500);
            return p.isFinishing();
        });
        // The share link never appeared.
        assertFalse(visible(p, R.id.txt_photo_full_share));

        offline();
        // Offline, the preview finishes as soon as it opens.
        assertTrue(openFeedPhoto(back(main, p)).isFinishing());
    }
}
