package com.valvavia.utils;

import android.content.Context;

import com.valvavia.app.KF5Application;

/**
 * Looks resources up by name in the app's package, so the SDK's code needs no R class. Each id is
 * 0 when there is no resource of that name.
 */
public class ResourceIDFinder {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	private static Context getContext() {
		// Library calls such as NetCloud's may come before any screen has called init.
		return mContext != null ? mContext : KF5Application.getInstance();
	}

	private static int getResID(String name, String type) {
		return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
	}

	public static int getResLayoutID(String name) {
		return getResID(name, "layout");
	}

	public static int getResIdID(String name) {
		return getResID(name, "id");
	}

	public static int getResStringID(String name) {
		return getResID(name, "string");
	}

	public static String getString(String name) {
		return getContext().getString(getResStringID(name));
	}
}
