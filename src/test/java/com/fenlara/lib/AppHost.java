package com.fenlara.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.data.DataAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host: starts the app in Robolectric as a user does, waits for its screens, and serves the
 * addresses that the shipped data names on this machine.
 */
public final class AppHost {
	/**
	 * The shipped data's addresses use this port, so serve() must bind it or they are unreachable.
	 */
	public static final int PORT = 8765;

	/** Drops the process-wide singletons, as a new process would. */
	public static void reset() {
		// Closes the old database before dropping the instance, so the next getInstance opens its
		// own connection to the same file.
		DataAdapter old = ReflectionHelpers.getStaticField(DataAdapter.class, "instance");
		if (old != null) {
			old.getWritableDatabase().close();
		}
		ReflectionHelpers.setStaticField(DataAdapter.class, "instance", null);
		ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(BooleanSupplier done) {
		// Wall-clock limit of 30 s, because background threads run in real time and idling the
		// looper cannot speed them up.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs posted main-thread work each pass; the sleep gives background threads time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts SplashScreen, follows it to MainActivity and waits for the first tab's list. */
	public static MainActivity start() {
		reset();
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// SplashScreen finishes once it has started MainActivity.
		waitFor(() -> splash.get().isFinishing());
		// Robolectric only records the started intent, so MainActivity is built from it by hand.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Casts on the assumption that the first tab opens a MainListActivity.
		waitFor(() -> ((MainListActivity) top(main)).getList() != null);
		return main;
	}

	/** The child activity on top of the group's stack. */
	public static Activity top(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Serves src/test/resources/www on localhost; stop it to make those addresses unreachable. */
	public static HttpServer serve() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", exchange -> {
			InputStream in = AppHost.class.getResourceAsStream("/www" + exchange.getRequestURI().getPath());
			// A missing resource gets 404 with no body: -1 tells the server there is none, and the
			// empty write adds nothing.
			byte[] body = in == null ? new byte[0] : in.readAllBytes();
			exchange.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
