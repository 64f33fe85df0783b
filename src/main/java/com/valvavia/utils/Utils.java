/*
 * Small static helpers: reading a whole stream into text, formatting a time, and warning about a
 * missing view id.
 */
package com.valvavia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * 读取输入流的全部内容，按 UTF-8 转成字符串
	 */
	public static String getInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks; len bounds each write, so a short last read copies only the
		// bytes that arrived.
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closes the stream it was given, so callers need not close it.
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * 把毫秒时间转成 yyyy-MM-dd HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getAllTimeSecond(long time) {
		// A new formatter on each call keeps calls from different threads apart, since
		// SimpleDateFormat holds state; the device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * 提示布局文件中缺少某个 id 的控件
	 */
	public static void showIDToast(Context context, String layoutName, String idName, String viewType) {
		// Long toast naming the layout, the missing id and the expected view type.
		Toast.makeText(context, "名为：" + layoutName + "的布局文件中不存在id为：" + idName + "的" + viewType + "!\n亲检查您的代码", Toast.LENGTH_LONG).show();
	}
}
