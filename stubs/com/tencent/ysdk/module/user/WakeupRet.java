package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's wake-up answer, which the stand-in never gives.
 */
public class WakeupRet {
	public int flag;
}
