/*
 * Drives the text-translation screen through its UI under Robolectric, using helpers from
 * AppTestBase to launch the activity, type and translate, click views by id and read their text
 * back. Each test starts with launch() and then checks view text and visibility, the history list,
 * the dialog held on the screen's child FragmentManager, started intents, toasts and values stored
 * through SharePrefs. An expected translation is the input prefixed with the target language tag:
 * "[fa] " for Persian and "[ar] " for Arabic. Online cases set the JVM's HTTP proxy properties,
 * either to a local TranslateServer or to port 1 so that the request fails.
 */
package com.xz.arabic.persian.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.xz.arabic.persian.translator.activity.LargeTransResultActivity;
import com.xz.arabic.persian.translator.dialog.RateDialog;
import com.xz.arabic.persian.translator.dialog.VipDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.asr.ui.AsrFragment;
import app.universal.prefs.SharePrefs;
import mtserver.TranslateServer;

public class TextScreenTest extends AppTestBase {

    /**
     * Arabic sample input; because a result is this text with a language tag in front, the same
     * constant also builds each expected output.
     */
    private static final String HELLO = "مرحبا";

    /**
     * The tests find both RateDialog and VipDialog under this one tag, so callers cast to
     * whichever type the step should have produced; the lookup gives null when no dialog is
     * attached.
     */
    private Fragment childDialog() {
        return textScreen().getChildFragmentManager().findFragmentByTag("ExchangeIntegralDialog");
    }

    @Test
    public void startShowsTheTextScreenAndRefreshesTheSubscription() {
        launch();
        // Launch must leave the voice tab hidden and the text tab shown, with Arabic to Persian
        // selected.
        assertTrue(fragment(AsrFragment.class).isHidden());
        assertFalse(textScreen().isHidden());
        assertEquals("Arabic", text(R.id.tv_title_sel_origin_lan));
        assertEquals("Persian", text(R.id.tv_title_sel_result_lan));
        // A non-empty log under this tag is the only evidence the test checks that the
        // subscription refresh ran; isVip staying false shows that the refresh granted nothing.
        assertFalse(ShadowLog.getLogsForTag("aaaaaa000").isEmpty());
        assertFalse(SharePrefs.isVip(app));

        // Switching to the voice tab must hide the text screen, so only one of the two fragments
        // is shown at a time.
        click(R.id.tv_tab_voice);
        assertTrue(textScreen().isHidden());
        assertFalse(fragment(AsrFragment.class).isHidden());
    }

    @Test
    public void typedTextIsTranslatedOfflineSavedAndRated() {
        launch();
        // The spaces around the text are deliberate: the next assertion expects the input field to
        // hold the trimmed text.
        typeAndTranslate("  " + HELLO + " ");

        assertEquals(HELLO, text(R.id.et_trans_input));
        assertEquals("[fa] " + HELLO, text(R.id.tv_trans_result));
        RecyclerView history = find(R.id.recyclerview_history);
        // One translation should add exactly one history row.
        assertEquals(1, history.getAdapter().getItemCount());
        // After the first translation the shared dialog slot holds a RateDialog and the rate flag
        // is stored as set.
        assertTrue(childDialog() instanceof RateDialog);
        assertTrue(SharePrefs.isShowRate(app));
    }

    @Test
    public void onlyTheFirstOfflineTranslationDownloadsTheModelsBehindALoadingDialog() {
        launch();
        List<String> shown = new ArrayList<>();
        // Records the simple class name of each fragment attached from here on; passing false
        // leaves out fragments attached to child managers, such as the screen's own dialogs.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
                        shown.add(fragment.getClass().getSimpleName());
                    }
                }, false);
        typeAndTranslate(HELLO);
        // Exactly one NetLoadingDialog was attached during the first translation, and the lookup
        // by tag returning null shows it was gone again once the translation finished.
        assertEquals(Arrays.asList("NetLoadingDialog"), shown);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NetLoadingDialog"));

        // A second translation must still succeed but attach nothing new, so the recorded list
        // stays at one entry.
        typeAndTranslate("سلام");
        assertEquals("[fa] سلام", text(R.id.tv_trans_result));
        assertEquals(1, shown.size());
    }

    @Test
    public void onlineTranslationGoesThroughTheTranslationService() throws Exception {
        // Port 0 asks for any free port; the port actually bound is read back from the server's
        // address for the proxy setting.
        HttpServer server = TranslateServer.start(0);
        try {
            // Points the JVM's default HTTP proxy at the local server, so the online translation
            // request reaches it and not the network.
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            launch();
            // Offline translation is turned off after launch, so this translation takes the online
            // path.
            SharePrefs.setOfflineTranslate(app, false);
            typeAndTranslate(HELLO);
            // The online result arrives asynchronously, so the test polls until the result view
            // holds any text before comparing it.
            waitUntil(() -> text(R.id.tv_trans_result).length() > 0);
            assertEquals("[fa] " + HELLO, text(R.id.tv_trans_result));
        } finally {
            // Stopping with a delay of 0 releases the port even when an assertion failed; the
            // proxy properties stay set.
            server.stop(0);
        }
    }

    @Test
    public void aFailedTranslationCanBeRetried() throws Exception {
        launch();
        SharePrefs.setOfflineTranslate(app, false);
        // A proxy at localhost port 1 is where this test expects the request to fail, which drives
        // the screen into its failed state.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "1");
        typeAndTranslate(HELLO);
        // The failure is reported asynchronously, so the test polls for the failure row; the
        // result text must remain empty.
        waitUntil(() -> find(R.id.ll_trans_failed).getVisibility() == View.VISIBLE);
        assertEquals("", text(R.id.tv_trans_result));

        // Offline mode is restored before the retry, so the retry click takes the offline path and
        // must both hide the failure row and fill in the result.
        SharePrefs.setOfflineTranslate(app, true);
        click(R.id.ll_trans_failed);
        assertEquals(View.GONE, find(R.id.ll_trans_failed).getVisibility());
        assertEquals("[fa] " + HELLO, text(R.id.tv_trans_result));
    }

    @Test
    public void pastedTextIsTranslated() {
        launch();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled first; the paste button both fills the input and translates it,
        // with no separate translate step.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", HELLO));
        click(R.id.iv_clip_input);
        assertEquals(HELLO, text(R.id.et_trans_input));
        assertEquals("[fa] " + HELLO, text(R.id.tv_trans_result));
    }

    /**
     * Swaps source and target languages, then calls finishAnimation on both language labels so
     * that the assertions which follow read their final text.
     */
    private void swapLanguages() {
        click(R.id.iv_main_trans_change);
        finishAnimation(find(R.id.tv_title_sel_origin_lan));
        finishAnimation(find(R.id.tv_title_sel_result_lan));
    }

    @Test
    public void swappingLanguagesTranslatesTheOtherWay() {
        launch();
        typeAndTranslate(HELLO);
        // Swapping after a translation translates the current input again in the new direction, so
        // the result changes to the Arabic-tagged form without any retyping.
        swapLanguages();

        assertEquals("Persian", text(R.id.tv_title_sel_origin_lan));
        assertEquals("Arabic", text(R.id.tv_title_sel_result_lan));
        // The speech-language label follows the source language.
        assertEquals("Persian", text(R.id.tv_speech_orig_lan));
        assertEquals("[ar] " + HELLO, text(R.id.tv_trans_result));
    }

    @Test
    public void historyRestoresAnEntryAndDeletesOnLongPress() {
        launch();
        typeAndTranslate(HELLO);
        // The two entries are made in opposite directions, so restoring the older one has to
        // switch the languages back.
        swapLanguages();
        typeAndTranslate("سلام");
        RecyclerView history = find(R.id.recyclerview_history);
        assertEquals(2, history.getAdapter().getItemCount());
        // Row 0 holds the text translated last, so the history lists the newest entry first.
        assertEquals("سلام", ((TextView) row(history, 0).findViewById(R.id.tv_history_origin)).getText().toString());

        // The older entry was translated from Arabic: tapping it restores it and swaps back.
        row(history, 1).performClick();
        idle();
        assertEquals(HELLO, text(R.id.et_trans_input));
        assertEquals("[fa] " + HELLO, text(R.id.tv_trans_result));
        // The label animation is finished before the speech language is read; it must be Arabic
        // again after the restore.
        finishAnimation(find(R.id.tv_title_sel_origin_lan));
        assertEquals("Arabic", text(R.id.tv_speech_orig_lan));

        // A press held past the long-press time deletes the entry and does not restore it on release.
        click(R.id.iv_clear_content);
        View entry = row(history, 0);
        // Both events share one down time. The up event carries the uptime after idling for the
        // system long-press timeout plus 200 ms of margin, so the row sees a long press and not a
        // tap.
        long down = SystemClock.uptimeMillis();
        entry.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        entry.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("", text(R.id.et_trans_input));
    }

    @Test
    public void clearEmptiesTheInputAndHidesTheResult() {
        launch();
        typeAndTranslate(HELLO);
        click(R.id.iv_clear_content);
        assertEquals("", text(R.id.et_trans_input));
        // Clearing hides the whole result area and shows the input area again.
        assertEquals(View.GONE, find(R.id.ll_result_parent).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.ll_content_input).getVisibility());
    }

    @Test
    public void theResultCanBeCopiedSharedAndEnlarged() {
        launch();
        typeAndTranslate(HELLO);
        click(R.id.iv_copy_result_content);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[fa] " + HELLO, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the plain result on the clipboard and shows the tran_hint6 toast.
        assertEquals(app.getString(R.string.tran_hint6), ShadowToast.getTextOfLatestToast());

        click(R.id.iv_share_result_content);
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser does, and the
        // result text travels as EXTRA_TEXT inside it.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[fa] " + HELLO, share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.iv_fill_result_content);
        Intent large = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started activities, so the large-result screen is built by hand
        // from the captured intent to check the text it shows.
        LargeTransResultActivity screen = Robolectric.buildActivity(LargeTransResultActivity.class, large).setup().get();
        assertEquals("[fa] " + HELLO, ((TextView) screen.findViewById(R.id.tv_large_result)).getText().toString());
        screen.findViewById(R.id.btn_large_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void highRatingsOpenTheStoreAndLowOnesThankForFeedback() {
        launch();
        typeAndTranslate(HELLO);
        // The first translation left a RateDialog in the shared slot.
        RateDialog rate = (RateDialog) childDialog();
        ((RatingBar) rate.getView().findViewById(R.id.rate_star)).setRating(4);
        rate.getView().findViewById(R.id.tv_rate_confirm).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.xz.arabic.persian.translator", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // A fresh RateDialog is shown on the activity's manager to test a low rating without
        // another translation; idle lets the show transaction commit so that getView is not null.
        RateDialog low = new RateDialog();
        low.show(activity.getSupportFragmentManager());
        idle();
        ((RatingBar) low.getView().findViewById(R.id.rate_star)).setRating(3);
        low.getView().findViewById(R.id.tv_rate_confirm).performClick();
        assertEquals(app.getString(R.string.rate_feedback), ShadowToast.getTextOfLatestToast());
        // Three stars gives only the feedback toast and starts nothing, so the store threshold
        // lies between 3 and 4 stars.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void voiceInputOffersTheSubscriptionAndTheStoreStaysUnavailable() {
        launch();
        // For a user without a subscription, voice input opens VipDialog in the shared slot
        // instead of recording.
        click(R.id.iv_audio_input);
        VipDialog vip = (VipDialog) childDialog();
        // The price line is the vip_dialog_content_5 format with the price string filled in.
        assertEquals(String.format(app.getString(R.string.vip_dialog_content_5), "US$12"),
                ((TextView) vip.getView().findViewById(R.id.tv_price_desc)).getText().toString());
        vip.getView().findViewById(R.id.btn_vip_confirm).performClick();
        idle();
        // The purchase request fails, so the sub_reqeust_error toast shows and VIP stays off.
        assertEquals(app.getString(R.string.sub_reqeust_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SharePrefs.isVip(app));
    }

    @Test
    public void everySecondTranslationShowsAnInterstitialUnlessVip() {
        launch();
        SharePrefs.setShowRate(app, true);
        String[] texts = {"a", "b", "c", "d"};
        for (String text : texts) {
            typeAndTranslate(text);
        }
        // Each of the four translations adds one to the stored count.
        assertEquals(4, SharePrefs.getTranslateCount(app));
        // The second translation loaded the ad, the fourth showed it.
        assertTrue(((String) SharePrefs.getValue(app, "show_chaping_info", "")).endsWith("-1-0"));

        // With VIP on, a fifth translation leaves the count at 4, so subscribers are not counted
        // toward the interstitial.
        SharePrefs.setVip(app, true);
        typeAndTranslate("e");
        assertEquals(4, SharePrefs.getTranslateCount(app));
    }
}
