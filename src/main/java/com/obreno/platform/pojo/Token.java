package com.obreno.platform.pojo;

/**
 * The passport's login answer: the U9 user id, its token and the token's expiry time in ms.
 */
public class Token {
	private String userId;
	private String token;
	private String expiry;

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getExpiry() {
		return expiry;
	}

	@Override
	public String toString() {
		// The token itself stays out of the logs.
		return "Token{userId=" + userId + ", expiry=" + expiry + "}";
	}
}
