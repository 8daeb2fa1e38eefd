package com.dravalix.qumopaopao.mi;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
