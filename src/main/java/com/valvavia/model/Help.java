package com.valvavia.model;

/**
 * 帮助中心的条目
 */
public class Help {
}
