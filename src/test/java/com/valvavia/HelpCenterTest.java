/*
 * Drives the help-center screens through KF5SDKConfig.startHelpCenterActivity and checks what they
 * show and store, using the SdkTestCase helpers init, opened, waitFor and rows. Every test calls
 * init with a user before starting a screen, except the failure test, which first starts one with
 * no user. The action number passed to the start call also indexes SCREENS to pick the activity
 * class to wait for. Most checks wait until a list's adapter has rows before reading it, because
 * the rows only appear once the replies have come back.
 */
package com.valvavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavia.app.KF5Application;
import com.valvavia.kf5sdk.FeedBackActivity;
import com.valvavia.kf5sdk.HelpCenterActivity;
import com.valvavia.kf5sdk.HelpCenterTypeActivity;
import com.valvavia.kf5sdk.HelpCenterTypeChildActivity;
import com.valvavia.kf5sdk.HelpCenterTypeDetailsActivity;
import com.valvavia.model.KF5SDKConfig;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HelpCenterTest extends SdkTestCase {
	/**
	 * Indexed by the action number, 0 to 3. Actions 0 and 1 both open HelpCenterActivity, 2 opens
	 * HelpCenterTypeActivity and 3 opens HelpCenterTypeChildActivity.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
			HelpCenterActivity.class, HelpCenterActivity.class, HelpCenterTypeActivity.class, HelpCenterTypeChildActivity.class);

	/** Opens the help-center screen of the given action and waits until its list has rows. */
	private Activity open(int action) {
		KF5SDKConfig.INSTANCE.startHelpCenterActivity(host, action);
		// opened looks up the activity that the start call launched from host, of the class
		// SCREENS gives for this action.
		Activity screen = opened(host, SCREENS.get(action));
		// Because open waits for at least one row, it only suits cases where the list fills. The
		// wrong-password and failure tests start their screens directly, since their lists stay
		// empty.
		waitFor(() -> list(screen, R.id.help_center_listview).getAdapter().getCount() > 0);
		return screen;
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	private static String text(Activity screen, int id) {
		// The text is trimmed, so equals checks ignore leading and trailing whitespace in what is
		// shown.
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	private static <T extends Activity> T tap(Activity screen, ListView list, int position, Class<T> type) {
		// Builds the row view from the adapter and passes the position as both position and id, so
		// the click listener sees the same row whichever it reads. The activity the tap started is
		// then fetched from the tapping screen through opened.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return opened(screen, type);
	}

	private static HelpCenterTypeDetailsActivity details(HelpCenterTypeDetailsActivity post, String title) {
		// Waits until the shown title equals the expected one, then returns the same activity for
		// further checks.
		waitFor(() -> title.equals(text(post, R.id.post_detail_title)));
		return post;
	}

	// Job 1: the first screen logs in and stores the Basic credential; the next one reuses it.
	@Test
	public void firstScreenLogsInAndLaterScreensReuseTheCredential() {
		init("ann@example.com", "secret");
		Activity first = open(0);
		String credential = KF5Application.getInstance().getBaseString();
		String token = KF5Application.getInstance().getUser().getJwtToken();
		// The stored credential must be the standard Base64 of demoapp/jwttoken: followed by the
		// token from the login; for example, a token abc gives the encoding of
		// demoapp/jwttoken:abc.
		assertEquals(Base64.getEncoder().encodeToString(("demoapp/jwttoken:" + token).getBytes()), credential);
		assertEquals(Arrays.asList("Orders", "Account"), rows(list(first, R.id.help_center_listview)));
		// Action 1 opens the same screen class as action 0. The equal credential afterwards shows
		// that the second screen kept the first one's credential.
		Activity second = open(1);
		assertEquals(Arrays.asList("Orders", "Account"), rows(list(second, R.id.help_center_listview)));
		assertEquals(credential, KF5Application.getInstance().getBaseString());
		// The back image finishes the screen.
		second.findViewById(R.id.return_img).performClick();
		assertTrue(second.isFinishing());
	}

	// Job 1: a wrong password shows the server's message in a MessageBox on each screen that logs in.
	@Test
	public void wrongPasswordShowsTheServersMessage() {
		init("bob@example.com", "right");
		open(0);
		// Each pass calls init again with the wrong password before starting the screen.
		for (int action : new int[] {0, 2, 3}) {
			init("bob@example.com", "wrong");
			// The latest dialog is captured first, so the wait below only ends on a dialog shown
			// in this pass and not on one left from the previous action.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			KF5SDKConfig.INSTANCE.startHelpCenterActivity(host, action);
			Activity screen = opened(host, SCREENS.get(action));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			// The dialog's message is the server's own text, and the screen's list stays empty.
			assertEquals("wrong password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals(Collections.emptyList(), rows(list(screen, R.id.help_center_listview)));
		}
	}

	// Job 2: categories -> that category's forums -> that forum's posts -> the post's details.
	@Test
	public void browseFromCategoryToPost() {
		init("ann@example.com", "secret");
		Activity categories = open(0);
		// Row 0 of the categories list is Orders, so the forums screen it opens must take Orders
		// as its title.
		HelpCenterTypeActivity forums = tap(categories, list(categories, R.id.help_center_listview), 0, HelpCenterTypeActivity.class);
		assertEquals("Orders", text(forums, R.id.title));
		ListView forumList = list(forums, R.id.help_center_listview);
		waitFor(() -> forumList.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Shipping", "Returns"), rows(forumList));
		HelpCenterTypeChildActivity posts = tap(forums, forumList, 0, HelpCenterTypeChildActivity.class);
		assertEquals("Shipping", text(posts, R.id.title));
		ListView postList = list(posts, R.id.help_center_listview);
		waitFor(() -> postList.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("How long does delivery take?", "Tracking a parcel"), rows(postList));
		// Row 1 is tapped, so the details must show the second post, Tracking a parcel, along with
		// its date and body.
		HelpCenterTypeDetailsActivity post = details(
				tap(posts, postList, 1, HelpCenterTypeDetailsActivity.class), "Tracking a parcel");
		assertEquals("2015-03-05 14:10:00", text(post, R.id.post_detail_date));
		assertEquals("Open My orders and tap the tracking number.", text(post, R.id.post_detail_content));
		post.findViewById(R.id.return_img).performClick();
		assertTrue(post.isFinishing());
	}

	// Job 3: each list screen searches posts, words and '%' as typed; a result opens its details; no match shows nothing.
	@Test
	public void searchFromEachListScreen() {
		init("ann@example.com", "secret");
		for (int action : new int[] {0, 2, 3}) {
			Activity screen = open(action);
			// Action 3 shows search results in its main list. The other screens switch to a
			// separate search list and hide the main one, which the visibility checks below
			// confirm.
			ListView results = list(screen, action == 3 ? R.id.help_center_listview : R.id.help_center_search_listview);
			search(screen, "delivery take");
			// A two-word query must match exactly the one post whose title holds both words.
			waitFor(() -> rows(results).equals(Arrays.asList("How long does delivery take?")));
			if (action != 3) {
				assertEquals(View.VISIBLE, results.getVisibility());
				assertEquals(View.GONE, screen.findViewById(R.id.help_center_listview).getVisibility());
			}
			details(tap(screen, results, 0, HelpCenterTypeDetailsActivity.class), "How long does delivery take?");
			// A percent sign is sent as typed and must match nothing, leaving the results list
			// empty.
			search(screen, "100%");
			waitFor(() -> results.getAdapter().getCount() == 0);
			// Contact-us starts FeedBackActivity, which is read from the shadow's next started
			// intent.
			screen.findViewById(R.id.help_center_connect_us).performClick();
			assertEquals(FeedBackActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			screen.findViewById(R.id.return_img).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	// Jobs 2-4: with no user nothing loads; a stale credential's error, an empty reply or an error page
	// leaves each list screen empty and no longer loading.
	@Test
	public void failedRepliesLeaveTheListScreensUsable() throws Exception {
		// The screen is started without init first, so no user exists; the wait only checks that
		// loading ends.
		KF5SDKConfig.INSTANCE.startHelpCenterActivity(host, 2);
		opened(host, SCREENS.get(2));
		waitFor(() -> !loading());
		// null stands for the server at server.address(). The other two bodies come from a stub
		// answering with that body: an empty reply and an HTML error page.
		for (String body : new String[] {null, "", "<html><body>502 Bad Gateway</body></html>"}) {
			KF5SDKConfig.INSTANCE.init(body == null ? server.address() : answering(body), "ann@example.com", "secret", "demoapp");
			// The credential set after each init is built from the literal token stale, in the
			// same encoding the login produces.
			KF5Application.getInstance().setBaseString(Base64.getEncoder().encodeToString("demoapp/jwttoken:stale".getBytes()));
			for (int action : new int[] {0, 2, 3}) {
				KF5SDKConfig.INSTANCE.startHelpCenterActivity(host, action);
				Activity screen = opened(host, SCREENS.get(action));
				// Every screen must stop loading and keep its list empty for all three replies.
				waitFor(() -> !loading());
				assertEquals(Collections.emptyList(), rows(list(screen, R.id.help_center_listview)));
			}
		}
	}

	private static void search(Activity screen, String word) {
		// Tapping the reminder bar must reveal the search box before text is typed and submitted.
		screen.findViewById(R.id.serch_reminder_layout).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_layout_content).getVisibility());
		((EditText) screen.findViewById(R.id.search_content_edittext)).setText(word);
		screen.findViewById(R.id.submit_textview).performClick();
	}

	// Job 4: actions 2 and 3 log in when no credential is stored, then list all forums or all posts.
	@Test
	public void allForumsAndAllPosts() {
		init("ann@example.com", "secret");
		assertEquals(Arrays.asList("Shipping", "Returns", "Signing in"), rows(list(open(2), R.id.help_center_listview)));
		// init is called again between the two opens, so action 3 also starts after a fresh init.
		init("ann@example.com", "secret");
		assertEquals(Arrays.asList("How long does delivery take?", "Tracking a parcel", "Sending an item back",
				"Resetting your password"), rows(list(open(3), R.id.help_center_listview)));
		// After these opens, the stored credential is non-empty.
		assertFalse(KF5Application.getInstance().getBaseString().isEmpty());
	}
}
