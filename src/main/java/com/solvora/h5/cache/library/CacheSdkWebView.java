/*
 * A WebView that sends every navigation and every resource request through the shared
 * WebViewCacheInterceptorInst singleton and tells it when each page finishes. Each of the three
 * constructors stores the context and then calls init(), which installs the client and applies the
 * settings. Calling setDebugInfo(true) afterwards builds a floating statistics panel, registers
 * listeners with the interceptor and with Sampler, and then starts sampling. Listener results are
 * posted to a main-looper Handler, so the panel's TextViews are only written on the main thread,
 * whatever thread reports them.
 */
package com.solvora.h5.cache.library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvora.h5.cache.library.cachewebviewlib.WebViewCacheInterceptorInst;
import com.solvora.h5.cache.library.listener.CallBackListener;
import com.solvora.h5.cache.library.listener.DeCallBackListener;
import com.solvora.h5.cache.library.utils.NetUtils;
import com.solvora.h5.cache.library.utils.ToolUtil;
import com.solvora.h5.cache.library.utils.device.Sampler;

public class CacheSdkWebView extends WebView {
    //===============================调试展示信息===========================================
    TextView tv_CPUInfo;
    TextView tv_MemoryInfo;
    TextView tv_cacheSize;
    TextView tv_request_count;
    TextView tv_assetsReuse;
    TextView tv_cacheReuse;
    TextView tv_all_cache;
    //===============================调试窗口===============================================
    private LinearLayout childLayout;
    private TextView closeText;
    private LinearLayout titleLayout;
    private String TAG = "CacheSdkWebView";
    private Context mContext;
    //===============================调试信息区域===========================================
    LinearLayout messageLayout;
    //===============================关闭还是打开===========================================
    boolean isClose = false;
    //===============================主线程Handler==========================================
    Handler mHandler = new Handler(Looper.getMainLooper());

    public CacheSdkWebView(Context context) {
        super(context);
        // mContext must be set before init(), because init() passes it to NetUtils to choose the
        // cache mode.
        mContext = context;
        init();
    }

    public CacheSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CacheSdkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * A single client instance serves both the pre-Lollipop and the Lollipop-and-later callback
     * forms, so both routes end in the same interceptor calls.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebViewCacheInterceptorInst.getInstance().loadUrl(view, url);
            // Returning true tells the WebView the host has handled the navigation, so the page
            // loads only through the interceptor's loadUrl call above.
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            WebViewCacheInterceptorInst.getInstance().loadUrl(view, request.getUrl().toString());
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Whatever the interceptor returns is served to the page; by the WebView contract, a
            // null return makes the WebView fetch the resource itself.
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url, false);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request, false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The super call runs first; then the interceptor is told which URL has finished in
            // this view.
            WebViewCacheInterceptorInst.getInstance().onPageFinished(view, url);
        }
    };

    /**
     * Only true does anything; false neither builds nor removes a panel, and sampling stays off.
     */
    public void setDebugInfo(boolean isDebug) {
        if (isDebug) {
            addView();
            initSampler();
        }
    }

    /**
     * Builds a title row with a toggle label above a translucent area of seven stat lines, adds it
     * to the WebView, and then wires the click handler and both statistics listeners.
     */
    private void addView() {
        childLayout = new LinearLayout(getContext());
        childLayout.setOrientation(LinearLayout.VERTICAL);
        childLayout.setPadding(5, 5, 0, 0);
        // These sizes are raw pixels, so the panel's physical size depends on screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(650, 580);
        layoutParams.gravity = Gravity.CENTER;

        titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setPadding(0, 5, 5, 0);
        titleLayout.setBackgroundColor(Color.parseColor("#00BBFF"));
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childLayout.addView(titleLayout, linearLayoutParams);

        // A width of 0 with weight 1 lets the toggle label fill the whole title row.
        LinearLayout.LayoutParams textLayoutParms = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        closeText = new TextView(getContext());
        closeText.setGravity(Gravity.CENTER_HORIZONTAL);
        closeText.setText("开关");
        titleLayout.addView(closeText, textLayoutParms);

        messageLayout = new LinearLayout(getContext());
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(0, 5, 5, 0);
        messageLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Drawable alpha runs from 0 to 255, so 100 makes the white background about 39 percent
        // opaque.
        messageLayout.getBackground().setAlpha(100);
        // A height of 0 with weight 1 gives the message area all the height left under the title
        // row.
        LinearLayout.LayoutParams messageLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        childLayout.addView(messageLayout, messageLayoutParam);

        // All seven stat TextViews share this one params object, each with weight 1, so they split
        // the message area into equal rows.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        tv_CPUInfo = new TextView(getContext());
        tv_CPUInfo.setPadding(5, 5, 0, 0);
        tv_CPUInfo.setTextColor(Color.parseColor("#0000FF"));
        tv_CPUInfo.setText("CPU: ");
        messageLayout.addView(tv_CPUInfo, tvParams);

        tv_MemoryInfo = new TextView(getContext());
        tv_MemoryInfo.setPadding(5, 5, 0, 0);
        tv_MemoryInfo.setTextColor(Color.parseColor("#0000FF"));
        tv_MemoryInfo.setText("内存: ");
        messageLayout.addView(tv_MemoryInfo, tvParams);

        tv_cacheSize = new TextView(getContext());
        tv_cacheSize.setPadding(5, 5, 0, 0);
        tv_cacheSize.setTextColor(Color.parseColor("#0000FF"));
        tv_cacheSize.setText("缓存大小: ");
        messageLayout.addView(tv_cacheSize, tvParams);

        tv_cacheReuse = new TextView(getContext());
        tv_cacheReuse.setPadding(5, 5, 0, 0);
        tv_cacheReuse.setTextColor(Color.parseColor("#0000FF"));
        tv_cacheReuse.setText("缓存加载: ");
        messageLayout.addView(tv_cacheReuse, tvParams);

        tv_assetsReuse = new TextView(getContext());
        tv_assetsReuse.setPadding(5, 5, 0, 0);
        tv_assetsReuse.setTextColor(Color.parseColor("#0000FF"));
        tv_assetsReuse.setText("资源加载: ");
        messageLayout.addView(tv_assetsReuse, tvParams);

        tv_request_count = new TextView(getContext());
        tv_request_count.setPadding(5, 5, 0, 0);
        tv_request_count.setTextColor(Color.parseColor("#0000FF"));
        tv_request_count.setText("差值: ");
        messageLayout.addView(tv_request_count, tvParams);

        tv_all_cache = new TextView(getContext());
        tv_all_cache.setPadding(5, 5, 0, 0);
        tv_all_cache.setTextColor(Color.parseColor("#0000FF"));
        tv_all_cache.setText("总缓存命中率: ");
        messageLayout.addView(tv_all_cache, tvParams);

        // The panel must be attached before the listeners start updating its TextViews.
        addView(childLayout, layoutParams);
        initClick();
        // Registering this replaces the interceptor's state callback with one that rewrites five
        // of the stat lines from each report.
        WebViewCacheInterceptorInst.getInstance().setStateCallBack(new CallBackListener() {
            @Override
            public void onCompleted(final long totalSize, long requestCount, final long cacheSuccessCount, final long requestAssetsSuccess, final long requestDiskCacheSuccess, final long requestNetSuccess, long requestNetFailCount) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_cacheSize.setText("缓存大小: " + ToolUtil.displayFileSize(totalSize));

                        // The disk-cache count is shown with its ratio to cacheSuccessCount, as
                        // formatted by ToolUtil.printPercent.
                        tv_cacheReuse.setText("缓存加载: " + requestDiskCacheSuccess + "次"
                                + ", 复用率: " + ToolUtil.printPercent(requestDiskCacheSuccess, cacheSuccessCount));

                        tv_assetsReuse.setText("资源加载: " + requestAssetsSuccess + "次"
                                + ", 复用率: " + ToolUtil.printPercent(requestAssetsSuccess, cacheSuccessCount));
                        // Shows cacheSuccessCount minus the sum of the asset, disk and network
                        // successes; with 10, 3, 4 and 2 the line reads 10 - 9 = 1.
                        tv_request_count.setText("差值: " + cacheSuccessCount + " - " + (requestAssetsSuccess + requestDiskCacheSuccess + requestNetSuccess) + " = " + (cacheSuccessCount - (requestAssetsSuccess + requestDiskCacheSuccess + requestNetSuccess)));
                        // Asset and disk hits together over cacheSuccessCount; with 3 asset hits,
                        // 4 disk hits and 10 total, the ratio passed is 7 to 10.
                        tv_all_cache.setText("缓存总命中率: " + ToolUtil.printPercent(requestAssetsSuccess + requestDiskCacheSuccess, cacheSuccessCount));
                    }
                });
            }
        });
        // Sampler reports CPU and memory through this listener; it is set here before
        // initSampler() starts sampling.
        Sampler.getInstance().setDeCallBackListener(new DeCallBackListener() {
            @Override
            public void onCompleted(final double cpuRate, final double pidMemory) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The single-argument printPercent formats the sampled values, which get a
                        // percent sign and an MB suffix.
                        tv_CPUInfo.setText("CPU: " + ToolUtil.printPercent(cpuRate) + "%");
                        tv_MemoryInfo.setText("内存: " + ToolUtil.printPercent(pidMemory) + "MB");
                    }
                });
            }
        });
    }

    private void initClick() {
        closeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClose starts false, so the first tap hides the stat area; GONE also frees its
                // space, leaving only the title row visible.
                if (!isClose) {
                    messageLayout.setVisibility(GONE);
                } else {
                    messageLayout.setVisibility(VISIBLE);
                }
                isClose = !isClose;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Installing the client here means every constructor path routes loads and requests
        // through the interceptor before any URL is loaded.
        setWebViewClient(client);
        WebSettings webSettings = getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置是否显示缩放控件
        webSettings.setBuiltInZoomControls(true);
        // 不支持多窗口
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);    // 允许打开新窗口

        webSettings.setDomStorageEnabled(true);    // 开启本地DOM存储

        //设置为true以启用应用程序缓存api
        webSettings.setAppCacheEnabled(true);
        //设置Application Cache大小上限
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAllowFileAccess(true);  // 允许访问文件
        // A wide viewport with overview mode lays pages out at their viewport width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setGeolocationEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // The cache mode is chosen once, at construction: online uses normal HTTP caching, offline
        // serves cached copies even when stale and uses the network only on a miss; it is not
        // changed if connectivity changes later.
        if (NetUtils.isConnected(mContext)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * 开始采集数据
     */
    private void initSampler() {
        // init must run before start; the 2000L value is passed through to Sampler unchanged.
        Sampler.getInstance().init(getContext(), 2000L);
        Sampler.getInstance().start();
    }
}
