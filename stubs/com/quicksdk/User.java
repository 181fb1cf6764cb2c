// QuickSDK 替身（渠道SDK未在仓库中提供；登录服务不在此重建）：本地账号登录、注销与角色上报
package com.quicksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {
	private static final User instance = new User();
	private UserInfo userInfo;
	private GameRoleInfo gameRoleInfo;

	public static User getInstance() {
		return instance;
	}

	// 登录界面之后才返回：约一秒后在主线程回调本地账号
	public void login(Activity activity) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				UserInfo info = new UserInfo();
				// Every login yields this one fixed account instead of a channel account.
				info.setUID("10001");
				info.setUserName("local");
				userInfo = info;
				QuickSDK.getInstance().getLoginNotifier().onSuccess(info);
			}
		}, 1000);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void logout(Activity activity) {
		userInfo = null;
		QuickSDK.getInstance().getLogoutNotifier().onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
		// Only stores and logs the role; nothing is reported to the channel.
		gameRoleInfo = roleInfo;
		Log.d("QuickSDK", "setGameRoleInfo isCreate=" + isCreate + " serverID=" + roleInfo.getServerID() + " roleID="
				+ roleInfo.getGameRoleID() + " roleName=" + roleInfo.getGameRoleName() + " level=" + roleInfo.getGameUserLevel());
	}
}
