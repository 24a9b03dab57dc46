/*
 * Gives every test a fresh app state before it runs. It resets the static singletons and the set
 * of downloaded models, runs AsyncTask work inline and grants the listed permissions. Helpers
 * launch the main screen, drain the main looper, find and click views, drive the input screen
 * round trip, finish view animations and lay out list rows. clearSettings removes the system
 * properties tests set, so none leaks into the next test.
 */
package com.xz.arabic.persian.translator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.model.RemoteModelManager;
import com.xz.arabic.persian.translator.activity.InputActivity;
import com.xz.arabic.persian.translator.activity.MainActivity;
import com.xz.arabic.persian.translator.fragment.TranslateFragment;
import com.xz.arabic.persian.translator.utils.AdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.universal.db.AppDatabase;
import speech.core.tts.SpeechManager;

/**
 * Launches the app as a user finds it: a fresh install (no database, models, ads or speech engine
 * left from another test), all permissions granted unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set anew in each freshInstall; activity stays null until launch is called.
     */
    protected Application app;
    protected MainActivity activity;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing these statics by reflection makes each test build the database, ads and speech
        // manager anew instead of reusing an earlier test's instance.
        setStatic(AppDatabase.class, "sDatabase", null);
        setStatic(AdUtils.class, "sInstance", null);
        setStatic(SpeechManager.class, "instance", null);
        Field models = RemoteModelManager.class.getDeclaredField("downloadedLanguages");
        // Lets a test read and clear this private field of RemoteModelManager.
        models.setAccessible(true);
        ((Set<?>) models.get(RemoteModelManager.getInstance())).clear();
        // AsyncTask work then runs on the calling thread, so idle() is enough for its callbacks to
        // arrive.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front, so a test that needs a permission denied must revoke it itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
    }

    @After
    public void clearSettings() {
        // Removes the properties tests set, proxy ones included, so later tests use direct
        // connections again.
        for (String key : new String[]{"asr.heard", "camera.scene", "http.proxyHost", "http.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected MainActivity launch() {
        // Runs the full create/start/resume, then drains posted work such as fragment
        // transactions.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected TranslateFragment textScreen() {
        return (TranslateFragment) fragment(TranslateFragment.class);
    }

    /**
     * Returns the first fragment of the given type and throws AssertionError when there is none.
     */
    protected Fragment fragment(Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the paused looper's clock forward, running delayed messages that fall due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; other threads get up to 30 s. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The 30 s limit is wall time. Each round idles the main looper, checks the condition and
        // sleeps 20 ms to let background threads progress.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, ending the test.
        fail("timed out");
    }

    protected <T extends View> T find(int id) {
        // The cast to T is unchecked; a wrong type fails only where the result is used.
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    protected void click(int id) {
        // Drains the main looper, so work the click posted has run before the test checks.
        find(id).performClick();
        idle();
    }

    /** Taps the input, types in InputActivity, taps translate and hands the result back. */
    protected void typeAndTranslate(String text) {
        click(R.id.et_trans_input);
        // Tapping the input starts InputActivity for a result; the recorded intent is reused to
        // build that screen.
        Intent request = shadowOf(activity).getNextStartedActivity();
        InputActivity input = Robolectric.buildActivity(InputActivity.class, request).setup().get();
        ((EditText) input.findViewById(R.id.et_input_content)).setText(text);
        input.findViewById(R.id.btn_input_translate).performClick();
        // Hands InputActivity's result code and intent back as Android would on finish, so the
        // main screen's result handling runs.
        shadowOf(activity).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        idle();
    }

    /** Plays a view animation to its end, as drawing frames would. */
    protected static void finishAnimation(View view) {
        Animation animation = view.getAnimation();
        // Starts from now and steps 50 ms until the animation reports its end; a view with no
        // animation goes straight to idle.
        long time = SystemClock.uptimeMillis();
        while (animation != null && !animation.hasEnded()) {
            animation.getTransformation(time, new Transformation());
            time += 50;
        }
        idle();
    }

    protected static View row(RecyclerView list, int position) {
        // Rows exist only after measure and layout; a 1080 by 4000 px area gives room for several
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for a position outside the laid-out area.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
