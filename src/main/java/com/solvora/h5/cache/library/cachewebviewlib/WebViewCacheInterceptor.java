/*
 * Decides, for each WebView resource request, whether to answer it locally. GET requests over http
 * or https under the CDN prefix are looked up in assets first. If no asset is found and the
 * extension is cacheable, the response comes from the disk cache, or is fetched over the network
 * and then stored. Anything else returns null, so the WebView loads it. loadUrl must run first for
 * fetches to carry the page's User-Agent and Referer. After every handled request, the registered
 * listener gets the folder size and all the counters.
 */
package com.solvora.h5.cache.library.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.solvora.h5.cache.library.cachewebviewlib.config.CacheExtensionConfig;
import com.solvora.h5.cache.library.listener.CallBackListener;
import com.solvora.h5.cache.library.listener.onX5PageFinishedListener;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 拦截WebView的资源请求：CDN下随包的文件从assets加载，可缓存的文件从磁盘缓存或网络加载，其余交给WebView
 */
public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCacheInterceptor";

    private final Context mContext;
    private final File mCacheDir;
    /**
     * Upper bound in bytes for the folder, applied by store. With the Builder default of 0, store
     * deletes files until the folder holds 0 bytes.
     */
    private final long mCacheSize;
    private final String mUrlCdn;
    private final String mAssetsDir;
    private final onX5PageFinishedListener<?> mX5PageFinishedListener;
    private final boolean mDebug;
    private final CacheExtensionConfig mCacheExtensionConfig;

    // 最近一次加载的页面及其UA，网络请求时带上
    private volatile String mReferer;
    /**
     * Volatile because loadUrl writes these on the caller's thread while fetch reads them on
     * whatever thread runs interceptRequest.
     */
    private volatile String mUserAgent;
    private volatile CallBackListener mCallBackListener;

    //===============================统计===================================================
    private final AtomicLong mRequestCount = new AtomicLong();
    private final AtomicLong mCacheSuccessCount = new AtomicLong();
    private final AtomicLong mAssetsSuccessCount = new AtomicLong();
    private final AtomicLong mDiskCacheSuccessCount = new AtomicLong();
    private final AtomicLong mNetSuccessCount = new AtomicLong();
    private final AtomicLong mNetFailCount = new AtomicLong();

    WebViewCacheInterceptor(Builder builder) {
        mContext = builder.mContext;
        // A null cache path makes the File constructor throw, so setCachePath is required before
        // the builder is used.
        mCacheDir = new File(builder.mContext.getCacheDir(), builder.mCachePath);
        mCacheSize = builder.mCacheSize;
        mUrlCdn = builder.mUrlCdn;
        mAssetsDir = builder.mAssetsDir;
        mX5PageFinishedListener = builder.mX5PageFinishedListener;
        mDebug = builder.mDebug;
        mCacheExtensionConfig = builder.mCacheExtensionConfig;
    }

    void loadUrl(String url, String userAgent) {
        mReferer = url;
        mUserAgent = userAgent;
    }

    void setStateCallBack(CallBackListener listener) {
        mCallBackListener = listener;
    }

    void onPageFinished(String url) {
        log("onPageFinished url=" + url);
    }

    void onX5PageFinished(WebView view, String url) {
        log("onX5PageFinished url=" + url);
        if (mX5PageFinishedListener != null) {
            mX5PageFinishedListener.onX5PageFinished(view, url);
        }
    }

    WebResourceResponse interceptRequest(String method, String url, boolean isX5) {
        // Every call counts, including the non-GET and non-http calls rejected just below, so
        // requestCount is the total handed in.
        mRequestCount.incrementAndGet();
        if (!"GET".equalsIgnoreCase(method) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        // The extension comes from the path with the query stripped. For example, main.js?v=3
        // gives js and the MIME type text/javascript; an unknown extension leaves mimeType null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // handled marks requests this class takes over and decides whether the counters and
        // callback fire, separately from whether any data was found.
        boolean handled = false;
        InputStream data = null;
        // CDN下随包的文件
        if (mUrlCdn != null && url.startsWith(mUrlCdn)) {
            try {
                // Worked case: with the prefix ending in /llmweb and assets dir static, a URL
                // under the prefix ending in /js/main.js?v=3 leaves /js/main.js?v=3. Uri.getPath
                // drops the query, and static/js/main.js is opened.
                data = mContext.getAssets().open(mAssetsDir + Uri.parse(url.substring(mUrlCdn.length())).getPath());
                handled = true;
                mAssetsSuccessCount.incrementAndGet();
                log("assets: " + url);
            } catch (IOException e) {
                // 不在assets中
            }
        }
        // Reached when the asset was missing or the URL lies outside the CDN prefix. A cacheable
        // extension makes the request handled even if disk and network both fail afterwards.
        if (data == null && mCacheExtensionConfig.canCache(extension)) {
            handled = true;
            // Cache files are named by the MD5 hex of the full URL, so the same path with
            // different query strings is stored as different files.
            File file = new File(mCacheDir, md5(url));
            try {
                // A missing file throws FileNotFoundException, an IOException, which is the
                // cache-miss path into fetch.
                data = new FileInputStream(file);
                mDiskCacheSuccessCount.incrementAndGet();
                log("disk: " + url);
            } catch (IOException e) {
                byte[] bytes = fetch(url);
                if (bytes != null) {
                    // Stored before answering so the next request for this URL is a disk hit; this
                    // response reads from the in-memory bytes, not the file.
                    store(file, bytes);
                    data = new ByteArrayInputStream(bytes);
                    mNetSuccessCount.incrementAndGet();
                    log("net: " + url);
                } else {
                    // A failed fetch still counts as handled and fires the callback, then ends in
                    // a null return, so the WebView loads the URL itself.
                    mNetFailCount.incrementAndGet();
                    log("net failed: " + url);
                }
            }
        }
        if (!handled) {
            log("pass (x5=" + isX5 + "): " + url);
            return null;
        }
        mCacheSuccessCount.incrementAndGet();
        // Reading the volatile field once keeps the null check and the call on the same listener.
        CallBackListener listener = mCallBackListener;
        if (listener != null) {
            listener.onCompleted(getCacheSize(), mRequestCount.get(), mCacheSuccessCount.get(), mAssetsSuccessCount.get(),
                    mDiskCacheSuccessCount.get(), mNetSuccessCount.get(), mNetFailCount.get());
        }
        return data == null ? null : new WebResourceResponse(mimeType, "UTF-8", 200, "OK", null, data);
    }

    /**
     * Downloads the whole body into memory with the last recorded User-Agent and Referer. Any
     * status other than 200, such as 404, or any I/O failure yields null, and the connection is
     * disconnected in every case.
     */
    private byte[] fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (mUserAgent != null) {
                connection.setRequestProperty("User-Agent", mUserAgent);
            }
            if (mReferer != null) {
                connection.setRequestProperty("Referer", mReferer);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            log("fetch " + url + " : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 写入缓存文件夹（先写临时文件再改名），超过上限时删除最旧的文件
     */
    private synchronized void store(File file, byte[] bytes) {
        // Creates the folder on first use; mkdirs leaves an existing folder as it is.
        mCacheDir.mkdirs();
        File tmp = new File(mCacheDir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(bytes);
        } catch (IOException e) {
            log("store " + file + " : " + e);
            return;
        }
        // Writing under a .tmp name first means the final name appears only once the whole body is
        // on disk, so a reader opening it never sees a partial file.
        tmp.renameTo(file);
        File[] files = mCacheDir.listFiles();
        // Oldest first by modification time, so eviction starts with the files written longest ago
        // and reaches the file just stored last.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: with limit 60 and ten 11-byte files totalling 110, deleting the five oldest
        // subtracts 55 and the loop stops at 55.
        long total = getCacheSize();
        for (File f : files) {
            if (total <= mCacheSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    /**
     * Sums file lengths at call time. A missing folder makes listFiles return null, so the size is
     * 0.
     */
    long getCacheSize() {
        long size = 0;
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * Shares the monitor with store, so a clear cannot interleave with a write-and-evict pass.
     */
    synchronized void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static String md5(String url) {
        try {
            // Signum 1 keeps the value positive, and %032x pads it back to 32 hex digits when
            // leading digest bytes are zero.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    public static class Builder {
        Context mContext;
        String mCachePath;
        long mCacheSize;
        String mUrlCdn;
        String mAssetsDir;
        onX5PageFinishedListener<?> mX5PageFinishedListener;
        boolean mDebug;
        CacheExtensionConfig mCacheExtensionConfig;

        public Builder(Context context) {
            // Keeps the application context, so neither the interceptor nor the service started in
            // init holds on to an activity.
            mContext = context.getApplicationContext();
        }

        /**
         * 缓存文件夹名称（在应用缓存目录下）
         */
        public Builder setCachePath(String cachePath) {
            mCachePath = cachePath;
            return this;
        }

        /**
         * 磁盘缓存的最大字节数
         */
        public Builder setCacheSize(long cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        /**
         * 游戏CDN地址前缀
         */
        public Builder setUrlCdn(String urlCdn) {
            mUrlCdn = urlCdn;
            return this;
        }

        /**
         * assets中随包资源的文件夹，目录结构与CDN相同
         */
        public Builder setAssetsDir(String assetsDir) {
            mAssetsDir = assetsDir;
            return this;
        }

        public Builder setX5OnPageFinishedListener(onX5PageFinishedListener<?> listener) {
            mX5PageFinishedListener = listener;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            mCacheExtensionConfig = config;
            return this;
        }
    }
}
