package com.braridex.B20;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
