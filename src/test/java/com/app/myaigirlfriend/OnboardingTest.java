/*
 * Drives the welcome, pass code, profile editor and crash screens under Robolectric, using helpers
 * inherited from AppTestBase and a server whose user records and crash list the tests read back.
 * Each test signs a user in and sets the preferences that decide which screen start-up opens. It
 * then types into views and clicks buttons by id. A refused input is detected by the animation the
 * screen puts on the offending view. The profile tests capture the editor's intent once from the
 * main screen and relaunch the editor from it several times.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintWriter;
import java.io.StringWriter;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import standin.Data;

/** The welcome, pass code, own profile and crash screens. */
@Config(shadows = OnboardingTest.NoProcessKill.class, instrumentedPackages = "cat.ereza.customactivityoncrash")
public class OnboardingTest extends AppTestBase {

    /** CustomActivityOnCrash ends the process after a restart (System.exit); the test JVM must go on. */
    @Implements(CustomActivityOnCrash.class)
    public static class NoProcessKill {
        @Implementation
        protected static void killCurrentProcess() {}
    }

    /**
     * Casts to TextView, so it also fills EditText fields; an id that is not a TextView throws
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the click listener at once on the test thread; work it posts still
        // needs idleFor or waitUntil before its effects show.
        a.findViewById(id).performClick();
    }

    /** The screen shook the view: the code's way to refuse what it holds. */
    private static void assertShook(Activity a, int id) {
        // Fails if the view has no animation, that is, the screen accepted the value or refused it
        // without shaking this view.
        assertNotNull(a.findViewById(id).getAnimation());
        // Clearing lets a later assertShook on the same view prove a new refusal instead of seeing
        // this one's leftover animation.
        a.findViewById(id).clearAnimation();
    }

    private WelcomeActivity welcomeScreen() {
        signedIn("vk42");
        // With user_see_welcome absent, start-up must land on WelcomeActivity or follow fails.
        settings().edit().remove("user_see_welcome").commit();
        return follow(startApp(), WelcomeActivity.class);
    }

    private static String sum(WelcomeActivity welcome) {
        // Expects the operands at tokens 0 and 2, e.g. "3 + 4 = ?" splits to [3, +, 4, =, ?] and
        // the sum gives "7".
        String[] q = ((TextView) welcome.findViewById(R.id.txt_welcome_question)).getText().toString().split(" ");
        return String.valueOf(Integer.parseInt(q[0]) + Integer.parseInt(q[2]));
    }

    @Test
    public void welcomeWithTermsAgreedAndTheRightSumOpensTheMainScreen() {
        WelcomeActivity welcome = welcomeScreen();
        ((CheckBox) welcome.findViewById(R.id.checkbox_welcome_agree)).setChecked(true);
        // The answer is computed from the displayed question, so it matches whatever numbers the
        // screen picked.
        type(welcome, R.id.edit_welcome_answer, sum(welcome));
        click(welcome, R.id.button_welcome_start);
        follow(welcome, MainActivity.class);
        // The flag is written only on success; the refusal test checks that it stays absent.
        assertTrue(settings().getBoolean("user_see_welcome", false));
    }

    @Test
    public void welcomeRefusesWithoutAgreementOrTheRightSum() {
        WelcomeActivity welcome = welcomeScreen();
        // The right sum is typed first so the unticked box is the only fault, and the shake must
        // land on the checkbox.
        type(welcome, R.id.edit_welcome_answer, sum(welcome));
        click(welcome, R.id.button_welcome_start);
        assertShook(welcome, R.id.checkbox_welcome_agree);
        ((CheckBox) welcome.findViewById(R.id.checkbox_welcome_agree)).setChecked(true);
        // Empty input, an arbitrary number and the sum plus one must each shake the answer field,
        // now that the box is ticked.
        for (String answer : new String[]{"", "7", String.valueOf(Integer.parseInt(sum(welcome)) + 1)}) {
            type(welcome, R.id.edit_welcome_answer, answer);
            click(welcome, R.id.button_welcome_start);
            assertShook(welcome, R.id.edit_welcome_answer);
        }
        // After all the refused clicks, no activity start is queued and no welcome flag is
        // written.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(settings().contains("user_see_welcome"));
    }

    @Test
    public void passCodeIsAskedAtStartAndOnlyTheRightOneOpensTheMainScreen() {
        signedIn("vk42");
        // A stored pass code makes start-up open PassActivity; the hint is shown after the
        // pass_desc text and one space.
        settings().edit().putString("user_pass_code", "4321").putString("user_pass_hint", "my year").commit();
        PassActivity pass = follow(startApp(), PassActivity.class);
        assertEquals(app().getString(R.string.pass_desc) + " my year",
                ((TextView) pass.findViewById(R.id.txt_pass_desc)).getText().toString());
        type(pass, R.id.edit_pass, "1234");
        click(pass, R.id.button_pass_ok);
        assertShook(pass, R.id.edit_pass);
        assertNull(shadowOf(pass).getNextStartedActivity());
        // Spaces around the right code are accepted, so the entry is trimmed before it is
        // compared.
        type(pass, R.id.edit_pass, " 4321 ");
        click(pass, R.id.button_pass_ok);
        follow(pass, MainActivity.class);
    }

    /** MainActivity's profile tab, then the edit button by the user's name. */
    private static Intent profileEditor() {
        MainActivity main = follow(startApp(), MainActivity.class);
        click(main, R.id.menu_profile);
        // Lets the tab switch settle before its user-name button is clicked.
        idleFor(250);
        click(main, R.id.img_main_profile_user_name_action);
        // Returns the intent the main screen starts without launching it, so tests can open the
        // editor from it repeatedly.
        return waitForStart(main);
    }

    private static UserInfoActivity fill(Intent open, String name, String age, String from, String desc) {
        // Each call builds a fresh editor from the same intent; the returned activity lets the
        // caller check which field shook.
        UserInfoActivity info = launch(UserInfoActivity.class, open);
        type(info, R.id.edit_user_info_name, name);
        type(info, R.id.edit_user_info_age, age);
        type(info, R.id.edit_user_info_from, from);
        type(info, R.id.edit_user_info_desc, desc);
        click(info, R.id.button_user_info_save);
        return info;
    }

    @Test
    public void ownProfileIsSavedOnTheServerAndShownAgain() {
        // The returned record is the server's copy, so its fields show what a save sent.
        Data.User user = signedIn("vk42");
        Intent open = profileEditor();
        assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
        UserInfoActivity info = fill(open, "Peter", "34", "Riga", "I like long walks and old films.");
        // The save goes over the network; idling first lets posted work run before polling for the
        // success toast.
        idleFor(500);
        waitUntil(() -> app().getString(R.string.user_info_save_success).equals(lastToast()));
        assertEquals("Peter", user.name);
        assertEquals("34", user.age);
        assertEquals("Riga", user.from);
        assertEquals("I like long walks and old films.", user.desc);
        idleFor(500);
        assertTrue(info.isFinishing());

        // A new editor from the same intent must show the values just saved.
        UserInfoActivity again = launch(UserInfoActivity.class, open);
        assertEquals("Peter", text(again, R.id.edit_user_info_name));
        assertEquals("34", text(again, R.id.edit_user_info_age));
        assertEquals("Riga", text(again, R.id.edit_user_info_from));
        assertEquals("I like long walks and old films.", text(again, R.id.edit_user_info_desc));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileRefusesShortFieldsAndTheUnderAgedAndKeepsWhatTheServerDidNotSave() {
        Data.User user = signedIn("vk42");
        Intent open = profileEditor();
        String desc = "I like long walks and old films.";
        // Each of these four fills has one bad field: a three-letter name, a two-letter town, age
        // 7 or a five-letter description. Each must shake that field.
        assertShook(fill(open, "Pet", "34", "Riga", desc), R.id.edit_user_info_name);
        assertShook(fill(open, "Peter", "34", "Ri", desc), R.id.edit_user_info_from);
        assertShook(fill(open, "Peter", "7", "Riga", desc), R.id.edit_user_info_age);
        assertShook(fill(open, "Peter", "34", "Riga", "Hello"), R.id.edit_user_info_desc);
        // Age 17 is refused with the wrong-years-old toast on top of the shake.
        UserInfoActivity young = fill(open, "Peter", "17", "Riga", desc);
        assertShook(young, R.id.edit_user_info_age);
        assertEquals(app().getString(R.string.user_info_wrong_years_old), lastToast());
        assertTrue(young.findViewById(R.id.button_user_info_save).isEnabled()); // nothing was sent

        server.stop(); // the server cannot be reached
        // Clears earlier toasts so lastToast can only match one shown after this save.
        ShadowToast.reset();
        fill(open, "Peter", "34", "Riga", desc);
        idleFor(500);
        waitUntil(() -> app().getString(R.string.user_info_save_error).equals(lastToast()));
        // Both the server record and the preferences keep an empty age after the failed save.
        assertEquals("", user.age);
        assertEquals("", settings().getString("user_age", ""));
    }

    private static RuntimeException crashDeepIn(int calls) {
        // Recurses calls times before creating the exception, so its trace holds calls plus one
        // crashDeepIn frames; 40 makes the printed trace long enough to be cut.
        return calls == 0 ? new IllegalStateException("boom in the feed") : crashDeepIn(calls - 1);
    }

    @Test
    public void crashScreenReportsTheTraceAndRestartsAtTheSplash() {
        signedIn("vk42");
        StringWriter trace = new StringWriter();
        crashDeepIn(40).printStackTrace(new PrintWriter(trace));
        // What CustomActivityOnCrash's handler starts after an uncaught exception (the handler itself ends the process).
        Intent intent = new Intent(app(), CrashActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", trace.toString())
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        CrashActivity crash = launch(CrashActivity.class, intent);
        // The crash screen sends the trace in the background; this waits until the server has
        // recorded it.
        waitUntil(() -> !data.crashes.isEmpty());
        String sent = data.crashes.get(0);
        assertTrue(sent.contains("java.lang.IllegalStateException: boom in the feed"));
        assertEquals(3000, sent.length()); // cut to its first 3000 characters

        click(crash, R.id.button_crash_restart);
        Intent restart = waitForStart(crash);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(crash.isFinishing());
        SplashActivity splash = launch(SplashActivity.class, restart);
        // Idles for the delay_time_3000 resource so the splash's timed move to MainActivity has
        // run before follow.
        idleFor(app().getResources().getInteger(R.integer.delay_time_3000));
        follow(splash, MainActivity.class);
    }
}
