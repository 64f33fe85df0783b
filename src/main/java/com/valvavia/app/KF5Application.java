/*
 * Holds process-wide state for the app: a singleton reference, session and configuration values
 * such as the user, cookie string, help address, title and ticket-submission result, and a
 * network-availability check. Other code reaches these through getInstance and plain getters and
 * setters, with no synchronization. onCreate must run first, because it publishes the instance and
 * obtains the connectivity service that the network check needs.
 */
package com.valvavia.app;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvavia.model.Content;
import com.valvavia.model.User;
import com.valvavia.model.UserInfo;

public class KF5Application extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null until the system has created this
	 * Application.
	 */
	private static KF5Application INSTANCE;

	private ConnectivityManager connectivityManager;

	/**
	 * 工单是否提交成功
	 */
	private boolean isSuccess = false;

	public String getFailureInfo() {
		return failureInfo;
	}

	private String failureInfo;

	public void setFailureInfo(String failureInfo) {
		this.failureInfo = failureInfo;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * sdk内的打印日志开关
	 */
	private boolean printLog = true;

	public boolean isPrintLog() {
		return printLog;
	}

	public void setPrintLog(boolean printLog) {
		this.printLog = printLog;
	}

	public String getHelpAddress() {
		return helpAddress;
	}

	/**
	 * 设置帮助地址
	 */
	public void setHelpAddress(String helpAddress) {
		this.helpAddress = helpAddress;
	}

	private String helpAddress;

	public UserInfo getPerson() {
		return person;
	}

	public void setPerson(UserInfo person) {
		this.person = person;
	}

	private UserInfo person;

	protected String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	protected User user;

	public String getBaseString() {
		return baseString;
	}

	public void setBaseString(String baseString) {
		this.baseString = baseString;
	}

	protected String baseString;

	private String cookieStore;

	public String getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(String cookieStore) {
		this.cookieStore = cookieStore;
	}

	protected Content content;

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public static KF5Application getInstance() {
		return INSTANCE;
	}

	/**
	 * 判断当前网络状态和可用性
	 */
	public boolean isNetworkUable() {
		// Throws NullPointerException if called before onCreate, since connectivityManager is
		// assigned there; a null NetworkInfo means no active network and yields false.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		boolean result = false;
		if (info != null) {
			result = info.isAvailable();
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;

		// Fetched once here and reused by isNetworkUable on every call.
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

}
