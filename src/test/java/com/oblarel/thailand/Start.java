/*
 * Starts the local server, runs the launcher activity through its whole start-up under
 * Robolectric, and prints its title. It then prints the text of every visible TextView in the
 * window, walked depth first.
 */
package com.oblarel.thailand;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.thailand.ui.OblaRelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: starts the server replacement on 127.0.0.1, runs the launcher under
 * Robolectric (the host) and prints what its screen shows. Run with the README's start command; the
 * test run leaves it out (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TestServer.start();
        // setup drives the activity through create, start and resume, so the printed screen is
        // what it shows once fully opened.
        Activity activity = Robolectric.buildActivity(OblaRelActivity.class).setup().get();
        StringBuilder out = new StringBuilder("== " + activity.getTitle() + " ==\n");
        print(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void print(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with all its children, so text inside hidden
        // or gone groups never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so every printed line after the title holds some text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
