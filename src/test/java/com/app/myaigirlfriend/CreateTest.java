/*
 * Drives the girlfriend creation wizard end to end through its real screens. Each test signs a
 * user in, walks from the app's start to MainActivity and taps the create item, then clicks radio
 * buttons and the next button page by page while checking captions, pictures, toasts and started
 * screens. The server's recorded state in data (drafts, users, limits, blocks) is set up before a
 * run and checked after it, and settings() holds the answers the wizard keeps between runs.
 * Because the wizard's page and result live in static fields, freshWizard resets them before every
 * test. answered pre-stores answers so that finishWizard's eleven next clicks reach the generate
 * request without picking anything.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import standin.Data;

/** CreateActivity, the creation wizard, reached from MainActivity's create item, against the stand-in server. */
public class CreateTest extends AppTestBase {

    /**
     * Keys whose stored positions answered fills in: nine names, one for each choice page before
     * the interests page and the name and age page.
     */
    private static final String[] PAGES = {"type", "appearance", "figure", "eyes", "hair_color", "hair_length", "breast",
            "tattoo", "glasses"};

    @Before
    public void freshWizard() throws Exception {
        // The wizard's page and result state are static fields; a test JVM keeps them from test to test.
        Field step = CreateActivity.class.getDeclaredField("step"), done = CreateActivity.class.getDeclaredField("generate_complete");
        step.setAccessible(true);
        done.setAccessible(true);
        // The fields are static, so the receiver is null; step 1 is the type page, and false means
        // no result screen is showing.
        step.setInt(null, 1);
        done.setBoolean(null, false);
    }

    /**
     * Goes the whole way a user would: signed-in state, the start screen handing over to
     * MainActivity, then the menu click, with 500 ms of idling before follow reads the screen
     * MainActivity started.
     */
    private CreateActivity openCreate(String userId) {
        signedIn(userId);
        MainActivity main = follow(startApp(), MainActivity.class);
        main.findViewById(R.id.menu_create_girlfriend).performClick();
        idleFor(500);
        return follow(main, CreateActivity.class);
    }

    /** The answers the wizard stores, as if a user had been through it before. */
    private static void answered(String name, int age) {
        SharedPreferences.Editor e = settings().edit();
        // Position 2 on every choice page, so recreate and finishWizard find an option checked on
        // each page.
        for (String page : PAGES) e.putInt("girlfriend_" + page + "_pos", 2);
        // commit writes at once; the interests position is kept as a string, while the page
        // positions and the age are ints.
        e.putString("girlfriend_type", "Mysterious").putString("girlfriend_interests_pos", "d")
                .putString("girlfriend_interests", "music").putString("girlfriend_name", name)
                .putInt("girlfriend_age", age).commit();
    }

    private static void click(CreateActivity c, int id) {
        c.findViewById(id).performClick();
    }

    private static String text(CreateActivity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    private static boolean shown(CreateActivity c, int id) {
        return c.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Next through all pages with what is preselected, then finish: the generate request. */
    private static void finishWizard(CreateActivity c) {
        // Nine choice pages, the interests page and the name and age page: the eleventh click is
        // finish, which sends the generate request.
        for (int i = 0; i < 11; i++) click(c, R.id.button_create_next);
        waitForResult(c);
    }

    private static void waitForResult(CreateActivity c) {
        // 6000 ms of scheduler time covers the wizard's delays first; waitUntil then polls until
        // the recreate link shows that a result, success or failure, is on screen.
        idleFor(6000);
        waitUntil(() -> shown(c, R.id.txt_create_result_recreate));
    }

    private static int picture(CreateActivity c) {
        // Robolectric's shadow remembers which resource a drawable was made from, so the
        // background is compared by resource id.
        return shadowOf(((ImageView) c.findViewById(R.id.img_create_background)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wizardGeneratesHerAndCreateSavesHer() {
        CreateActivity c = openCreate("u1");
        // Each pair is the radio to click on a page and the picture number expected after it: on
        // page 5, blue hair must show drawable aigirl_5_6. The same numbers come back later as the
        // draft's stored positions.
        int[][] options = {{R.id.rb_create_type_flirty, 4}, {R.id.rb_create_app_asian, 4}, {R.id.rb_create_figure_curvy, 4},
                {R.id.rb_create_eyes_green, 4}, {R.id.rb_create_hair_color_blue, 6}, {R.id.rb_create_hair_length_short, 2},
                {R.id.rb_create_breast_big, 3}, {R.id.rb_create_tattoo_yes, 2}, {R.id.rb_create_sunglasses_yes, 3}};
        for (int page = 1; page <= 9; page++) {
            // The back arrow is hidden on page 1 only.
            assertEquals(page > 1, shown(c, R.id.img_create_back));
            click(c, options[page - 1][0]);
            assertEquals(c.getResources().getIdentifier("aigirl_" + page + "_" + options[page - 1][1], "drawable",
                    c.getPackageName()), picture(c));
            click(c, R.id.button_create_next);
        }
        assertEquals(c.getString(R.string.create_cap_interests), text(c, R.id.txt_create_caption));
        // Cooking is tapped twice, so it ends unticked and only art and music remain, as the
        // draft's interests check confirms.
        for (int id : new int[]{R.id.rb_create_interests_art, R.id.rb_create_interests_cooking, R.id.rb_create_interests_music,
                R.id.rb_create_interests_cooking}) click(c, id);
        assertFalse(((RadioButton) c.findViewById(R.id.rb_create_interests_cooking)).isChecked());
        click(c, R.id.button_create_next);
        // On the last page the next button reads finish.
        assertEquals(c.getString(R.string.finish), text(c, R.id.button_create_next));
        ((EditText) c.findViewById(R.id.edit_create_name)).setText("Lana");
        ((EditText) c.findViewById(R.id.edit_create_age)).setText("23");
        click(c, R.id.button_create_next);
        assertEquals(c.getString(R.string.create_progress), text(c, R.id.txt_progress_create));

        waitForResult(c);
        assertEquals(c.getString(R.string.create_cap_success), text(c, R.id.txt_create_caption));
        // The generate request left one draft on the server, and its fields are what the wizard
        // sent.
        Data.Girlfriend draft = data.drafts.values().iterator().next();
        assertEquals("Lana", draft.name);
        assertEquals(23, draft.age);
        assertEquals("art, music", draft.interests);
        // Same order as the options table: type, appearance, figure, eyes, hair color, hair
        // length, breast, tattoo, glasses.
        assertEquals("4 4 4 4 6 2 3 2 3", draft.typePos + " " + draft.appearance + " " + draft.figure + " " + draft.eyes + " "
                + draft.hairColor + " " + draft.hairLength + " " + draft.breast + " " + draft.tattoo + " " + draft.glasses);
        // The result photo link is kept in settings as the server's image path for the draft's id.
        assertEquals(data.site + "img/g" + draft.id + ".png", settings().getString("girlfriend_photo", ""));
        ImageView background = c.findViewById(R.id.img_create_background);
        // The picture loads on its own, so the test waits for it before saving.
        waitUntil(() -> background.getDrawable() != null);

        // Create turns the draft into a girlfriend owned and followed by u1, with the flirty
        // choice's type text, and removes the stored name from settings.
        click(c, R.id.button_create_result_create);
        assertEquals(c.getString(R.string.create_save_progress), text(c, R.id.txt_progress_create));
        idleFor(6000);
        Intent next = waitForStart(c);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Data.Girlfriend her = data.girlfriend(draft.id);
        assertEquals("u1", her.owner);
        assertEquals("Flirty", her.type);
        assertTrue(data.user("u1").follows.contains(her.id));
        assertFalse(settings().contains("girlfriend_name"));

        MainActivity main = launch(MainActivity.class, next);
        RecyclerView strip = main.findViewById(R.id.recyclerview_main_my_girlfriends);
        // The strip fills after a request; Lana is expected in its second item.
        waitUntil(() -> strip.getChildCount() > 1);
        assertEquals("Lana", ((TextView) strip.getChildAt(1).findViewById(R.id.txt_my_girlfriend_name)).getText().toString());
    }

    @Test
    public void backStepsDownAndLeavesOnTheFirstPage() {
        CreateActivity c = openCreate("u1");
        click(c, R.id.button_create_next);
        assertEquals(c.getString(R.string.create_cap_appearance), text(c, R.id.txt_create_caption));
        click(c, R.id.img_create_back);
        assertEquals(c.getString(R.string.create_cap_type), text(c, R.id.txt_create_caption));
        // On the first page, back closes the wizard instead of stepping.
        click(c, R.id.img_create_back);
        assertTrue(c.isFinishing());
    }

    @Test
    public void tryAgainRepeatsTheFailedRequestAndRecreateStartsOver() {
        answered("Lana", 23);
        // A limit of 0 makes the server refuse the first generate.
        data.generationLimit = 0;
        CreateActivity c = openCreate("u1");
        finishWizard(c);
        assertEquals(c.getString(R.string.create_fail_many_generation), text(c, R.id.txt_create_desc));

        data.generationLimit = 20;
        // Try again sends the generate request once more, now that the limit allows it.
        click(c, R.id.button_create_result_tryagain);
        waitForResult(c);
        assertTrue(shown(c, R.id.button_create_result_create));

        // Recreate returns to page 1 with the stored answers preselected, here the Mysterious
        // type.
        click(c, R.id.txt_create_result_recreate);
        assertEquals(c.getString(R.string.create_cap_type), text(c, R.id.txt_create_caption));
        assertTrue(((RadioButton) c.findViewById(R.id.rb_create_type_mysterious)).isChecked());
        // Nine next clicks land on the interests page, where the kept music interest is ticked.
        for (int i = 0; i < 9; i++) click(c, R.id.button_create_next);
        RadioButton music = c.findViewById(R.id.rb_create_interests_music);
        assertTrue(music.isChecked());
        click(c, R.id.rb_create_interests_music); // one tap unticks a kept interest
        assertFalse(music.isChecked());
        click(c, R.id.rb_create_interests_music);
        for (int i = 0; i < 2; i++) click(c, R.id.button_create_next);
        waitForResult(c);
        // The refused first request is not counted; only the two successful generations are.
        assertEquals(2, data.user("u1").generations);

        data.setBlocked("u1", true);
        // While blocked, the create request fails with the general message.
        click(c, R.id.button_create_result_create);
        waitForResult(c);
        assertEquals(c.getString(R.string.create_fail_main), text(c, R.id.txt_create_desc));
        data.setBlocked("u1", false);
        // Try again now repeats the create request, not a generate: the generation count stays at
        // 2 and one creation is recorded.
        click(c, R.id.button_create_result_tryagain);
        idleFor(6000);
        assertEquals(MainActivity.class.getName(), waitForStart(c).getComponent().getClassName());
        assertEquals(2, data.user("u1").generations);
        assertEquals(1, data.creations("u1"));

        // The close icon finishes the wizard.
        click(c, R.id.img_create_close);
        assertTrue(c.isFinishing());
    }

    @Test
    public void theServersRefusalsShowTheirFailScreens() {
        answered("Lana5", 23);
        Data.User u = data.user("u1");
        // A generate just now, with an interval of 600, makes the first request too early.
        u.lastGenerate = System.currentTimeMillis();
        data.generateInterval = 600;
        CreateActivity c = openCreate("u1");
        finishWizard(c);
        assertEquals(c.getString(R.string.create_fail_interval), text(c, R.id.txt_create_desc));
        data.generateInterval = 0;
        // A generation count at the limit brings the next refusal.
        u.generations = data.generationLimit;
        String[] expected = {c.getString(R.string.create_fail_many_generation), c.getString(R.string.create_fail_many_creations),
                c.getString(R.string.create_fail_need_vip), c.getString(R.string.create_fail_name)};
        // After each expected refusal, next[i] removes its cause and sets up the following one:
        // reset generations and drop the creation limit to 0; raise it and give u1 a girlfriend,
        // which brings the VIP refusal; grant VIP, leaving the name refusal; nothing after the
        // last.
        Runnable[] next = {() -> { u.generations = 0; data.creationLimit = 0; },
                () -> { data.creationLimit = 10; data.addGirlfriend("u1", "Mia", 25, "Shy", "Rome", "art", true); },
                () -> u.vip = true, () -> { }};
        for (int i = 0; i < expected.length; i++) {
            click(c, R.id.button_create_result_tryagain);
            waitForResult(c);
            assertEquals(expected[i], text(c, R.id.txt_create_desc));
            // The VIP refusal also opens the subscription screen.
            if (i == 2) assertEquals(SubsActivity.class.getName(), waitForStart(c).getComponent().getClassName());
            next[i].run();
        }
        // None of the refused requests leaves a draft behind.
        assertTrue(data.drafts.isEmpty());
    }

    @Test
    public void aBlockedUserIsSentToTheBlockScreen() {
        answered("Lana", 23);
        CreateActivity c = openCreate("u1");
        // The block is set after the wizard opened, so only the finishing request meets it.
        data.setBlocked("u1", true);
        for (int i = 0; i < 11; i++) click(c, R.id.button_create_next);
        idleFor(6000);
        assertEquals(BlockActivity.class.getName(), waitForStart(c).getComponent().getClassName());
        // The progress view is still shown while the block screen is started.
        assertTrue(shown(c, R.id.progress_create));
    }

    @Test
    public void pagesTenAndElevenCheckTheirAnswersBeforeAnyRequest() {
        CreateActivity c = openCreate("u1");
        // Without stored answers, ten clicks still leave the wizard on the interests page.
        for (int i = 0; i < 10; i++) click(c, R.id.button_create_next);
        assertEquals(c.getString(R.string.create_cap_interests), text(c, R.id.txt_create_caption));
        click(c, R.id.rb_create_interests_yoga);
        click(c, R.id.button_create_next);
        // Leaving the interests page stores the ticked interests.
        assertEquals("yoga", settings().getString("girlfriend_interests", ""));

        EditText name = c.findViewById(R.id.edit_create_name), age = c.findViewById(R.id.edit_create_age);
        assertEquals("", name.getText().toString() + age.getText());
        // The age field takes numbers only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, age.getInputType() & InputType.TYPE_MASK_CLASS);
        // Each pair is refused on the page: a padded short name, an empty age, and ages 7, 123 and
        // 17; the last toast shown is the age message.
        String[][] wrong = {{" Al ", "23"}, {"Lana", ""}, {"Lana", "7"}, {"Lana", "123"}, {"Lana", "17"}};
        for (String[] w : wrong) {
            name.setText(w[0]);
            age.setText(w[1]);
            click(c, R.id.button_create_next);
            assertEquals(c.getString(R.string.create_cap_nameage), text(c, R.id.txt_create_caption));
        }
        assertEquals(c.getString(R.string.create_wrong_years_old), lastToast());
        // No refused pair is stored.
        assertFalse(settings().contains("girlfriend_name"));

        // Removing the active network makes the connectivity check fail.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        age.setText("19");
        click(c, R.id.button_create_next);
        assertEquals(c.getString(R.string.error_internet_conn), lastToast());
        // The valid age is stored although no request went out, and the server saw no generation.
        assertEquals(19, settings().getInt("girlfriend_age", 0));
        idleFor(6000);
        assertEquals(0, data.user("u1").generations);
    }
}
