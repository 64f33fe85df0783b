/*
 * Sends HTTP requests and hands each result to a caller's Handler as a Message carrying the
 * caller's code. Get and Post go through one static AsyncHttpClient whose callbacks build the
 * message, while each sendXxx method starts a fresh worker thread that opens its own connection,
 * blocks on the reply and posts the message from that thread. The Basic-auth threads put the given
 * content after "Basic " in the Authorization header, and the POST and PUT threads send a
 * JSONObject's text as a UTF-8 body. URLs and bodies are logged only while KF5Application reports
 * print logging on, and isNetwork is a separate connectivity check.
 */
package com.valvavia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.HttpParamsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Requests either go through a shared AsyncHttpClient or a new thread per call. Results reach the
 * caller as a Message on the given Handler, with the caller's code in what and the response text
 * in obj, which is null when no reply came.
 */
public class HttpUtil {
	// 定义一个static的AsyncHttpClient实例对象
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	/**
	 * 
	 * 方法功能说明:get请求
	 * 
	 */
	public static void Get(final Context context, String urlString,
			final Handler handler, final int handleCode) {
		// The call returns at once; the caller learns the outcome only through a message with
		// handleCode arriving on the handler.
		httpClient.get(context, urlString, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// On failure a toast is shown, and the handler receives the error body, which may be null.
				Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
				handler.sendMessage(handler.obtainMessage(handleCode, responseString));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// 将数据放到message中，并传送出去
				Message msg = new Message();
				// Success puts the response text in obj and the caller's code in what, the same
				// shape the thread-based requests use.
				msg.obj = responseString;
				msg.what = handleCode;
				handler.sendMessage(msg);

			}

		});

	}

	/**
	 * 
	 * 方法功能说明:post请求
	 * 
	 */
	public static void Post(Context mContext, String urlString,
			RequestParams params, final Handler handler, final int handleCode) {
		// Prints the URL to standard output on every call, whereas the threads log only when print
		// logging is on.
		System.out.println("这里是url" + urlString);
		// Success and failure build identical messages, so a receiver can tell them apart only by
		// obj, which on failure holds the error body or null; unlike Get, no toast is shown.
		httpClient.post(mContext, urlString, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// 创建消息，并存放结果
						Message msg = new Message();
						msg.obj = responseString;
						msg.what = handleCode;
						// 由handler将消息发出
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						// 创建消息，并存放结果
						Message msg = new Message();
						msg.obj = responseString;
						msg.what = handleCode;
						// 由handler将消息发出
						handler.sendMessage(msg);
					}
				});

	}

	/**
	 * 
	 * 带Basic认证的GET请求线程
	 * 
	 */
	private static class GetThread extends Thread {
		/**
		 * Text placed after "Basic " in the Authorization header, used exactly as passed with no
		 * encoding applied here.
		 */
		private String url;
		private String content;
		private Handler handler;
		/**
		 * Becomes Message.what both for the body message and for the empty message sent when an
		 * exception occurs.
		 */
		private int requestCode;

		/**
		 * 
		 * 方法功能说明:初始化参数值
		 * 
		 */
		public GetThread(String url, String content, Handler handler,
				int requestCode) {
			this.url = url;
			this.content = content;
			this.handler = handler;
			this.requestCode = requestCode;
		}

		@Override
		public void run() {
			// The thread sends the body for any HTTP status.
			super.run();
			HttpResponse response = null;
			// A new DefaultHttpClient per request, so no connection or cookie state is shared with
			// the static AsyncHttpClient or with other calls.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Authorization", "Basic " + content);
			try {
				if (KF5Application.getInstance().isPrintLog()) {
					Log.i("这里是地址：", url);
				}
				response = httpClient.execute(httpGet);
				// The entity is read fully into bytes, and new String decodes them with the
				// platform default charset, not a charset from the response headers.
				byte[] rByte = EntityUtils.toByteArray(response.getEntity());
				Message message = new Message();
				message.what = requestCode;
				message.obj = new String(rByte);
				handler.sendMessage(message);
				if (KF5Application.getInstance().isPrintLog()) {
					Log.i("Data", new String(rByte));
				}
			} catch (Exception e) {
				// Any exception, such as a failed connection, yields a message with this code and
				// a null obj, which is how a caller detects that no reply came.
				handler.sendEmptyMessage(requestCode);
			}
		}

	}

	/**
	 * 
	 * 带Basic认证、以JSON为请求体的POST请求线程
	 * 
	 */
	private static class PostThread extends Thread {
		private String url;
		private String content;
		private Handler handler;
		private int code;
		/**
		 * Its toString() output becomes the request body.
		 */
		private JSONObject object;

		/**
		 * 
		 * 方法功能说明:初始化参数值
		 * 
		 */
		public PostThread(String url, String content, Handler handler,
				int code, JSONObject object) {
			this.url = url;
			this.content = content;
			this.handler = handler;
			this.code = code;
			this.object = object;
		}

		@Override
		public void run() {
			super.run();
			HttpResponse response = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Authorization", "Basic " + content);
			StringEntity stringEntity = null;
			try {
				// If this threw, the entity would stay null and the request would go out without a
				// body.
				stringEntity = new StringEntity(object.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPost.setEntity(stringEntity);
			if (KF5Application.getInstance().isPrintLog()) {
				Log.i("这里是地址：", url);
			}
			try {
				response = httpClient.execute(httpPost);
				byte[] rByte = EntityUtils.toByteArray(response.getEntity());
				Message message = new Message();
				message.what = code;
				message.obj = new String(rByte);
				handler.sendMessage(message);
				if (KF5Application.getInstance().isPrintLog()) {
					Log.i("Data", new String(rByte));
				}
			} catch (Exception e) {
				// As in GetThread, a thrown exception yields the caller's code with a null obj.
				handler.sendEmptyMessage(code);
			}
		}

	}

	/**
	 * 
	 * 带Basic认证、以JSON为请求体的PUT请求线程
	 * 
	 */
	private static class PutThread extends Thread {
		private String url;
		private String content;
		private Handler handler;
		private int requestCode;
		private JSONObject object;

		public PutThread(String url, String content, Handler handler,
				int requestCode, JSONObject object) {
			this.url = url;
			this.content = content;
			this.handler = handler;
			this.requestCode = requestCode;
			this.object = object;
		}

		@Override
		public void run() {
			super.run();
			HttpResponse response = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPut httpPut = new HttpPut(url);

			httpPut.setHeader("Authorization", "Basic " + content);
			StringEntity stringEntity = null;

			try {
				stringEntity = new StringEntity(object.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPut.setEntity(stringEntity);
			if (KF5Application.getInstance().isPrintLog()) {
				Log.i("这里是地址：", url);
			}
			try {
				response = httpClient.execute(httpPut);
				byte[] rByte = EntityUtils.toByteArray(response.getEntity());
				Message message = new Message();
				message.what = requestCode;
				message.obj = new String(rByte);
				// Unlike PostThread, the body is logged before the message is sent, so the log
				// line precedes the handler seeing the result.
				if (KF5Application.getInstance().isPrintLog()) {
					Log.i("Data", new String(rByte));
				}
				handler.sendMessage(message);
			} catch (Exception e) {
				handler.sendEmptyMessage(requestCode);
			}

		}

	}

	private static class PostWithMapThread extends Thread {
		private String address;
		private TreeMap<String, String> map;
		private Handler handler;
		private int code;

		public PostWithMapThread(String address, TreeMap<String, String> map,
				Handler handler, int code) {
			this.address = address;
			this.map = map;
			this.handler = handler;
			this.code = code;
		}

		@Override
		public void run() {
			super.run();
			// Without a usable network the thread stops here and sends what 0 instead of code, so
			// a caller must handle 0 as well as its own code.
			if (!KF5Application.getInstance().isNetworkUable()) {
				handler.sendEmptyMessage(0);
				return;
			}
			URL url = null;
			HttpURLConnection connection = null;
			DataOutputStream out = null;
			InputStream in = null;
			int res = 0;
			try {
				url = new URL(address);
				if (KF5Application.getInstance().isPrintLog()) {
					Log.i("这里是地址：", address);
				}
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.connect();
				out = new DataOutputStream(connection.getOutputStream());
				// The body is the string HttpParamsUtils.getMapParms builds from the map, encoded
				// as UTF-8; the TreeMap hands its entries over in sorted key order.
				out.write(HttpParamsUtils.getMapParms(map)
						.getBytes("utf-8"));
				out.flush();
				// Writing completes before getResponseCode, which reads the server's status for
				// the request just sent.
				out.close();
				res = connection.getResponseCode();
				in = connection.getInputStream();
				// Status 200 delivers the body; any failure (an error status throws here) a null obj.
				if (res == HttpURLConnection.HTTP_OK) {
					// Utils.getInputStream turns the stream into the String sent as obj; a status
					// other than 200 that does not throw, such as 201, sends no message at all.
					String data = Utils.getInputStream(in);
					Message message = new Message();
					message.what = code;
					message.obj = data;
					handler.sendMessage(message);
					if (KF5Application.getInstance().isPrintLog()) {
						Log.i("Data", data);
					}
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(code);
			} finally {
				// Runs on every path once the connection exists, releasing it even when writing or
				// reading threw.
				if (connection != null) {
					connection.disconnect();
				}
			}

		}

	}

	/**
	 * 
	 * 发送带Basic认证的GET请求
	 * 
	 */
	public static void sendGetRequest(String url, String content,
			Handler handler, int requestCode) {
		// Returns immediately; the result arrives later on the handler, sent from the new thread.
		new GetThread(url, content, handler, requestCode).start();
	}

	/**
	 * 
	 * 发送带Basic认证的POST请求
	 * 
	 */
	public static void sendPostRequest(String url, String content,
			JSONObject object, Handler handler, int code) {
		// The constructor takes object last, after code, while this method takes it before
		// handler.
		new PostThread(url, content, handler, code, object).start();
	}

	/**
	 * 
	 * 发送带Basic认证的PUT请求
	 * 
	 */
	public static void sendPutRequest(String url, String content,
			Handler handler, int code, JSONObject object) {
		// Here object comes last in the public signature, unlike sendPostRequest, so callers must
		// mind the argument order.
		new PutThread(url, content, handler, code, object).start();
	}

	/**
	 * 
	 * 以表单参数发送POST请求
	 * 
	 */
	public static void sendPostRequestWithMap(String address,
			TreeMap<String, String> map, Handler handler, int code) {
		// Check the handler for what 0 too, since the thread sends that when no network is usable.
		new PostWithMapThread(address, map, handler, code).start();
	}

	/**
	 * 
	 * 方法功能说明: 通过ConnectivityManager判断当前网络是否可用
	 * 
	 */
	public static boolean isNetwork(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when the service is missing or there is no active network; otherwise the
		// active network's isAvailable decides.
		if (cm == null) {
			return false;
		}
		if (cm.getActiveNetworkInfo() == null) {
			return false;
		} else {
			return cm.getActiveNetworkInfo().isAvailable();
		}
	}
}
