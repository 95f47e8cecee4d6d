/*
 * Sets up a WebView for scripted pages. The constructor applies a fixed user-agent string, file
 * access, JavaScript and the default cache mode. runScript and loadUrlOrBlank are the entry points
 * subclasses use. The view is on the app event bus only while attached to a window, so subscriber
 * methods in subclasses get events only during that span.
 */
package com.prisario.weather.view.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.core.event.EventBus;

/**
 * WebView 封装类
 * 现有功能包含 初始化 webView 各项设置
 * */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before any subclass constructor body, so settings a subclass changes afterwards
        // take precedence.
        setupSettings();
    }


    /**
     * 基础配置加载
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupSettings() {
        WebSettings webSettings = getSettings();

        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; H8166 Build/52.1.A.3.49; wv)");

        // 是否允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }


    /**
     * 执行 js
     * */
    public void runScript(String script) {
        // A script without the javascript prefix is dropped silently. On API 19 and up it runs
        // through evaluateJavascript with no result callback; below that it is loaded as a
        // javascript: URL.
        if (script.startsWith("javascript")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(script, null);
            } else {
                loadUrlOrBlank(script);
            }
        }
    }


    /**
     * 加载 url 地址链接
     * */
    public void loadUrlOrBlank(String url) {
        // 避免加载空地址
        if (TextUtils.isEmpty(url)) {
            // A null or empty address becomes the blank page instead of being passed to loadUrl.
            url = "about:blank";
        }
        loadUrl(url);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the bus holds the view only while
        // it is attached.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(this);
    }

}
