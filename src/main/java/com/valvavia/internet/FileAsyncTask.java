/*
 * Downloads the address in params[0] to a file under GlobalVariable.SAVE and reports the outcome
 * as a MessageStatus: the saved file's absolute path on success, or an error status and message on
 * an IOException.
 */
package com.valvavia.internet;

import android.content.Context;
import android.net.Uri;

import com.valvavia.api.OnLoadDataListener;
import com.valvavia.model.GlobalVariable;
import com.valvavia.model.MessageStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 下载文件到 GlobalVariable.SAVE，文件名取地址的最后一段。成功时 message 为保存的路径
 */
public class FileAsyncTask extends DataGetAsyncTask {

	private Context mContext;

	public FileAsyncTask(Context context, OnLoadDataListener linstener) {
		super(context, linstener);
		mContext = context;
	}

	@Override
	protected MessageStatus doInBackground(String... params) {
		MessageStatus message = new MessageStatus();
		// The name is the address's last path segment appended to SAVE, so an address ending in
		// /img/a.png is saved as SAVE + "a.png".
		File file = new File(GlobalVariable.SAVE + Uri.parse(params[0]).getLastPathSegment());
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(params[0]).openStream();
			// REPLACE_EXISTING lets a later download with the same name overwrite the earlier
			// file.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
			message.setMessage(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			message.setErrorStatus(1);
			message.setMessage(NetCloud.INSTANCE.getError(1, mContext));
		}
		return message;
	}
}
