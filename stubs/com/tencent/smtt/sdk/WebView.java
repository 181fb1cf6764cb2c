// X5 内核替身（腾讯 TBS SDK 未在仓库中提供，渲染内核不在此重建）：
// 未安装 X5 内核时 X5 的 WebView 运行在系统 WebView 上，本替身即如此：一个装着系统 WebView 的 FrameLayout
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView mSysWebView;
    private final WebSettings mSettings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSysWebView = new android.webkit.WebView(context, attrs, defStyleAttr);
        mSettings = new WebSettings(mSysWebView.getSettings());
        addView(mSysWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // 没有 X5 内核
    public Object getX5WebViewExtension() {
        return null;
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public void setWebViewClient(final WebViewClient client) {
        final WebView x5View = this;
        // Only URL overrides, request interception and page-finished events reach the client; the
        // real X5 WebView also relays page start, errors and its other callbacks.
        mSysWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(x5View, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
                return client.shouldInterceptRequest(x5View, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                            final android.webkit.WebResourceRequest request) {
                return client.shouldInterceptRequest(x5View, new WebResourceRequest() {
                    public Uri getUrl() {
                        return request.getUrl();
                    }

                    public boolean isForMainFrame() {
                        return request.isForMainFrame();
                    }

                    public boolean isRedirect() {
                        return request.isRedirect();
                    }

                    public boolean hasGesture() {
                        return request.hasGesture();
                    }

                    public String getMethod() {
                        return request.getMethod();
                    }

                    public Map<String, String> getRequestHeaders() {
                        return request.getRequestHeaders();
                    }
                });
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(x5View, url);
            }
        });
    }

    public void loadUrl(String url) {
        mSysWebView.loadUrl(url);
    }

    public void addJavascriptInterface(Object object, String name) {
        mSysWebView.addJavascriptInterface(object, name);
    }

    public String getTitle() {
        return mSysWebView.getTitle();
    }

    public void reload() {
        mSysWebView.reload();
    }

    public boolean canGoBack() {
        return mSysWebView.canGoBack();
    }

    public void goBack() {
        mSysWebView.goBack();
    }

    public void stopLoading() {
        mSysWebView.stopLoading();
    }

    public void clearHistory() {
        mSysWebView.clearHistory();
    }

    public void destroy() {
        mSysWebView.destroy();
    }
}
