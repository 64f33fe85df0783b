/*
 * Downloads a file through FileAsyncTask's work unchanged; the constructor only forwards its
 * context and listener.
 */
package com.valvavia.internet;

import android.content.Context;

import com.valvavia.api.OnLoadDataListener;

/**
 * 下载表情，与 FileAsyncTask 相同
 */
public class DownExpressionAsyncTask extends FileAsyncTask {

	public DownExpressionAsyncTask(Context context, OnLoadDataListener linstener) {
		super(context, linstener);
	}
}
