/*
 * Lists the file extensions the interceptor may store on disk. Matching ignores case, and a null
 * extension is never cacheable, so html pages outside assets are left to the WebView.
 */
package com.solvora.h5.cache.library.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 需要缓存的文件扩展名：游戏的静态资源（脚本、样式、图片、音频、字体、数据），不含html
 */
public class CacheExtensionConfig {
    private final Set<String> mCacheExtensions = new HashSet<>(Arrays.asList(
            "js", "css",
            "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "mp3", "ogg", "wav", "m4a", "mp4",
            "ttf", "otf", "woff", "woff2",
            "json", "xml", "bin", "atlas", "fnt", "zip"));

    public boolean canCache(String extension) {
        return extension != null && mCacheExtensions.contains(extension.toLowerCase());
    }
}
