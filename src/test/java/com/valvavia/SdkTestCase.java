package com.valvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavia.model.KF5SDKConfig;
import com.valvavia.view.ProgressDialogView;

import helpdesk.HelpDeskServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stub help-desk server for each test and drives the SDK's screens as a host app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	protected HelpDeskServer server;
	/** The host app's screen that opens the SDK's. */
	protected Activity host;
	/** The controller of the screen that opened() created last. */
	protected static ActivityController<? extends Activity> lastOpened;

	@Before
	public void startServer() throws Exception {
		server = HelpDeskServer.start(0);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Whether an SDK screen still shows its loading dialog. */
	protected static boolean loading() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialogView && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	protected void init(String email, String password) {
		KF5SDKConfig.INSTANCE.init(server.address(), email, password, "demoapp");
	}

	/** Runs the main looper until the condition holds, for 10 seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates the screen that the given one started last, which must be of the given class. */
	protected static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		lastOpened = controller;
		return controller.get();
	}

	/** The text of each row of the list, as its adapter shows it. */
	protected static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return texts;
	}
}
