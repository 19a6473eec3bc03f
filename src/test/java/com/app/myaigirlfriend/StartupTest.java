package com.app.myaigirlfriend;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
}
