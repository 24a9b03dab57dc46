/*
 * Shows one string, passed in by the caller, in large type, with a back button that closes the
 * screen.
 */
package com.xz.arabic.persian.translator.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xz.arabic.persian.translator.R;

/**
 * Shows the text of the "transText" extra in large type.
 */
public class LargeTransResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_result);
        TextView tvResult = findViewById(R.id.tv_large_result);
        // A missing "transText" extra leaves the view empty.
        tvResult.setText(getIntent().getStringExtra("transText"));
        findViewById(R.id.btn_large_back).setOnClickListener(v -> finish());
    }
}
