/*
 * A WebView set up in its constructor: JavaScript on, navigation kept in the view, and each
 * received title forwarded to an optional listener.
 */
package m.xz.universal.web;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that keeps links inside itself and hands each page title to its OnTitleListener.
 */
public class CustomWebView extends WebView {

    private OnTitleListener onTitleListener;

    public CustomWebView(Context context) {
        super(context);
        // Applies to every page this view loads.
        getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient makes clicked links load in this view rather than in an external
        // browser.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // With no listener set, titles are dropped; a listener set later gets only titles
                // received after that.
                if (onTitleListener != null) {
                    onTitleListener.setTitle(title);
                }
            }
        });
    }

    public void setOnTitleListener(OnTitleListener onTitleListener) {
        this.onTitleListener = onTitleListener;
    }

    public interface OnTitleListener {
        void setTitle(String title);
    }
}
