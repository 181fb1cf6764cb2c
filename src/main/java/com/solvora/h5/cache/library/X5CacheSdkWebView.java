/*
 * A Tencent X5 WebView that sends every navigation and resource request through the shared
 * WebViewCacheInterceptorInst singleton, and can show a debug overlay with cache and device
 * statistics. Each constructor stores the context and calls init(), which installs the
 * intercepting client and fixes the web settings. Each intercept call tells the interceptor
 * whether the X5 core is active, which is read from whether getX5WebViewExtension() is non-null,
 * and wraps the result in X5's response type. Only setDebugInfo(true) starts the Sampler and
 * builds the overlay. The overlay's rows are created before any listener is registered, and every
 * listener posts to the main-thread handler to rewrite them.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvora.h5.cache.library.cachewebviewlib.WebViewCacheInterceptorInst;
import com.solvora.h5.cache.library.listener.CallBackListener;
import com.solvora.h5.cache.library.listener.DeCallBackListener;
import com.solvora.h5.cache.library.utils.NetUtils;
import com.solvora.h5.cache.library.utils.ToolUtil;
import com.solvora.h5.cache.library.utils.device.Sampler;
import com.solvora.h5.cache.library.x5adaper.WebResourceRequestAdapter;
import com.solvora.h5.cache.library.x5adaper.WebResourceResponseAdapter;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5CacheSdkWebView extends WebView {
    String TAG = "X5CacheSdkWebView";
    /**
     * Assigned in every constructor before init() runs, because init() reads it for the
     * connectivity check that picks the cache mode.
     */
    private Context mContext;


    /**
     * WebViewClient就是帮助WebView去处理一些页面控制和请求通知的
     */
    private WebViewClient client = new WebViewClient() {
        /**
         * 防止加载网页时调起系统浏览器
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading , url=" + url);

            // The URL is loaded in this same view and also handed, with the current user agent, to
            // the interceptor. Returning true marks the navigation as handled, so the WebView does
            // not start a load of its own.
            webView.loadUrl(url);
            WebViewCacheInterceptorInst.getInstance().loadUrl(url, webView.getSettings().getUserAgentString());

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            Log.d(TAG, "shouldInterceptRequest , url=" + url);

            // The flag passed to interceptRequest is true only when an X5 extension object exists,
            // the same test the overlay uses for its "X5 Core" label. The interceptor's response
            // is converted by WebResourceResponseAdapter into the X5 response type.
            if (getX5WebViewExtension() != null) {
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url,
                        true));
            } else {
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url,
                        false));
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (getX5WebViewExtension() != null) {
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest
                        (WebResourceRequestAdapter.adapter(request), true));
            } else {
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest
                        (WebResourceRequestAdapter.adapter(request), false));
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Runs after the default handling, so the interceptor learns of the finished page only
            // once the superclass has processed it.
            WebViewCacheInterceptorInst.getInstance().onX5PageFinished(webView, url);

        }
    };


    /**
     * These overlay fields stay null until addView() runs, which happens only through
     * setDebugInfo(true).
     */
    LinearLayout messageLayout;
    TextView tv_CPUInfo;
    TextView tv_MemoryInfo;
    TextView tv_cacheReuse;
    TextView tv_request_count;
    TextView tv_assetsReuse;
    TextView tv_all_cache;
    TextView tv_cacheSize;

    /**
     * True while the statistics area is hidden. It starts false because the area is visible when
     * first added.
     */
    boolean isClose = false;
    private TextView closeText;
    private LinearLayout titleLayout;
    private LinearLayout childLayout;
    private TextView webViewType;
    /**
     * Bound to the main looper so the listener callbacks, on whatever thread they arrive, change
     * the TextViews only on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());


    public X5CacheSdkWebView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public X5CacheSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public X5CacheSdkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * 是否开启debug
     * @param isDebug
     */
    public void setDebugInfo(boolean isDebug){
        // Only true has an effect. The Sampler is started first, and then the overlay and its
        // listeners are set up.
        if(isDebug){
            initSampler();
            addView();
        }
    }

    /**
     * 添加虚拟调试视图
     */
    private void addView(){
        //最外层的layout
        childLayout = new LinearLayout(getContext());
        childLayout.setOrientation(LinearLayout.VERTICAL);
        childLayout.setPadding(5,5,0,0);

        // The overlay is a fixed 650 by 580 pixel box, centered, added as a child of this WebView
        // near the end of this method.
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(650,580);
        childLayoutParams.gravity = Gravity.CENTER;


        //标题栏
        titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);

        titleLayout.setPadding(0,5,5,0);

        titleLayout.setBackgroundColor(Color.parseColor("#00BBFF"));
        LinearLayout.LayoutParams titleLayouParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childLayout.addView(titleLayout,titleLayouParams);
        // Zero width with weight 1 makes the toggle label fill the whole title bar, so the entire
        // bar is the tap target.
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1);
        closeText = new TextView(getContext());
        closeText.setGravity(Gravity.CENTER_HORIZONTAL);
        closeText.setText("开关");
        titleLayout.addView(closeText,closeParams);


        //隐藏区域
        messageLayout = new LinearLayout(getContext());
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(0,5,5,0);
        messageLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // An alpha of 100 out of 255 makes the white background translucent, so the page stays
        // visible beneath the statistics.
        messageLayout.getBackground().setAlpha(100);
        // Zero height with weight 1 lets the message area take all of the 580-pixel box left below
        // the title bar.
        LinearLayout.LayoutParams messageLayouParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
        childLayout.addView(messageLayout,messageLayouParams);


        // This params object is shared by all eight rows, CPU through core type. With weight 1
        // each row gets an equal eighth of the message area's height.
        LinearLayout.LayoutParams infoLayouParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
        tv_CPUInfo = new TextView(getContext());
        tv_CPUInfo.setPadding(5,5,0,0);
        tv_CPUInfo.setTextColor(Color.parseColor("#0000FF"));
        // These starting texts are the same prefixes the listeners later write in front of live
        // values.
        tv_CPUInfo.setText("CPU: " );
        messageLayout.addView(tv_CPUInfo,infoLayouParams);

        tv_MemoryInfo = new TextView(getContext());
        tv_MemoryInfo.setPadding(5,5,0,0);
        tv_MemoryInfo.setTextColor(Color.parseColor("#0000FF"));
        tv_MemoryInfo.setText("内存: " );
        messageLayout.addView(tv_MemoryInfo,infoLayouParams);


        tv_cacheSize = new TextView(getContext());
        tv_cacheSize.setPadding(5,5,0,0);
        tv_cacheSize.setTextColor(Color.parseColor("#0000FF"));
        tv_cacheSize.setText("缓存大小: ");
        messageLayout.addView(tv_cacheSize,infoLayouParams);

        tv_cacheReuse = new TextView(getContext());
        tv_cacheReuse.setPadding(5,5,0,0);
        tv_cacheReuse.setTextColor(Color.parseColor("#0000FF"));
        tv_cacheReuse.setText("缓存加载: " );
        messageLayout.addView(tv_cacheReuse,infoLayouParams);


        tv_assetsReuse = new TextView(getContext());
        tv_assetsReuse.setPadding(5,5,0,0);
        tv_assetsReuse.setTextColor(Color.parseColor("#0000FF"));
        tv_assetsReuse.setText("资源加载: " );
        messageLayout.addView(tv_assetsReuse,infoLayouParams);



        tv_request_count = new TextView(getContext());
        tv_request_count.setPadding(5,5,0,0);
        tv_request_count.setTextColor(Color.parseColor("#0000FF"));
        tv_request_count.setText("差值: " );
        messageLayout.addView(tv_request_count,infoLayouParams);

        tv_all_cache = new TextView(getContext());
        tv_all_cache.setPadding(5,5,0,0);
        tv_all_cache.setTextColor(Color.parseColor("#0000FF"));
        tv_all_cache.setText("总缓存命中率: " );
        messageLayout.addView(tv_all_cache,infoLayouParams);





        webViewType = new TextView(getContext());
        webViewType.setPadding(5,5,0,0);
        webViewType.setTextColor(Color.parseColor("#0000FF"));

        if (getX5WebViewExtension() != null) {
          webViewType.setText("内核:" +" " + "X5 Core");
        } else {
            webViewType.setText("内核:"+" " + "Sys Core");
        }
        messageLayout.addView(webViewType,infoLayouParams);


        addView(childLayout,childLayoutParams);
        initClick();
        // Registered only after every row exists, so the callback never sees a null TextView.
        WebViewCacheInterceptorInst.getInstance().setStateCallBack(new CallBackListener() {
            @Override
            public void onCompleted(final long totalSize,
                                    long requestCount,
                                    final long cacheSuccessCount,
                                    final long requestAssetsSuccess,
                                    final long requestDiskCacheSuccess,
                                    final long requestNetSuccess,
                                    long requestNetFailCount) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String text = "缓存大小: " + ToolUtil.displayFileSize(totalSize);
                        tv_cacheSize.setText(text);

                        // The reuse rate is the number of disk-cache hits over cacheSuccessCount,
                        // as formatted by ToolUtil.printPercent. The assets line below uses the
                        // same denominator.
                        text = "缓存加载: " + requestDiskCacheSuccess + "次" + ", 复用率: " + ToolUtil.printPercent(requestDiskCacheSuccess,
                                cacheSuccessCount)  ;
                        tv_cacheReuse.setText(text);

                        text = "资源加载: " + requestAssetsSuccess + "次" + ", 复用率: " + ToolUtil.printPercent(requestAssetsSuccess,
                                cacheSuccessCount) ;
                        tv_assetsReuse.setText(text);


                        // Shows cacheSuccessCount minus the successes attributed to assets, disk
                        // and network. For example, with 10 total and 3, 4 and 2 from those
                        // sources, the text reads "差值: 10 - 9 = 1", meaning one success has no
                        // source.
                        text = "差值: " + cacheSuccessCount
                                + " - "
                                + (requestAssetsSuccess + requestDiskCacheSuccess + requestNetSuccess)
                                + " = "
                                + (cacheSuccessCount - (requestAssetsSuccess + requestDiskCacheSuccess + requestNetSuccess));
                        tv_request_count.setText(text);


                        // The overall hit rate counts only assets and disk hits over
                        // cacheSuccessCount. Network successes are left out.
                        text = "缓存总命中率: " + ToolUtil.printPercent((requestAssetsSuccess + requestDiskCacheSuccess),
                                cacheSuccessCount);
                        tv_all_cache.setText(text);

                    }
                });
            }
        });

        Sampler.getInstance().setDeCallBackListener(new DeCallBackListener() {
            @Override
            public void onCompleted(final double cpu, final double memory) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // CPU is shown with a "%" suffix and memory with "MB", both formatted
                        // through the one-argument printPercent.
                        String text = "CPU: " + ToolUtil.printPercent(cpu) + "%";
                        tv_CPUInfo.setText(text);

                        text = "内存: " + ToolUtil.printPercent(memory) + "MB";
                        tv_MemoryInfo.setText(text);

                    }
                });

            }
        });
    }

    private void initClick(){
        closeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the visibility of the statistics area, and the title bar stays
                // visible so it can be tapped again.
                if(!isClose){
                    messageLayout.setVisibility(GONE);
                }else {
                    messageLayout.setVisibility(VISIBLE);
                }
                isClose  = !isClose;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The client is installed before any load, so the very first request already passes
        // through the cache interceptor.
        setWebViewClient(client);
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true); // 设置支持缩放
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        // Long.MAX_VALUE places no limit of its own on the app cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAllowFileAccess(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setGeolocationEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The cache mode is chosen once, at construction. When online, the default mode is used.
        // When offline, cached content is served whenever present, stale or not.
        if (NetUtils.isConnected(mContext)) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    private void initSampler(){
        // Sampler is initialised with this view's context and 2000L before start() is called.
        Sampler.getInstance().init(getContext(), 2000L);
        Sampler.getInstance().start();
    }
}
