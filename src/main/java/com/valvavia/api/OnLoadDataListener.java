/*
 * One callback that takes the MessageStatus a network task produces.
 */
package com.valvavia.api;

import com.valvavia.model.MessageStatus;

/**
 * 网络请求结果回调，在主线程调用
 */
public interface OnLoadDataListener {

	void onLoadData(MessageStatus messageStatus);
}
