/*
 * Collects a feedback text and optional picked or photographed images, then files them as a
 * ticket. On creation it may fetch the app setting whose name becomes the ticket title. When no
 * Basic credential is cached in KF5Application, it logs in and builds one from the app id and the
 * returned JWT. On submit, a background thread uploads each file and collects the returned tokens
 * in attatments, and the ticket is then posted with them. Each network reply comes back as a
 * message to the one main-thread Handler, which dispatches on what: 0 no network, 1 setting, 2
 * ticket reply, 3 uploads done, 10000 login reply.
 */
package com.valvavia.kf5sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.HttpParamsUtils;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.model.Attachment;
import com.valvavia.model.User;
import com.valvavia.model.UserInfo;
import com.valvavia.modelservice.EntityBuilder;
import com.valvavia.utils.FilePathUtils;
import com.valvavia.utils.HttpUpload;
import com.valvavia.utils.HttpUtil;
import com.valvavia.utils.ResourceIDFinder;
import com.valvavia.utils.Utils;
import com.valvavia.view.ActionSheetDialog;
import com.valvavia.view.ActionSheetDialog.OnSheetItemClickListener;
import com.valvavia.view.ActionSheetDialog.SheetItemColor;
import com.valvavia.view.MessageBox;
import com.valvavia.view.ProgressDialogView;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FeedBackActivity extends Activity implements OnClickListener{
	private ImageView imgBack;
	private TextView tvCancel,tvSubmit;
	private EditText  etContent;
	private ImageView imgChoiceImg;
	private File picFile;
	/**
	 * Picked files in pick order, each shown as a row in imgContainerLayout and removed again by
	 * OnItemListener; UploadImageThread is handed this same list object.
	 */
	private List<File> files=new ArrayList<File>();
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int 		CHOICE_FROM_FILE	= 100;
	private static final int 		TAKE_PHOTO			= 200;
	/**
	 * Filled by UploadImageThread on its own thread, then read by dealContent on the UI thread
	 * once message 3 arrives.
	 */
	private List<Attachment> attatments=new ArrayList<Attachment>();
	private LinearLayout 	 imgContainerLayout;
	/**
	 * One params object is shared by every attachment row; initWidgets sets a bottom margin of 1
	 * so rows sit apart.
	 */
	private LayoutParams	 params=null;
	/**
	 * Set only when the login request is sent, and used by case 10000 as the prefix of the
	 * credential.
	 */
	private String app_id;
	private ProgressDialogView dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		// Must run before any getRes lookup, since every view and layout here is found by name at
		// run time.
		ResourceIDFinder.init(this);
		int id=ResourceIDFinder.getResLayoutID("activity_feed_back");
		if(id>0){
			setContentView(id);
		}

		initWidgets();

	}
	private void initWidgets()
	{
		imgContainerLayout=(LinearLayout) findViewById(ResourceIDFinder.getResIdID("feed_back_image_layout"));
		imgBack=(ImageView) this.findViewById(ResourceIDFinder.getResIdID("return_img"));
		imgBack.setOnClickListener(this);
		tvCancel=(TextView) this.findViewById(ResourceIDFinder.getResIdID("feed_back_cancel"));
		tvCancel.setOnClickListener(this);
		tvSubmit=(TextView) this.findViewById(ResourceIDFinder.getResIdID("feed_back_submit"));
		etContent=(EditText) this.findViewById(ResourceIDFinder.getResIdID("feed_back_content_et"));
		tvSubmit.setOnClickListener(this);
		imgChoiceImg=(ImageView) this.findViewById(ResourceIDFinder.getResIdID("feed_back_choice_img"));

		imgChoiceImg.setOnClickListener(this);
		UserInfo person=KF5Application.getInstance().getPerson();
		// TextUtils.equals with null is true only when the title is null, so the setting is
		// fetched once until case 1 stores a name.
		if(TextUtils.equals(KF5Application.getInstance().getTitle(), null))
		{
			TreeMap<String, String> map=new TreeMap<String, String>();
			if(person!=null)
			{
				map.put("appid", person.getApp_id());
				// An empty email or password is left out of the map; a null one is not equal to ""
				// and is put.
				if(!TextUtils.equals("", person.getEmail()))
				{
					map.put("email", person.getEmail());
				}
				if(!TextUtils.equals("", person.getPassword()))
				{
					map.put("password", person.getPassword());
				}

				// The reply comes back as what 1.
				HttpUtil.sendPostRequestWithMap(SDKInterface.getUserSetting(),map,handler,1);
			}

		}
		// This assigns the field; the RequestParams declared below shadows it only inside that
		// block.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin=1;
		// Login runs only when the cached credential is null or empty, and its reply comes back as
		// what 10000.
		if(TextUtils.equals(KF5Application.getInstance().getBaseString(),null)||TextUtils.equals(KF5Application.getInstance().getBaseString(), ""))
		{
			RequestParams params=new RequestParams();
			if(person!=null)
			{
				params.put("email", person.getEmail());
				params.put("password", person.getPassword());
				params.put("appid", person.getApp_id());
				app_id=person.getApp_id();
				HttpUtil.Post(this,SDKInterface.getUser(), params, handler, 10000);
			}
		}
	}
	/**
	 * While the dialog is already showing, the text is not changed; UploadImageThread closes it
	 * before message 3, so dealContent can show it again with its own text.
	 */
	public void showDialog(String content)
	{
		if(dialog==null)
		{
			dialog=new ProgressDialogView(this);
		}
		if(!dialog.isShowing())
		{
			dialog.show();
			dialog.setText(content);
		}


	}
	/**
	 * Does nothing before the first showDialog call.
	 */
	public void closeDialog()
	{
		if(dialog==null)
			return;
		dialog.dismiss();
	}
	@Override
	public void onClick(View v) {
		// The back arrow and cancel both close the form without sending anything.
		if(v==this.imgBack||v==tvCancel)
		{
			finish();
		}else if(v==tvSubmit)
		{
			// Only a zero-length text is rejected; text of spaces passes.
			if(etContent.getText().toString().length()<1)
			{
				MessageBox box=new MessageBox(this).setTitle("温馨提示").setMessage("反馈内容不能为空").setButton1("确定",null);
				box.show();
				return;
			}
			// With attachments, upload them first. The thread then sends message 3, which calls
			// dealContent once the tokens are in attatments. Every file is uploaded again on each
			// try, so the tokens of an earlier, failed try are dropped.
			if(files.size()>0)
			{
				showDialog("正在上传附件，请稍后...");
				attatments.clear();
				new UploadImageThread(files).start();
			}else{
				dealContent();
			}

		}else if(v==imgChoiceImg)
		{
			// Camera leads to capturePicture and album to chooseFile; both come back through
			// onActivityResult.
			new ActionSheetDialog(this)
			.builder()
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("相机", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					capturePicture();
				}
			})
			.addSheetItem("相册", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					chooseFile();
				}
			}).show();
		}
	}
	/**
	 * Builds {"request":{"title":...,"comment":{"content":...,"uploads":[tokens]}}}, with the
	 * title taken from the order_title format filled with the stored setting name, and posts it
	 * with the cached credential; the reply comes back as what 2.
	 */
	private void dealContent()
	{
		showDialog("正在提交...");
		JSONObject object=new JSONObject();
		JSONObject request = new JSONObject();
		request.put("title",String.format(ResourceIDFinder.getString("order_title"),KF5Application.getInstance().getTitle()));

		JSONObject comment=new JSONObject();
		comment.put("content",etContent.getText().toString());

		// The uploads key is added only with at least one token; for two files where one upload
		// failed it holds one token.
		if(attatments.size()>0)
		{
			String[] strs=new String[attatments.size()];
			for(int i=0;i<strs.length;i++)
			{
				strs[i]=attatments.get(i).getToken();
			}
			comment.put("uploads", strs);
		}
		request.put("comment", comment);
		object.put("request",request);
		HttpUtil.sendPostRequest(SDKInterface.createOrderRequest(),KF5Application.getInstance().getBaseString(), object, handler, 2);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageData) {
		super.onActivityResult(requestCode, resultCode, imageData);
		// A cancelled pick or photo adds no row.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		File fPath = null;
		switch (requestCode) {
		case CHOICE_FROM_FILE:
			if (imageData != null) {

				// FilePathUtils turns the returned content Uri into a file path.
				fPath=new File(FilePathUtils.getPath(this, imageData.getData()));
			}

			break;
		case TAKE_PHOTO:
			// The camera wrote into picFile, given as EXTRA_OUTPUT, so the path is known without
			// reading the intent.
			fPath = picFile;
			break;
		}
		// A file is added only if it exists on disk; picking the same image twice adds it twice.
		if (fPath != null && fPath.exists()) {
			files.add(fPath);

			imgContainerLayout.setVisibility(View.VISIBLE);
			imgContainerLayout.addView(getView(fPath),params);


		}
	}
	/**
	 * Uploads the files one by one in list order, so the tokens keep that order, less any skipped
	 * file.
	 */
	private class UploadImageThread extends Thread
	{
		private List<File> files;
		public UploadImageThread(List<File> files)
		{
			this.files=files;
		}
		@Override
		public void run() {
			super.run();

			// A file whose upload throws IOException or returns an empty reply or unparsable JSON
			// is skipped, and the ticket is sent without it.
			for(int i=0;i<files.size();i++)
			{
				try {
					// Each file is posted to the upload address built from its own file name.
					String values=HttpUpload.post(SDKInterface.uploadFile(files.get(i).getName()), files.get(i));
					if (values.length() < 1)
					{
						continue;
					}
					try {
						JSONObject jsonObject = JSONObject.parseObject(values);
						if (jsonObject != null) {

							JSONObject attachmentObject = jsonObject.getJSONObject("attachment");
							if (attachmentObject != null) {
								Attachment attach = EntityBuilder.buildAttachment(attachmentObject);
								attatments.add(attach);
							}
						}
					} catch (JSONException e) {

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closeDialog();
			// Message 3 is sent even when every upload failed, so the ticket then goes out with no
			// uploads.
			handler.sendEmptyMessage(3);
		}


	}

	/**
	 * Posts the map as a form body and hands the body to the handler as what 1; without a network
	 * it sends what 0, and on a status other than 200 or an exception it sends nothing.
	 */
	private class getSettingThread extends Thread {
		private String address;
		private TreeMap<String, String> map;

		public getSettingThread(String url, TreeMap<String, String> map) {
			this.address = url;
			this.map = map;
		}

		@Override
		public void run() {
			super.run();
			if (!KF5Application.getInstance().isNetworkUable()) {
				handler.sendEmptyMessage(0);
			} else {
				URL url = null;
				HttpURLConnection urlconn = null;
				try {
					url = new URL(address);
					urlconn = (HttpURLConnection) url.openConnection();
					urlconn.setDoOutput(true);
					urlconn.setDoInput(true);
					urlconn.setRequestMethod("POST");
					urlconn.setUseCaches(false);
					urlconn.connect();

					DataOutputStream dos = new DataOutputStream(urlconn.getOutputStream());
					// HttpParamsUtils turns the map into one parameter string, written as UTF-8
					// bytes.
					dos.write(HttpParamsUtils.getMapParms(map).getBytes("utf-8"));
					dos.flush();
					dos.close();
					int res = urlconn.getResponseCode();
					InputStream in = urlconn.getInputStream();
					if (res == HttpURLConnection.HTTP_OK) {
						String data = Utils.getInputStream(in);
						Log.i("Dream", data);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Created during field setup on the UI thread, so handleMessage runs there and may touch views
	 * while the threads only post messages.
	 */
	private Handler handler=new Handler()
	{


		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{

			case 0:
				Toast.makeText(FeedBackActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
				break;
			case 1:
				JSONObject jsonObject=null;
				try {
					jsonObject=JSONObject.parseObject((String) msg.obj);
				} catch (JSONException e) {
				}
				// Without a setting in the reply the title stays unset, and the next open asks again.
				JSONObject settingObject=jsonObject==null?null:jsonObject.getJSONObject("setting");
				if(settingObject==null)
					break;
				// This name becomes the ticket title in dealContent.
				String name=settingObject.getString("name");
				KF5Application.getInstance().setTitle(name);
				break;
			case 2:
				closeDialog();
				JSONObject reply=null;
				try {
					reply=JSONObject.parseObject((String) msg.obj);
				} catch (JSONException e) {
				}
				// Only a reply that holds the new request is a sent ticket; otherwise the form and its
				// text stay for another try.
				if(reply==null||reply.getJSONObject("request")==null)
				{
					// Error code 1 from NetCloud gives the text shown for a failed submit.
					Toast.makeText(FeedBackActivity.this, NetCloud.INSTANCE.getError(1, FeedBackActivity.this), Toast.LENGTH_LONG).show();
					break;
				}
				Toast.makeText(FeedBackActivity.this, getString(ResourceIDFinder.getResStringID("submit_success")), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 3:
				dealContent();
				break;
			case 10000:
				JSONObject object=null;
				try {
					object=JSONObject.parseObject((String) msg.obj);
				} catch (JSONException e) {
				}
				// No reply came, or one that is empty or not JSON.
				if(object==null)
				{
					Toast.makeText(FeedBackActivity.this, NetCloud.INSTANCE.getError(1, FeedBackActivity.this), Toast.LENGTH_LONG).show();
					return;
				}

				// Only a reply holding a user gives a credential; any other reply shows the
				// server's message field.
				JSONObject userObject=object.getJSONObject("user");
				if(userObject!=null)
				{
					User user=EntityBuilder.buildUser(userObject);
					String jwtToken=user.getJwtToken();
					// For app id a1 and JWT t the string is "a1/jwttoken:t", Base64 encoded
					// without line breaks and cached for later Basic requests; getBytes uses the
					// platform charset.
					String string=app_id+"/jwttoken:"+jwtToken;
					String token=Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
					KF5Application.getInstance().setBaseString(token);
					KF5Application.getInstance().setUser(user);
				}else{
					closeDialog();
					MessageBox box=new MessageBox(FeedBackActivity.this).setTitle("温馨提示").setMessage(object.getString("message"))
							.setButton1("确定",null);
					box.show();
				}



				break;
			default:
				break;
			}
		}
	};
	/**
	 * Removes its row and its file; when the last file is removed the container is hidden again.
	 */
	public class OnItemListener implements OnClickListener
	{
		private File file;
		private View view;
		public OnItemListener(File file,View view)
		{
			this.file=file;
			this.view=view;
		}
		@Override
		public void onClick(View clickedView) {

			imgContainerLayout.removeView(view);
			// List.remove drops only the first entry equal to this file, so a file picked twice
			// needs two removals.
			files.remove(file);

			if(files.size()==0)
			{
				imgContainerLayout.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * Inflates one attachment row showing the file name; the scan view inside it removes the row
	 * through OnItemListener.
	 */
	public View getView(File file) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceIDFinder.getResLayoutID("upload_attach_item"), null);
		TextView key = (TextView) view.findViewById(ResourceIDFinder.getResIdID("value"));
		ImageView imgView=(ImageView) view.findViewById(ResourceIDFinder.getResIdID("type_icon"));
		TextView scan=(TextView) view.findViewById(ResourceIDFinder.getResIdID("scan"));
		key.setText(file.getName());

		scan.setOnClickListener(new OnItemListener(file,view));
		return view;
	}
	/**
	 * Posts the JSON body with a Basic header built from content and hands the raw reply to the
	 * handler as what 2; an exception sends no message.
	 */
	private class SendInfoThread extends Thread{
		private String url;
		private JSONObject object;
		private String content;
		public SendInfoThread(String url, JSONObject object,String content) {
			this.url = url;
			this.object = object;
			this.content=content;
		}
		@Override
		public void run() {
			super.run();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Authorization", "Basic "+content);
			StringEntity entity = null;
			try {
				entity = new StringEntity(object.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPost.setEntity(entity);
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpPost);
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = new String(data);
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}
	public void capturePicture()
	{
		// A random UUID name in the external storage root gives each photo a new file, created
		// first so the camera can write into it.
		picFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
		try {
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(intent, TAKE_PHOTO);
	}
	public void chooseFile()
	{
		Intent intent = new Intent();
		// The image type limits the picker to images; the result returns under CHOICE_FROM_FILE.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CHOICE_FROM_FILE);
	}
}
