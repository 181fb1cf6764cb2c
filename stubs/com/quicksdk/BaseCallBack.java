// QuickSDK 替身（渠道SDK未在仓库中提供）：扩展功能的回调
package com.quicksdk;

public interface BaseCallBack {
	void onSuccess(Object... args);

	void onFailed(Object... args);
}
