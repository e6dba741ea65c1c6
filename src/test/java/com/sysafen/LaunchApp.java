package com.sysafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric: `mvn test -Dtest=LaunchApp -Dbuttons="Accept,Show interstitial"`
 * starts MainActivity, presses the named buttons in order, lets the main looper run after each
 * (delayed work too), and prints the log and the screen's text.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runMainLooper();
        for (String name : System.getProperty("buttons", "").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            System.out.println("== press " + name.trim());
            findButton(activity.getWindow().getDecorView(), name.trim()).performClick();
            runMainLooper();
        }
        System.out.println("== screen");
        printText(activity.getWindow().getDecorView());
    }

    /** Runs the main looper until no task, delayed or not, is left. */
    static void runMainLooper() {
        do {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        } while (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printText(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
