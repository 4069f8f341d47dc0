package com.tencent.ysdk.module.bugly;

/**
 * Stand-in for YSDK's crash report listener; the stand-in never crashes, so it is never asked.
 */
public interface BuglyListener {
	byte[] OnCrashExtDataNotify();

	String OnCrashExtMessageNotify();
}
