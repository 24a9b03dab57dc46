/*
 * Opens with the caller's text in the "input_content" extra and the cursor at its end. The
 * translate button hands the edited text back to the caller as the activity result.
 */
package com.xz.arabic.persian.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.fragment.TranslateFragment;

/**
 * Edits the text to translate. Translate returns the trimmed text; back returns nothing.
 */
public class InputActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        EditText etInput = findViewById(R.id.et_input_content);
        // A missing extra gives null, which the EditText shows as an empty field.
        etInput.setText(getIntent().getStringExtra("input_content"));
        // Puts the cursor after the last character, so typing goes on from the end of the existing
        // text.
        etInput.setSelection(etInput.length());

        findViewById(R.id.btn_input_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_input_translate).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("trans_content", etInput.getText().toString().trim());
            // The caller tells this result apart by INPUT_RESULT_CODE, not RESULT_OK. Finishing
            // through back leaves Android's default cancelled code with no data.
            setResult(TranslateFragment.INPUT_RESULT_CODE, intent);
            finish();
        });
    }
}
