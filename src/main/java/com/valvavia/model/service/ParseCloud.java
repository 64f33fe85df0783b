/*
 * Turns a reply body into a model object chosen by ItemType. For MESSAGESTATUS it parses the body
 * once and wraps the result in a MessageStatus. Parse failures reach the caller as JSONException.
 */
package com.valvavia.model.service;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.model.Fields;
import com.valvavia.model.ItemType;
import com.valvavia.model.MessageStatus;

/**
 * 统一解析服务器返回的数据
 */
public enum ParseCloud {

	INSTANCE;

	/**
	 * Bad JSON, or an empty body, throws fastjson's JSONException, which the callers catch.
	 */
	public Object getJsonObject(ItemType type, String body) {
		switch (type) {
		case MESSAGESTATUS:
			JSONObject object = JSONObject.parseObject(body);
			// parseObject gives null for an empty body, so this check turns that case into the
			// same exception that bad JSON raises.
			if (object == null) {
				throw new JSONException("empty reply");
			}
			MessageStatus status = new MessageStatus();
			// getIntValue yields 0 for a missing key, so a reply without the error field reads as
			// success.
			status.setErrorStatus(object.getIntValue(Fields.ERROR_TAG));
			status.setMessage(object.getString(Fields.MSG_TAG));
			status.setJsonObject(object);
			return status;
		}
		return null;
	}
}
