/*
 * Starts the app the way the launcher does. Robolectric has already created the manifest's
 * Application, and launch starts StubServer, resolves the launch intent's component by reflection
 * and sets up that activity. startsTheHome checks the application and home types, confirms no
 * redirect, prints the visible texts and writes target/screenshot.png.
 * withNoNetworkShowsTheNoNetworkScreen removes the active network before launching and expects a
 * redirect to NonetworkActivity.
 */
package com.uc108.mobile.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.basecontent.activity.NonetworkActivity;
import com.uc108.mobile.gamecenter.application.HallApplicationLike;
import com.uc108.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as Android starts it: the manifest's Application, then the launcher activity.
 * Also the README's start command: it prints the texts of the screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    static Activity launch() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loads the launcher's class by name. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> home = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent a real launch would.
        return Robolectric.buildActivity(home, launcher).setup().get();
    }

    @Test
    public void startsTheHome() throws Exception {
        Activity home = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof HallApplicationLike);
        assertTrue(CtGlobalDataCenter.applicationContext instanceof HallApplicationLike);
        assertTrue(home instanceof HallHomeActivity);
        // A null here means the home did not forward to another screen on start.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        View root = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== Screen texts:\n" + texts);
        // Uses the decor view's laid-out size after setup, so the screenshot has the full window's
        // size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. If target/ is missing,
        // FileOutputStream throws and the test fails.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void withNoNetworkShowsTheNoNetworkScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network before launch, so the start code sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity home = launch();
        assertEquals(NonetworkActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Walks depth-first and skips a whole subtree when its root is INVISIBLE or GONE. Every
     * non-empty TextView, including buttons and edit fields, adds its text on its own line.
     */
    static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
