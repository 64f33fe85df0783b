/*
 * Shows a help-center screen that lists article categories and has a search box whose results
 * replace that list with matching posts. Start-up first makes sure a Base64 credential is stored
 * in the application object, logging in with the stored user when it is missing, and then requests
 * categories. Every network reply comes back to one main-thread Handler, keyed by message code.
 * Code 10000 handles the login reply and chains a category request as code 1; code 1 fills the
 * category list and then falls through into code 2, which fills the post list. Tapping a row opens
 * a category or post screen, passing its id and title.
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
import com.valvavia.adapter.HelpCenterAdapter;
import com.valvavia.adapter.PostAdapter;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Category;
import com.valvavia.model.Help;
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
 * Acts as its own click listener for the back button, contact link, search reminder and search
 * button; onClick tells them apart by comparing view references.
 */
public class HelpCenterActivity extends Activity implements View.OnClickListener{

	private ImageView imgBack;
	private TextView title,tvConnectUs,tvSearch;
	private ListView listview,searchListView;
	/**
	 * Backing list of the category adapter; it is created in initData, so it stays null until
	 * then, and code 1 only ever appends to it.
	 */
	private List<Category> list;
	/**
	 * Backing list of postAdapter; each code 2 reply that has a posts array clears and refills it,
	 * so it holds only the latest search.
	 */
	private List<Post> postsList = new ArrayList<Post>();
	private List<Help> helpList;
	private HelpCenterAdapter adapter;
	private PostAdapter postAdapter;
	/**
	 * Created lazily by showDialog and reused afterwards; it is null until the first call.
	 */
	private ProgressDialogView dialog;
	private EditText etSearchContent;
	private RelativeLayout searchContentLayout;
	private LinearLayout reminderLayout;
	/**
	 * Set only on the login path and read when the login reply arrives, to build the credential.
	 */
	private String app_id;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before any lookup, because every layout, view and string below is found by
		// resource name.
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID("activity_help_center");
		if(layoutID > 0){
			setContentView(layoutID);
		}
		// initWidgets sends the first request before initData creates list and adapter; a message
		// queued to handler is handled on the main thread only after onCreate returns, so both
		// exist by the time code 1 runs.
		initWidgets();
		initData();
	}

	private void initWidgets() {
		postAdapter = new PostAdapter(postsList, this);
		searchListView = (ListView) findViewById(ResourceIDFinder.getResIdID("help_center_search_listview"));
		searchListView.setAdapter(postAdapter);
		// The listener keeps this list's id so that ItemClick can tell which list fired.
		searchListView.setOnItemClickListener(new ItemClick(searchListView.getId()));
		listview = (ListView)findViewById(ResourceIDFinder.getResIdID("help_center_listview"));
		tvConnectUs = (TextView)findViewById(ResourceIDFinder.getResIdID("help_center_connect_us"));
		tvConnectUs.setOnClickListener(this);
		imgBack = (ImageView)findViewById(ResourceIDFinder.getResIdID("return_img"));
		imgBack.setOnClickListener(this);
		reminderLayout = (LinearLayout) findViewById(ResourceIDFinder.getResIdID("serch_reminder_layout"));
		reminderLayout.setOnClickListener(this);
		searchContentLayout = (RelativeLayout)findViewById(ResourceIDFinder.getResIdID("search_layout_content"));
		tvSearch = (TextView)findViewById(ResourceIDFinder.getResIdID("submit_textview"));
		tvSearch.setOnClickListener(this);
		etSearchContent = (EditText)findViewById(ResourceIDFinder.getResIdID("search_content_edittext"));
		// With no stored base string, this logs in first (what 10000) and then loads categories.
		// With a stored one, it loads categories directly (what 1). If there is also no stored
		// user, nothing is sent, and an empty what 1 closes the dialog as a failed request does.
		if (TextUtils.equals(KF5Application.getInstance().getBaseString(), null) || TextUtils.equals(KF5Application.getInstance().getBaseString(), "")) {
			UserInfo userInfo = KF5Application.getInstance().getPerson();
			RequestParams requestParams = new RequestParams();
			if (userInfo != null) {
				// Email and password are sent only when they are not the empty string; appid is
				// always sent and is also kept in app_id for the login reply.
				if (!TextUtils.equals("", userInfo.getEmail())) {
					requestParams.put("email", userInfo.getEmail());
				}
				if (!TextUtils.equals("", userInfo.getPassword())) {
					requestParams.put("password", userInfo.getPassword());
				}
				requestParams.put("appid", userInfo.getApp_id());
				app_id = userInfo.getApp_id();
				HttpUtil.Post(this, SDKInterface.getUser(), requestParams, handler, 10000);
			}
			else {
				handler.sendEmptyMessage(1);
			}
		}
		else {
			HttpUtil.sendGetRequest(SDKInterface.getCateGories(), KF5Application.getInstance().getBaseString(), handler, 1);
		}
		title = (TextView)findViewById(ResourceIDFinder.getResIdID("title"));
		title.setText(getString(ResourceIDFinder.getResStringID("area_list")));
	}

	/**
	 * The text is set only when the dialog is not already open, so a second call while it shows
	 * keeps the first text.
	 */
	public void showDialog(String content) {
		if (dialog == null) {
			dialog = new ProgressDialogView(this);
		}
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setText(content);
		}
	}

	public void closeDialog() {
		
		// A close before any showDialog call does nothing.
		if (dialog == null) 
		{
			return;
		}
		dialog.dismiss();
	}

	//处理网络请求返回的数据
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Each code matches the last argument of its request: 10000 for login, 1 for
			// categories, 2 for search.
			switch(msg.what){
			case 1:
				// Ends the dialog opened by initData; on the login path the dialog stays open
				// until this reply.
				closeDialog();
				try {
					JSONObject jsonObject = JSONObject.parseObject((String)msg.obj);
					// No reply, or an empty one, adds no categories.
					JSONArray jsonArray = jsonObject == null ? null : jsonObject.getJSONArray("categories");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							Category category = EntityBuilder.buildCategory(object);
							// Categories are only appended and the list is never cleared, so each
							// code 1 reply adds to the earlier ones.
							list.add(category);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
				// no break: the category response also runs through the post handling below
			case 2:
				closeDialog();
				JSONObject jsonObject;
				try {
					// On fall-through from code 1 the same body is parsed again; a category reply
					// with no posts array stops at the null check below and leaves the category
					// list visible.
					jsonObject = JSONObject.parseObject((String)msg.obj);
				} catch (JSONException e) {
					// Unparsable text shows the generic network error; on fall-through code 1 has
					// already swallowed the same exception, so this toast appears once.
					Toast.makeText(HelpCenterActivity.this, NetCloud.INSTANCE.getError(1, HelpCenterActivity.this), Toast.LENGTH_LONG).show();
					return;
				}
				if (jsonObject == null) 
				{
					return;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("posts");
				if (jsonArray != null) {
					// A posts array swaps the visible list from categories to search results; in
					// this class only this step changes the two lists' visibility.
					listview.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					postsList.clear();
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Post post = EntityBuilder.buildPost(object);
						postsList.add(post);
					}
					postAdapter.notifyDataSetChanged();
				}
				break;
			case 10000:
				try {
					JSONObject jsonObject2 = JSONObject.parseObject((String) msg.obj);
					if (jsonObject2 != null) {
						JSONObject userObject = jsonObject2.getJSONObject("user");
						if (userObject != null) {
							User user = EntityBuilder.buildUser(userObject);
							String token = user.getJwtToken();
							// The credential is app_id + "/jwttoken:" + token, e.g.
							// "abc/jwttoken:t1". NO_WRAP keeps the Base64 on one line for the
							// Authorization header.
							String username = app_id+"/jwttoken:"+token;
							String encode = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);
							// Stored before the category request, so later searches in onClick
							// read the same credential.
							KF5Application.getInstance().setBaseString(encode);
							KF5Application.getInstance().setUser(user);
							// The dialog is left open here; code 1 closes it when the categories
							// arrive.
							HttpUtil.sendGetRequest(SDKInterface.getCateGories(), encode, handler, 1);
						}
						else {
							// A reply without a user closes the dialog and shows the server's
							// message field in a message box.
							closeDialog();
							MessageBox build = new MessageBox(HelpCenterActivity.this);
							build.setTitle("温馨提示").setMessage(jsonObject2.getString("message")).setButton1("确定",null).show();
						}
					}
					else {
						// No reply came, or an empty one.
						closeDialog();
						Toast.makeText(HelpCenterActivity.this, NetCloud.INSTANCE.getError(1, HelpCenterActivity.this), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					closeDialog();
					Toast.makeText(HelpCenterActivity.this, NetCloud.INSTANCE.getError(1, HelpCenterActivity.this), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	//线程将输入流转换成字符串
	private class MyThread extends Thread{
		private String url;
		private String content;
		public MyThread(String url,String content) {
			this.url = url;
			this.content = content;
		}
		@Override
		public void run() {
			super.run();
			// Sends a GET with a Basic Authorization header built from content, reads the whole
			// body and posts it as code 1; any exception ends the thread without sending a
			// message.
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();		
			HttpGet request = new HttpGet(url);

			System.out.println(url+"这里是url");
			request.setHeader("Authorization", "Basic "+content );
			HttpResponse response = null;
			try {
				response = defaultHttpClient.execute(request);
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				Message message = new Message();
				message.what = 1;
				message.obj = new String (data);
				// sendMessage hands the body from this background thread to the main thread, where
				// handler may touch views.
				handler.sendMessage(message);
				System.out.println(new String (data)+"这里是data");
			} catch (Exception e) {
			}

		}
	}

	private void initData() {
		showDialog("正在加载...");
		list = new ArrayList<Category>();
		adapter = new HelpCenterAdapter(list, this);

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemClick(listview.getId()));

	}

	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		}
		else 
			if (v == tvConnectUs) {
				startActivity(new Intent(this, FeedBackActivity.class));
			}
			else if (v == reminderLayout) {
				// Tapping the reminder swaps it for the search entry layout; the search button
				// swaps them back.
				reminderLayout.setVisibility(View.GONE);
				searchContentLayout.setVisibility(View.VISIBLE);
			}
			else if (v == tvSearch) {
				reminderLayout.setVisibility(View.VISIBLE);
				searchContentLayout.setVisibility(View.GONE);
				// Uri.encode escapes the typed text, so "a b" becomes query=a%20b; the reply
				// returns as code 2 and uses the stored credential.
				HttpUtil.sendGetRequest(SDKInterface.getSearchPostsList("query="+Uri.encode(etSearchContent.getText().toString())) , KF5Application.getInstance().getBaseString(), handler, 2);
				// The field is cleared only after its text has been read into the request.
				etSearchContent.setText("");
				showDialog("正在加载...");
			}
	}
	private class ItemClick implements AdapterView.OnItemClickListener
	{
		private int view_id ;
		public ItemClick(int view_id) {
			this.view_id = view_id;
		}
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Ids are compared at click time, so the two lists need distinct ids; if they were
			// equal, every click would take the category branch.
			if (view_id == listview.getId()) {
				Intent intent = new Intent();
				Category category = adapter.getItem(position);
				intent.putExtra("id", category.getId());
				intent.putExtra("title", category.getTitle());
				intent.setClass(HelpCenterActivity.this, HelpCenterTypeActivity.class);

				startActivity(intent);
			}
			else if (view_id == searchListView.getId()) {
				Intent intent = new Intent();
				// position indexes postsList through the adapter, so the post opened is the one
				// from the latest search reply.
				Post post = postAdapter.getItem(position);
				intent.putExtra("id", post.getId());
				intent.putExtra("title", post.getTitle());
				intent.setClass(HelpCenterActivity.this, HelpCenterTypeDetailsActivity.class);

				startActivity(intent);
			}

		}
	}
	//开启线程获取JSON
	private class SearchThread extends Thread{
		private String url;
		private String content;
		public SearchThread(String url,String content) {
			this.url = url;
			this.content = content;
		}
		@Override
		public void run() {
			super.run();
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();		
			HttpGet request = new HttpGet(url);
			// Makes the same request as MyThread but posts the body as code 2, the search-result
			// path, and sends nothing if an exception is thrown.
			request.setHeader("Authorization", "Basic "+content);
			HttpResponse response = null;
			try {
				response = defaultHttpClient.execute(request);
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				Message message = new Message();
				message.what = 2;
				message.obj = new String (data);
				handler.sendMessage(message);
			} catch (Exception e) {
			}
		}
	}
}
