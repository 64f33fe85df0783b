/*
 * Shows one help-center document. onCreate loads the layout and views, then sends a GET for the
 * document whose id came in the launching Intent's "id" extra, authorised with the stored base
 * string. The reply comes back to the handler as message 1. The handler parses the JSON, builds a
 * Post from its "post" object and fills the title, HTML-rendered content and date views, while the
 * back image just finishes the activity.
 */
package com.valvavia.kf5sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Fields;
import com.valvavia.model.Post;
import com.valvavia.modelservice.EntityBuilder;
import com.valvavia.utils.HttpUtil;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.view.MoreTextView;

/**
 * 显示文档详情
 */
public class HelpCenterTypeDetailsActivity extends Activity implements View.OnClickListener {
	
	private ImageView imgBack;
	private MoreTextView tvContent;// 内容
	private TextView tvDetailTitle;// 标题
	private TextView tvCreate;// 日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The resource finder must be set up before any of the layout or view id lookups below.
		ResourceIDFinder.init(this);
		int resLayoutID = ResourceIDFinder.getResLayoutID("activity_help_center_type_details");
		// A lookup result of zero or less means no layout was found, so no content view is set.
		if(resLayoutID>0) {
			setContentView(resLayoutID);
		}
		// Views are looked up before the request goes out, so they exist by the time a reply can
		// reach the handler.
		initWidgets();
		initData();
	}


	private void initData() {
		String url = SDKInterface.getDocumentDetail(getIntent().getStringExtra("id"));
		// The last argument is the message code the handler switches on, here 1.
		HttpUtil.sendGetRequest(url, KF5Application.getInstance().getBaseString(), handler, 1);
	}


	private void initWidgets() {
		imgBack = (ImageView) findViewById(ResourceIDFinder.getResIdID("return_img"));
		imgBack.setOnClickListener(this);
		tvCreate = (TextView) findViewById(ResourceIDFinder.getResIdID("post_detail_date"));
		tvDetailTitle = (TextView) findViewById(ResourceIDFinder.getResIdID("post_detail_title"));
		tvContent = (MoreTextView) findViewById(ResourceIDFinder.getResIdID("post_detail_content"));
	}

	@Override
	public void onClick(View v) {
		if(v == imgBack) {// 返回
			finish();
		}
	}

	
	/**
	 * Created with the activity on the main thread, so replies are handled on that thread and may
	 * update the views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject parseObject = JSONObject.parseObject((String) msg.obj);
					// A missing reply, or one without a "post" object, leaves the screen
					// unchanged. Only malformed JSON shows the error toast.
					if(parseObject == null) return;
					JSONObject postObject = parseObject.getJSONObject(Fields.POST);
					if(postObject == null) return;
					
					Post post = EntityBuilder.buildPost(postObject);
					tvDetailTitle.setText(post.getTitle());
					// Html.fromHtml turns the content's HTML markup into styled text for the view.
					tvContent.setText(Html.fromHtml(post.getContent()));
					tvCreate.setText(post.getCreate_at());
				} catch (JSONException e) {
					Toast.makeText(HelpCenterTypeDetailsActivity.this, NetCloud.INSTANCE.getError(1, HelpCenterTypeDetailsActivity.this), Toast.LENGTH_LONG).show();
				}
				break;
			}
		};
	};
	
	
}
