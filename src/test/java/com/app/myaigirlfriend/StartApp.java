package com.app.myaigirlfriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stand-in server, launches the manifest's
 * launcher activity under Robolectric, lets start-up run against the server, follows the activities the app
 * starts, prints the screen it reached and writes a picture of it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = startApp();
        Intent next;
        while ((next = nextStart(screen)) != null) {
            screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        idleFor(2000);
        endAnimations(root); // drawn by hand, a view's animation would stay at its first frame
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (picture: target/screen.png)");
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static Intent nextStart(Activity from) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next.getComponent() != null ? next : null;
            idleFor(20);
            Thread.sleep(20);
        }
        return null;
    }
}
