/*
 * Holds one interceptor for the process and forwards the WebView and game calls to it. It fills in
 * the method or the User-Agent where a caller has only a URL or a view. init must run before any
 * other method, since each one dereferences the interceptor that init creates. init also starts
 * WebViewService through the builder's application context.
 */
package com.solvora.h5.cache.library.cachewebviewlib;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.solvora.h5.cache.library.WebViewService;
import com.solvora.h5.cache.library.listener.CallBackListener;

/**
 * 缓存拦截器的单例入口，供WebView与游戏调用
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor mInterceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    /**
     * Calling init again replaces the interceptor, dropping its counters and listener; files
     * already in the cache folder stay on disk.
     */
    public void init(WebViewCacheInterceptor.Builder builder) {
        mInterceptor = new WebViewCacheInterceptor(builder);
        // 启动WebViewService，在创建WebView前准备好X5环境
        builder.mContext.startService(new Intent(builder.mContext, WebViewService.class));
    }

    public void loadUrl(String url, String userAgent) {
        mInterceptor.loadUrl(url, userAgent);
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
        // Records the view's own User-Agent, so later fetches for its resources send the same
        // string as the view.
        mInterceptor.loadUrl(url, webView.getSettings().getUserAgentString());
    }

    public WebResourceResponse interceptRequest(String url, boolean isX5) {
        // Callers that pass only a URL are treated as GET requests.
        return mInterceptor.interceptRequest("GET", url, isX5);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request, boolean isX5) {
        return mInterceptor.interceptRequest(request.getMethod(), request.getUrl().toString(), isX5);
    }

    public void onPageFinished(WebView view, String url) {
        mInterceptor.onPageFinished(url);
    }

    public void onX5PageFinished(com.tencent.smtt.sdk.WebView view, String url) {
        mInterceptor.onX5PageFinished(view, url);
    }

    public void setStateCallBack(CallBackListener listener) {
        mInterceptor.setStateCallBack(listener);
    }

    public long getCacheSize() {
        return mInterceptor.getCacheSize();
    }

    public void clearCache() {
        mInterceptor.clearCache();
    }
}
