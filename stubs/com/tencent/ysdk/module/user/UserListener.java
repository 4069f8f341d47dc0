package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's sign-in listener.
 */
public interface UserListener {
	void OnLoginNotify(UserLoginRet ret);

	void OnRelationNotify(UserRelationRet ret);

	void OnWakeupNotify(WakeupRet ret);
}
