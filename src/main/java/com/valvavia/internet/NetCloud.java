package com.valvavia.internet;

import android.content.Context;
import android.content.res.Resources;

import com.valvavia.api.OnLoadDataListener;
import com.valvavia.utils.ResourceIDFinder;

/**
 * 统一请求，处理结果 <br>
 */
public enum NetCloud {

	// 建立实例
	INSTANCE;

	/**
	 * post 方式请求统一处理
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 */
	public void sendPostRequest(Context context, String url, String params, OnLoadDataListener linstener) {

		DataPostAsyncTask post = new DataPostAsyncTask(context,linstener);
		post.execute(url, params);
		System.out.println(url + "=====");
	}
	
	public void sendMarkPostRequest(Context context, String url,String params, OnLoadDataListener linstener) {
		new MarkDataPostAsyncTask(context,linstener).execute(url, params);
		System.out.println(url + "=====");
	}
	

	/**
	 * PUT 方式请求统一处理
	 * 
	 * @param body
	 *            JSON 请求体
	 */
	public void sendPutRequest(Context context, String url, String body, OnLoadDataListener linstener) {
		new DataPutAsyncTask(context, linstener).execute(url, body);
	}

	/**
	 * GET 方式请求统一处理
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求地址
	 */
	public void sendGetRequest(Context context, String url, OnLoadDataListener linstener) {

		DataGetAsyncTask get = new DataGetAsyncTask(context,linstener);
		System.out.println("这里是get请求的url"+url);
		get.execute(url);
	}
	
	/**
	 * GET 方式请求统一处理
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求地址
	 */
	public void sendGetBitmapRequest(Context context, String url, OnLoadDataListener linstener) {

		BitmapAsyncTask bitmap = new BitmapAsyncTask(context,linstener);
		if(url.startsWith("http")){
			bitmap.execute(url);
			System.out.println(url);
		}
	}
	
	/**
	 * GET 方式请求统一处理
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求地址
	 */
	public void sendGetExpressionRequest(Context context, String url, OnLoadDataListener linstener) {

		DownExpressionAsyncTask downExpression = new DownExpressionAsyncTask(context,linstener);
		if(url.startsWith("http")){
			downExpression.execute(url);
		}
	}
	
	/**
	 * GET 方式请求统一处理
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求地址
	 */
	public void sendGetFileRequest(Context context, String url, String name,OnLoadDataListener linstener) {

		FileAsyncTask file = new FileAsyncTask(context,linstener);
		if(url.startsWith("http")){
			file.execute(url);
		}
	}

	/**
	 * @param err
	 * @param context
	 * @return
	 */
	public String getError(int err, Context context) {
		Resources re = context.getResources();

		if (err == 0) {
			return re.getString(ResourceIDFinder.getResStringID("net_enable"));
		} else if (err == 1) {
			return re.getString(ResourceIDFinder.getResStringID("server_unsul"));
		}
		return null;
	}
}
