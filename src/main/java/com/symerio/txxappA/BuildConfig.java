package com.symerio.txxappA;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
