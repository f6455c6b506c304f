/*
 * Mutable holder for a user's uid and username, both null until set.
 */
package com.k168.futurenetwork.model;

public class UserInfo {

	private String uid;
	private String username;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
