/*
 * WebView set up for page display with JavaScript and pinch zoom, whose link handling can be taken
 * over by an outside callback. Each constructor stores the context and applies the same settings
 * and clients. When a callback is set through setIBlockUrlListener, it decides every navigation
 * and is told of load errors. Without one, http and https links load in place, and other schemes
 * are launched as an ACTION_VIEW intent from the stored context.
 */
package com.miralor.mopen.app.common.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.Logger;
import unnamed.WebViewCallback;

/**
 * 加载网页组件
 */
public class ComWebView extends WebView {
    private static String logTag = ComWebView.class.getSimpleName();

    private Context context;

    public ComWebView(Context context) {
        super(context);
        this.context = context;
        initSettings();
    }

    public ComWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
    }

    public ComWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSettings();
    }

    /**
     * Each call to the setter replaces this callback; only the latest one is used.
     */
    private WebViewCallback blockUrlListener;

    //阻止url添加回调
    public void setIBlockUrlListener(WebViewCallback blockUrlListener) {
        this.blockUrlListener = blockUrlListener;
    }

    private void initSettings() {
        WebSettings setting = this.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDisplayZoomControls(false); // 不显示“+”“-”
        setting.setBuiltInZoomControls(true); // 可以缩放
        setting.setSupportZoom(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        this.setInitialScale(100);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // A scale of 0 restores default scaling after a failed load, in place of the fixed
                // 100 percent set at start.
                setInitialScale(0);
                if (null != blockUrlListener) {
                    blockUrlListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true tells the WebView not to load the address itself; it becomes false only
                // when no app could take a non-web link, which lets the WebView try the link
                // instead.
                boolean isDone = true;
                Logger.log(logTag, url);

                if (null != blockUrlListener) {
                    isDone = blockUrlListener.shouldOverrideUrl(view, url);
                } else {
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            isDone = false;
                        }
                    } else {
                        view.loadUrl(url);
                    }
                }

                return isDone;
            }
        });
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }
}
