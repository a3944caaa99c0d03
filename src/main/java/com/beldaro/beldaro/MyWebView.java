/*
 * Hosts the web app with JavaScript on and links opened inside the view, and exposes itself to
 * pages as beldaro, whose sendMessage passes five strings on to MainActivity.
 */
package com.beldaro.beldaro;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebView {
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(this, "beldaro");
    }

    // 웹앱이 보내는 메시지 (자바스크립트 스레드에서 호출됨)
    @JavascriptInterface
    public void sendMessage(String kind, String para1, String para2, String para3, String para4) {
        // A null MainActivity.activity at this point throws on the bridge thread.
        MainActivity.activity.sendMessage(kind, para1, para2, para3, para4);
    }
}
