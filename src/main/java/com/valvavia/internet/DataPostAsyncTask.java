/*
 * Sends one HTTP POST in the background and hands the parsed MessageStatus to a listener on the
 * main thread. params[0] is the URL and params[1] the request body, in the order
 * NetCloud.sendPostRequest passes them. Unlike the GET task it sends no Authorization header; it
 * attaches the stored cookie and, on a successful reply while no cookie is stored, captures the
 * PHPSESSID Set-Cookie header into KF5Application so later GET and POST requests reuse that
 * session. Network, status and parse failures become a MessageStatus with error status 1.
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

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 请求数据回调通知 <br>
 */
public class DataPostAsyncTask extends AsyncTask<String, Integer, MessageStatus> {

	private OnLoadDataListener linstener;
	private Context mContext;

	/**
	 * 异步任务构造函数
	 */
	public DataPostAsyncTask(Context context, OnLoadDataListener linstener) {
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
			// Error code 0 selects the network-unavailable string; code 1 elsewhere selects the
			// server-failure string.
			message.setMessage(NetCloud.INSTANCE.getError(0, mContext));
			System.out.println("走的这里");
			return message;
		}
		System.out.println("走这里");
		URL url = null;
		HttpURLConnection connection = null;
		int responseCode = 0;
		try {
			// 解析URL字符串
			url = new URL(params[0]);

			// 打开连接
			connection = (HttpURLConnection) url.openConnection();
			// 设置允许连接输出
			connection.setDoOutput(true);
			// 允许输入
			connection.setDoInput(true);// 指示应用程序要从 URL 连接读取数据
			// 设置Post方法
			connection.setRequestMethod("POST");
			// 设置不使用缓存
			connection.setUseCaches(false);
			// Only a non-empty stored cookie is sent; before the first session capture the request
			// goes without one.
			if (KF5Application.getInstance().getCookieStore() != null
					&& KF5Application.getInstance().getCookieStore().length() > 0) {
				connection.setRequestProperty("Cookie", KF5Application.getInstance().getCookieStore());
				System.out.println("cookie——post");
			}
			// 连接
			connection.connect();
			// 建立数据输出流
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// 转码请求参数
			String body = params[1];
			// The body is written as UTF-8 bytes exactly as given, so any encoding of its values
			// is done by the caller, for example through HttpParamsUtils.
			out.write(body.getBytes("utf-8"));
			// 输出完成
			out.flush();
			// 关闭输出流
			out.close();
			// 请求
			responseCode = connection.getResponseCode();
			// 读取响应
			InputStream is = connection.getInputStream();
			// The input stream is opened before this check; HttpURLConnection throws IOException
			// from getInputStream for error statuses (400 and above), so such replies usually land
			// in the IOException handler rather than the else branch, with the same message.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String messageBody = Utils.getInputStream(is);
				Log.i("Dream", messageBody);
				message = (MessageStatus) ParseCloud.INSTANCE.getJsonObject(ItemType.MESSAGESTATUS, messageBody);
				System.out.println("asdasdasd" + message.getErrorStatus());
				// Capturing happens only while no cookie is stored, so a stored cookie is never
				// replaced by this task.
				if (message.getErrorStatus() == 0 && KF5Application.getInstance().getCookieStore() == null) {// 请求登录的时候获取cookie
					Map<String, List<String>> responseHeaders = connection.getHeaderFields();
					List<String> seString = responseHeaders.get("Set-Cookie");
					System.out.println("这里是cookie" + seString);
					// A reply without a cookie leaves none stored.
					for (int i = seString == null ? -1 : seString.size() - 1; i >= 0; i--) {
						// Headers are scanned from last to first and the first one starting with
						// "PHPSESSID" wins; the whole header value, attributes included, is stored
						// as the cookie.
						if (seString.get(i).startsWith(HttpParamsUtils.PHPSESSID)) {
							KF5Application.getInstance().setCookieStore(seString.get(i));
							System.out.println("这里是session");
							break;
						}
					}
					System.out.println("继续");
				}
			} else {
				message = new MessageStatus();
				message.setErrorStatus(1);
				message.setMessage(NetCloud.INSTANCE.getError(1, mContext));
				System.out.println("呵呵");
			}
		} catch (IOException e) {
			e.printStackTrace();
			message = new MessageStatus();
			message.setErrorStatus(1);
			message.setMessage(NetCloud.INSTANCE.getError(1, mContext));
		} catch (JSONException e) {
			e.printStackTrace();
			message = new MessageStatus();
			message.setErrorStatus(1);
			message.setMessage(NetCloud.INSTANCE.getError(1, mContext));
		} finally {
			// Runs on success and on the caught failures, releasing the connection before the
			// result is returned.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return message;
	}

	/**
	 * 运行在主线程的方法 通知回调
	 */
	@Override
	protected void onPostExecute(MessageStatus result) {
		super.onPostExecute(result);
		// The listener, when set, is called on the main thread with the result built above.
		if ((result != null) && (linstener != null)) {
			linstener.onLoadData(result);
		}
	}
}
