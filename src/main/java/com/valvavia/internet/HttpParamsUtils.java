package com.valvavia.internet;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HttpParamsUtils {

	// 用户名
	private final static String USERNAME = "username";
	// 密码
	private final static String PASSWORD = "password";
	// 视图编号
	private final static String VIEW_ID = "view_id";
	// Cookie
	public static final String PHPSESSID = "PHPSESSID";
	// 关键字
	private final static String KEYWORD = "keyword";
	// 匹配关键字
	private final static String KEY = "key";
	// 页码
	private final static String PAGE = "page";
	// 宏命令编号
	private final static String MACRO_ID = "macro_id";
	// 工单标识
	public final static String TICKET_ID = "ticket_id";
	// 工单标识
	private final static String TICKET_IDS = "ticket_ids";
	// 用户编号
	private final static String USER_ID = "user_id";
	// 组编号
	private final static String GROUP_ID = "group_id";
	// 请求数量
	private final static String NUM = "num";
	// 是否抄送人登录
	private final static String IS_CC = "is_cc";
	// id
	public final static String ID = "id";
	// Content
	public final static String CONTENT = "content";

	/**
	 * 获取登录的参数
	 * 
	 * @param email
	 *            用户名
	 * @param password
	 *            密码
	 * @return
	 */
	static public String getLoginParms(String email, String password) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(USERNAME, email);
		map.put(PASSWORD, password);
		return sign(map);
	}

	/**
	 * 获取相应返回的工单的参数
	 * 
	 * @param id
	 *            view_id
	 * @param page
	 * @return
	 */
	public static String getViewTicketsParms(String id, String page) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(VIEW_ID, id);
		map.put(PAGE, page);
		return sign(map);
	}

	/**
	 * 获取用户列表相应参数
	 * 
	 * @param id
	 *            view_id
	 * @param page
	 * @return
	 */
	public static String getUserListParams(String id, String page) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(PAGE, page);
		return sign(map);
	}

	/**
	 * 根据组获取
	 * 
	 * @param id
	 *            group_id
	 * @return
	 */
	public static String getGroupIdParms(String id) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(GROUP_ID, id);
		return sign(map);
	}

	/**
	 * 获取工单带标签的参数
	 * 
	 * @param id
	 *            ticket_ids
	 * @return
	 */
	public static String getViewTicketsMarksParms(String id) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(TICKET_IDS, id);
		return sign(map);
	}

	/**
	 * 获取工单跟踪日志详情
	 * 
	 * @param ticketID
	 *            ticket_id
	 * @return
	 */
	public static String getTicketEventsParms(String ticketID) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(TICKET_ID, ticketID);
		return sign(map);
	}

	/**
	 * 获取反馈信息
	 * 
	 * @param content
	 *            反馈内容
	 * @return
	 */
	public static String getFeedBackParams(String content) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(CONTENT, content);
		return sign(map);
	}

	/**
	 * 获取工单标签的参数
	 * 
	 * @param user_id
	 * @return
	 */
	public static String getTicketMarkParms(String user_id) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(USER_ID, user_id);
		return sign(map);
	}

	/**
	 * 工单打标处理参数
	 * 
	 * @param ticket_id
	 *            工单编号
	 * @param user_id
	 *            用户编号
	 * @return
	 */
	public static String getMarOrderParms(String ticket_id, String user_id) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(TICKET_ID, ticket_id);
		map.put(USER_ID, user_id);
		return sign(map);
	}

	/**
	 * 获取工单关联的商品信息和订单
	 * 
	 * @param ticketId
	 *            工单编号
	 * @param userId
	 *            用户编号
	 * @param num
	 *            请求数量
	 * @param page
	 *            页码
	 * @return
	 */
	public static String getTicketsViewParms(String ticketId, String userId, String num, String page) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(TICKET_ID, ticketId);
		map.put(VIEW_ID, userId);
		map.put(NUM, num);
		map.put(PAGE, page);
		return sign(map);
	}

	/**
	 * 获取匹配用户信息参数
	 * 
	 * @param key
	 *            email 或者 手机号
	 * @return
	 */
	public static String getMatchEmailParms(String key) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(KEY, key);
		return signForm(map);
	}

	/**
	 * 抄送人请求参数
	 * 
	 * @param key
	 *            邮箱号
	 * @return
	 */
	public static String getMatchEmailCCParms(String key) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(KEY, key);
		map.put(IS_CC, String.valueOf(true));
		return signForm(map);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userID
	 * @return
	 */
	public static String getUserInfoParms(String userID) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(VIEW_ID, userID);
		return sign(map);
	}

	/**
	 * 获取宏命令参数
	 * 
	 * @param macroID
	 * @return
	 */
	public static String getMacroParms(String macroID) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(MACRO_ID, macroID);
		return sign(map);
	}

	/**
	 * 获取上传工单参数
	 * 
	 * @param map
	 * @return
	 */
	public static String getMapParms(TreeMap<String, String> map) {
		return signForm(map);
	}

	/**
	 * 获取消息体
	 * 
	 * @param map
	 * @return
	 */
	public static String getParams(TreeMap<String, String> map) {
		return signNone(map);
	}

	/**
	 * 获取工单关联日志的参数
	 * 
	 * @param ticketID
	 *            工单ID
	 * @param viewid
	 *            用户ID
	 * @param page
	 *            第几页
	 * @param num
	 *            请求数量
	 * @return
	 */
	public static String getTicketEventsParms(String ticketID, String viewid, String page, String num) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(TICKET_ID, ticketID);
		map.put(NUM, num);
		map.put(PAGE, page);
		return sign(map);
	}

	/**
	 * 搜索工单
	 * 
	 * @param key
	 *            搜索字段名称
	 * @param page
	 * @return
	 */
	public static String getSearchTicketsParms(String key, String page) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(KEYWORD, key);
		map.put(PAGE, page);
		return signForm(map);
	}

	/**
	 * 搜索工单
	 * 
	 * @param key
	 * @return
	 */
	public static String getSearchTicketsParms(String key) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(KEYWORD, key);
		return signForm(map);
	}

	/**
	 * 获取会话参数
	 * 
	 * @return
	 */
	public static String getSessionParms() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		return sign(map);
	}

	/**
	 * Url拼写，值经 URL 编码
	 * 
	 * @param map
	 * @return
	 */
	private static String sign(TreeMap<String, String> map) {
		StringBuilder param = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			param.append("&").append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue()));
		}
		// 拼写字符串，去掉开头的 &
		return param.length() > 0 ? param.substring(1) : "";
	}

	private static String signNone(TreeMap<String, String> map) {
		StringBuilder param = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			param.append("&").append(e.getKey()).append("=").append(e.getValue());
		}
		// 拼写字符串，去掉开头的 &
		return param.length() > 0 ? param.substring(1) : "";
	}

	private static String signForm(TreeMap<String, String> map) {
		StringBuilder param = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			param.append("&").append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue()));
		}
		// 拼写字符串，去掉开头的 &
		return param.length() > 0 ? param.substring(1) : "";
	}
}
