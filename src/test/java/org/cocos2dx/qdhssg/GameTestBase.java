package org.cocos2dx.qdhssg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenAdstrack;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * Starts a fresh server stand-in, then launches the game as the host does (game.onCreate calls
 * TalsaRen.init) and waits for init's config reply. What the native stand-in prints is kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected static SdkServer server;
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected game activity;

	@Before
	public void launchGame() throws Exception {
		// Only the first run wraps System.out, so no two tees stack up. Later runs stop the
		// previous test's server before starting a new one.
		if (server == null) {
			System.setOut(new PrintStream(new TeeStream(System.out), true));
		} else {
			server.stop();
		}
		server = SdkServer.start(RuntimeEnvironment.getApplication());
		synchronized (printed) {
			printed.reset();
		}
		// The login screens keep these across calls; a new test starts with a new activity.
		TalsaRen.mSpinner = null;
		TalsaRen.LOGIN_AUTH_USERID = "";
		TalsaRen.LOGIN_AUTH_TOKEN = "";
		clearStatic("com.quavoto.TalsaRenLemonLoginCenter", "guest_handler");
		clearStatic("com.quavoto.TalsaRenLemonLoginCenterTwice", "dialog");
		clearStatic("com.quavoto.TalsaRenLemonLoginCenterTwice", "person_type");
		clearStatic("com.quavoto.notice.TalsaRenLemonNotice", "rootViewNotice");
		// Nulled so the wait below ends only on the reply to this launch's init.
		TalsaRenAdstrack.latest_version = null;
		activity = Robolectric.buildActivity(game.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TalsaRenAdstrack.latest_version != null;
			}
		});
	}

	/**
	 * Sets a static field to null by reflection. The field must be declared on that class, or this
	 * throws.
	 */
	static void clearStatic(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (background replies post to it), or fails. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with 20 ms sleeps: about 10 seconds before it fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** The view with this id name in the topmost shown window that has one, or null. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T shown(String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		T found = null;
		// A later window overwrites an earlier find, so the last shown window in getWindowViews
		// order that has the id wins.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			View view = window.isShown() ? window.findViewById(id) : null;
			if (view != null) {
				found = (T) view;
			}
		}
		return found;
	}

	/** Waits until the program has printed the text (the native stand-in prints through System.out). */
	protected static void waitForPrinted(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return printed().contains(text);
			}
		});
	}

	protected static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	/**
	 * Copies every byte to the real stream and to printed. Writes lock printed, as the readers do.
	 */
	static class TeeStream extends java.io.OutputStream {
		final PrintStream original;

		TeeStream(PrintStream original) {
			this.original = original;
		}

		@Override
		public void write(int b) {
			original.write(b);
			synchronized (printed) {
				printed.write(b);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) {
			original.write(b, off, len);
			synchronized (printed) {
				printed.write(b, off, len);
			}
		}
	}
}
