/*
 * Shows the comment thread of one feedback ticket and lets the user reply with text and uploaded
 * images. onCreate finds the layout and widget IDs by name, then initWidgets asks for the ticket's
 * comments using the id extra and fills the list the adapter reads. Picking a picture goes through
 * the camera or gallery to onActivityResult, which starts UploadImageThread. Its attachment tokens
 * collect in the shared attachments list, and the handler turns the picker back on when the thread
 * ends. Submitting sends the text plus any collected tokens in a PUT and adds the reply to the
 * list without waiting for the response.
 */
package com.valvavia.kf5sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.adapter.FeedBackDetailAdapter;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Attachment;
import com.valvavia.model.Comment;
import com.valvavia.model.MessageStatus;
import com.valvavia.modelservice.EntityBuilder;
import com.valvavia.utils.ByteArrayUtil;
import com.valvavia.utils.FilePathUtils;
import com.valvavia.utils.HttpUpload;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.utils.Utils;
import com.valvavia.view.ActionSheetDialog;
import com.valvavia.view.ProgressDialogView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 反馈详情的Activity
 */
public class FeedBackDetailsActivity extends Activity implements View.OnClickListener {
	private ImageView imgBack;
	private ListView listview;
	private ImageView imgChoiceImg;
	private EditText etContent;
	private TextView tvSubmit;
	private FeedBackDetailAdapter adapter;
	/**
	 * Backs the adapter, so each add to it is followed by notifyDataSetChanged.
	 */
	private List<Comment> list;
	/**
	 * Target file the camera writes into; capturePicture sets it and onActivityResult reads it
	 * when TAKE_PHOTO returns.
	 */
	private File picFile;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell
	 * gallery picks from camera shots.
	 */
	private static final int CHOICE_FROM_FILE = 100;
	private static final int TAKE_PHOTO = 200;
	/**
	 * Reused for each upload: onActivityResult clears it and hands this same list to the thread.
	 */
	private List<File> files = new ArrayList<File>();
	private TextView tvTitle;
	/**
	 * Filled by UploadImageThread while a reply may be sent, so both sides lock it.
	 */
	private List<Attachment> attachments = Collections.synchronizedList(new ArrayList<Attachment>());
	private ProgressDialogView dialog;
	/**
	 * Looked up by name at runtime, so the host app's resources must hold a layout with this name;
	 * also used in the missing-ID toasts.
	 */
	private String layoutName = "activity_feed_back_details";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(this);
		// The camera may outlive this screen; the file it writes into is kept across recreation.
		if (savedInstanceState != null) {
			picFile = ByteArrayUtil.needFile(savedInstanceState.getString("picFile"));
		}
		/**
		 * 获取布局 LayoutID
		 */
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
			// A result of 0 or less means the layout was not found; then no widgets are bound and
			// only a toast is shown.
			if(layoutID > 0){
				setContentView(layoutID);
				initWidgets();
			}else{
				Toast.makeText(this, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
			}
	}

	private void initWidgets() {
		/**
		 * 返回按钮
		 */
		int imgBackId = ResourceIDFinder.getResIdID("return_img");
		// Widgets are checked in this order; the first missing ID shows a toast and stops binding,
		// so the fields after it stay null.
		if(imgBackId == 0){
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackId);
		imgBack.setOnClickListener(this);
		/**
		 * 选择图片的Imageview
		 */
		int imgChoiceImgID = ResourceIDFinder.getResIdID("activity_feed_back_choice_img");
		if(imgChoiceImgID == 0){
			Utils.showIDToast(this, layoutName,"activity_feed_back_choice_img","ImageView" );
			return;
		}
		imgChoiceImg = (ImageView) findViewById(imgChoiceImgID);
		imgChoiceImg.setOnClickListener(this);
		/**
		 * 反馈详情的ListView
		 */
		int listviewID = ResourceIDFinder.getResIdID("activity_feed_back_details_listview");
		if(listviewID == 0){
			Utils.showIDToast(this, layoutName, "activity_feed_back_details_listview", "ListView");
			return;
		}
		listview = (ListView) findViewById(listviewID);
		/**
		 * 提交按钮
		 */
		int tvSubmitID = ResourceIDFinder.getResIdID("activity_feed_back_submit");
		if(tvSubmitID == 0){
			Utils.showIDToast(this, layoutName, "activity_feed_back_submit", "TextView");
			return;
		}
		tvSubmit = (TextView) findViewById(tvSubmitID);
		tvSubmit.setOnClickListener(this);
		/**
		 * 反馈内容
		 */
		int etContentID = ResourceIDFinder.getResIdID("activity_feed_back_content");
		if(etContentID == 0){
			Utils.showIDToast(this, layoutName, "activity_feed_back_content", "EditText");
			return;
		}
		etContent = (EditText) findViewById(etContentID);
		/**
		 * 标题
		 */
		int tvTitleID = ResourceIDFinder.getResIdID("title");
		if(tvTitleID == 0){
			Utils.showIDToast(this, layoutName, "title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(tvTitleID);
		// The heading text comes from the title extra of the launching intent.
		tvTitle.setText(getIntent().getStringExtra("title"));
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		   // Hides the soft keyboard so it does not cover the thread when the screen opens.
		   imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(),0);
		list = new ArrayList<Comment>();
		adapter = new FeedBackDetailAdapter(this, list);
		listview.setAdapter(adapter);
		// The loading dialog is closed in both branches of the callback below.
		showDialog("正在加载...");
		// 网络请求获取反馈的详情
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getOrderReplyList(getIntent()
				.getStringExtra("id")),new OnLoadDataListener() {
			
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				// An error status of 0 means success; any other value shows the error message.
				if(messageStatus.getErrorStatus() == 0){
					closeDialog();
					JSONObject jsonObject;
					try {
						jsonObject = messageStatus.getJsonObject();
						JSONArray jsonArray = jsonObject.getJSONArray("comments");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.size(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									Comment comment = EntityBuilder.buildComment(object);
								
									list.add(comment);
								}
									adapter.notifyDataSetChanged();
									// Scrolls to the last comment so the newest one is visible.
									listview.setSelection(list.size() - 1);
							}
					} catch (JSONException e) {
					
					}
				}else{
					closeDialog();
					Toast.makeText(FeedBackDetailsActivity.this, messageStatus.getMessage(), Toast.LENGTH_LONG).show();
				}
				
			}
		});

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a pending camera file is saved, under the same key onCreate reads back.
		if (picFile != null) {
			outState.putString("picFile", picFile.getAbsolutePath());
		}
	}
	/**
	 * Creates the dialog on first use; if it is already showing, the new text is not applied.
	 */
	public void showDialog(String content){
		if(dialog == null)
			dialog = new ProgressDialogView(this);

		if( ! dialog.isShowing()){
			dialog.show();
			dialog.setText(content);
		}
	}
	public void closeDialog(){
		// Does nothing if showDialog was never called.
		if(dialog == null)return;
		dialog.dismiss();
	}
	@SuppressLint("SimpleDateFormat") @Override
	public void onClick(View view) {
		if (view == imgBack) {
			finish();
		} else if (view == tvSubmit) {
			// Empty text sends nothing, even when images were uploaded; their tokens stay for the
			// next reply.
			if(etContent.getText().toString().length() < 1)return;
			// 自己添加进入列表
			/**
			 * 在这里上传json对象
			 */
			JSONObject object = new JSONObject();
			// The body takes the shape
			// {"request":{"comment":{"content":text,"uploads":[tokens]}}}.
			JSONObject request = new JSONObject();
			JSONObject comment = new JSONObject();
			comment.put("content", etContent.getText().toString());
			// Copying and clearing under the list's lock stops an upload that finishes now from
			// adding a token that would then be cleared without being sent.
			synchronized (attachments) {
			// Example: after two finished uploads this sends uploads=[t1,t2] and empties the list,
			// so they are not sent again.
			if(attachments.size()> 0){
				String[] sts = new String[attachments.size()];
				for (int i = 0; i < sts.length; i++) {
					sts[i] = attachments.get(i).getToken();
				}
				comment.put("uploads", sts);
				attachments.clear();
			}
			}
			request.put("comment", comment);
			object.put("request", request);
			NetCloud.INSTANCE.sendPutRequest(this, SDKInterface.sendOrderReplyInfo(getIntent().getStringExtra("id")),object.toJSONString(),new OnLoadDataListener() {
				
				@Override
				public void onLoadData(MessageStatus messageStatus) {
					// Only failures are reported, and the toast shows the numeric status; the
					// reply already shown stays in the list.
					if(messageStatus.getErrorStatus() != 0){
						Toast.makeText(FeedBackDetailsActivity.this, messageStatus.getErrorStatus()+"", Toast.LENGTH_LONG).show();
						}
					}
				});
			
			// The reply is shown at once, built from the current user's name and the current time.
			Comment reply = new Comment();
			reply.setContent(etContent.getText().toString());
			reply.setAuthor_name(KF5Application.getInstance().getUser().getName());
			reply.setCreated_at(Utils.getAllTimeSecond(System.currentTimeMillis()));
			list.add(reply);
			adapter.notifyDataSetChanged();
			listview.setSelection(list.size() - 1);
			etContent.setText("");
		} else if (view == imgChoiceImg) {
			//访问相机或则相册
			new ActionSheetDialog(this).builder()
			.setCancelable(true).setCanceledOnTouchOutside(true)
			.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
			new ActionSheetDialog.OnSheetItemClickListener() {
		
			@Override
			public void onClick(int which) {
			capturePicture();
			}
			}).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
			new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
			chooseFile();
			}}).show();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick leaves everything unchanged.
		if (resultCode != RESULT_OK) {
		return;
		}
		File f = null;
		switch (requestCode) {
		case CHOICE_FROM_FILE:
		// The gallery may return no data; then no file is added and nothing is uploaded.
		if (data != null) {
		String imgPath = FilePathUtils.getPath(this, data.getData());
		f = ByteArrayUtil.needFile(imgPath);
		}
		break;
		case TAKE_PHOTO:
		// Uses the path set before the camera was launched, which onCreate may have restored.
		f = ByteArrayUtil.needFile(picFile.getAbsolutePath());
		break;
		}
		if (f != null && f.exists()){
			// The list holds just the new file: the earlier ones were uploaded already.
			files.clear();
			files.add(f);
			new UploadImageThread(files).start();
			// The picker stays off until the thread's message 2 puts the listener back, so only
			// one upload runs at a time.
			imgChoiceImg.setOnClickListener(null);
			Toast.makeText(this, getString(ResourceIDFinder.getResStringID("uploading")), Toast.LENGTH_SHORT).show();
		}
		}
		/**
		 * Uploads each file in turn on a background thread and adds each returned attachment to
		 * the shared list; the UI is only reached through handler.
		 */
		private class UploadImageThread extends Thread{
		
		private List<File> files;
		public UploadImageThread(List<File> files) {
		this.files = files;
		}
		@Override
		public void run() {
		super.run();
		// Counts files whose response held an attachment; at the end it is compared with
		// files.size().
		int uploaded = 0;
		for (int i = 0; i < files.size(); i++) {
		//开始传递文件
		try {
			// Posts the file to an upload URL built from its name; an IOException on one file is
			// logged and the loop moves on.
			String values = HttpUpload.post(SDKInterface.uploadFile(files.get(i).getName()), files.get(i));
				// An empty response skips this file.
				if(values.length() < 1)continue;
		try{
		JSONObject ob = JSONObject.parseObject(values);
		// Without an attachment object the file is not counted, so the final message reports a
		// failure.
		if(ob!=null){
		JSONObject object = ob.getJSONObject("attachment");
		if(object != null){
			Attachment attachment = EntityBuilder.buildAttachment(object);
			attachments.add(attachment);
			uploaded++;
			}
		}else{
		continue;
		}
		}catch(JSONException e){
		}
		} catch (IOException e) {
		e.printStackTrace();
		}
		}
		// Reached once every file was tried, so the picker comes back; arg1 is 1 when a file got
		// no token, which is told as a failed upload.
		handler.sendMessage(handler.obtainMessage(2, uploaded < files.size() ? 1 : 0, 0));
		}
		}
		/**
		* 调用系统相机
		*/
		public void capturePicture() {
		// A random file name in the root of external storage keeps each shot from replacing an
		// earlier one.
		picFile = new File(Environment.getExternalStorageDirectory()
		.getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
		try {
		// The file is created ahead of time so the camera has a target; a failure here is only
		// logged.
		if (!picFile.exists()) {
		picFile.createNewFile();
		}
		}
		catch (IOException e) {
		e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image into picFile instead of returning it
		// in the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(intent, TAKE_PHOTO);
		}
		public void chooseFile() {
		Intent intent = new Intent();
		// Accepts any image type; onActivityResult turns the returned URI into a path.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CHOICE_FROM_FILE);
		}

		/**
		 * Tied to the looper of the thread that builds the activity, so results from the worker
		 * reach the views here.
		 */
		private Handler handler = new Handler(){
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 1 parses a comments JSON string from obj and adds its comments, the same
				// way the first load does.
				case 1:
				closeDialog();
				JSONObject jsonObject;
				try {
					jsonObject = JSONObject.parseObject((String)msg.obj);
					JSONArray jsonArray = jsonObject.getJSONArray("comments");
					if(jsonArray != null){
					for(int i = 0; i < jsonArray.size(); i++){
						JSONObject object = jsonArray.getJSONObject(i);
						Comment comment = EntityBuilder.buildComment(object);
						list.add(comment); 
					}
						adapter.notifyDataSetChanged();
						listview.setSelection(list.size() - 1);
					}
				} catch (JSONException e) {
				}
				break;
				// Message 2 ends an upload: it turns the picker back on and reports failure when
				// arg1 is 1, otherwise success.
				case 2:
					imgChoiceImg.setOnClickListener(FeedBackDetailsActivity.this);
					Toast.makeText(FeedBackDetailsActivity.this, getString(ResourceIDFinder.getResStringID(msg.arg1 == 1 ? "server_unsul" : "upload_success")), Toast.LENGTH_SHORT).show();
				}
			};
	
		};
		}
