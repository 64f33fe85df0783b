/*
 * Runs one HTTP GET in the background and hands the parsed MessageStatus to a listener on the main
 * thread. doInBackground checks connectivity, sends the stored cookie and a Basic Authorization
 * header taken from KF5Application, and parses a 200 reply body into MessageStatus through
 * ParseCloud. The failure paths handled here (no network, a non-200 status, caught URL, I/O or
 * JSON errors) produce a MessageStatus with error status 1 and a localized message from
 * NetCloud.getError.
 */
package com.valvavia.internet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.model.ItemType;
import com.valvavia.model.MessageStatus;
import com.valvavia.model.service.ParseCloud;
import com.valvavia.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 请求数据回调通知 <br>
 */
public class DataGetAsyncTask extends AsyncTask<String, Integer, MessageStatus> {

	private OnLoadDataListener linstener;
	private Context mContext;

	/**
	 * 异步任务构造函数
	 */
	public DataGetAsyncTask(Context context, OnLoadDataListener linstener) {
		this.linstener = linstener;
		mContext = context;
	}

	/**
	 * 异步任务开始的时候调用的方法
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * 后台运行的方法 可以运行非主线程，处理异步任务
	 */

	@Override
	protected MessageStatus doInBackground(String... params) {
		// 代表执行成功或失败，1表示异常
		MessageStatus message = null;
		// 如果网络不可用,返回错误信息
		if (!KF5Application.getInstance().isNetworkUable()) {
			message = new MessageStatus();
			message.setErrorStatus(1);
			// Error code 0 selects the network-unavailable string; code 1, used for the other
			// failures, selects the server-failure string.
			message.setMessage(NetCloud.INSTANCE.getError(0, mContext));
			return message;
		}

		HttpURLConnection connection = null;
		URL url = null;
		int responseCode = 0;
		try {
			// 解析URL字符串
			url = new URL(params[0]);
			// 打开连接
			connection = (HttpURLConnection) url.openConnection();
			// 设置请求方法为Get
			connection.setRequestMethod("GET");
			// GET 不写请求体：允许输出会让连接改用 POST
			connection.setDoOutput(false);
			// 设置不使用缓存
			connection.setUseCaches(false);
			// 设置超时时限
			connection.setReadTimeout(15000);
			// 设置连接输入
			connection.setDoInput(true);
			// A cookie is sent only once a non-empty value is stored, which the POST task does
			// after a successful reply.
			if (KF5Application.getInstance().getCookieStore() != null
					&& KF5Application.getInstance().getCookieStore().length() > 0) {
				connection.setRequestProperty("Cookie", KF5Application.getInstance().getCookieStore());
			}
			// The value from getBaseString() is appended verbatim after "Basic ".
			connection.addRequestProperty("Authorization", "Basic " + KF5Application.getInstance().getBaseString());
			// 请求网络
			responseCode = connection.getResponseCode();
			// 返回成功，读数据
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String messageBody = Utils.getInputStream(connection.getInputStream());
				Log.i("Dream", messageBody);
				// A null from the parser is caught by the fallback below, so the listener still
				// gets an error result.
				message = (MessageStatus) ParseCloud.INSTANCE.getJsonObject(ItemType.MESSAGESTATUS, messageBody);
			} else {
				message = new MessageStatus();
				message.setErrorStatus(1);
				message.setMessage(NetCloud.INSTANCE.getError(1, mContext));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 连接或解析失败时同样回调错误信息
		if (message == null) {
			message = new MessageStatus();
			message.setErrorStatus(1);
			message.setMessage(NetCloud.INSTANCE.getError(1, mContext));
		}
		return message;
	}

	/**
	 * 运行在主线程的方法 通知回调
	 */
	@Override
	protected void onPostExecute(MessageStatus result) {
		super.onPostExecute(result);
		// The fallback above keeps result from being null, so in practice the callback is skipped
		// only when no listener was given.
		if ((result != null) && (linstener != null)) {
			linstener.onLoadData(result);
		}
	}
}
