/*
 * Tests text-to-speech playback, voice input, the voice conversation tab and the AsrAdapter rows
 * on their own. Recognition is driven by the system property asr.heard, a list of heard sentences
 * separated by "|", which tests set before a recording starts; the recognised sentences then pass
 * through translation into the input field or into AsrAdapter's result list. Spoken text and the
 * speaking locale are read back through Robolectric's ShadowTextToSpeech. Voice features need VIP,
 * so each test either sets it through SharePrefs or checks that VipDialog appears in its place.
 */
package com.xz.arabic.persian.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xz.arabic.persian.translator.adapter.AsrAdapter;
import com.xz.arabic.persian.translator.bean.AsrResultBean;
import com.xz.arabic.persian.translator.dialog.SpeechDialog;
import com.xz.arabic.persian.translator.dialog.VipDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.asr.ui.AsrFragment;
import app.universal.prefs.SharePrefs;

public class VoiceTest extends AppTestBase {

    private static final String HELLO = "مرحبا";
    private static final String THANKS = "شكرا";

    @Test
    public void theInputAndTheResultAreReadAloudAfterTheEngineStarts() {
        launch();
        typeAndTranslate(HELLO);
        // The first click only starts the speech engine, so nothing has been spoken yet; the
        // second click speaks the input.
        click(R.id.ll_play_audio);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull(shadowOf(tts).getLastSpokenText());

        click(R.id.ll_play_audio);
        assertEquals(HELLO, shadowOf(tts).getLastSpokenText());
        // The playback progress bar is hidden again once the text has been spoken.
        assertEquals(View.GONE, find(R.id.progressbar_play_audio).getVisibility());
        click(R.id.ll_play_audio_result_parent);
        assertEquals("[fa] " + HELLO, shadowOf(tts).getLastSpokenText());
        // Two playbacks are counted, the input and the result; the first click, which only started
        // the engine, is not counted.
        assertEquals(2, SharePrefs.getSpeechCount(app));
        // The second playback asks for an ad, which starts the day's ad record.
        assertFalse(((String) SharePrefs.getValue(app, "show_chaping_info", "")).isEmpty());
    }

    @Test
    public void voiceInputIsForVipOnly() {
        launch();
        click(R.id.iv_audio_input);
        // Without VIP nothing is added under the tag "speech"; the first child fragment is a
        // VipDialog instead.
        assertNull(textScreen().getChildFragmentManager().findFragmentByTag("speech"));
        assertTrue(textScreen().getChildFragmentManager().getFragments().get(0) instanceof VipDialog);
    }

    @Test
    public void aHeldAndReleasedRecordingIsPutInTheInputAndTranslated() {
        launch();
        SharePrefs.setVip(app, true);
        // Two sentences are queued, but a single hold and release puts only the first into the
        // input.
        System.setProperty("asr.heard", HELLO + "|" + THANKS);
        click(R.id.iv_audio_input);
        SpeechDialog dialog = (SpeechDialog) textScreen().getChildFragmentManager().findFragmentByTag("speech");
        View record = dialog.getView().findViewById(R.id.rl_start_speed);
        // Pressing the record area starts listening, and the dialog title names the source
        // language.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Listening to Arabic…",
                ((TextView) dialog.getView().findViewById(R.id.tv_speech_dialog_title)).getText().toString());
        // The release comes 10 ms after the press; idle lets the recognised text and its
        // translation arrive before the checks.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();

        assertEquals(HELLO, text(R.id.et_trans_input));
        assertEquals("[fa] " + HELLO, text(R.id.tv_trans_result));
        // The speech dialog is removed once its text has been delivered.
        assertNull(textScreen().getChildFragmentManager().findFragmentByTag("speech"));
    }

    /**
     * asr.heard must be set before a recording starts, so this helper sets it together with VIP
     * before opening the voice tab.
     */
    private void openVoiceTabAsVip(String heard) {
        launch();
        SharePrefs.setVip(app, true);
        System.setProperty("asr.heard", heard);
        click(R.id.tv_tab_voice);
    }

    private AsrAdapter asrAdapter() {
        return (AsrAdapter) ((RecyclerView) find(R.id.asr_recyclerview)).getAdapter();
    }

    /**
     * Flattens each result into "original -> translation"; a failed translation shows as "null"
     * and a pending one as an empty string after the arrow.
     */
    private List<String> translations() {
        List<String> list = new ArrayList<>();
        for (AsrResultBean bean : asrAdapter().getResultList()) {
            list.add(bean.getOrigText() + " -> " + bean.getTransText());
        }
        return list;
    }

    @Test
    public void theVoiceConversationListsEachSentenceWithItsTranslationUntilStopped() {
        openVoiceTabAsVip(HELLO + "|" + THANKS + "|سلام");
        // The left button records in the source language: its loading view appears and the hint is
        // hidden.
        click(R.id.iv_start_country);
        assertEquals(View.VISIBLE, find(R.id.load_voice_start_left).getVisibility());
        assertEquals(View.GONE, find(R.id.tv_audio_trans_hint).getVisibility());
        // Two seconds of idle time yield only the first two of the three sentences, which lets the
        // stop below show that no further sentence is added.
        idleFor(2000);
        assertEquals(List.of(HELLO + " -> [fa] " + HELLO, THANKS + " -> [fa] " + THANKS), translations());

        // Clicking the loading view stops the recording and hides it.
        click(R.id.load_voice_start_left);
        assertEquals(View.GONE, find(R.id.load_voice_start_left).getVisibility());
        idleFor(2000);
        assertEquals(2, translations().size());

        // The toolbar row, last in the list, copies all translations joined.
        RecyclerView list = find(R.id.asr_recyclerview);
        // Index 2 is the toolbar row after the two results; copying joins the translations with no
        // separator between them.
        row(list, 2).findViewById(R.id.iv_copy_trans_content).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[fa] " + HELLO + "[fa] " + THANKS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row(list, 2).findViewById(R.id.iv_fill_trans_content).performClick();
        Intent large = shadowOf(activity).getNextStartedActivity();
        // The enlarge button passes the same joined text under the transText extra.
        assertEquals("[fa] " + HELLO + "[fa] " + THANKS, large.getStringExtra("transText"));
        row(list, 2).findViewById(R.id.iv_share_trans_content).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[fa] " + HELLO + "[fa] " + THANKS, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theToolbarPlaysAllTranslationsInTheirLanguage() {
        openVoiceTabAsVip(HELLO + "|" + THANKS);
        click(R.id.iv_start_country);
        idleFor(2000);
        click(R.id.load_voice_start_left);
        RecyclerView list = find(R.id.asr_recyclerview);
        row(list, 2).findViewById(R.id.iv_play_trans_content).performClick();
        row(list, 2).findViewById(R.id.iv_play_trans_content).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The toolbar speaks the joined translations with the Persian locale, the target language
        // of recordings from the left button.
        assertEquals("[fa] " + HELLO + "[fa] " + THANKS, shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("fa"), shadowOf(tts).getCurrentLanguage());

        System.setProperty("asr.heard", "سلام");
        // A recording from the right button translates from Persian into Arabic; after it the
        // toolbar moves to index 3 and plays in Arabic.
        click(R.id.iv_end_country);
        idleFor(1000);
        click(R.id.load_voice_start_right);
        row(list, 3).findViewById(R.id.iv_play_trans_content).performClick();
        assertEquals(new Locale("ar"), shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void theSwapButtonAndTheRightButtonTranslateFromPersian() {
        openVoiceTabAsVip(HELLO);
        // The right button records the second language, so its result carries the "[ar] " tag.
        click(R.id.iv_end_country);
        idleFor(1000);
        assertEquals(List.of(HELLO + " -> [ar] " + HELLO), translations());
        click(R.id.load_voice_start_right);

        // Swapping exchanges the two buttons' labels, so the left button now records Persian and
        // its result is also tagged "[ar] ".
        click(R.id.iv_voice_lan_change);
        assertEquals("Persian", text(R.id.iv_start_country));
        assertEquals("Arabic", text(R.id.iv_end_country));
        System.setProperty("asr.heard", THANKS);
        click(R.id.iv_start_country);
        idleFor(1000);
        // Index 1 because the entry made before the swap is still in the list.
        assertEquals(THANKS + " -> [ar] " + THANKS, translations().get(1));
    }

    @Test
    public void leavingTheVoiceTabStopsRecording() {
        openVoiceTabAsVip(HELLO);
        click(R.id.iv_start_country);
        // Leaving for the text tab before any sentence arrives must stop the recording: the
        // loading view is gone and no result appears even after two more seconds.
        click(R.id.tv_tab_text);
        idleFor(2000);
        assertEquals(View.GONE, find(R.id.load_voice_start_left).getVisibility());
        assertTrue(translations().isEmpty());
    }

    @Test
    public void aFailedSentenceShowsRetryAndIsTranslatedAgain() throws Exception {
        openVoiceTabAsVip(HELLO);
        SharePrefs.setOfflineTranslate(app, false);
        System.setProperty("http.proxyHost", "localhost");
        // The proxy at localhost port 1 makes the online translation of the sentence fail.
        System.setProperty("http.proxyPort", "1");
        click(R.id.iv_start_country);
        idleFor(1000);
        RecyclerView list = find(R.id.asr_recyclerview);
        // Polls until the entry has stopped being pending.
        waitUntil(() -> !translations().get(0).endsWith("-> "));
        assertEquals(HELLO + " -> null", translations().get(0));
        // The failed translation is kept as null and its row shows the retry area.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rl_asr_trans_error).getVisibility());

        // Offline mode is restored before tapping retry, so the same entry is translated in place
        // and the list still holds one result.
        SharePrefs.setOfflineTranslate(app, true);
        row(list, 0).findViewById(R.id.rl_asr_trans_error).performClick();
        idle();
        assertEquals(List.of(HELLO + " -> [fa] " + HELLO), translations());
    }

    @Test
    public void theVoiceConversationIsForVipOnly() {
        launch();
        click(R.id.tv_tab_voice);
        click(R.id.iv_start_country);
        // Without VIP the start button shows VipDialog on AsrFragment's child manager, and
        // recording never starts.
        assertTrue(fragment(AsrFragment.class).getChildFragmentManager().getFragments().get(0) instanceof VipDialog);
        assertEquals(View.GONE, find(R.id.load_voice_start_left).getVisibility());
    }

    @Test
    public void asrRowsShowPendingFailedAndDoneStatesAndEndWithTheToolbar() {
        launch();
        // The adapter is built directly, with null as its second argument, and attached to a
        // RecyclerView with a layout manager so its rows can be laid out.
        AsrAdapter adapter = new AsrAdapter(activity, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // setListData returns a count: adding "a" to an empty adapter gives 1, while sending "a"
        // again after "b" and "c" gives 3, not 4, because the existing entry is updated instead of
        // a new one being added.
        assertEquals(1, adapter.setListData("a", ""));
        // An empty translation marks a row as pending, "null" marks it as failed, and any other
        // text marks it as done.
        adapter.setListData("b", "null");
        adapter.setListData("c", "done");
        assertEquals(3, adapter.setListData("a", "again"));
        // Three entries plus the trailing toolbar row.
        assertEquals(4, adapter.getItemCount());

        View failed = row(list, 1);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.rl_asr_trans_error).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.tv_asr_trans_txt).getVisibility());
        View done = row(list, 2);
        assertEquals(View.GONE, done.findViewById(R.id.pb_trans_progress).getVisibility());
        assertEquals("done", ((TextView) done.findViewById(R.id.tv_asr_trans_txt)).getText().toString());
        // The toolbar row shows its tools and hides the original-text view.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.ll_asr_tool).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.tv_asr_orig_txt).getVisibility());

        adapter.setListData("d", "");
        // Adding "d" moves the toolbar to index 4, so row 3 is now a pending entry with its
        // progress bar showing.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.pb_trans_progress).getVisibility());
        // A holder recycled from a translated row to a pending one shows none of the old text.
        RecyclerView.Adapter raw = adapter;
        // The raw adapter type lets the test create a holder of view type 0 by hand and bind it
        // first to the done row 2, then to the pending row 3.
        RecyclerView.ViewHolder holder = raw.createViewHolder(list, 0);
        raw.bindViewHolder(holder, 2);
        raw.bindViewHolder(holder, 3);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_asr_trans_txt)).getText().toString());
    }
}
