package com.valvavia.utils;

import com.valvavia.app.KF5Application;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * 上传文件：文件内容即请求体
 */
public class HttpUpload {

	/**
	 * Sends the file with the stored Basic credential and returns the reply text, "" when it is
	 * empty. A refused upload throws IOException.
	 */
	public static String post(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Authorization", "Basic " + KF5Application.getInstance().getBaseString());
		OutputStream out = connection.getOutputStream();
		Files.copy(file.toPath(), out);
		out.close();
		try {
			return Utils.getInputStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
