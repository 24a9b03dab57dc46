/*
 * Builds the main screen by adding both fragments to one container at start and keeping them for
 * the activity's life. The tab clicks only swap which fragment is hidden, and each tab's selected
 * state follows the fragment that is shown.
 */
package com.xz.arabic.persian.translator.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.fragment.TranslateFragment;
import com.xz.arabic.persian.translator.utils.BillingUtils;

import app.asr.ui.AsrFragment;

/**
 * Hosts the text screen and the voice screen; the two tabs show one and hide the other.
 */
public class MainActivity extends AppCompatActivity {

    private final Fragment translateFragment = new TranslateFragment();
    private final Fragment asrFragment = new AsrFragment();
    private View tabText, tabVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabText = findViewById(R.id.tv_tab_text);
        tabVoice = findViewById(R.id.tv_tab_voice);
        // Both fragments are added once and never replaced, so each keeps its state across tab
        // switches. commitNow attaches them before onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main_container, translateFragment)
                .add(R.id.fl_main_container, asrFragment)
                .hide(asrFragment)
                .commitNow();
        // Marks the text tab as selected, to match the translate fragment being the visible one at
        // start.
        tabText.setSelected(true);
        tabText.setOnClickListener(v -> showTab(translateFragment, asrFragment));
        tabVoice.setOnClickListener(v -> showTab(asrFragment, translateFragment));

        // Runs on every creation of the activity, including each re-creation.
        new BillingUtils().querySub(this);
    }

    /**
     * commit applies the show/hide later on the main thread, while the tab selection changes at
     * once, decided by which fragment is shown.
     */
    private void showTab(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        tabText.setSelected(shown == translateFragment);
        tabVoice.setSelected(shown == asrFragment);
    }
}
