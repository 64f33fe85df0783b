/*
 * Sends a JSON body with HTTP PUT, under the application's stored Basic auth string, and turns the
 * reply into a MessageStatus. It keeps DataPostAsyncTask's construction and overrides only the
 * background work.
 */
package com.valvavia.internet;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.model.ItemType;
import com.valvavia.model.MessageStatus;
import com.valvavia.model.service.ParseCloud;
import com.valvavia.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * PUT 一个 JSON 请求体（带 Basic 认证），结果与 DataPostAsyncTask 一样回调
 */
public class DataPutAsyncTask extends DataPostAsyncTask {

	private Context mContext;

	public DataPutAsyncTask(Context context, OnLoadDataListener linstener) {
		super(context, linstener);
		mContext = context;
	}

	/**
	 * params[0] is the address, params[1] the JSON body.
	 */
	@Override
	protected MessageStatus doInBackground(String... params) {
		MessageStatus message = new MessageStatus();
		// Preset to 1 so that every failure exit returns an error status; a successful reply
		// returns the parsed object instead.
		message.setErrorStatus(1);
		// 如果网络不可用,返回错误信息
		if (!KF5Application.getInstance().isNetworkUable()) {
			message.setMessage(NetCloud.INSTANCE.getError(0, mContext));
			return message;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");
			connection.setRequestProperty("Authorization", "Basic " + KF5Application.getInstance().getBaseString());
			OutputStream out = connection.getOutputStream();
			// The body goes out as UTF-8 bytes, and the stream is closed before the response code
			// is read.
			out.write(params[1].getBytes("utf-8"));
			out.close();
			// Only status 200 is parsed. Any other code, an IOException or a JSONException falls
			// through to the generic error below.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String messageBody = Utils.getInputStream(connection.getInputStream());
				return (MessageStatus) ParseCloud.INSTANCE.getJsonObject(ItemType.MESSAGESTATUS, messageBody);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// Runs whether the request succeeded or failed, so the connection is released on
				// every path.
				connection.disconnect();
			}
		}
		message.setMessage(NetCloud.INSTANCE.getError(1, mContext));
		return message;
	}
}
