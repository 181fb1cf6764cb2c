package com.solvora.h5.cache.library.listener;

/**
 * 缓存拦截状态的回调，每处理一次请求回调一次
 */
public interface CallBackListener {
    /**
     * @param totalSize               缓存文件夹字节数
     * @param requestCount            收到的全部请求数
     * @param cacheSuccessCount       处理的请求数（资源文件或可缓存文件）
     * @param requestAssetsSuccess    从assets加载的次数
     * @param requestDiskCacheSuccess 从磁盘缓存加载的次数
     * @param requestNetSuccess       从网络加载的次数
     * @param requestNetFailCount     网络加载失败的次数
     */
    void onCompleted(long totalSize, long requestCount, long cacheSuccessCount, long requestAssetsSuccess,
                     long requestDiskCacheSuccess, long requestNetSuccess, long requestNetFailCount);
}
