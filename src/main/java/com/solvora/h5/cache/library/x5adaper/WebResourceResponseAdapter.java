/*
 * Rebuilds a platform WebResourceResponse as an X5 one from its MIME type, encoding, status,
 * reason, headers and data stream, so a platform response can be handed to X5 code. Null stays
 * null.
 */
package com.solvora.h5.cache.library.x5adaper;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * 系统的WebResourceResponse转为X5的WebResourceResponse
 */
public class WebResourceResponseAdapter {

    public static WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }
}
