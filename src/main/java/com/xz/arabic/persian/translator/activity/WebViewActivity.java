/*
 * Shows a web page whose URL comes from the WEBURL intent extra. The page is loaded in a
 * CustomWebView built in code and added to a full-size container. The header displays the title
 * that the web view reports through its title listener. The web view is destroyed together with
 * the activity.
 */
package com.xz.arabic.persian.translator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.xz.arabic.persian.translator.R;

import m.xz.universal.web.CustomWebView;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Intent extra key that callers use to pass the URL to load.
     */
    public static final String WEBURL = "web_url";

    private CustomWebView myWebView;
    private String webUrl;
    private LinearLayout mContainer;
    private ImageView ivBack;
    private TextView tvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        mContainer = findViewById(R.id.ll_webview_container);
        // Created in code rather than inflated, so onDestroy is responsible for destroying it.
        myWebView = new CustomWebView(this);
        ivBack = findViewById(R.id.iv_web_back);
        tvTitle = findViewById(R.id.tv_web_title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        myWebView.setLayoutParams(params);
        mContainer.addView(myWebView);
        webUrl = getIntent().getStringExtra(WEBURL);
        // The listener is set before loadUrl so the first page's title reaches the header.
        myWebView.setOnTitleListener(new CustomWebView.OnTitleListener() {
            @Override
            public void setTitle(String title) {
                tvTitle.setText(title);
            }
        });
        myWebView.loadUrl(webUrl);

        ivBack.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the web view after the activity is torn down and drops the reference to it.
        myWebView.destroy();
        myWebView = null;
    }
}
