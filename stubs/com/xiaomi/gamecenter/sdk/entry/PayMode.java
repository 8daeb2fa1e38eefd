// Stand-in for the Xiaomi game center SDK: the pay mode.
package com.xiaomi.gamecenter.sdk.entry;

public enum PayMode {
	custom
}
