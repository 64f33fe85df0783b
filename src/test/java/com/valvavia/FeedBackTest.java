/*
 * Runs the SDK's feedback screens under Robolectric against the test server from SdkTestCase: the
 * ticket form, the list of the user's tickets, and one ticket's details. Tests drive the screens
 * by clicks and by answering the gallery and camera intents with files written to external
 * storage. They then check toasts, list rows and what the server stored. The private helpers read
 * server state back over plain HTTP, using either the Basic credential the SDK stored after its
 * own login or one built by login(). Asynchronous results are awaited with waitFor before any
 * assertion reads them.
 */
package com.valvavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valvavia.app.KF5Application;
import com.valvavia.kf5sdk.FeedBackActivity;
import com.valvavia.kf5sdk.FeedBackDetailsActivity;
import com.valvavia.kf5sdk.LookFeedBackActivity;
import com.valvavia.model.KF5SDKConfig;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedBackTest extends SdkTestCase {
	// job 5: setting name and login arrive; the text becomes a ticket titled from order_title; toast; form closes
	@Test
	public void feedback() throws Exception {
		// openForm returns only after the SDK has logged in and stored the setting title, so the
		// title can be checked at once.
		FeedBackActivity form = openForm();
		assertEquals("Demo Shop", KF5Application.getInstance().getTitle());
		type(form, R.id.feed_back_content_et, "Where is my order?");
		form.findViewById(R.id.feed_back_submit).performClick();
		// The form finishes only on a successful submit, so waiting for isFinishing also waits for
		// the server's answer.
		waitFor(() -> form.isFinishing());
		assertEquals(form.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		JSONArray tickets = requests();
		assertEquals(1, tickets.size());
		// The ticket title is the order_title string formatted with the setting name, not the
		// typed text.
		assertEquals(form.getString(R.string.order_title, "Demo Shop"), tickets.getJSONObject(0).getString("title"));
		// The typed text becomes the ticket's first comment.
		JSONArray comments = comments(tickets.getJSONObject(0).getString("id"));
		assertEquals("Where is my order?", comments.getJSONObject(0).getString("content"));
	}

	// job 5: gallery and camera pictures add rows; a removed one is not sent, the rest go with the ticket
	@Test
	public void feedbackWithPictures() throws Exception {
		FeedBackActivity form = openForm();
		LinearLayout pictures = (LinearLayout) form.findViewById(R.id.feed_back_image_layout);
		// The name holds a space, a percent sign and non-ASCII characters, so the later checks
		// show it survives the Uri round trip both in the row and in the stored attachment name.
		gallery(form, R.id.feed_back_choice_img, "my 50% 截图.png");
		gallery(form, R.id.feed_back_choice_img, "b.png");
		String shot = camera(form, R.id.feed_back_choice_img);
		// There is one row per picked picture, in pick order, with the camera file last.
		assertEquals(3, pictures.getChildCount());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(((TextView) pictures.getChildAt(i).findViewById(R.id.value)).getText().toString());
		}
		assertEquals(Arrays.asList("my 50% 截图.png", "b.png", shot), names);
		// Clicking the scan view of the second row removes that row, so its file must not be sent.
		pictures.getChildAt(1).findViewById(R.id.scan).performClick();
		assertEquals(2, pictures.getChildCount());
		type(form, R.id.feed_back_content_et, "See the pictures");
		form.findViewById(R.id.feed_back_submit).performClick();
		waitFor(() -> form.isFinishing());
		JSONObject first = comments(requests().getJSONObject(0).getString("id")).getJSONObject(0);
		// Only the two kept pictures are stored as attachments, identified by file name.
		assertEquals(Arrays.asList("my 50% 截图.png", shot), attachments(first));
	}

	// job 5: empty text shows the MessageBox and sends nothing; cancel closes the form
	@Test
	public void emptyFeedbackAndCancel() throws Exception {
		FeedBackActivity form = openForm();
		// Empty text is rejected before any request is made.
		form.findViewById(R.id.feed_back_submit).performClick();
		assertEquals("反馈内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The alert is also the latest dialog of any kind, so no progress dialog was opened after
		// it.
		assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
		assertFalse(form.isFinishing());
		form.findViewById(R.id.feed_back_cancel).performClick();
		assertTrue(form.isFinishing());
		// No ticket reached the server.
		assertEquals(0, requests().size());
	}

	// job 5: after a refused login the sent text is not taken for a ticket: the form stays with it
	@Test
	public void refusedFeedbackStaysInTheForm() throws Exception {
		// The wrong password makes the login that the form starts get refused.
		KF5SDKConfig.INSTANCE.init(server.address(), "demo@example.com", "wrong", "demoapp");
		KF5SDKConfig.INSTANCE.startFeedBackActivity(host);
		FeedBackActivity form = opened(host, FeedBackActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The refusal text comes from the server's reply and is shown as the alert message.
		assertEquals("wrong password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(form, R.id.feed_back_content_et, "Where is my order?");
		form.findViewById(R.id.feed_back_submit).performClick();
		// Waits until loading has ended before the toast is read.
		waitFor(() -> !loading());
		assertEquals(form.getString(R.string.server_unsul), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// The form stays open and keeps the text, so the user can retry without typing again.
		assertEquals("Where is my order?", ((TextView) form.findViewById(R.id.feed_back_content_et)).getText().toString());
	}

	// jobs 5-7: against a server that answers empty bodies each screen stops loading and tells the failure;
	// neither the ticket nor a picture passes for sent
	@Test
	public void emptyReplies() throws Exception {
		// Every reply body from this server is empty, which must be handled as a failure by each
		// screen.
		KF5SDKConfig.INSTANCE.init(answering(""), "ann@example.com", "secret", "demoapp");
		KF5SDKConfig.INSTANCE.startFeedBackActivity(host);
		FeedBackActivity form = opened(host, FeedBackActivity.class);
		String failed = form.getString(R.string.server_unsul);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		gallery(form, R.id.feed_back_choice_img, "a.png");
		type(form, R.id.feed_back_content_et, "Hello");
		// Cleared so that the wait sees the submit's toast, not the earlier one with the same
		// text.
		ShadowToast.reset();
		form.findViewById(R.id.feed_back_submit).performClick();
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());
		assertFalse(form.isFinishing());
		// A credential is stored directly so that the list and details screens have one to send.
		KF5Application.getInstance().setBaseString(Base64.getEncoder().encodeToString("demoapp/jwttoken:earlier".getBytes()));
		KF5SDKConfig.INSTANCE.startFeedBackListActivity(host);
		opened(host, LookFeedBackActivity.class);
		waitFor(() -> !loading());
		ShadowToast.reset();
		// The details screen is built directly with an id, because the list has no row to tap.
		Intent intent = new Intent(host, FeedBackDetailsActivity.class).putExtra("id", "1").putExtra("title", "x");
		Activity details = Robolectric.buildActivity(FeedBackDetailsActivity.class, intent).setup().get();
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());
		gallery(details, R.id.activity_feed_back_choice_img, "b.png");
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// The empty upload reply yields no token, so the handler reports failure and puts the
		// picker's click listener back.
		assertTrue(details.findViewById(R.id.activity_feed_back_choice_img).hasOnClickListeners());
	}

	// job 6: only my tickets are listed; connect us opens the form; a tapped ticket opens its details
	@Test
	public void myFeedback() throws Exception {
		// Two users each create a ticket over HTTP, and the second is the one the list later logs
		// in as.
		ticket(login("bob@example.com"), "Bob's ticket", "hi");
		ticket(login("ann@example.com"), "Ann's ticket", "hello");
		ListView list = openList();
		// Only the logged-in user's own ticket is listed.
		assertEquals(Arrays.asList("Ann's ticket"), rows(list));
		Activity screen = (Activity) list.getContext();
		screen.findViewById(R.id.look_feed_back_connect_us).performClick();
		// The connect-us button starts the form screen.
		assertEquals(FeedBackActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		FeedBackDetailsActivity details = details(list);
		// The details title is the tapped ticket's title, passed in through the intent.
		assertEquals("Ann's ticket", ((TextView) details.findViewById(R.id.title)).getText().toString());
	}

	// job 7: comments load in order; a reply shows at once with name and time and reaches the server
	@Test
	public void ticketDetails() throws Exception {
		String base = login("ann@example.com");
		String id = ticket(base, "Ann's ticket", "first");
		// A second comment is added over HTTP, so the screen must show two comments in server
		// order.
		call("PUT", "/apiv2/requests/" + id + ".json", base, "{\"request\":{\"comment\":{\"content\":\"second\"}}}");
		FeedBackDetailsActivity details = details(openList());
		ListView comments = (ListView) details.findViewById(R.id.activity_feed_back_details_listview);
		// Comments load asynchronously, so the test waits for both rows.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals("first", cell(comments, 0, R.id.feed_back_detail_content));
		assertEquals("second", cell(comments, 1, R.id.feed_back_detail_content));
		assertEquals("ann", cell(comments, 0, R.id.feed_back_detail_name));
		reply(details, "third");
		// There is no wait here: submit adds the reply row at once, before the PUT is answered.
		assertEquals(3, comments.getAdapter().getCount());
		assertEquals("third", cell(comments, 2, R.id.feed_back_detail_content));
		assertEquals("ann", cell(comments, 2, R.id.feed_back_detail_name));
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cell(comments, 2, R.id.feed_back_detail_date)).getTime();
		// The shown time is the local clock formatted to seconds, and a one-minute window allows
		// for slow runs.
		assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60000);
		// The server copy is awaited separately, since the PUT completes later.
		waitFor(() -> comments(id).size() == 3);
		assertEquals("third", comments(id).getJSONObject(2).getString("content"));
	}

	// job 7: a picked picture is uploaded once and its token goes with the next reply only, also when the
	// screen was recreated while the camera was open; a failed upload is told as such
	@Test
	public void replyWithPicture() throws Exception {
		String id = ticket(login("ann@example.com"), "Ann's ticket", "first");
		FeedBackDetailsActivity details = details(openList());
		String uploaded = details.getString(R.string.upload_success);
		gallery(details, R.id.activity_feed_back_choice_img, "c.png");
		// The uploading toast shows at once, before the upload thread ends.
		assertEquals(details.getString(R.string.uploading), ShadowToast.getTextOfLatestToast());
		waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
		reply(details, "with picture");
		waitFor(() -> comments(id).size() == 2);
		reply(details, "without");
		waitFor(() -> comments(id).size() == 3);
		assertEquals(Arrays.asList("c.png"), attachments(comments(id).getJSONObject(1)));
		// The second reply carries no picture, because the first reply emptied the token list.
		assertEquals(Arrays.asList(), attachments(comments(id).getJSONObject(2)));
		gallery(details, R.id.activity_feed_back_choice_img, "d.png");
		waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
		reply(details, "second picture");
		waitFor(() -> comments(id).size() == 4);
		assertEquals(Arrays.asList("d.png"), attachments(comments(id).getJSONObject(3)));
		// The camera is asked for, then the screen is recreated before the result comes back.
		Intent asked = sheet(details, R.id.activity_feed_back_choice_img, "相机");
		// The new instance gets picFile back from its saved state; without it the camera result
		// would have no file to upload.
		Activity again = lastOpened.recreate().get();
		// The camera writes into the path it was given as EXTRA_OUTPUT.
		File shot = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(shot);
		// The result goes to the new instance with an empty intent, like the camera's own answer.
		shadowOf(again).receiveResult(asked, Activity.RESULT_OK, new Intent());
		waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
		reply(again, "photo");
		waitFor(() -> comments(id).size() == 5);
		// The stored attachment carries the capture file's random name.
		assertEquals(Arrays.asList(shot.getName()), attachments(comments(id).getJSONObject(4)));
		server.stop();
		gallery(again, R.id.activity_feed_back_choice_img, "e.png");
		// With the server stopped the upload throws, which is reported as server_unsul and
		// re-enables the picker.
		waitFor(() -> again.getString(R.string.server_unsul).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(again.findViewById(R.id.activity_feed_back_choice_img).hasOnClickListeners());
	}

	// job 7: a refused load shows the server_unsul text and stops loading
	@Test
	public void refusedDetails() throws Exception {
		// Another user's ticket id is opened while logged in as the first user.
		String bobs = ticket(login("bob@example.com"), "Bob's ticket", "hi");
		ticket(login("ann@example.com"), "Ann's ticket", "hello");
		openList();
		Intent intent = new Intent(host, FeedBackDetailsActivity.class).putExtra("id", bobs).putExtra("title", "x");
		Activity details = Robolectric.buildActivity(FeedBackDetailsActivity.class, intent).setup().get();
		String refused = details.getString(R.string.server_unsul);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is closed on the error path as well.
		assertFalse(loading());
	}

	private FeedBackActivity openForm() {
		init("ann@example.com", "secret");
		KF5SDKConfig.INSTANCE.startFeedBackActivity(host);
		FeedBackActivity form = opened(host, FeedBackActivity.class);
		KF5Application app = KF5Application.getInstance();
		// A non-empty stored credential and a title mean the form's login has finished.
		waitFor(() -> app.getTitle() != null && app.getBaseString().length() > 0);
		return form;
	}

	/** Ann's list once it has loaded (Ann has a ticket). */
	private ListView openList() {
		// The user must already own a ticket, since the wait needs a non-empty adapter.
		init("ann@example.com", "secret");
		KF5SDKConfig.INSTANCE.startFeedBackListActivity(host);
		LookFeedBackActivity screen = opened(host, LookFeedBackActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.look_feed_back_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static FeedBackDetailsActivity details(ListView list) {
		// A row view built by the adapter stands in for the tapped item; position 0 is the first
		// ticket.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return opened((Activity) list.getContext(), FeedBackDetailsActivity.class);
	}

	/**
	 * Sets text directly, with no key events, which is all the submit handlers read.
	 */
	private static void type(Activity screen, int field, String text) {
		((TextView) screen.findViewById(field)).setText(text);
	}

	private static void reply(Activity details, String text) {
		type(details, R.id.activity_feed_back_content, text);
		// On the details screen the reply row is added synchronously within this click.
		details.findViewById(R.id.activity_feed_back_submit).performClick();
	}

	private static String cell(ListView list, int row, int id) {
		// A fresh row view from the adapter is used, so rows that are not laid out on screen can
		// still be read.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the picture button, then the action sheet's row; returns what the picker app was asked. */
	private static Intent sheet(Activity screen, int button, String row) {
		screen.findViewById(button).performClick();
		ArrayList<View> found = new ArrayList<View>();
		// The row is found by its label text among the latest dialog's views, which is the action
		// sheet just opened.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Returns the intent passed to startActivityForResult, so it can be answered with
		// receiveResult.
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** Answers the gallery with a picture file of that name. */
	private static void gallery(Activity screen, int button, String name) throws IOException {
		Intent asked = sheet(screen, button, "相册");
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// The file lies in external storage, and the result carries a file Uri that the details
		// screen resolves to this path.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		write(file);
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Answers the camera by writing into the file it was given; returns its name. */
	private static String camera(Activity screen, int button) throws IOException {
		Intent asked = sheet(screen, button, "相机");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		File file = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(file);
		// The result intent is empty because the screen reads its own picFile, not the intent.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent());
		return file.getName();
	}

	private static void write(File file) throws IOException {
		// Parent directories are created first, since external storage may not exist yet in a test
		// run.
		file.getParentFile().mkdirs();
		// A few fixed bytes are enough, since the screens only check that the file exists and
		// upload its content.
		Files.write(file.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
	}

	private static List<String> attachments(JSONObject comment) {
		List<String> names = new ArrayList<String>();
		// The server names each attachment after the uploaded file, so names identify which
		// pictures were sent.
		for (Object o : comment.getJSONArray("attachments")) {
			names.add(((JSONObject) o).getString("name"));
		}
		return names;
	}

	private JSONArray requests() throws IOException {
		// Reads with whatever credential the SDK stored last, which is the one it logged in with.
		String base = KF5Application.getInstance().getBaseString();
		return JSON.parseObject(call("GET", "/apiv2/requests.json", base, null)).getJSONArray("requests");
	}

	private JSONArray comments(String id) {
		// The IOException is rethrown unchecked so this can be called inside waitFor lambdas.
		try {
			String base = KF5Application.getInstance().getBaseString();
			return JSON.parseObject(call("GET", "/apiv2/requests/" + id + "/comments.json", base, null)).getJSONArray("comments");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in over plain HTTP (password "secret"); returns the Basic credential. */
	private String login(String email) throws IOException {
		// Sent with no credential; the form body carries app id, password and email.
		String answer = call("POST", "/api/mobileSdk/user", null, "appid=demoapp&password=secret&email=" + email);
		String token = JSON.parseObject(answer).getJSONObject("user").getString("jwttoken");
		// The credential is Base64 of "demoapp/jwttoken:" followed by the token, in UTF-8.
		return Base64.getEncoder().encodeToString(("demoapp/jwttoken:" + token).getBytes("UTF-8"));
	}

	/** Creates a ticket over plain HTTP; returns its id. */
	private String ticket(String base, String title, String content) throws IOException {
		JSONObject request = new JSONObject();
		request.put("title", title);
		// The body has the shape {"request":{"title":…,"comment":{"content":…}}}, the same as the
		// form sends.
		request.put("comment", JSON.parseObject("{\"content\":\"" + content + "\"}"));
		JSONObject body = new JSONObject();
		body.put("request", request);
		String answer = call("POST", "/apiv2/requests.json", base, body.toJSONString());
		return JSON.parseObject(answer).getJSONObject("request").getString("id");
	}

	private String call(String method, String path, String base, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + path).openConnection();
		c.setRequestMethod(method);
		// The credential header is added only when one is given, since login has none yet.
		if (base != null) {
			c.setRequestProperty("Authorization", "Basic " + base);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
