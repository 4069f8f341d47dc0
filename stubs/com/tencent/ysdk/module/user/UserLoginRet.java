package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's sign-in answer: flag 0 is a signed-in user.
 */
public class UserLoginRet {
	public int flag;
	public String open_id;
	public String pf;
	public String pf_key;
	private final String accessToken;
	private final String payToken;

	public UserLoginRet(int flag, String openId, String accessToken, String payToken, String pf, String pfKey) {
		this.flag = flag;
		this.open_id = openId;
		this.accessToken = accessToken;
		this.payToken = payToken;
		this.pf = pf;
		this.pf_key = pfKey;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getPayToken() {
		return payToken;
	}
}
