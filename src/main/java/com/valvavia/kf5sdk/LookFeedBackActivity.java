/*
 * Lists the user's feedback requests. Each onResume shows a progress dialog and loads the list.
 * When no base string is stored, it first posts the stored email, password and app id to the user
 * endpoint as handler code 10000, builds a Basic credential from the returned JWT, saves it and
 * then requests the list as code 1. With a base string already stored, it requests the list
 * directly. The handler replaces the list contents and refreshes the adapter, tapping a row opens
 * its details, and the contact text opens the feedback form.
 */
package com.valvavia.kf5sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.adapter.FeedBackAdapter;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Fields;
import com.valvavia.model.Request;
import com.valvavia.model.User;
import com.valvavia.model.UserInfo;
import com.valvavia.modelservice.EntityBuilder;
import com.valvavia.utils.HttpUtil;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.view.MessageBox;
import com.valvavia.view.ProgressDialogView;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 查看我的请求记录
 *
 */
public class LookFeedBackActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView imgBack;// 返回
	private ListView listview;
	private TextView tvConnectUs;
	/**
	 * Owned by the adapter as its data, so it is cleared and refilled in place rather than
	 * replaced, and the adapter keeps seeing it.
	 */
	private List<Request> lists;// 用来装数据的
	private FeedBackAdapter adapter;
	private ProgressDialogView dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(this);
		int resLayoutID = ResourceIDFinder.getResLayoutID("activity_look_feed_back");
		if (resLayoutID > 0) {
			setContentView(resLayoutID);
		}
		initWidgets();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list each time the screen returns to
		// the front, for example after the feedback form closes.
		initDatas();
	}

	// 联网获取数据
	private void initDatas() {
		showDialog("正在加载...");
		// A null or empty base string means no credential exists yet, for example right after
		// KF5SDKConfig.init clears it, so a login must come first.
		if(TextUtils.equals(KF5Application.getInstance().getBaseString(), null) || TextUtils.equals(KF5Application.getInstance().getBaseString(), "")) {
			UserInfo person = KF5Application.getInstance().getPerson();
			RequestParams params = new RequestParams();
			if(person!=null) {
				// The email is sent only when it is not the empty string, while the password and
				// app id are always put.
				if(!TextUtils.equals("", person.getEmail())) {
					params.put("email", person.getEmail());
				}
				params.put(Fields.PASSWORD_TAG, person.getPassword());
				params.put(Fields.APP_ID, person.getApp_id());
				// Kept so that code 10000 can put the app id in front of the returned token.
				app_id = person.getApp_id();
				HttpUtil.Post(this, SDKInterface.getUser(), params, handler, 10000);
			} else {
				// No stored user: nothing is sent, so nothing is loading.
				closeDialog();
			}
		} else {
			HttpUtil.sendGetRequest(SDKInterface.getOrderList(), KF5Application.getInstance().getBaseString(),
					handler, 1);
		}
	}
	
	/**
	 * Set only on the login path, just before the login request is sent.
	 */
	private String app_id;
	/**
	 * Runs a GET on its own thread with a Basic Authorization header built from the given base
	 * string, and posts the body to the handler as code 1. The body is decoded with the platform's
	 * default charset. Any exception is dropped, so no message is sent.
	 */
	private class MyThread extends Thread {
		private String url ;
		private String content ;
		public MyThread(String url,String content) {
			this.url = url;
			this.content = content;
		}
		@Override
		public void run() {
			super.run();
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			request.setHeader("Authorization", "Basic "+content);
			HttpResponse response = null;
			try {
				response = client.execute(request);
				HttpEntity entity = response.getEntity();
				byte[] data = EntityUtils.toByteArray(entity);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = new String(data);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// 请求失败时忽略
			} 
		}
	}

	
	/**
	 * 显示进度条，正在加载
	 * 
	 * @param content
	 */
	public void showDialog(String content) {
		if (dialog == null) {
			dialog = new ProgressDialogView(this);
		}
		// Text is set only when the dialog is not already showing, so a second call while it is
		// visible keeps the earlier text.
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setText(content);
		}
	}

	/**
	 * 正在加载结束
	 */
	public void closeDialog() {
		// Nothing to dismiss if the dialog was never created.
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
	}


	private void initWidgets() {
		listview = (ListView) findViewById(ResourceIDFinder.getResIdID("look_feed_back_listview"));
		imgBack = (ImageView) findViewById(ResourceIDFinder.getResIdID("return_img"));
		imgBack.setOnClickListener(this);
		tvConnectUs = (TextView) findViewById(ResourceIDFinder.getResIdID("look_feed_back_connect_us"));
		tvConnectUs.setOnClickListener(this);

		// The adapter is built over this same list instance, and the handler later mutates that
		// instance.
		lists = new ArrayList<Request>();
		adapter = new FeedBackAdapter(lists, this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvConnectUs) {// 跳转到意见反馈界面
			startActivity(new Intent(this, FeedBackActivity.class));

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) { // 点击单个item
		Intent intent = new Intent();
		Request item = adapter.getItem(position);
		// The details screen receives the row's id and title as the "id" and "title" extras.
		intent.putExtra("id", item.getId());
		intent.putExtra("title", item.getTitle());
		intent.setClass(this, FeedBackDetailsActivity.class);
		startActivity(intent);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The dialog is closed before parsing, so it disappears whether or not the reply
				// is usable.
				closeDialog();
				try {
					JSONObject parseObject = JSONObject.parseObject((String) msg.obj);
					JSONArray array = parseObject == null ? null : parseObject.getJSONArray(Fields.REQUESTS);
					// No reply, or one without "requests", keeps the previous list.
					if (array != null) {
						// The old rows are cleared only once a new array is in hand. For example,
						// a reply holding two requests leaves exactly two rows.
						lists.clear();
						for (int i = 0; i < array.size(); i++) {
							JSONObject object = array.getJSONObject(i);
							Request request = EntityBuilder.buildRequest(object);
							lists.add(request);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Toast.makeText(LookFeedBackActivity.this, NetCloud.INSTANCE.getError(1, LookFeedBackActivity.this), Toast.LENGTH_LONG).show();
				}
				break;
			case 10000:
				try {
					JSONObject parseObject =null;
					String jwtToken;
					parseObject = JSONObject.parseObject((String) msg.obj);
					if(parseObject != null) {
						JSONObject userObject = parseObject.getJSONObject(Fields.USER_TAG);
						if(userObject != null) {
							User user = EntityBuilder.buildUser(userObject);
							jwtToken = user.getJwtToken();
							// For app id "a1" and token "t" this gives "a1/jwttoken:t", which is
							// then Base64-encoded.
							String content = app_id+"/" + Fields.JWTTOKEN + ":" + jwtToken;
							
							// NO_WRAP keeps the encoding on one line, so it can be used as an
							// Authorization header value.
							String base = Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
							// 保存base
							KF5Application.getInstance().setBaseString(base);
							// Saving the base string means later loads skip the login and go
							// straight to the list request.
							KF5Application.getInstance().setUser(user);
							
							// 继续获取
							HttpUtil.sendGetRequest(SDKInterface.getOrderList(), KF5Application
									.getInstance().getBaseString(), handler, 1);
							
						} else {
							// 登录失败
							closeDialog();
							// Without a "user" object the login counts as failed, and the server's
							// "message" field is shown in a dialog.
							new MessageBox(LookFeedBackActivity.this).setTitle("温馨提示").setMessage(parseObject.getString("message")).setButton1("确定", null).show();
						}
					} else {
						// No reply came, or an empty one.
						closeDialog();
						Toast.makeText(LookFeedBackActivity.this, NetCloud.INSTANCE.getError(1, LookFeedBackActivity.this), Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					closeDialog();
					Toast.makeText(LookFeedBackActivity.this, NetCloud.INSTANCE.getError(1, LookFeedBackActivity.this), Toast.LENGTH_LONG).show();
				}
			}
		};
	};

}
