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

import com.sun.net.httpserver.HttpServer;
import com.valvavia.model.KF5SDKConfig;
import com.valvavia.view.ProgressDialogView;

import helpdesk.HelpDeskServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
	/** The Cookie header of the last request that a server of answering() took. */
	protected volatile String cookie;
	private final List<HttpServer> answering = new ArrayList<HttpServer>();

	@Before
	public void startServer() throws Exception {
		server = HelpDeskServer.start(0);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		for (HttpServer s : answering) {
			s.stop(0);
		}
	}

	/** Starts a server that answers every request with 200, the given body and no cookie; returns its "host:port". */
	protected String answering(String body) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			x.getRequestBody().readAllBytes();
			cookie = x.getRequestHeaders().getFirst("Cookie");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			x.getResponseBody().write(bytes);
			x.close();
		});
		s.start();
		answering.add(s);
		return "127.0.0.1:" + s.getAddress().getPort();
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
