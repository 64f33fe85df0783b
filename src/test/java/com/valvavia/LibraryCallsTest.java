/*
 * Calls the network layer directly against stub servers and checks replies, stored cookies and
 * credentials, saved files, logging and parameter encoding. The calls go through NetCloud with
 * OnLoadDataListener callbacks and through HttpUtil with Handler messages. NetCloud answers are
 * caught by answer, which waits for the first MessageStatus. HttpUtil answers arrive as Messages
 * whose what code and obj the handler records in got, and reply reads them back. login reproduces
 * the screens' credential so later calls can authenticate, and files starts a stub that returns
 * BYTES.
 */
package com.valvavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.valvavia.api.OnLoadDataListener;
import com.valvavia.app.KF5Application;
import com.valvavia.internet.HttpParamsUtils;
import com.valvavia.internet.NetCloud;
import com.valvavia.internet.SDKInterface;
import com.valvavia.kf5sdk.FeedBackActivity;
import com.valvavia.model.GlobalVariable;
import com.valvavia.model.KF5SDKConfig;
import com.valvavia.model.MessageStatus;
import com.valvavia.utils.HttpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LibraryCallsTest extends SdkTestCase {
	/**
	 * The form the login posts. None of its values need url-encoding.
	 */
	private static final String FORM = "appid=demoapp&email=ann@example.com&password=secret";
	/**
	 * The body every files() stub returns, also compared byte for byte with the downloaded files.
	 */
	private static final byte[] BYTES = "{\"n\":1}".getBytes();
	private final NetCloud net = NetCloud.INSTANCE;
	/**
	 * Maps each message's what code to its obj and is written by handler(). A code present with a
	 * null value still counts as delivered.
	 */
	private final Map<Integer, Object> got = new HashMap<>();

	// job 9: GET answers the parsed reply, or server_unsul when refused or when the reply is empty
	@Test
	public void getAnswersReplyOrRefusal() throws Exception {
		login();
		MessageStatus m = answer(l -> net.sendGetRequest(host, SDKInterface.getCateGories(), l));
		assertEquals(0, m.getErrorStatus());
		assertEquals("Account", m.getJsonObject().getJSONArray("categories").getJSONObject(1).getString("title"));
		// A Basic credential of bad is refused, giving errorStatus 1 and the server_unsul text.
		KF5Application.getInstance().setBaseString("bad");
		m = answer(l -> net.sendGetRequest(host, SDKInterface.getCateGories(), l));
		assertEquals(1, m.getErrorStatus());
		assertEquals(host.getString(R.string.server_unsul), m.getMessage());
		// A stub that answers with an empty body also yields server_unsul, not an empty success.
		String empty = "http://" + answering("") + "/";
		assertEquals(host.getString(R.string.server_unsul), answer(l -> net.sendGetRequest(host, empty, l)).getMessage());
	}

	// job 9: POST and the mark post answer; the first good post keeps the session cookie, if any, later calls send it
	@Test
	public void postKeepsSessionCookie() throws Exception {
		init("ann@example.com", "secret");
		// A login with only appid=x fails, and the failed post stores no cookie.
		MessageStatus m = answer(l -> net.sendPostRequest(host, SDKInterface.getUser(), "appid=x", l));
		assertEquals(host.getString(R.string.server_unsul), m.getMessage());
		assertNull(KF5Application.getInstance().getCookieStore());
		String url = files();
		// A successful post to the plain stub still stores nothing, so a cookie is only kept when
		// the reply sets one.
		assertEquals(0, answer(l -> net.sendPostRequest(host, url + "p", "a=1", l)).getErrorStatus());
		assertNull(KF5Application.getInstance().getCookieStore());
		login();
		String kept = KF5Application.getInstance().getCookieStore();
		// The real login sets a PHPSESSID cookie, and that cookie is kept.
		assertTrue(kept.startsWith("PHPSESSID="));
		m = answer(l -> net.sendMarkPostRequest(host, SDKInterface.getUser(), FORM, l));
		assertEquals("ann@example.com", m.getJsonObject().getJSONObject("user").getString("email"));
		answer(l -> net.sendGetRequest(host, url + "g", l));
		// cookie is compared with the kept session cookie after the GET to the plain stub.
		assertEquals(kept, cookie);
		// cookie is cleared, so the next check can only pass if it is set again during the POST.
		cookie = null;
		answer(l -> net.sendPostRequest(host, url + "p", "a=1", l));
		assertEquals(kept, cookie);
	}

	// job 9: HttpUtil's Basic-auth POST/PUT/GET threads and NetCloud's PUT work on a ticket
	@Test
	public void ticketCalls() {
		login();
		String base = KF5Application.getInstance().getBaseString();
		// Creates a ticket whose first comment is a. The reply text comes back as message code 5,
		// and the new ticket id is read from it.
		HttpUtil.sendPostRequest(SDKInterface.createOrderRequest(), base, comment("a", "Hi"), handler(), 5);
		String id = JSONObject.parseObject(reply(5)).getJSONObject("request").getString("id");
		MessageStatus m = answer(l -> net.sendPutRequest(host, SDKInterface.sendOrderReplyInfo(id), comment("b", null).toString(), l));
		assertEquals(0, m.getErrorStatus());
		// A PUT to ticket 99 fails with server_unsul.
		m = answer(l -> net.sendPutRequest(host, SDKInterface.sendOrderReplyInfo("99"), comment("x", null).toString(), l));
		assertEquals(host.getString(R.string.server_unsul), m.getMessage());
		HttpUtil.sendPutRequest(SDKInterface.sendOrderReplyInfo(id), base, handler(), 6, comment("c", null));
		assertEquals(id, JSONObject.parseObject(reply(6)).getJSONObject("request").getString("id"));
		HttpUtil.sendGetRequest(SDKInterface.getOrderReplyList(id), base, handler(), 7);
		List<String> texts = new ArrayList<>();
		// The comments must come back in the order they were added: a by the post, b by NetCloud's
		// PUT and c by HttpUtil's PUT.
		for (Object c : JSONObject.parseObject(reply(7)).getJSONArray("comments")) {
			texts.add(((JSONObject) c).getString("content"));
		}
		assertEquals(Arrays.asList("a", "b", "c"), texts);
	}

	// job 9: loopj Get/Post and sendPostRequestWithMap deliver the reply with the caller's code; when no
	// reply comes, each thread delivers the code with a null obj
	@Test
	public void httpUtilDeliversReplies() throws Exception {
		init("ann@example.com", "secret");
		// Codes 3, 4 and 8 are chosen by the caller and come back as each message's what.
		HttpUtil.Get(host, files() + "t", handler(), 3);
		assertEquals(new String(BYTES), reply(3));
		RequestParams params = new RequestParams();
		params.put("appid", "demoapp");
		params.put("email", "bob@example.com");
		params.put("password", "pw");
		HttpUtil.Post(host, SDKInterface.getUser(), params, handler(), 4);
		assertTrue(reply(4).contains("\"jwttoken\""));
		TreeMap<String, String> map = new TreeMap<>();
		map.put("appid", "demoapp");
		HttpUtil.sendPostRequestWithMap(SDKInterface.getUserSetting(), map, handler(), 8);
		assertTrue(reply(8).contains("Demo Shop"));
		assertTrue(HttpUtil.isNetwork(host));
		// After the server stops, each of codes 11 to 14 must still arrive with a null obj. reply
		// accepts this because it only waits for the key.
		server.stop();
		String down = SDKInterface.getCateGories();
		HttpUtil.sendGetRequest(down, "x", handler(), 11);
		HttpUtil.sendPostRequest(down, "x", new JSONObject(), handler(), 12);
		HttpUtil.sendPutRequest(down, "x", handler(), 13, new JSONObject());
		HttpUtil.sendPostRequestWithMap(down, map, handler(), 14);
		for (int code = 11; code <= 14; code++) {
			assertNull(reply(code));
		}
	}

	// job 9: the downloads save under GlobalVariable.SAVE and answer the path; non-http addresses start nothing
	@Test
	public void downloadsSaveFiles() throws Exception {
		String url = files();
		List<MessageStatus> all = new ArrayList<>();
		OnLoadDataListener l = all::add;
		// The three file: addresses start no download, so only three answers are expected; the
		// size check at the end catches any extra one that arrived meanwhile.
		net.sendGetBitmapRequest(host, "file:/none/x", l);
		net.sendGetExpressionRequest(host, "file:/none/y", l);
		net.sendGetFileRequest(host, "file:/none/z", "z", l);
		net.sendGetBitmapRequest(host, url + "a.png", l);
		net.sendGetExpressionRequest(host, url + "b.gif", l);
		net.sendGetFileRequest(host, url + "c.txt", "c.txt", l);
		waitFor(() -> all.size() >= 3);
		String[] names = {"a.png", "b.gif", "c.txt"};
		// The answers are read by index, in the order requested: image, expression, then file.
		for (int i = 0; i < 3; i++) {
			assertEquals(0, all.get(i).getErrorStatus());
			// Each message is the saved path, GlobalVariable.SAVE plus the name (for example SAVE
			// followed by a.png), and the file holds BYTES.
			assertEquals(GlobalVariable.SAVE + names[i], all.get(i).getMessage());
			assertArrayEquals(BYTES, Files.readAllBytes(new File(all.get(i).getMessage()).toPath()));
		}
		assertEquals(3, all.size());
	}

	// job 8: setPrintLog(false) silences HttpUtil's address log, true brings it back
	@Test
	public void printLogSwitch() {
		login();
		String base = KF5Application.getInstance().getBaseString();
		KF5SDKConfig.INSTANCE.setPrintLog(false);
		HttpUtil.sendGetRequest(SDKInterface.getCateGories(), base, handler(), 1);
		reply(1);
		// reply waits for delivery, so the log check runs only after the request has finished.
		assertTrue(ShadowLog.getLogsForTag("这里是地址：").isEmpty());
		KF5SDKConfig.INSTANCE.setPrintLog(true);
		HttpUtil.sendGetRequest(SDKInterface.getCateGories(), base, handler(), 2);
		reply(2);
		assertEquals(1, ShadowLog.getLogsForTag("这里是地址：").size());
	}

	// job 10: with no network NetCloud answers net_enable, sendPostRequestWithMap sends 0, the form toasts
	@Test
	public void noNetwork() {
		init("ann@example.com", "secret");
		Context app = KF5Application.getInstance();
		// With the active network removed, isNetwork is false and every NetCloud call below
		// answers net_enable.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(HttpUtil.isNetwork(host));
		String url = SDKInterface.getUser(), off = host.getString(R.string.net_enable);
		assertEquals(off, answer(l -> net.sendGetRequest(host, url, l)).getMessage());
		assertEquals(off, answer(l -> net.sendPostRequest(host, url, FORM, l)).getMessage());
		assertEquals(off, answer(l -> net.sendMarkPostRequest(host, url, FORM, l)).getMessage());
		assertEquals(off, answer(l -> net.sendPutRequest(host, url, "{}", l)).getMessage());
		// Although asked with code 8, the no-network path delivers code 0 with a null obj, which
		// reply(0) reads.
		HttpUtil.sendPostRequestWithMap(url, new TreeMap<>(), handler(), 8);
		assertNull(reply(0));
		KF5SDKConfig.INSTANCE.startFeedBackActivity(host);
		opened(host, FeedBackActivity.class);
		// Opening the feedback form with no network shows a toast with this text.
		waitFor(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
	}

	// job 9: parameters in key order, their values url-encoded
	@Test
	public void paramsBuilders() {
		// Keys come out sorted and values are encoded as form data: a space becomes +, & becomes
		// %26, = becomes %3D and + becomes %2B. So password=p%26w%3D%2B precedes username=a+b.
		assertEquals("password=p%26w%3D%2B&username=a+b", HttpParamsUtils.getLoginParms("a b", "p&w=+"));
		assertEquals("ticket_id=1+2&user_id=%40", HttpParamsUtils.getMarOrderParms("1 2", "@"));
		assertEquals("key=a+b%40c", HttpParamsUtils.getMatchEmailParms("a b@c"));
		assertEquals("keyword=a%26b&page=2", HttpParamsUtils.getSearchTicketsParms("a&b", "2"));
		TreeMap<String, String> map = new TreeMap<>();
		// z is inserted first, yet a leads the output because a TreeMap iterates in key order.
		map.put("z", "=");
		map.put("a", "1 2");
		assertEquals("a=1+2&z=%3D", HttpParamsUtils.getMapParms(map));
	}

	/** Logs in as the screens do and keeps the Basic credential. */
	private void login() {
		init("ann@example.com", "secret");
		// The login reply carries the jwttoken under user.
		String token = answer(l -> net.sendPostRequest(host, SDKInterface.getUser(), FORM, l))
				.getJsonObject().getJSONObject("user").getString("jwttoken");
		KF5Application.getInstance().setBaseString(
				Base64.encodeToString(("demoapp/jwttoken:" + token).getBytes(), Base64.NO_WRAP));
	}

	/** The answer the call gives its listener. */
	private MessageStatus answer(Consumer<OnLoadDataListener> call) {
		// A one-element array lets the lambda store the answer, and the first answer ends the
		// wait. A listener that is never called leaves waitFor waiting.
		MessageStatus[] m = new MessageStatus[1];
		call.accept(s -> m[0] = s);
		waitFor(() -> m[0] != null);
		return m[0];
	}

	private Handler handler() {
		// Bound to the main looper, so got is only written on that thread.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.put(msg.what, msg.obj);
			}
		};
	}

	/** The text of the message with the given code, once it came. */
	private String reply(int what) {
		waitFor(() -> got.containsKey(what));
		// obj is cast to String, so a null obj gives null.
		return (String) got.get(what);
	}

	/** {"request":{"title":…,"comment":{"content":…}}} */
	private static JSONObject comment(String content, String title) {
		JSONObject request = new JSONObject();
		// A null title is passed as is for the comment-only PUTs.
		request.put("title", title);
		request.put("comment", Collections.singletonMap("content", content));
		return new JSONObject(Collections.singletonMap("request", request));
	}

	/** A tiny server answering BYTES at every address. */
	private String files() throws Exception {
		return "http://" + answering(new String(BYTES)) + "/";
	}
}
