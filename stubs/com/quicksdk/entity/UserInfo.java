// QuickSDK 替身（渠道SDK未在仓库中提供）：登录账号信息
package com.quicksdk.entity;

public class UserInfo {
	private String uid;
	private String userName;

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
