/*
 * Sends its request exactly as DataPostAsyncTask does; this subclass only forwards its constructor
 * arguments.
 */
package com.valvavia.internet;

import android.content.Context;

import com.valvavia.api.OnLoadDataListener;

/**
 * 打标请求，与 DataPostAsyncTask 的 post 相同
 */
public class MarkDataPostAsyncTask extends DataPostAsyncTask {

	public MarkDataPostAsyncTask(Context context, OnLoadDataListener linstener) {
		super(context, linstener);
	}
}
