/*
 * Downloads through FileAsyncTask's work unchanged; the constructor only forwards its context and
 * listener.
 */
package com.valvavia.internet;

import android.content.Context;

import com.valvavia.api.OnLoadDataListener;

/**
 * 下载图片，与 FileAsyncTask 相同
 */
public class BitmapAsyncTask extends FileAsyncTask {

	public BitmapAsyncTask(Context context, OnLoadDataListener linstener) {
		super(context, linstener);
	}
}
