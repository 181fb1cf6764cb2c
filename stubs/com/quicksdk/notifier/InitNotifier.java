// QuickSDK 替身（渠道SDK未在仓库中提供）：初始化结果回调
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
