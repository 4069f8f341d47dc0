package com.ixdedex.wzqy.main;

/** Automatically generated file. DO NOT MODIFY. */
public final class BuildConfig {
	public static final boolean DEBUG = true;
}
