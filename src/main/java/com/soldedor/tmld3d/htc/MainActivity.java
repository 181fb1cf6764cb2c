/*
 * Hosts the HTML5 game in a caching web view and bridges it to the platform SDK. onCreate prepares
 * the window and layout and registers the SDK notifiers. It initializes the SDK once phone-state
 * and storage permissions are granted, then builds the cache interceptor and the web view. The
 * page calls Java through the "h5_sdk" interface, routed by callTag, and Java answers by
 * evaluating callFromSDK with a JSON string. Login data reaches the page only when both logined
 * and pageFinished are true, so whichever of SDK login and page load finishes second triggers the
 * send.
 */
package com.soldedor.tmld3d.htc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.solvora.h5.cache.library.X5CacheSdkWebView;
import com.solvora.h5.cache.library.cachewebviewlib.WebViewCacheInterceptor;
import com.solvora.h5.cache.library.cachewebviewlib.WebViewCacheInterceptorInst;
import com.solvora.h5.cache.library.cachewebviewlib.config.CacheExtensionConfig;
import com.solvora.h5.cache.library.listener.onX5PageFinishedListener;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/************ 定义参数 ************/
	private X5CacheSdkWebView mWebView;
	
	/**
	 * Set true by a successful SDK login and not reset anywhere in this class; together with
	 * pageFinished it gates sendLoginDataToJs.
	 */
	private Boolean logined = false;
	private Boolean pageFinished = false;
	private Boolean isLandscape = true;
	private int subChannel = 0;
	/**
	 * False until the first page load finishes, so that first load does not start a second login;
	 * after it, every reload's finish calls login() unless the switch-account path clears it
	 * again.
	 */
	private Boolean isInit = false;
	private LinearLayout layout;
	private int offset = 4; // 安卓原生界面偏移量
	/**
	 * When true on Android 9 (API 28) or later, the cutout full-screen path is used and wk
	 * receives the status bar height.
	 */
	private Boolean iswkp = true;
	/**
	 * Stays 0 unless the cutout path ran; sent to the page as "iswk" by getEnvirParam.
	 */
	private int wk = 0;
	/**
	 * Set together with kpinfo by the switch-account callback for channel type 68, and cleared by
	 * the next page finish after it sends kpinfo's UID.
	 */
	private boolean isKPQH ;
	private UserInfo kpinfo ;
	
	// 游戏地址
	private String url = "https://cdn.game.example/llmweb/quick/index_htc.html";
	// cdn
	private String cdn = "https://cdn.game.example/llmweb";
	// 缓存文件夹名称
	private String cache ="tmld3D_cache";

	/************** SDK参数***************/
	private String productCode = "YOUR_PRODUCT_CODE";
	private String productKey = "YOUR_PRODUCT_KEY";
	private String channel = "quick_htc";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 防止息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, or Android throws, so both branches
		// below set content only after it.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = new LinearLayout(getApplicationContext());
		if (iswkp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			DisplayCutoutDemo displayCutoutDemo = new DisplayCutoutDemo(this);
			// Android 9.0 全面屏，使用刘海区域
			displayCutoutDemo.openFullScreenModel();
			// Content is set between openFullScreenModel and controlView, and the status bar
			// height is read last.
			setContentView(layout);
			displayCutoutDemo.controlView();
			wk = displayCutoutDemo.getStatusBarHeight(getApplicationContext());
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			setContentView(layout, params);
		}
		// The orientation flag and the notifiers are given to the SDK before init is called, so
		// the InitNotifier is in place when the init result arrives.
		QuickSDK.getInstance().setIsLandScape(isLandscape);
		initNotifiers();
		try {
			// Init runs here only if both permissions are already granted; otherwise it waits for
			// onRequestPermissionsResult with request code 1, and an exception from the check also
			// falls back to requesting.
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
				Sdk.getInstance().init(this, productCode, productKey);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		} catch (Exception e) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
		// Forwarded on every create, whether or not init has happened yet.
		Sdk.getInstance().onCreate(this);
		// 初始化X5内核方式
		initViewCache();
	}
	/**
	 * 动态权限申请结果
	 */
		@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only grantResults[0], the READ_PHONE_STATE entry, decides; a denial re-requests both
		// permissions after 2000 ms, and this repeats for as long as the user keeps denying.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// 同意授权
			Sdk.getInstance().init(this, productCode, productKey);
		} else {// 授权失败，重新申请授权
			// 延时两秒后再次申请
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					// The timer fires once and is cancelled so its thread ends.
					timer.cancel();
				}
			}, 2000);
		}
	 }
		

	/********************************************************************************************************
	 * 					=================================X5内核初始驱动==========================================
	 *********************************************************************************************************/
	public void initViewCache() {
		// Caches into the "tmld3D_cache" folder with a limit of 1024*1024*900 = 943,718,400 bytes,
		// uses the cdn base and the "static" assets directory, and reports page finishes to
		// pageFinishedListener.
		WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
		builder
		 .setCachePath(cache)
		 .setCacheSize(1024 * 1024 * 900)
		 .setUrlCdn(cdn)
		 .setAssetsDir("static")
		 .setX5OnPageFinishedListener(pageFinishedListener)
		 .setDebug(true);
		
		CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
		builder.setCacheExtensionConfig(cacheExtensionConfig);
		// The interceptor singleton must be initialized before init() creates the web view,
		// because onLoaderURL hands the URL to it.
		WebViewCacheInterceptorInst.getInstance().init(builder);
		init();
	}
	/**
	 * Uses the application context for the web view and adds it with weight 1 so it fills the
	 * layout, then loads the game.
	 */
	private void init() {
				// 创建X5可缓存View
				mWebView = new X5CacheSdkWebView(getApplicationContext());
				// 添加前端接口
				mWebView.addJavascriptInterface(new JavaScriptInterface(), "h5_sdk");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				params.weight = 1;
				layout.addView(mWebView, params);
				mWebView.setVisibility(View.VISIBLE);
				onLoaderURL();
	}
	
	private void onLoaderURL() {
		// 随机版本参数，避免加载旧页面
		String version = new Random().nextInt(1000000) + 1000 + "";
		// nextInt(1000000) gives 0..999999, and adding 1000 gives 1000..1000999; for example, 5
		// becomes "?v=1005", so each load requests a different URL.
		mWebView.loadUrl(url + "?v=" + version);
		Log.d("XYLZ", "游戏地址="+url + "?v=" + version);
		// The same versioned URL and the web view's user agent are passed to the cache
		// interceptor.
		WebViewCacheInterceptorInst.getInstance().loadUrl(url + "?v=" + version,mWebView.getSettings().getUserAgentString());
	}
	
	/********************************************************************************************************
	 * 					=================================SDK功能部分==========================================
	 *********************************************************************************************************/
			
		private onX5PageFinishedListener<?> pageFinishedListener = new onX5PageFinishedListener<Object>() {
			@Override
			public void onX5PageFinished(WebView view, String url) {
				setTitle(view.getTitle()); // 设置窗体title
				pageFinished = true;
				Log.d("XYLZ", "页面加载完成" );
				// After a reload following logout, cancel or failure, this prompts login again;
				// after a channel-68 account switch it sends the stored account with chenmi "0";
				// on the first load it resends login data if SDK login already finished.
				if (isInit) {
					login();
				} else if (isKPQH) {
					// 切换账号后重新加载完成，发送新账号
					isKPQH = false;
					sendLoginDataToJs(kpinfo.getUID(), "0");
				} else if (logined) {
					// 登陆先于页面加载完成，补发登陆数据
					antiindulgence();
				}
				isInit = true;
			}
		};
	
	// 登陆
	private void login() {
		Log.d("XYLZ", "登录:login");
		User.getInstance().login(MainActivity.this);
	}

	// 发送登陆数据给JS
	private void sendLoginDataToJs(String userid, String fcm) {
		// Returns without sending when either flag is false; whichever of login or page finish
		// comes second calls this again.
		if (logined && pageFinished) {
			Map<String, String> content = new HashMap<String, String>();
			content.put("userid", userid);
			Log.d("userid==",userid);
			// The channel type is queried on each send; a nonzero type such as 3 overwrites
			// channel with "quick3" for good, while 0 keeps the current value.
			subChannel = Extend.getInstance().getChannelType();
			if (subChannel != 0) {
				channel="quick"+subChannel; 
			}
			content.put("channel", channel);
			content.put("sdkversion","1");
			content.put("subChannel", subChannel + "");
			// Carries "0" or "1" as chosen by antiindulgence, or "0" on the switch-account and
			// fallback paths.
			content.put("chenmi", fcm);
			callJS("Logined", content); // 登陆
		}
	}

	private void logout() {
		Log.d("XYLZ", "注销:logout");
		// JavaScript interface calls arrive off the UI thread, so the SDK logout is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				User.getInstance().logout(MainActivity.this);
			}
		});
	}

	private void refresh() {
		// 刷新
		Log.d("XYLZ", "刷新:refresh");
		if (mWebView != null) {
			// Reload runs on the web view's thread; the reload's page finish then calls login()
			// again once isInit is set.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.reload();
				}
			});
		}
	}
	
	/**
	 * The page sends a tag and a JSON string; tags not listed are ignored, and handlers run on the
	 * interface's background thread.
	 */
	final class JavaScriptInterface {
		@JavascriptInterface
		public void callFromJS(String callTag, String content) {
			Log.d("tmld3D", "callFromJS:" + callTag + " " +content);
			switch (callTag) {
			case "Pay":
				pay(content);
				break;
			case "Logout": // 注销
				logout();
				break;
			case "enterServer":
				enterServer(content);
				break;
			case "levelup":
				levelup(content);
				break;
			case "ReportCreate":
				reportCreate(content);
				break;
			case "getEnvirParam":
				getEnvirParam(content);
				break;
			case "ReportLogin":
				reportLogin(content);
				break;
			}
		}
	}

	private void callJS(final String tag, Map<String, String> content) {
		if (content == null) {
			content = new HashMap<String, String>();
		}
		// The tag is added to the caller's map so the page can dispatch on it.
		content.put("callTag", tag);
		final JSONObject obj = new JSONObject(content);
		final String value = obj.toString();
		Log.d("XYLZ", "callJS  tag=" + tag + "  value=" + value);
		// 转义后放入单引号JS字符串，保证页面收到原样的JSON
		final String escaped = value.replace("\\", "\\\\").replace("'", "\\'");
		// loadUrl must run on the web view's thread, and callJS may be called from SDK or
		// interface threads.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
					mWebView.loadUrl("javascript:callFromSDK('"+ escaped+ "')");
			}
		});

	}

	private void initNotifiers() {
		QuickSDK.getInstance().setInitNotifier(
		// QuickSdk初始化结果
		new InitNotifier() {
			@Override
			public void onSuccess() {
				Log.d("XYLZ", "初始化成功");
				// A successful init starts login straight away; a failed init only logs, so no
				// login is attempted.
				login();
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.d("XYLZ", "初始化失败");
			}
		}).setLoginNotifier(
		// 登陆结果
		new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {

				// A null userInfo leaves logined false, so nothing is sent to the page.
				if (userInfo != null) {
					Log.d("XYLZ", "登陆成功 " + " UserID:" + userInfo.getUID()+ " UserName:" + userInfo.getUserName());

					logined = true;
					
					// 防沉迷查询
					antiindulgence();
				}
			}

			@Override
			public void onCancel() {
				Log.d("XYLZ", "取消登陆");
				// Cancel and failure both reload the game; once isInit is set, the reload's finish
				// prompts login again.
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						onLoaderURL();
					}
				});
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.d("XYLZ", "登陆失败:" + message);
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						onLoaderURL();
					}
				});
			}
		}).setLogoutNotifier(
		// 注销结果
		new LogoutNotifier() {
			@Override
			public void onSuccess() {
				Log.d("XYLZ", "注销成功");
				// Reloading after logout leads the page-finish listener to prompt a fresh login.
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						onLoaderURL();
					}
				});
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.d("XYLZ", "注销失败:" + message);
			}
		}).setSwitchAccountNotifier(
		// 切换账号结果
		new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				// For channel type 68, the new account is stored and both flags are set on the UI
				// thread before reloading, so the finish sends its UID; other channels just
				// reload, and the finish calls login().
				if (Extend.getInstance().getChannelType() == 68) {
					kpinfo = userInfo;
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							isInit = false;
							isKPQH = true;
							onLoaderURL();
						}
					});
				} else {
					refresh();
				}
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.d("XYLZ", "切换账号失败:" + message);
			}

			@Override
			public void onCancel() {
				Log.d("XYLZ", "取消切换账号");
			}

		}).setPayNotifier(// 支付监听回调
		new PayNotifier() {

			// Payment results are only logged; nothing is sent to the page.
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID,
					String extrasParams) {
				Log.d("tmld3D", "支付成功: sdkOrderID:" + sdkOrderID+ " cpOrderID:" + cpOrderID);
			}

			@Override
			public void onCancel(String cpOrderID) {
				Log.d("tmld3D", "支付取消: cpOrderID:" + cpOrderID);
			}

			@Override
			public void onFailed(String cpOrderID, String message, String trace) {
				Log.d("tmld3D", "支付失败: cpOrderID:" + cpOrderID+ " message:" + message);
			}
		}).setExitNotifier(// 退出游戏回调
		new ExitNotifier() {

			@Override
			public void onSuccess() {
				// A confirmed SDK exit ends the whole process.
				System.exit(0);
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.d("tmld3D", "退出失败：" + message);
			}
		});
	}
	
	/**
	 * Role fields and order fields come from the page's JSON; the goods name is fixed, and count
	 * and amount are read as ints from "kpcount" and "amount".
	 */
	private void pay(String content) {
		Log.d("tmld3D", "充值" + content);
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		OrderInfo orderInfo = new OrderInfo();
		try {
			JSONObject obj = new JSONObject(content);
			gameRoleInfo.setServerID(obj.getString("zoneId")); // 设置所选服的ID
			gameRoleInfo.setServerName(obj.getString("zoneName")); // 设置所选服的名称
			gameRoleInfo.setGameRoleName(obj.getString("roleName")); // 设置角色名字
			gameRoleInfo.setGameRoleID(obj.getString("roleId")); // 设置角色的ID
			gameRoleInfo.setGameUserLevel(obj.getString("roleLevel")); // 设置角色的等级
			gameRoleInfo.setVipLevel(obj.getString("vip")); // 设置vip等级
			gameRoleInfo.setGameBalance(obj.getString("balance")); // 设置余额
			gameRoleInfo.setPartyName(obj.getString("partyName")); // 设置角色所属的公会
			gameRoleInfo.setRoleCreateTime(obj.getString("roleCreateTime"));
			orderInfo.setCpOrderID(obj.getString("cpOrderNo"));
			orderInfo.setGoodsID(obj.getString("goodsId")); // 设置购买商品的ID
			orderInfo.setGoodsName("元宝"); // 设置商品名称
			orderInfo.setCount(obj.getInt("kpcount")); // 设置数量
			orderInfo.setAmount(obj.getInt("amount")); // 设置总价
			orderInfo.setGoodsDesc(obj.getString("desc")); // 设置商品的描述信息
			orderInfo.setExtrasParams(obj.getString("extradata")); // 设置支付透传参数
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Payment.getInstance().pay(MainActivity.this, orderInfo, gameRoleInfo);
	}

	/**
	 * Builds role data for the SDK reports from the page's JSON; gender, power, party role,
	 * profession and friend list are fixed values rather than values read from content.
	 */
	private GameRoleInfo getReportParam(String content) {
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		try {
			JSONObject obj = new JSONObject(content);
			gameRoleInfo.setServerID(obj.getString("zoneId")); // 设置所选服的ID
			gameRoleInfo.setServerName(obj.getString("zoneName")); // 设置所选服的名称
			gameRoleInfo.setGameRoleName(obj.getString("roleName")); // 设置角色名字
			gameRoleInfo.setGameRoleID(obj.getString("roleId")); // 设置角色的ID
			gameRoleInfo.setGameUserLevel(obj.getString("roleLevel")); // 设置角色的等级
			gameRoleInfo.setVipLevel(obj.getString("vip")); // 设置vip等级
			gameRoleInfo.setGameBalance(obj.getString("balance")); // 设置余额
			
			gameRoleInfo.setGameUserLevel(obj.getString("roleLevel")); // 设置角色的等级
			
			gameRoleInfo.setPartyId(obj.getString("partyId"));        // 设置帮派ID
			gameRoleInfo.setPartyName(obj.getString("partyName")); // 设置角色所属的公会
			
			gameRoleInfo.setRoleCreateTime(obj.getString("roleCreateTime"));
			
			gameRoleInfo.setGameRoleGender("男"); // 设置角色性别
			gameRoleInfo.setGameRolePower("38"); // 设置角色的战斗力
			
			gameRoleInfo.setPartyRoleId("11");       // 角色在帮派中的id
			gameRoleInfo.setPartyRoleName("帮主"); 	// 角色在帮派中的名字
			
			gameRoleInfo.setProfessionId("38");       // 职业的id
			gameRoleInfo.setProfession("法师"); // 职业
			gameRoleInfo.setFriendlist("无");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gameRoleInfo;
	}
	
	private void reportCreate(String content) {
		try {
			// The true flag marks this report as role creation; reportLogin and levelup pass
			// false.
			GameRoleInfo gameRoleInfo = getReportParam(content);
			// 上报游戏数据（创建角色）
			User.getInstance().setGameRoleInfo(MainActivity.this, gameRoleInfo, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void reportLogin(String content) {
		try {
			GameRoleInfo gameRoleInfo = getReportParam(content);
			// 上报游戏数据
			User.getInstance().setGameRoleInfo(MainActivity.this, gameRoleInfo, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		/**
		 * Entering a server is reported exactly as a level-up.
		 */
		private void enterServer(String content) {		
			levelup(content);
	}
	private void levelup(String content) {
		try {
			GameRoleInfo gameRoleInfo = getReportParam(content);
			// 上报游戏数据
			User.getInstance().setGameRoleInfo(MainActivity.this, gameRoleInfo, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 获取环境信息
	private void getEnvirParam(String content) {
		// content is not read; the reply goes back under the tag "getEnvirParam" with total
		// memory, wk as "iswk" and offset 4.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("memery", getSystemTotalMemorySize());
			params.put("isIos", "1");
			params.put("isMic", "0");
			params.put("iswk", wk+"");
			params.put("offset", offset+"");
			callJS("getEnvirParam", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * MemoryInfo.totalMem needs API 16, so the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	private String getSystemTotalMemorySize() {
			ActivityManager activityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo=new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(outInfo);
			// Total device memory in bytes as a decimal string.
			return String.valueOf(outInfo.totalMem);
	 }
					
	
	/************************************************************
	 * 
	 ******************* 内置H5缓存菜单操作 *********************
	 *  
	 ************************************************************/
	// 获取缓存文件大小
	private long getCacheSize() {
		return WebViewCacheInterceptorInst.getInstance().getCacheSize();
	}

	// 清除缓存文件夹
	private void clearCache() {
		WebViewCacheInterceptorInst.getInstance().clearCache();
	}
	

	// 退出SDK.
	private void exitGame() {
		Log.d("tmld3D", "退出:exitGame");
		// When the SDK shows its own exit dialog it is called directly; otherwise a native dialog
		// asks first, where confirming calls exit (handled by ExitNotifier) and cancelling does
		// nothing.
		if (QuickSDK.getInstance().isShowExitDialog()) {
			Sdk.getInstance().exit(MainActivity.this);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出").setMessage("是否退出游戏?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Sdk.getInstance().exit(MainActivity.this);
								}
							}).setNegativeButton("取消", null).show();
		}
	}
	@Override  
    public void onBackPressed() {  
		try {
			// Back walks the web history first and offers to exit only at its start; any exception
			// also goes to the exit prompt.
			if (mWebView.canGoBack() ) {  
				mWebView.goBack();
	        }else {
	        	exitGame();
			}
		} catch (Exception e) {
			e.printStackTrace();
			exitGame();
		}
    }
	
	/**
	 * Runs on the UI thread; when the channel supports query 105, chenmi is "0" only if the result
	 * has both realName and resumeGame true, and "1" otherwise.
	 */
	private void antiindulgence() {
		runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 // 105: 防沉迷查询
				 if (Extend.getInstance().isFunctionSupported(105)) {
					 Extend.getInstance().callFunctionWithParamsCallBack(MainActivity.this, 105, new BaseCallBack() {

						 @Override
						 public void onSuccess(Object... args) {
							 if ((args != null) && (args.length > 0)) {
								 JSONObject jsonObject = (JSONObject) args[0];
								 Log.d("json", "=========="+jsonObject.toString());
								 try {
									String userid = jsonObject.getString("uid");
									// The age and other values are discarded, but a missing key
									// still throws, and the empty catch then sends nothing.
									jsonObject.getInt("age");
									boolean realname = jsonObject.getBoolean("realName");
									boolean resumegame = jsonObject.getBoolean("resumeGame");
									jsonObject.getString("other");
									  if (realname&&resumegame) {
										  sendLoginDataToJs(userid, "0");
										} else {
											sendLoginDataToJs(userid, "1");
										}

								} catch (JSONException e) {
								}
							 }
						 }

						 @Override
						 public void onFailed(Object... args) {
							 // On failure, or when the query is unsupported, the current SDK
							 // user's UID is sent with chenmi "0".
							 sendLoginDataToJs(User.getInstance().getUserInfo()	.getUID(), "0");
						 }
					 });
				 } else {
					 // 渠道不支持防沉迷查询
					 sendLoginDataToJs(User.getInstance().getUserInfo().getUID(), "0");
				 }
			 }
		 });
	}

	// Activity 生命周期
	@Override
	protected void onStart() {
		// Each lifecycle callback calls super first and then forwards the same event to the SDK.
		super.onStart();
		Sdk.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Sdk.getInstance().onRestart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Sdk.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sdk.getInstance().onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Sdk.getInstance().onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// The web view is detached from the layout before it is torn down; errors during
			// teardown are ignored and the field is cleared.
			layout.removeView(mWebView);
			try {
				mWebView.stopLoading();
				mWebView.removeAllViews();
				mWebView.clearHistory();
				mWebView.destroy();
			} catch (Throwable e) {
			}
			mWebView = null;
		}
		Sdk.getInstance().onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded so the SDK can handle its own screens.
		Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
