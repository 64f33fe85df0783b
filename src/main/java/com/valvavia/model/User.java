/*
 * Holds the user's display name and JWT token; the name labels the replies the details screen adds
 * itself.
 */
package com.valvavia.model;

/**
 * 登录后服务器返回的用户
 */
public class User {

	private String name;

	private String jwtToken;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJwtToken() {
		return jwtToken;
	}

	public void setJwtToken(String jwtToken) {
		this.jwtToken = jwtToken;
	}
}
