package com.valvavia.kf5sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.valvavia.app.KF5Application;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Attachment;
import com.valvavia.model.Comment;
import com.valvavia.modelservice.EntityBuilder;
import com.valvavia.utils.FilePathUtils;
import com.valvavia.utils.HttpUpload;
import com.valvavia.utils.HttpUtil;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.utils.Utils;
import com.valvavia.view.ActionSheetDialog;
import com.valvavia.view.ActionSheetDialog.OnSheetItemClickListener;
import com.valvavia.view.ActionSheetDialog.SheetItemColor;
import com.valvavia.view.ProgressDialogView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FeedBackDetailsActivity extends Activity implements OnClickListener{
	private ImageView imgBack;
	private ListView listview;
	private FeedBackDetailAdapter adapter;
	private List<Comment> list;
	private TextView tvSubmit;
	private EditText etContent;
	private File picFile;
	private static final int CHOICE_FROM_FILE = 100;
	private static final int TAKE_PHOTO = 200;
	private List<File> files= new ArrayList<File>();
	private TextView tvTitle;
	private ImageView imgChiceImg;
	private List<Attachment> attachments=new ArrayList<Attachment>();
	private ProgressDialogView dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(this);
		int layoutID=ResourceIDFinder.getResLayoutID("activity_feed_back_details");
		if(layoutID>0){
			setContentView(layoutID);
		}
		initWidgets();
	}
	private void initWidgets() {
		imgBack=(ImageView) findViewById(ResourceIDFinder.getResIdID("return_img"));
		imgBack.setOnClickListener(this);
		imgChiceImg=(ImageView)findViewById(ResourceIDFinder.getResIdID("activity_feed_back_choice_img"));
		imgChiceImg.setOnClickListener(this);
		listview = (ListView) findViewById(ResourceIDFinder.getResIdID("activity_feed_back_details_listview"));
		tvSubmit = (TextView) findViewById(ResourceIDFinder.getResIdID("activity_feed_back_submit"));
		tvSubmit.setOnClickListener(this);
		etContent = (EditText) findViewById(ResourceIDFinder.getResIdID("activity_feed_back_content"));
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the keyboard hidden when the screen opens.
		imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(), 0);
		list = new ArrayList<Comment>();
		adapter = new FeedBackDetailAdapter(this, list);
		listview.setAdapter(adapter);
		tvTitle = (TextView) findViewById(ResourceIDFinder.getResIdID("title"));
		tvTitle.setText(getIntent().getStringExtra("title"));
		showDialog("正在加载...");
		// Tag 1 routes the response to handler case 1, which also closes the loading dialog.
		HttpUtil.sendGetRequest(SDKInterface.getOrderReplyList(getIntent().getStringExtra("id")), KF5Application.getInstance().getBaseString(), handler, 1);
	}
	public void showDialog(String content){
		if(dialog==null){
			dialog=new ProgressDialogView(this);
		}
		// Text is set only when the dialog is not already showing. A second call while visible
		// keeps the first text.
		if(!dialog.isShowing()){
			dialog.show();
			dialog.setText(content);
		}
	}
	public void closeDialog(){
		if(dialog==null){
			return;
		}
		dialog.dismiss();
	}
	@SuppressLint("SimpleDateFormat") 
	@Override
	public void onClick(View v) {
		if(v==imgBack){
			finish();
		}else if(v==tvSubmit){
			// Only a zero-length input is ignored; whitespace-only text is still sent.
			if (etContent.getText().toString().length() < 1) {
				return;
			}
			// Body shape: {"request":{"comment":{"content":"hi","uploads":["t1","t2"]}}}.
			// "uploads" is present only when uploads have finished.
			JSONObject object = new JSONObject();
			JSONObject requestObject = new JSONObject();
			JSONObject commentObject = new JSONObject();
			
			commentObject.put("content", etContent.getText().toString());
			if(attachments.size()>0){
				String[] sts=new String[attachments.size()];
				for(int i=0;i<sts.length;i++){
					sts[i]=attachments.get(i).getToken();
				}
				// Cleared after use so the same uploads are not attached to the following reply.
				commentObject.put("uploads", sts);
				attachments.clear();
			}
			requestObject.put("comment", commentObject);
			object.put("request", requestObject);
			HttpUtil.sendPutRequest(SDKInterface.sendOrderReplyInfo(getIntent().getStringExtra("id")),
					KF5Application.getInstance().getBaseString(), handler, 3, object);
			// The reply is shown locally right away. The PUT response arrives tagged 3, which the
			// handler's default branch ignores.
			Comment comment=new Comment();
			comment.setContent(etContent.getText().toString());
			comment.setAuthor_name(KF5Application.getInstance().getUser().getName());
			comment.setCreated_at(Utils.getAllTimeSecond(System.currentTimeMillis()));
			list.add(comment);
			adapter.notifyDataSetChanged();
			listview.setSelection(list.size()-1);
			etContent.setText("");
		}else if(v==imgChiceImg){
			new ActionSheetDialog(this)
			.builder()
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("相机", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					capturePicture(); 
				}
			}).addSheetItem("相册", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					chooseFile();
				}
			}).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks add nothing and start no upload.
		if (resultCode != RESULT_OK)
			return;
		File fPath = null;
		switch (requestCode) {
		case CHOICE_FROM_FILE: // 从本地相册选取图片
			if (data != null) {
				fPath = new File(FilePathUtils.getPath(FeedBackDetailsActivity.this, data.getData()));
			}
			break;
		case TAKE_PHOTO: // 拍照获取图片
			fPath = picFile;
			break;
		default:
			break;
		}
		// Only files present on disk are queued.
		if (fPath != null && fPath.exists()) {
			files.add(fPath);
		}
		// Passes the activity's own list, not a copy, and entries are never removed, so each run
		// posts every file picked so far. The thread starts even when this pick added nothing.
		new UploadImageThread(files).start();
		
		// Picking is detached while an upload runs. Handler case 2 re-attaches it once the loop
		// finishes.
		imgChiceImg.setOnClickListener(null);
		Toast.makeText(this, getString(ResourceIDFinder.getResStringID("uploading")), Toast.LENGTH_LONG).show();
	}
	private class UploadImageThread extends Thread{
		private List<File> files;
		public UploadImageThread(List<File> files){
			this.files=files;
		}
		@Override
		public void run() {
			super.run();
			// One request per file. An empty response or a body that isn't a JSON object ends the
			// whole run. A JSON error skips to the next file, and an IOException is logged and the
			// loop continues.
			for(int i=0;i<files.size();i++){
				Map<String,File> map=new HashMap<String, File>();
				map.put(files.get(i).getName(), files.get(i));
				try {
					String values=HttpUpload.post(SDKInterface.uploadFile(files.get(i).getName()),files.get(i));
					if(values.length()<1){
						return;
					}
					try {
						JSONObject object=JSONObject.parseObject(values);
						if(object!=null){
							JSONObject attachmentObject=object.getJSONObject("attachment");
							if(attachmentObject!=null){
								Attachment attachment=EntityBuilder.buildAttachment(attachmentObject);
								// Tokens collected here are sent with the next submitted reply.
								attachments.add(attachment);
							}
						}else{
							return;
						}
					} catch (JSONException e) {
						continue;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(2);
		}
	}
	private String getRealPath(Uri fileUrl) {
		if (fileUrl.toString().startsWith("file://")) {
			return fileUrl.toString().replace("file://", "");
		}
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {
			Cursor cursor = getContentResolver().query(filePathUri, null, null,null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				fileName = cursor.getString(column_index);
				cursor.close();
			}
		}
		return fileName;
	}
	/** 拍摄图片做为投稿的图片 */
	public void capturePicture() {
		// A random UUID name keeps each capture from overwriting an earlier one.
		picFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
		try {
			// Pre-created here, so exists() in onActivityResult is true even if the camera wrote
			// nothing.
			if (!picFile.exists())
				picFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes to picFile, so TAKE_PHOTO reads picFile instead of
		// the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(intent, TAKE_PHOTO);
	}
	/** 选择文件 */
	public void chooseFile() {
		Intent intent3 = new Intent();
		intent3.setType("image/*");
		intent3.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent3, CHOICE_FROM_FILE);
	}
	private class SendInfoThread extends Thread {
		private String url;
		private String content;
		private JSONObject object;
		public SendInfoThread(String url,JSONObject object,String content) {
			this.url = url;
			this.object=object;
			this.content=content;
		}

		@Override
		public void run() {
			super.run();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPut httpPut = new HttpPut(url);
			httpPut.setHeader("Authorization", "Basic " + content);
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(object.toString(),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPut.setEntity(stringEntity);
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpPut);
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
				Message message = new Message();
				message.what = 1;
				message.obj = new String(data);
			} catch (Exception e) {
			}
		}

	}
	private class MyThread extends Thread {
		private String url;
		private String content;

		public MyThread(String url, String content) {
			this.url = url;
			this.content = content;
		}

		@Override
		public void run() {
			super.run();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			// The value is appended after "Basic " as is, so callers must pass already-encoded
			// credentials.
			httpGet.setHeader("Authorization", "Basic " + content);
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpGet);
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
				Message message = new Message();
				message.what = 1;
				message.obj = new String(data);
				handler.sendMessage(message);
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Created on the UI thread as a field initializer, so handleMessage runs there. Background
	 * threads post to it by the what codes 1 and 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Response from the reply-list GET tagged 1 in initWidgets. Comments are appended to
			// the existing list, never replacing it. A parse failure leaves the list unchanged.
			case 1:
				closeDialog();
				try {
					JSONObject jsonObject = JSONObject
							.parseObject((String) msg.obj);
					JSONArray jsonArray = jsonObject
							.getJSONArray("comments");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							Comment comment = EntityBuilder
									.buildComment(object);
							list.add(comment);
						}
						adapter.notifyDataSetChanged();
						listview.setSelection(list.size() - 1);
					}
				} catch (JSONException e) {
				}
				break;
			case 2:
				imgChiceImg.setOnClickListener(FeedBackDetailsActivity.this);
				Toast.makeText(FeedBackDetailsActivity.this, getString(ResourceIDFinder.getResStringID("upload_success")), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
