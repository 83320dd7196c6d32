package com.elvavik.icareall.entity;

/**
 * A member's contact, sent to the server as the "memberinfo" settings.
 */
public class UserInfo {
	private String userId;
	private String phone;
	private String email;

	public UserInfo(String userId, String phone, String email) {
		this.userId = userId;
		this.phone = phone;
		this.email = email;
	}
}
