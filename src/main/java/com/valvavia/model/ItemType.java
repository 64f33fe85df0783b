package com.valvavia.model;

/**
 * ParseCloud 可解析的数据类型
 */
public enum ItemType {
	MESSAGESTATUS
}
