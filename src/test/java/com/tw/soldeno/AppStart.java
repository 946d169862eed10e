/*
 * Runs as a single JUnit test under AppTestRunner. WelcomeActivity is built through its full
 * lifecycle and its visible text printed, the main looper's clock is moved on so delayed work
 * runs, and the activity it then started is built from that intent and printed the same way.
 * Nothing is asserted; the printed screens are the output.
 */
package com.tw.soldeno;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tw.soldeno.view.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.device.WalkingAid;
import stubs.server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example, not a test: `mvn -q test -Dtest=AppStart`. It plays the phone's part under
 * Robolectric: starts the server and device stand-ins, builds the app and its splash screen, lets
 * the splash run and prints the screen that opens.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppServer.start();
        WalkingAid.install(RuntimeEnvironment.getApplication());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(welcome);
        // Runs every main-looper task due within the next 2 s of the clock. The splash must have
        // started its next activity by then, or getNextStartedActivity returns null.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Building from the intent itself keeps its extras for the new activity.
        Activity opened = Robolectric.buildActivity(activityClass(next), next).setup().get();
        print(opened);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only an explicit intent, one that names a component, yields a class here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so the run fails with the cause attached.
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        // Prints e.g. "Screen: WelcomeActivity", followed by one indented [text] line for each
        // visible, non-empty text, in tree order.
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // INVISIBLE and GONE views are skipped together with all their children, so a visible
        // child of a hidden parent never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
