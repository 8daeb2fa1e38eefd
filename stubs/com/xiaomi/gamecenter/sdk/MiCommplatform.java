// Stand-in for the Xiaomi game center SDK: no account or billing service is behind it.
// Sign-in answers what setLoginResult set (until then -102, failed); a purchase answers unpaid (-18003)
// unless a test's own call to setPayResult set another code.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiCommplatform {

	private static final MiCommplatform instance = new MiCommplatform();
	private static MiAppInfo appInfo;
	private static int loginCode = -102;
	private static MiAccountInfo loginAccount;
	private static int payCode = -18003;

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public static MiAppInfo getAppInfo() {
		return appInfo;
	}

	public static void setLoginResult(int code, MiAccountInfo account) {
		loginCode = code;
		loginAccount = account;
	}

	public static void setPayResult(int code) {
		payCode = code;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(loginCode, loginAccount);
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline info, OnPayProcessListener listener) throws Exception {
		if (info.getCpOrderId() == null || info.getCpOrderId().isEmpty()) {
			throw new IllegalArgumentException("no order id");
		}
		listener.finishPayProcess(payCode);
	}
}
