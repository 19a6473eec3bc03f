package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Data;
import standin.StandInServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server on this machine (var_app_site), as the app
 * itself joins its screens: from SplashActivity on, following the activities each one starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    protected Data data;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(8443, new File("target/standin.p12"), "changeit".toCharArray());
        data = server.data;
    }

    @After
    public void stopServer() {
        if (broken != null) broken.stop(0);
        else server.stop();
    }

    private HttpsServer broken;

    /** Puts a broken backend in the stand-in server's place: every request gets this reply. */
    protected void breakServer(String reply) throws Exception {
        server.stop();
        broken = StandInServer.https(8443, new File("target/standin.p12"), "changeit".toCharArray());
        broken.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences settings() {
        return app().getSharedPreferences(app().getString(R.string.app_settings), Context.MODE_PRIVATE);
    }

    /** A user who signed in before (and saw the welcome screen), as AuthActivity and WelcomeActivity store it. */
    protected Data.User signedIn(String id) {
        settings().edit().putString("user_id", id).putString("user_name", "Ann").putString("user_email", "ann@example.org")
                .putBoolean("user_see_welcome", true).commit();
        return data.addUser(id, "Ann", "ann@example.org");
    }

    /** Lets time pass on the main looper, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: server replies and image loads arrive from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper with time passing, for the app's delays between replies. */
    protected static void waitFor(BooleanSupplier condition) {
        waitUntil(() -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The app's start: SplashActivity as the launcher starts it, then its launch request to the server. */
    protected static SplashActivity startApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashActivity.class.getName());
        SplashActivity splash = launch(SplashActivity.class, intent);
        idleFor(app().getResources().getInteger(R.integer.delay_time_3000));
        return splash;
    }

    /** Waits for the activity to start the screen of the given type, and opens it with that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = waitForStart(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    protected static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        return next[0];
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
