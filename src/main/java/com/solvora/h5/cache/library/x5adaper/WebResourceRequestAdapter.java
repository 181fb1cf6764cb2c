/*
 * Wraps an X5 resource request as a platform WebResourceRequest whose methods all read through to
 * the X5 object. Code written for the platform type can then take X5 requests. A null request
 * gives null.
 */
package com.solvora.h5.cache.library.x5adaper;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * X5的WebResourceRequest转为系统的WebResourceRequest
 */
public class WebResourceRequestAdapter {

    public static WebResourceRequest adapter(final com.tencent.smtt.export.external.interfaces.WebResourceRequest x5Request) {
        if (x5Request == null) {
            return null;
        }
        // Nothing is copied here, so each call returns the X5 request's current value.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return x5Request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return x5Request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return x5Request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return x5Request.hasGesture();
            }

            @Override
            public String getMethod() {
                return x5Request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return x5Request.getRequestHeaders();
            }
        };
    }
}
