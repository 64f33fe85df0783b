package hostapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavia.R;
import com.valvavia.app.KF5Application;
import com.valvavia.model.KF5SDKConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * An example host app: it embeds the SDK as an app does, opens one of its entries against a
 * help-desk server, prints what the opened screen shows and saves a picture of it. Run it with
 * example/run; it reads -Dexample.address=host:port (required), -Dexample.entry (help0..help3,
 * feedback, feedbacklist), -Dexample.email, -Dexample.password and -Dexample.appid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleHost {
	private static final long WAIT_MS = 15000;

	@Test
	public void run() throws Exception {
		String entry = System.getProperty("example.entry", "help0");
		String address = System.getProperty("example.address");
		if (TextUtils.isEmpty(address)) {
			throw new IllegalArgumentException("give the server as -Dexample.address=host:port");
		}
		// The host app's own screen; the SDK's screens are started from it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		KF5SDKConfig.INSTANCE.init(address, System.getProperty("example.email", "demo@example.com"),
				System.getProperty("example.password", "demo123"), System.getProperty("example.appid", "demoapp"));
		String call = open(entry, host);
		// Android would now create the started screen: do the same with its intent.
		Intent intent = shadowOf(host).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		boolean arrived = waitForReplies(entry.equals("feedback"));

		KF5Application app = KF5Application.getInstance();
		System.out.println();
		System.out.println("== entry " + entry + ": " + call);
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("server: " + address + ", user: " + app.getPerson().getEmail());
		System.out.println("screen: " + type.getName() + (arrived ? "" : " (still waiting after 15 s)"));
		System.out.println("logged in: " + (TextUtils.isEmpty(app.getBaseString()) ? "no" : "yes"));
		View root = screen.getWindow().getDecorView().getRootView();
		System.out.println("texts:");
		printTexts(root);
		printLists(root);
		if (entry.equals("feedback")) {
			System.out.println("ticket title: " + (app.getTitle() == null ? "(no setting yet)"
					: String.format(screen.getString(R.string.order_title), app.getTitle())));
		}
		AlertDialog box = messageBox();
		if (box != null) {
			System.out.println("message box: " + shadowOf(box).getTitle() + " / " + shadowOf(box).getMessage());
		}
		File png = new File("target", "example-" + entry + ".png");
		save(root, box, png);
		System.out.println("picture: " + png.getPath());
		System.out.println();
	}

	/** Opens the named entry the way a host app does. */
	private static String open(String entry, Activity host) {
		KF5SDKConfig sdk = KF5SDKConfig.INSTANCE;
		if (entry.matches("help[0-3]")) {
			int action = entry.charAt(4) - '0';
			sdk.startHelpCenterActivity(host, action);
			return "startHelpCenterActivity(context, " + action + ")";
		} else if (entry.equals("feedback")) {
			sdk.startFeedBackActivity(host);
			return "startFeedBackActivity(context)";
		} else if (entry.equals("feedbacklist")) {
			sdk.startFeedBackListActivity(host);
			return "startFeedBackListActivity(context)";
		}
		throw new IllegalArgumentException("unknown entry " + entry
				+ " (help0, help1, help2, help3, feedback, feedbacklist)");
	}

	/** Runs the main looper until the screen has its replies; false when the time ran out. */
	private static boolean waitForReplies(boolean form) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (settled(form)) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	private static boolean settled(boolean form) {
		boolean box = messageBox() != null;
		if (form) {
			// The feedback form shows no loading dialog: it waits for the setting name and the login.
			KF5Application app = KF5Application.getInstance();
			return app.getTitle() != null && (box || !TextUtils.isEmpty(app.getBaseString()));
		}
		// The list screens show a loading dialog until their list (or the login's error) arrives.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && !box) {
				return false;
			}
		}
		return true;
	}

	/** The SDK's MessageBox (an AlertDialog), if one is showing. */
	private static AlertDialog messageBox() {
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		return box != null && box.isShowing() ? box : null;
	}

	/** Each visible text outside the lists (title, buttons, hints of empty fields). */
	private static void printTexts(View view) {
		if (!view.isShown() || view instanceof AdapterView) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Each visible list with the text of each of its rows, as its adapter shows them. */
	private static void printLists(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			ListAdapter adapter = list.getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			System.out.println("list " + (view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId())) + ":");
			for (int i = 0; i < count; i++) {
				List<String> texts = new ArrayList<String>();
				collect(adapter.getView(i, null, list), texts);
				System.out.println("  " + TextUtils.join(" | ", texts));
			}
			if (count == 0) {
				System.out.println("  (no rows)");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printLists(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the screen, dimmed under the message box if one is showing, into a PNG. */
	private static void save(View root, Dialog box, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (box != null) {
			View dialog = box.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
