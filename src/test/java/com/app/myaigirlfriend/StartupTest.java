package com.app.myaigirlfriend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start-up through _app and SplashActivity against the stand-in server. */
public class StartupTest extends AppTestBase {

    @Test
    public void newUserIsRoutedToSignIn() {
        follow(startApp(), AuthActivity.class);
    }

    @Test
    public void signedInUserWithPassCodeIsAskedForIt() {
        signedIn("vk42");
        settings().edit().putString("user_pass_code", "1234").commit();
        follow(startApp(), PassActivity.class);
    }

    @Test
    public void userTheServerBlocksGoesToTheBlockScreen() {
        signedIn("vk42").blocked = true;
        follow(startApp(), BlockActivity.class);
        assertTrue(settings().getBoolean("user_block", false));
    }

    @Test
    public void aLaunchTheServerLeavesUnansweredIsAskedAgainUntilItRoutes() throws Exception {
        server.stop();
        List<Socket> calls = new CopyOnWriteArrayList<>();
        SplashActivity splash;
        // A server that takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(8443, 50, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    while (true) calls.add(silent.accept());
                } catch (IOException closed) {
                    // the test is done with it
                }
            }).start();
            splash = startApp();
            // The launch, Volley's one retry once it times out, then the splash asks again.
            waitFor(() -> calls.size() >= 3);
            for (Socket call : calls) call.close();
        }
        startServer();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        follow(splash, AuthActivity.class);
    }
}
