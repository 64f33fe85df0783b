/*
 * Result of one parsed server reply. ParseCloud sets the error flag and message from the reply,
 * and callers such as the details screen check the flag before reading their data.
 */
package com.valvavia.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 一次请求的结果：errorStatus 为 0 表示成功，1 表示失败
 */
public class MessageStatus {

	private int errorStatus;

	private String message;

	/**
	 * Keeps the whole reply, so each caller reads its own keys from it, such as "comments".
	 */
	private JSONObject jsonObject;

	public int getErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(int errorStatus) {
		this.errorStatus = errorStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
