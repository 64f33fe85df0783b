/*
 * Holds the app id, login email and password, and help address, each set separately through its
 * own setter.
 */
package com.valvavia.model;

/**
 * KF5SDKConfig.init 保存的用户信息
 */
public class UserInfo {

	private String app_id;

	private String email;

	private String password;

	private String helpAddress;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setHelpAddress(String helpAddress) {
		this.helpAddress = helpAddress;
	}
}
