// Stand-in for the Xiaomi game center SDK: the app info handed to MiCommplatform.Init.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {

	private long appId;
	private String appKey;
	private MiGameType appType;
	private PayMode payMode;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppType(MiGameType appType) {
		this.appType = appType;
	}

	public MiGameType getAppType() {
		return appType;
	}

	public void setPayMode(PayMode payMode) {
		this.payMode = payMode;
	}

	public PayMode getPayMode() {
		return payMode;
	}
}
