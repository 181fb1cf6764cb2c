// QuickSDK 替身（渠道SDK未在仓库中提供）：注销结果回调
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
