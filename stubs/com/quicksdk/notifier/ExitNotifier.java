// QuickSDK 替身（渠道SDK未在仓库中提供）：退出结果回调
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
