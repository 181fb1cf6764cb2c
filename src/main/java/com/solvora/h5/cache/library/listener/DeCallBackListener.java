package com.solvora.h5.cache.library.listener;

/**
 * 设备采样的回调
 */
public interface DeCallBackListener {
    /**
     * @param cpu    本进程CPU占用（百分比）
     * @param memory 本进程内存（MB）
     */
    void onCompleted(double cpu, double memory);
}
