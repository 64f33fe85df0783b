/*
 * Turns a possibly absent path into a File, for callers such as the camera-file restore and the
 * gallery result.
 */
package com.valvavia.utils;

import java.io.File;

public class ByteArrayUtil {

	/**
	 * 由路径得到文件，路径为 null 时返回 null
	 */
	public static File needFile(String path) {
		if (path == null) {
			return null;
		}
		return new File(path);
	}
}
