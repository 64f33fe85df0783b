/*
 * Carries the server's token for one uploaded file, later sent with a reply.
 */
package com.valvavia.model;

/**
 * 上传后的附件
 */
public class Attachment {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
