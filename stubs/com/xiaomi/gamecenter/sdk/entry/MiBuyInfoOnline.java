// Stand-in for the Xiaomi game center SDK: an online purchase.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfoOnline {

	private String cpOrderId;
	private String cpUserInfo;
	private int miBi;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setMiBi(int miBi) {
		this.miBi = miBi;
	}
}
