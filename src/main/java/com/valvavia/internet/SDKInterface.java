/*
 * Builds the endpoint URLs of the help-center and mobile SDK API by filling the host from
 * KF5Application.getHelpAddress() into fixed format templates. Each getter reads the address at
 * call time, so it must be set before any URL is built, and a change applies to the next call.
 * Templates with %2$s take a second argument, a request, category, forum or post ID, inserted
 * without encoding. The two search templates end in "?" so the caller appends a query string.
 */
package com.valvavia.internet;

import android.net.Uri;

import com.valvavia.app.KF5Application;

public class SDKInterface {

	/**
	 * 服务器地址
	 */
	private static final String SERVER = "http://%1$s";
	/**
	 * 用户同步地址
	 */
	private static final String USER = "http://%1$s/api/mobileSdk/user";
	/**
	 * 配置同步地址
	 */
	private static final String USER_SETTING = "http://%1$s/api/mobileSdk/setting";
	/**
	 * 获取JWT地址
	 */
	private static final String JWT_TOKEN = "http://%1$s/api/mobileSdk/Getjwt";
	/**
	 * 保存JWT地址
	 */
	private static final String POST_JWT = "http://%1$s/api/mobileSdk/EndUserSaveToken";
	/**
	 * 删除JWT地址
	 */
	private static final String DELETE_JWT = "http://%1$s/api/mobileSdk/EndUserDelToken";
	/**
	 * 发起工单请求地址
	 */
	private static final String ORDER_REQUEST = "http://%1$s/apiv2/requests.json";
	/**
	 * 工单列表地址
	 */
	private static final String ORDER_LIST = "http://%1$s/apiv2/requests.json";
	/**
	 * 工单沟通列表
	 */
	private static final String ORDER_REPLY_LIST = "http://%1$s/apiv2/requests/%2$s/comments.json";
	/**
	 * 搜索工单地址
	 */
	private static final String SEARCH_ORDER = "http://%1$s/apiv2/requests/search.json?";
	/**
	 * 获取帮助中心子项目
	 */
	private static final String CATEGORIES = "http://%1$s/apiv2/categories.json";
	/**
	 * 获取帮助中心子项目类型
	 */
	private static final String CATEGORIES_TYPE = "http://%1$s/apiv2/categories/%2$s/forums.json";
	/**
	 * 获取文章列表
	 */
	private static final String DOCUMENT_LIST = "http://%1$s/apiv2/forums/%2$s/posts.json";
	/**
	 * 获取文章内容
	 */
	private static final String DOCUMENT_DETAIL = "http://%1$s/apiv2/posts/%2$s.json";
	/**
	 * 搜索文章地址
	 */
	private static final String SEARCH_POSTS = "http://%1$s/apiv2/posts/search.json?";
	/**
	 * 工单沟通地址
	 */
	private static final String ORDER_REPLY = "http://%1$s/apiv2/requests/%2$s.json";
	/**
	 * 上传文件
	 */
	private static final String UPLOAD_FILE = "http://%1$s/apiv2/attachments.json?";
	/**
	 * 获取所有子论坛
	 */
	private static final String FORUMS_LIST = "http://%1$s/apiv2/forums.json";
	/**
	 * 获取所有文章
	 */
	private static final String POSTS_LIST = "http://%1$s/apiv2/posts.json";
	
	public static final String getFourmsList(){
		// Lists all forums under the help address, with no ID argument.
		return String.format(FORUMS_LIST, KF5Application.getInstance().getHelpAddress());
	}
	
	public static final String getPostsList(){
		return String.format(POSTS_LIST, KF5Application.getInstance().getHelpAddress());
	}
	
	public static final String uploadFile(String name){
		// Only the file name is encoded, with Uri.encode; for example "my file.png" becomes
		// "filename=my%20file.png" after the template's trailing "?".
		return String.format(UPLOAD_FILE, KF5Application.getInstance().getHelpAddress())+"filename="+Uri.encode(name);
	}
	
	public static final String sendOrderReplyInfo(String requestID){
		// Request ID 42 gives ".../apiv2/requests/42.json"; the comment list for that request uses
		// the same path with "/comments.json".
		return String.format(ORDER_REPLY, KF5Application.getInstance().getHelpAddress(),requestID);
	}
	
	public static final String getSearchPostsList(String para){
		// para is appended raw after "?", so it must already be a query string with encoded
		// values, such as one built by HttpParamsUtils.
		return String.format(SEARCH_POSTS, KF5Application.getInstance().getHelpAddress())+para;
	}
	
	public static final String getDocumentDetail(String postID){
		return String.format(DOCUMENT_DETAIL, KF5Application.getInstance().getHelpAddress(),postID);
	}
	
	public static final String getDocumentList(String forumsID){
		return String.format(DOCUMENT_LIST, KF5Application.getInstance().getHelpAddress(),forumsID);
	}
	
	public static final String getCategoriesType(String cateID){
		return String.format(CATEGORIES_TYPE, KF5Application.getInstance().getHelpAddress(),cateID);
	}
	
	public static final String getCateGories(){
		return String.format(CATEGORIES, KF5Application.getInstance().getHelpAddress());
	}
	
	public static final String getSearchOrderList(){
		// Returns the URL ending in "?" with no parameters; the caller appends the query itself.
		return String.format(SEARCH_ORDER, KF5Application.getInstance().getHelpAddress());
	}

	public static final String getOrderReplyList(String requestID){
		return String.format(ORDER_REPLY_LIST, KF5Application.getInstance().getHelpAddress(),requestID);
	}
	
	public static final String getOrderList(){
		// ORDER_LIST and ORDER_REQUEST hold the same template text, so this and createOrderRequest
		// return identical URLs.
		return String.format(ORDER_LIST, KF5Application.getInstance().getHelpAddress());
	}
	
	public static final String createOrderRequest(){
		return String.format(ORDER_REQUEST, KF5Application.getInstance().getHelpAddress());
	}
	/**
	 * 获取用户同步接口地址
	 * @return
	 */
	public final static String getUser(){
		// Host formatted into the SDK user sync path; the same pattern serves the setting and JWT
		// getters below.
		return String.format(USER, KF5Application.getInstance().getHelpAddress());
	}

	/**
	 * 获取配置同步接口地址
	 * 
	 * @return
	 */
	public final static String getUserSetting() {
		return String.format(USER_SETTING, KF5Application.getInstance()
				.getHelpAddress());
	}

	/**
	 * 获取JWT-Token接口地址
	 * 
	 * @return
	 */
	public final static String getJWTToken() {
		return String.format(JWT_TOKEN, KF5Application.getInstance()
				.getHelpAddress());
	}

	/**
	 * 保存JWT到服务器的接口地址
	 * 
	 * @return
	 */
	public final static String postJWTToken() {
		return String.format(POST_JWT, KF5Application.getInstance()
				.getHelpAddress());
	}

	/**
	 * 删除服务器中JWT接口地址
	 * 
	 * @return
	 */
	public final static String deleteJWTToken() {
		return String.format(DELETE_JWT, KF5Application.getInstance()
				.getHelpAddress());
	}

}
