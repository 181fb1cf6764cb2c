/*
 * Exercises the cache library against a local HTTP server started on a free port for each test.
 * setUp initialises the shared interceptor with a 60-byte cache and maps the CDN prefix to the
 * static assets folder. It also registers an X5 page listener that records views and a state
 * listener that copies the seven counters into figures. It then empties the cache so earlier tests
 * leave no files behind. Tests tell where each response came from by its body, the server's
 * request log and those counters.
 */
package com.solvora.h5.cache.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvora.h5.cache.library.cachewebviewlib.WebViewCacheInterceptor;
import com.solvora.h5.cache.library.cachewebviewlib.WebViewCacheInterceptorInst;
import com.solvora.h5.cache.library.cachewebviewlib.config.CacheExtensionConfig;
import com.solvora.h5.cache.library.listener.CallBackListener;
import com.solvora.h5.cache.library.listener.onX5PageFinishedListener;
import com.solvora.h5.cache.library.utils.ToolUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CacheLibraryTest {
    private static final String CDN = "https://cdn.game.example/llmweb";
    /**
     * A process-wide singleton, so every test re-inits it in setUp to get fresh counters.
     */
    private static final WebViewCacheInterceptorInst INST = WebViewCacheInterceptorInst.getInstance();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server handler adds entries from its own threads while the test
     * reads them.
     */
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object> finished = new ArrayList<>();
    private HttpServer server;
    private String base;
    /**
     * Null until a request is handled, because the state listener fires only then.
     */
    private long[] figures;

    @Before
    public void setUp() throws IOException {
        // 本机测试服务器：/missing.png 返回404，其余返回路径本身；记录每个请求的路径、UA与Referer
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                served.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " "
                        + exchange.getRequestHeaders().getFirst("Referer"));
                byte[] body = path.getBytes("UTF-8");
                // The body is the request path itself, so a response's text shows which path the
                // server saw.
                exchange.sendResponseHeaders(path.equals("/missing.png") ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        INST.init(new WebViewCacheInterceptor.Builder(app)
                .setCachePath("test_cache")
                .setCacheSize(60)
                .setUrlCdn(CDN)
                .setAssetsDir("static")
                .setX5OnPageFinishedListener(new onX5PageFinishedListener<Object>() {
                    @Override
                    public void onX5PageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                        finished.add(view);
                    }
                })
                .setDebug(true)
                .setCacheExtensionConfig(new CacheExtensionConfig()));
        INST.setStateCallBack(new CallBackListener() {
            @Override
            public void onCompleted(long totalSize, long requestCount, long cacheSuccessCount, long requestAssetsSuccess,
                                    long requestDiskCacheSuccess, long requestNetSuccess, long requestNetFailCount) {
                figures = new long[]{totalSize, requestCount, cacheSuccessCount, requestAssetsSuccess,
                        requestDiskCacheSuccess, requestNetSuccess, requestNetFailCount};
            }
        });
        // Runs after init so this interceptor's cache folder starts empty.
        INST.clearCache();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Reads the response stream to its end and decodes it as UTF-8.
     */
    private static String body(WebResourceResponse response) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
        }
        return out.toString("UTF-8");
    }

    /**
     * Builds a platform request where only the URL and method matter to the interceptor.
     */
    private static WebResourceRequest request(final String method, final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void cdnFileShippedInAssetsIsServedFromAssets() throws IOException {
        // Served from assets: the body is the file's text, the server log stays empty and the
        // assets counter is 1.
        WebResourceResponse response = INST.interceptRequest(CDN + "/js/main.js?v=3", false);
        assertEquals("var game = \"from assets\";\n", body(response));
        assertEquals("text/javascript", response.getMimeType());
        assertTrue(served.isEmpty());
        assertEquals(1, figures[3]);
    }

    @Test
    public void cacheableFileIsFetchedOnceThenServedFromDisk() throws IOException {
        INST.loadUrl(base + "/index.html", "TestUA");
        assertEquals("/img/a.png", body(INST.interceptRequest(base + "/img/a.png", false)));
        // The first fetch carries the UA and Referer given to loadUrl, as the server's log entry
        // shows.
        assertEquals("/img/a.png TestUA " + base + "/index.html", served.get(0));
        WebResourceResponse again = INST.interceptRequest(request("GET", base + "/img/a.png"), false);
        assertEquals("/img/a.png", body(again));
        assertEquals("image/png", again.getMimeType());
        assertEquals(1, served.size());
        // The body /img/a.png is 10 bytes, so the folder holds exactly 10.
        assertEquals(10, INST.getCacheSize());
        // 总数、请求、处理、assets、磁盘、网络、失败
        assertEquals("[10, 2, 2, 0, 1, 1, 0]", Arrays.toString(figures));

        INST.clearCache();
        assertEquals(0, INST.getCacheSize());
        INST.interceptRequest(base + "/img/a.png", false);
        assertEquals(2, served.size());

        // 超过上限（60字节）时删除最旧的文件
        for (int i = 0; i < 8; i++) {
            // Each /img/bN.png body is 11 bytes, and eight of them would total 88, past the
            // 60-byte limit, so store evicts the oldest files.
            INST.interceptRequest(base + "/img/b" + i + ".png", false);
        }
        assertTrue(INST.getCacheSize() <= 60);
    }

    @Test
    public void pageOtherMethodsAndFailedFetchesPassThrough() {
        // html is not a cached extension and POST is rejected, so both pass through without firing
        // the listener.
        assertNull(INST.interceptRequest(base + "/index.html?v=1", false));
        assertNull(INST.interceptRequest(request("POST", base + "/img/a.png"), false));
        assertNull(figures);
        assertNull(INST.interceptRequest(base + "/missing.png", false));
        // The 404 counts as handled and failed: one handled request out of three, total size 0 and
        // fail count 1.
        assertEquals("[0, 3, 1, 0, 0, 0, 1]", Arrays.toString(figures));
        // Port 1 refuses the connection, which is a second network failure.
        assertNull(INST.interceptRequest("http://127.0.0.1:1/gone.png", false));
        assertEquals(2, figures[6]);
    }

    @Test
    public void bothViewsRunThroughTheInterceptor() throws IOException {
        X5CacheSdkWebView x5View = new X5CacheSdkWebView(app);
        CacheSdkWebView sysView = new CacheSdkWebView(app);
        WebView[] webViews = {(WebView) x5View.getChildAt(0), sysView};
        for (WebView webView : webViews) {
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertTrue(webView.getSettings().getDomStorageEnabled());
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // Each client loads the next page itself and returns true.
            assertTrue(client.shouldOverrideUrlLoading(webView, base + "/next.html"));
            assertEquals(base + "/next.html", shadowOf(webView).getLastLoadedUrl());
            assertEquals("var game = \"from assets\";\n",
                    body(client.shouldInterceptRequest(webView, request("GET", CDN + "/js/main.js"))));
            client.onPageFinished(webView, base + "/next.html");
        }
        INST.interceptRequest(base + "/img/c.png", false);
        // Both views recorded their User-Agent on loading, and the server sees the system view's
        // because it loaded last.
        assertEquals("/img/c.png " + webViews[1].getSettings().getUserAgentString() + " " + base + "/next.html", served.get(0));
        // Only the X5 view reaches the X5 listener, and only one finish is logged as
        // onPageFinished.
        assertEquals(Collections.<Object>singletonList(x5View), finished);
        int pageLogs = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebViewCacheInterceptor")) {
            pageLogs += item.msg.equals("onPageFinished url=" + base + "/next.html") ? 1 : 0;
        }
        assertEquals(1, pageLogs);
    }

    @Test
    public void debugOverlayShowsSamplerAndCacheFigures() {
        X5CacheSdkWebView x5View = new X5CacheSdkWebView(app);
        CacheSdkWebView sysView = new CacheSdkWebView(app);
        x5View.setDebugInfo(true);
        // Child 7 of the X5 overlay reports the system core under Robolectric.
        assertEquals("内核: Sys Core", ((TextView) x5View.messageLayout.getChildAt(7)).getText().toString());
        sysView.setDebugInfo(true);
        INST.interceptRequest(CDN + "/js/main.js", false);
        // Two seconds of looper time let the sampler post CPU and memory figures.
        idle(2000);
        assertTrue(sysView.tv_CPUInfo.getText().toString().matches("CPU: \\d+\\.\\d\\d%"));
        assertTrue(sysView.tv_MemoryInfo.getText().toString().matches("内存: \\d+\\.\\d\\dMB"));
        // One assets hit out of one handled request gives 100.00%.
        assertEquals("资源加载: 1次, 复用率: 100.00%", sysView.tv_assetsReuse.getText().toString());
        assertEquals("缓存总命中率: 100.00%", sysView.tv_all_cache.getText().toString());

        // The toggle text sits in the view's last child, and each click flips the overlay between
        // hidden and shown.
        View closeText = ((ViewGroup) ((ViewGroup) sysView.getChildAt(sysView.getChildCount() - 1)).getChildAt(0)).getChildAt(0);
        assertEquals("开关", ((TextView) closeText).getText().toString());
        closeText.performClick();
        assertEquals(View.GONE, sysView.messageLayout.getVisibility());
        closeText.performClick();
        assertEquals(View.VISIBLE, sysView.messageLayout.getVisibility());
    }

    @Test
    public void initStartsWebViewServiceWhichPreparesX5() {
        // init in setUp started the service, and handling its intent logs that X5 core init
        // reported false.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WebViewService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(WebViewService.class, intent).create().get().onHandleIntent(intent);
        assertEquals("onViewInitFinished：false", ShadowLog.getLogsForTag("CacheSdkWebView").get(0).msg);
    }

    @Test
    public void sizesAndPercentagesAreFormatted() {
        assertEquals("512B", ToolUtil.displayFileSize(512));
        // 1536 bytes is 1.5 KB and 3<<30 is 3 GB; 0 of 0 is reported as 0% instead of dividing by
        // zero.
        assertEquals("1.50KB", ToolUtil.displayFileSize(1536));
        assertEquals("3.00GB", ToolUtil.displayFileSize(3L << 30));
        assertEquals("25.00%", ToolUtil.printPercent(1, 4));
        assertEquals("0%", ToolUtil.printPercent(0, 0));
    }
}
