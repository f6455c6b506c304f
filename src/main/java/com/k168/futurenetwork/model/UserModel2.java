/*
 * Wraps a UserInfo in a data field, with a getter only.
 */
package com.k168.futurenetwork.model;

/**
 * 论坛登录接口的返回：data为登录成功的用户，失败时为空
 */
public class UserModel2 {

	private UserInfo data;

	public UserInfo getData() {
		return data;
	}
}
