package org.cocos2dx.qdhssg;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * The program's start (not a test: surefire's default includes skip it). Run with
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * It does the host's part: the SDK's server stand-in, the game activity, showLoginView, and a
 * print of the windows on screen with the text of their views.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Stopped in the finally block even when a step throws.
		SdkServer server = SdkServer.start(RuntimeEnvironment.getApplication());
		try {
			Robolectric.buildActivity(game.class).setup();
			game.showLoginView();
			for (int i = 0; i < 10; i++) { // background HTTP posts back to the main looper
				shadowOf(getMainLooper()).idle();
				Thread.sleep(200);
			}
			// A last idle runs the replies posted during the final sleep.
			shadowOf(getMainLooper()).idle();
			for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
				if (!window.isShown()) continue;
				// The type picks the label: a base application window is the activity's, an
				// application window a dialog's, any other type a popup's.
				int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
				System.out.println(type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "activity window:"
						: type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog window:" : "popup window:");
				print(window);
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// Hidden views are skipped along with all their children.
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String hint = text.getHint() == null ? "" : " [" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
		}
	}
}
