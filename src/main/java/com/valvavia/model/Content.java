package com.valvavia.model;

/**
 * 应用保存的内容
 */
public class Content {
}
