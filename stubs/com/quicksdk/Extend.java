// QuickSDK 替身（渠道SDK未在仓库中提供）：默认无子渠道（测试可设定），不支持扩展功能
package com.quicksdk;

import android.app.Activity;

public class Extend {
	private static final Extend instance = new Extend();
	private int channelType = 0;

	public static Extend getInstance() {
		return instance;
	}

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public boolean isFunctionSupported(int funcType) {
		return false;
	}

	public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack) {
		callBack.onFailed("不支持的功能: " + funcType);
	}
}
