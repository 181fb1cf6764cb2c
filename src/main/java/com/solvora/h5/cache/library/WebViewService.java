/*
 * An IntentService that prepares the QbSdk X5 browser core on its worker thread for each intent it
 * receives. If the core is not yet initialized it first pre-initializes it with the application
 * context, then initializes the X5 environment and logs whether the X5 core was chosen for views.
 */
package com.solvora.h5.cache.library;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class WebViewService extends IntentService {

    private static final String TAG = "CacheSdkWebView";

    public WebViewService() {
        this(TAG);
    }

    public WebViewService(String name) {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        initX5WebView();
    }

    private void initX5WebView() {
        //内核未初始化时先预初始化，再初始化X5环境
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(getApplicationContext(), null);
        }
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {}

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d(TAG, "onViewInitFinished：" + isX5Core);
            }
        });
    }
}
