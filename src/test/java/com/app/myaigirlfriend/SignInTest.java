/*
 * Exercises the sign-in screen and the block screen's exit under Robolectric. VK sign-in runs
 * without the VK app: answerVk clicks the button, checks that the outgoing intent carries VK's
 * auth action and feeds back a result as the VK service would. Tests then read the stored user_id,
 * user_name and user_email preferences and check which activity starts next. Offline behaviour is
 * simulated by clearing the active network info. The document screens are checked against text the
 * server serves.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.vk.api.sdk.VK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Sign-in (VK, Google), the terms and privacy documents, and the way out of the block screen. */
public class SignInTest extends AppTestBase {

    private static AuthActivity authScreen() {
        return follow(startApp(), AuthActivity.class);
    }

    /** Clicks the VK button and answers the VK sign-in intent it sends as the VK service would. */
    private static void answerVk(AuthActivity auth, int resultCode, Intent answer) {
        auth.findViewById(R.id.button_auth_vk).performClick();
        // The click queues an activity start instead of opening anything, so the request is read
        // from the shadow.
        Intent request = shadowOf(auth).getNextStartedActivity();
        assertEquals(VK.ACTION_AUTH, request.getAction());
        // receiveResult hands the answer to the activity's result handling for that request.
        shadowOf(auth).receiveResult(request, resultCode, answer);
    }

    private static Intent vkUser(int id, String email) {
        // The id goes in as an int with a token built from it; the app stores it with a vk prefix,
        // e.g. 777 becomes vk777.
        return new Intent().putExtra("user_id", id).putExtra("access_token", "token" + id).putExtra("email", email);
    }

    @Test
    public void vkSignInStoresTheUserAndOpensTheWelcome() {
        AuthActivity auth = authScreen();
        answerVk(auth, Activity.RESULT_OK, vkUser(777, "kate@mail.example"));
        follow(auth, WelcomeActivity.class);
        assertEquals("vk777", settings().getString("user_id", ""));
        assertEquals("kate", settings().getString("user_name", ""));
        assertEquals("kate@mail.example", settings().getString("user_email", ""));
    }

    @Test
    public void failedVkAnswersShowTheirMessageAndStoreNobody() {
        AuthActivity auth = authScreen();
        // The error extra of a cancelled answer is shown as the toast text unchanged.
        answerVk(auth, Activity.RESULT_CANCELED, new Intent().putExtra("error", "access_denied"));
        assertEquals("access_denied", lastToast());
        idleFor(app().getResources().getInteger(R.integer.delay_time_3000)); // the button is enabled again
        // User id 0 with an empty email counts as failed: the generic auth_error toast shows,
        // nothing is stored and nothing starts.
        answerVk(auth, Activity.RESULT_OK, vkUser(0, ""));
        assertEquals(app().getString(R.string.auth_error), lastToast());
        assertEquals("", settings().getString("user_id", ""));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void googleSignInWithoutPlayServicesShowsTheMessage() {
        AuthActivity auth = authScreen();
        auth.findViewById(R.id.button_auth_google).performClick();
        // Play services are not available in this test environment, so the Google button shows
        // this message and starts nothing.
        assertEquals(app().getString(R.string.error_auth_no_gp_services), lastToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void offlineTheButtonsAndLinksSayNoConnection() {
        AuthActivity auth = authScreen();
        // A null active network makes the app treat the device as offline.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.button_auth_vk, R.id.button_auth_google, R.id.txt_auth_terms, R.id.txt_auth_policy}) {
            // Reset for each id so every click must produce its own no-connection toast.
            ShadowToast.reset();
            auth.findViewById(id).performClick();
            assertEquals(app().getString(R.string.error_internet_conn), lastToast());
        }
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void termsAndPrivacyShowTheServersDocuments() {
        AuthActivity auth = authScreen();
        auth.findViewById(R.id.txt_auth_terms).performClick();
        PrivacyActivity terms = follow(auth, PrivacyActivity.class);
        assertEquals(app().getString(R.string.auth_terms__), text(terms, R.id.txt_privacy_caption));
        assertTrue(document(terms).startsWith("Terms of use\n\n1. The app is a chat"));

        auth = authScreen(); // a new sign-in screen: the first one stays guarded until it resumes
        auth.findViewById(R.id.txt_auth_policy).performClick();
        PrivacyActivity privacy = follow(auth, PrivacyActivity.class);
        assertEquals(app().getString(R.string.auth_privacy__), text(privacy, R.id.txt_privacy_caption));
        assertTrue(document(privacy).startsWith("Privacy policy\n\nWe keep your account id"));
    }

    private static String document(PrivacyActivity screen) {
        // The document is loaded from the server; idling first runs posted work before polling for
        // non-empty text.
        idleFor(750);
        waitUntil(() -> !text(screen, R.id.privacy_text).isEmpty());
        return text(screen, R.id.privacy_text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void leavingTheBlockScreenSignsOutAndTheUserCanSignInAgain() {
        // Marking the server record blocked makes start-up open BlockActivity.
        signedIn("vk42").blocked = true;
        BlockActivity block = follow(startApp(), BlockActivity.class);
        List<String> changed = new ArrayList<>();
        // Records every preference key written or removed, in order.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
        settings().registerOnSharedPreferenceChangeListener(listener);
        block.findViewById(R.id.button_block_exit).performClick();
        AuthActivity auth = follow(block, AuthActivity.class);
        // AuthActivity's logout ran: it takes the one-shot flag out again after signing out of VK and Google.
        assertEquals(List.of("user_logout", "user_logout"), changed);
        assertFalse(settings().contains("user_logout"));

        answerVk(auth, Activity.RESULT_OK, vkUser(43, ""));
        follow(auth, MainActivity.class); // the welcome was seen before
        assertEquals("vk43", settings().getString("user_id", ""));
        // Without an email the name falls back to user_ plus the id: 43 gives user_43.
        assertEquals("user_43", settings().getString("user_name", ""));
        // Unregistered once the checks are done so later preference writes are not collected.
        settings().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
