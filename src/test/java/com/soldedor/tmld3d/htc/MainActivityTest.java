/*
 * Drives MainActivity under Robolectric and checks its behaviour through the shadow WebView. The
 * checks cover the URLs it loads, the JavaScript it sends back through callFromSDK, and the lines
 * it writes under the XYLZ, tmld3D and QuickSDK log tags. Each test calls start to build the
 * activity, optionally with the phone-state and storage permissions granted. It then plays the
 * page's part itself by firing onPageFinished and calling the h5_sdk bridge, and advances the main
 * looper so posted and delayed work runs.
 */
package com.soldedor.tmld3d.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.solvora.h5.cache.library.X5CacheSdkWebView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Expected game address; assertGameLoaded accepts it only with a numeric v query appended.
	 */
	private static final String GAME_URL = "https://cdn.game.example/llmweb/quick/index_htc.html";
	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Role fields in the lenient syntax org.json accepts, with unquoted keys and single quotes.
	 * The closing brace is left off so each test appends its own fields and the brace.
	 */
	private static final String ROLE = "{zoneId:'1',zoneName:'一区',roleName:'张三',roleId:'r1',roleLevel:'9',vip:'2',balance:'0',"
			+ "partyId:'p',partyName:'帮',roleCreateTime:'1700000000'";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private X5CacheSdkWebView x5View;
	private WebView webView;

	/**
	 * Permissions are granted before setup, because the denial test shows the activity already
	 * requests them during setup.
	 */
	private void start(boolean granted) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Relies on the layout: the content frame's first child holds the X5 view, whose first
		// child is the platform WebView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		x5View = (X5CacheSdkWebView) layout.getChildAt(0);
		webView = (WebView) x5View.getChildAt(0);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Replays the finish for the last URL the view was asked to load, then drains the looper so
	 * work the client posts runs.
	 */
	private void pageFinished() {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		idle(0);
	}

	/**
	 * Calls the object registered as h5_sdk directly, the way the page's JavaScript would.
	 */
	private void callFromJS(String tag, String content) {
		((MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("h5_sdk")).callFromJS(tag, content);
		idle(0);
	}

	// 页面收到的 callFromSDK 数据
	private JSONObject lastCallFromSDK() throws Exception {
		String js = shadowOf(webView).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:callFromSDK('"));
		// Example: javascript:callFromSDK('{"callTag":"Logined"}') loses the prefix and its last
		// two characters, the quote and parenthesis, leaving the JSON.
		return new JSONObject(js.substring("javascript:callFromSDK('".length(), js.length() - 2));
	}

	private int logCount(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				n++;
			}
		}
		return n;
	}

	private void assertGameLoaded() {
		// Dots are escaped so the regex matches them literally, and the v parameter must be all
		// digits.
		assertTrue(shadowOf(webView).getLastLoadedUrl().matches(GAME_URL.replace(".", "\\.") + "\\?v=\\d+"));
	}

	@Test
	public void launchShowsWhiteSplashThenFullScreenGame() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ColorDrawable background = (ColorDrawable) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getBackground();
		assertEquals(Color.WHITE, background.getColor());
		// One second of looper time lets the splash's delayed launch fire.
		idle(1000);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		start(true);
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertGameLoaded();
	}

	@Test
	public void permissionsAreAskedUntilGrantedThenSdkInits() throws Exception {
		start(false);
		ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		assertEquals(PERMISSIONS[0], first.requestedPermissions[0]);
		assertEquals(0, logCount("XYLZ", "初始化成功"));

		// Threads started by the denial are found by comparing thread sets before and after it.
		// After 2.5 s, a new request must have been made and those threads must have ended.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		Thread.sleep(2500);
		assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
		// 再次申请后定时线程结束，不随每次拒绝累积
		for (Thread timer : timers) {
			timer.join(1000);
			assertFalse(timer.isAlive());
		}

		activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Granting produces exactly one SDK init success line, and none appeared while the
		// permissions were denied.
		assertEquals(1, logCount("XYLZ", "初始化成功"));
	}

	@Test
	public void signInSendsLoginDataOnceThePageHasFinished() throws Exception {
		start(true);
		pageFinished();
		assertGameLoaded();
		// After a second of looper time the login data has reached the page, since the page had
		// already finished.
		idle(1000);
		JSONObject login = lastCallFromSDK();
		assertEquals("Logined", login.getString("callTag"));
		assertEquals("10001", login.getString("userid"));
		assertEquals("quick_htc", login.getString("channel"));
		assertEquals("1", login.getString("sdkversion"));
		assertEquals("0", login.getString("subChannel"));
		assertEquals("0", login.getString("chenmi"));

		// 取消登录：重新加载游戏
		QuickSDK.getInstance().getLoginNotifier().onCancel();
		idle(0);
		assertGameLoaded();
	}

	@Test
	public void signInBeforeThePageFinishesIsSentOnceItFinishes() throws Exception {
		start(true);
		// Here sign-in completes before any page finish, and the data must still arrive once
		// pageFinished runs.
		idle(1000);
		assertGameLoaded();
		pageFinished();
		assertEquals("10001", lastCallFromSDK().getString("userid"));
	}

	@Test
	public void pageFinishedSetsTitleAndSignsInAgainAfterTheFirstPage() {
		start(true);
		pageFinished();
		assertEquals(webView.getTitle(), activity.getTitle());
		// The first finish signs in once, and each later finish signs in again.
		assertEquals(1, logCount("XYLZ", "登录:login"));
		pageFinished();
		assertEquals(2, logCount("XYLZ", "登录:login"));
	}

	@Test
	public void bridgePaysReportsRolesAndAnswersEnvironment() throws Exception {
		start(true);
		// The bridge passes the order on to the SDK, and the test expects the payment-failure line
		// for order o1.
		callFromJS("Pay", ROLE + ",cpOrderNo:'o1',goodsId:'g1',kpcount:1,amount:6,desc:'d',extradata:'x'}");
		assertEquals(1, logCount("tmld3D", "支付失败: cpOrderID:o1"));

		callFromJS("ReportCreate", ROLE + "}");
		callFromJS("ReportLogin", ROLE + "}");
		callFromJS("levelup", ROLE + "}");
		callFromJS("enterServer", ROLE + "}");
		// ReportCreate alone reports isCreate=true; ReportLogin, levelup and enterServer give the
		// three isCreate=false lines.
		assertEquals(1, logCount("QuickSDK", "isCreate=true serverID=1 roleID=r1 roleName=张三 level=9"));
		assertEquals(3, logCount("QuickSDK", "isCreate=false serverID=1 roleID=r1 roleName=张三 level=9"));

		// 缺字段的JSON被捕获，照常上报已读到的字段
		callFromJS("levelup", "{zoneId:'2'}");
		// Missing fields: zone 2 is still reported and roleID comes out null.
		assertEquals(1, logCount("QuickSDK", "isCreate=false serverID=2 roleID=null"));

		callFromJS("getEnvirParam", "{}");
		JSONObject env = lastCallFromSDK();
		assertEquals("getEnvirParam", env.getString("callTag"));
		// memery must parse as a long, while the other environment values are fixed strings.
		Long.parseLong(env.getString("memery"));
		assertEquals("1", env.getString("isIos"));
		assertEquals("0", env.getString("isMic"));
		assertEquals("24", env.getString("iswk"));
		assertEquals("4", env.getString("offset"));
	}

	@Test
	public void logoutReloadsTheGameAndSignsInAgain() throws Exception {
		start(true);
		pageFinished();
		idle(1000);
		callFromJS("Logout", "");
		assertGameLoaded();
		pageFinished();
		idle(1000);
		assertEquals("Logined", lastCallFromSDK().getString("callTag"));
	}

	@Test
	public void switchAccountReloadsAndSignsTheNewAccountIn() throws Exception {
		start(true);
		pageFinished();
		idle(1000);
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo());
		idle(0);
		// A switch with a default UserInfo reloads the page once instead of loading the game URL
		// again.
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		pageFinished();
		idle(1000);
		assertEquals("Logined", lastCallFromSDK().getString("callTag"));

		// 渠道68：重新加载游戏，页面加载完成后发送切换后的账号
		Extend.getInstance().setChannelType(68);
		try {
			UserInfo next = new UserInfo();
			next.setUID("20002");
			QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(next);
			idle(0);
			assertGameLoaded();
			pageFinished();
			JSONObject login = lastCallFromSDK();
			assertEquals("20002", login.getString("userid"));
			assertEquals("quick68", login.getString("channel"));
		} finally {
			// Extend is a shared singleton, so the channel is reset even when an assertion above
			// fails.
			Extend.getInstance().setChannelType(0);
		}
	}

	@Test
	public void backGoesBackInHistoryElseAsksToExit() {
		start(true);
		// With history available, back only navigates the WebView. Without it, the exit dialog
		// appears, and its negative button keeps the activity running.
		shadowOf(webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		shadowOf(webView).setCanGoBack(false);
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(dialog).getTitle());
		assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void destroyTearsTheWebViewDown() {
		start(true);
		// Destroy must destroy the WebView, clear its history and detach the X5 view from its
		// parent.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		assertNull(x5View.getParent());
	}
}
