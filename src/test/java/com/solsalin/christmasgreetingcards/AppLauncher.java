package com.solsalin.christmasgreetingcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does (AdsApplication from the manifest, the launcher intent to
 * ActivitySplash) with the config host's stand-in running, runs the main looper until ActivityHome
 * shows, prints what the screen shows and writes target/home.png. Not part of the test run:
 * mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ConfigHost.start();
        Activity home = start();
        StringBuilder out = new StringBuilder("activity: " + home.getClass().getSimpleName()
                + "\ntitle: " + home.getTitle() + "\ntexts:");
        texts(home.getWindow().getDecorView(), out);
        System.out.println(out);
        View root = home.getWindow().getDecorView();
        // The NATIVE graphics mode on the class makes draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails when the "target" folder does not exist, so this runs from the
        // project root after a Maven build.
        try (FileOutputStream png = new FileOutputStream(new File("target", "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Launcher intent → splash → (consent) → home; the next started activity is built as Android would. */
    static Activity start() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
        // setup takes the splash through create, start, resume and becoming visible.
        Robolectric.buildActivity(ActivitySplash.class, launch).setup();
        // the remote config arrives on the main looper while the splash waits
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Then 2 s of looper time for the splash's delayed steps.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Robolectric only records the splash's startActivity, so home is built here from that
        // recorded intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        Activity home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        // Runs the work home posted while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
