/*
 * Starts MainActivity through its full creation under Robolectric and prints a text picture of the
 * main screen. It prints the app name, then each fragment with its hidden state, then every shown
 * text view found by walking the window's view tree.
 */
package com.xz.arabic.persian.translator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xz.arabic.persian.translator.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric as Android does and prints what the main
 * screen shows. Run it with the README's start command (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // setup runs create, start and resume, as a real launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work still queued on the main thread before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getString(R.string.app_name) + " ==");
        // Lists both fragments added by MainActivity, in the fragment manager's order.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println(fragment.getClass().getSimpleName() + ": "
                    + (fragment.isHidden() ? "hidden" : "visible"));
        }
        // Walks from the decor view, so the layout's own views and any window decoration are
        // included.
        print(activity.getWindow().getDecorView(), activity);
    }

    private static void print(View view, MainActivity activity) {
        // isShown also checks ancestors, so everything inside a hidden fragment is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Views without an id print with no name prefix.
            String name = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId()) + ": ";
            // Empty text prints the hint instead, marked "(hint)"; a missing hint prints as
            // "null".
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "(hint) " + textView.getHint();
            System.out.println("  " + name + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
