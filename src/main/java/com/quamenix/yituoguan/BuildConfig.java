package com.quamenix.yituoguan;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
