/*
 * Resolves a gallery Uri to a local path, either straight from a file Uri or through the provider
 * that serves a content Uri.
 */
package com.valvavia.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePathUtils {

	/**
	 * 由相册返回的 Uri 得到图片的本地路径：file:// 取其解码后的路径，content:// 从媒体库查询
	 */
	public static String getPath(Context context, Uri fileUrl) {
		// Checked before any query, so a file Uri needs no provider. getPath decodes escapes, so
		// "%20" becomes a space.
		if (fileUrl.toString().startsWith("file://")) {
			return fileUrl.getPath();
		}
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {
			// Queries all columns and reads MediaStore's DATA column from the first row; a null or
			// empty cursor leaves the result null.
			Cursor cursor = context.getContentResolver().query(filePathUri, null, null,null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				fileName = cursor.getString(column_index);
				cursor.close();
			}
		}
		return fileName;
	}
}
