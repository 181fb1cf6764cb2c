// X5 内核替身（腾讯 TBS SDK 未在仓库中提供）：没有 X5 内核，初始化后使用系统内核
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static void preInit(Context context, PreInitCallback callback) {
        initX5Environment(context, callback);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            // Fires both callbacks immediately on the calling thread; TBS reports asynchronously.
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
