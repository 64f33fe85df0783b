/*
 * Lists help center posts, either one category's documents when an "id" extra is given or all
 * posts, and lets the user search them; tapping a row opens its details screen. onCreate sets the
 * shared help-center layout, initWidgets binds the click listeners, and initData sends the first
 * request. One handler takes each reply by its message code. Both the list load and the search use
 * code 1, so search results replace the rows of the single list. On a login reply with a user,
 * code 10000 stores the auth string and then requests all posts.
 */
package com.valvavia.kf5sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.adapter.PostAdapter;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Post;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The activity is its own item-click listener because this screen uses only one list.
 */
public class HelpCenterTypeChildActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView listview;
	private TextView tvConnectUs;
	private ImageView imgBack;
	private LinearLayout reminderLayout;
	private RelativeLayout searchContentLayout;
	private TextView tvSearch;
	private EditText etSearchContent;
	/**
	 * Post rows shared by the adapter and the handler; each code-1 reply with a "posts" array
	 * replaces them.
	 */
	private List<Post> list;
	private PostAdapter adapter;
	private TextView title;
	/**
	 * Holds the app id from the login request until its 10000 reply uses it.
	 */
	private String app_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since window features must be set before content is
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(HelpCenterTypeChildActivity.this);
		int activityViewID=ResourceIDFinder.getResLayoutID("activity_help_center");
		if (activityViewID>0) {
			setContentView(activityViewID);
		}
		initWidgets();
		initData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidgets(){
		listview=(ListView) findViewById(ResourceIDFinder.getResIdID("help_center_listview"));
		tvConnectUs=(TextView) findViewById(ResourceIDFinder.getResIdID("help_center_connect_us"));
		tvConnectUs.setOnClickListener(this);
		imgBack=(ImageView) findViewById(ResourceIDFinder.getResIdID("return_img"));
		imgBack.setOnClickListener(this);
		reminderLayout=(LinearLayout) findViewById(ResourceIDFinder.getResIdID("serch_reminder_layout"));
		reminderLayout.setOnClickListener(this);
		searchContentLayout=(RelativeLayout) findViewById(ResourceIDFinder.getResIdID("search_layout_content"));
		tvSearch=(TextView) findViewById(ResourceIDFinder.getResIdID("submit_textview"));
		tvSearch.setOnClickListener(this);
		etSearchContent=(EditText) findViewById(ResourceIDFinder.getResIdID("search_content_edittext"));
		title=(TextView) findViewById(ResourceIDFinder.getResIdID("title"));
		// The fallback title replaces only a missing extra; an empty one is shown as given.
		if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
			title.setText(getIntent().getStringExtra("title"));
		}else{
			title.setText("文档列表");
		}
		
	}
	private ProgressDialogView dialog;// 等待转圈框
	/**
	 * 显示等待转圈
	 */
	public void showDialog(String message) {
		// Built once and reused; while the dialog is showing, a new message is not applied.
		if (dialog == null) {
			dialog = new ProgressDialogView(HelpCenterTypeChildActivity.this);
		}
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setText(message);
		}
	}

	/**
	 * 关闭等待转圈
	 */
	public void closeDialog() {
		// Does nothing when the dialog was never created.
		if (dialog == null)
			return;
		dialog.dismiss();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		
			showDialog("正在加载...");
			// The list and adapter exist before any request, so the reply has rows and an adapter
			// to update.
			list=new ArrayList<Post>();
			adapter=new PostAdapter(list, HelpCenterTypeChildActivity.this);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
			// There are three paths. An id loads that category's documents. A stored auth string
			// loads all posts. Otherwise the app logs in, and the 10000 reply loads all posts; with
			// no stored user either, nothing loads.
			if (getIntent().getStringExtra("id") != null) {
				// The id path sends the stored auth string without checking it for null or empty.
				HttpUtil.sendGetRequest(SDKInterface.getDocumentList(getIntent().getStringExtra("id")), KF5Application.getInstance().getBaseString(),  handler, 1);
			}else{
				if (!TextUtils.equals(KF5Application.getInstance().getBaseString(), null)
						&&!TextUtils.equals(KF5Application.getInstance().getBaseString(), "")) {
					HttpUtil.sendGetRequest(SDKInterface.getPostsList(), KF5Application.getInstance().getBaseString(),  handler, 1);
				}else {
					UserInfo userInfo = KF5Application.getInstance().getPerson();
					RequestParams params = new RequestParams();
					if(userInfo != null){
					// Only an empty email or password is left out; TextUtils.equals("", null) is
					// false, so null values are still put.
					if(!TextUtils.equals("",userInfo.getEmail())){
							params.put("email", userInfo.getEmail());
						}
						if(!TextUtils.equals("",userInfo.getPassword())){
							params.put("password", userInfo.getPassword());
						}
						params.put("appid", userInfo.getApp_id());
						// Kept for the 10000 reply, which joins it with the returned token to
						// build the auth string.
						app_id = userInfo.getApp_id();
						HttpUtil.Post(HelpCenterTypeChildActivity.this, SDKInterface.getUser(), params, handler, 10000);
				
					} else {
						// No stored user: nothing is sent, so nothing is loading.
						closeDialog();
					}
				}
			}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v==imgBack) {
			this.finish();
		} else if (v==tvConnectUs) {
			startActivity(new Intent(HelpCenterTypeChildActivity.this, FeedBackActivity.class));
		}else if (v==reminderLayout) {
			// The reminder bar opens the search input; sending a search closes it again.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
		}else if (v==tvSearch) {
			reminderLayout.setVisibility(View.VISIBLE);
			searchContentLayout.setVisibility(View.GONE);
			showDialog("正在加载...");
			// Tagged 1, so the reply runs through the same branch as the first load and replaces
			// the document list. The text is percent-encoded, e.g. "a b" gives "query=a%20b".
			HttpUtil.sendGetRequest(SDKInterface.getSearchPostsList("query="+Uri.encode(etSearchContent.getText().toString())), KF5Application.getInstance().getBaseString(),  handler, 1);
			// Cleared only after its text has gone into the URL.
			etSearchContent.setText("");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter's current rows, which after a search are the search
		// results.
		Post post=adapter.getItem(position);
		Intent intent=new Intent();
		intent.putExtra("id", post.getId());
		intent.putExtra("title", post.getTitle());
		intent.setClass(this, HelpCenterTypeDetailsActivity.class);
		startActivity(intent);		
		
	}
	
	/**
	 * Runs a blocking GET on its own thread with a Basic Authorization header, then posts the body
	 * to the handler as a String with code 1. An exception ends the thread with no message.
	 */
	private class SearchThread extends Thread{
		private String url;
		private String content;
		public SearchThread(String url,String content){
			this.url=url;
			this.content=content;
		}
		@Override
		public void run() {
			super.run();
			DefaultHttpClient client=new DefaultHttpClient();
			HttpGet get=new HttpGet(url);
			get.setHeader("Authorization", "Basic "+content);
			HttpResponse response=null;
			try {
				response=client.execute(get);
				byte[] data=EntityUtils.toByteArray(response.getEntity());
				Message msg=new Message();
				msg.what=1;
				msg.obj=new String(data);
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Same request and code as SearchThread, but it also prints the URL and the body to standard
	 * output.
	 */
	private class MyThread extends Thread{
		private String url;
		private String content;
		public MyThread(String url, String content) {
			this.url = url;
			this.content = content;
		}

		public void run() {
			super.run();
			System.out.println(url+"这里是URL");
			DefaultHttpClient client=new DefaultHttpClient();
			HttpGet get=new HttpGet(url);
			get.setHeader("Authorization", "Basic "+content);
			HttpResponse response=null;
			try {
				response=client.execute(get);
				byte[] data=EntityUtils.toByteArray(response.getEntity());
				Message msg=new Message();
				msg.what=1;
				msg.obj=new String(data);
				handler.sendMessage(msg);
				System.out.println(new String(data)+"这里是data");
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Created on the main thread, so its branches update views and the adapter directly.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject object=null;
			Post post=null;
			switch(msg.what){
			case 1:
				closeDialog();
				try {
					object=JSONObject.parseObject((String)msg.obj);
					// No reply, or one without "posts", leaves the list as it is.
					JSONArray array=object == null ? null : object.getJSONArray("posts");
					if (array == null) {
						break;
					}
					// Cleared only after an array is found, so a reply without posts keeps the old
					// rows.
					list.clear();
					for (int i = 0; i < array.size(); i++) {
						JSONObject json=array.getJSONObject(i);
						post = EntityBuilder.buildPost(json);
						list.add(post);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A parse failure shows NetCloud's text for error code 1 as a long toast.
					Toast.makeText(HelpCenterTypeChildActivity.this, NetCloud.INSTANCE.getError(1, HelpCenterTypeChildActivity.this), Toast.LENGTH_LONG).show();
				}
				break;
			// Success leaves the dialog open, because the follow-up request's code-1 reply closes
			// it.
			case 10000:
				JSONObject jsonObject = null;
				try {
					jsonObject = JSONObject.parseObject((String) msg.obj);
				} catch (JSONException e) {
				}
				// No reply came, or one that is empty or not JSON.
				if(jsonObject == null){
					closeDialog();
					Toast.makeText(HelpCenterTypeChildActivity.this, NetCloud.INSTANCE.getError(1, HelpCenterTypeChildActivity.this), Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject json = jsonObject.getJSONObject("user");
				if(json != null){
					User user = EntityBuilder.buildUser(json);
					String jwtToken = user.getJwtToken();
					// Worked example: app id "a1" and token "t" give "a1/jwttoken:t", which is
					// then Base64-encoded with NO_WRAP.
					String guestBaseString = app_id + "/jwttoken:"+jwtToken;
					String baseString = Base64.encodeToString(guestBaseString.getBytes(), Base64.NO_WRAP);
					// Stored first, because the request below reads it back as its credential.
					KF5Application.getInstance().setBaseString(baseString);
					KF5Application.getInstance().setUser(user);
					HttpUtil.sendGetRequest(SDKInterface.getPostsList(), KF5Application.getInstance().getBaseString(),  handler, 1);
				}else{
					// With no "user" object in the reply, the server's "message" field is shown in
					// a dialog with one confirm button.
					closeDialog();
					new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示")
					.setMessage(jsonObject.getString("message"))
					.setButton1("确定", null).show();
				}
				break;
			}
		}
	};
}
