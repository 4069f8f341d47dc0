package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's wake-up answer: 3302 nothing to do, 3303 another account is signed in.
 */
public class WakeupRet {
	public int flag;
}
