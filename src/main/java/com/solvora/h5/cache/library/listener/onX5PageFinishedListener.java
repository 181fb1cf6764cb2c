/*
 * Callback the interceptor invokes when an X5 WebView finishes loading a page.
 */
package com.solvora.h5.cache.library.listener;

import com.tencent.smtt.sdk.WebView;

/**
 * X5页面加载完成的回调
 */
public interface onX5PageFinishedListener<T> {
    void onX5PageFinished(WebView view, String url);
}
