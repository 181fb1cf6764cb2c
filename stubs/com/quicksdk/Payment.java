// QuickSDK 替身（渠道SDK未在仓库中提供；支付服务不在此重建）：不收款，每笔订单都回调未支付
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
	private static final Payment instance = new Payment();

	public static Payment getInstance() {
		return instance;
	}

	public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
		Log.d("QuickSDK", "pay cpOrderID=" + orderInfo.getCpOrderID());
		// Calls back synchronously, before pay returns, and no payment screen appears.
		QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "未支付", "");
	}
}
