/*
 * Samples this process's CPU share and memory on the main looper every interval and passes both to
 * the listener. init must run before start. start clears any pending run, so repeated starts keep
 * a single loop, and run reschedules itself each time. CPU comes from the change in utime plus
 * stime ticks between consecutive runs, so the first run reports 0.
 */
package com.solvora.h5.cache.library.utils.device;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solvora.h5.cache.library.listener.DeCallBackListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 定时采集本进程的CPU占用与内存
 */
public class Sampler implements Runnable {
    // /proc/self/stat 的时间单位（USER_HZ）
    private static final long CLOCK_TICKS = 100;
    private static final Sampler instance = new Sampler();
    private Handler mHandler;
    private long mInterval;
    private long mLastCpuTicks = -1;
    private long mLastTime;
    private DeCallBackListener mListener;

    public static Sampler getInstance() {
        return instance;
    }

    public void init(Context context, long intervalMs) {
        mHandler = new Handler(Looper.getMainLooper());
        mInterval = intervalMs;
    }

    public void start() {
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, mInterval);
    }

    public void setDeCallBackListener(DeCallBackListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        double cpu = sampleCpu();
        // PSS，单位KB
        double memory = Debug.getPss() / 1024.0;
        if (mListener != null) {
            mListener.onCompleted(cpu, memory);
        }
        mHandler.postDelayed(this, mInterval);
    }

    /**
     * 两次采样之间本进程占用CPU的时间占经过时间的百分比
     */
    private double sampleCpu() {
        long now = SystemClock.elapsedRealtime();
        long ticks;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            // 进程名可能带空格，从 ')' 之后开始数：utime 与 stime 是第14、15项
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (IOException e) {
            return 0;
        }
        double cpu = 0;
        if (mLastCpuTicks >= 0 && now > mLastTime) {
            // Converts ticks to milliseconds, then to a share of elapsed time: 50 ticks over 1000
            // ms give 500 ms of CPU, which is 50%.
            cpu = (ticks - mLastCpuTicks) * 1000.0 / CLOCK_TICKS / (now - mLastTime) * 100;
        }
        mLastCpuTicks = ticks;
        mLastTime = now;
        return cpu;
    }
}
