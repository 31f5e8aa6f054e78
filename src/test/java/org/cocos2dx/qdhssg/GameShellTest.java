package org.cocos2dx.qdhssg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;

import hero.kingdom.redcliff.th.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class GameShellTest extends GameTestBase {

	/**
	 * Index 0 is the web layer and index 1 is the logo layer, in the order the activity adds them.
	 */
	ViewGroup layer(int i) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(i);
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	Bundle metaData() {
		// This is the installed package's own meta-data, so values put here are seen when the
		// activity reads its manifest meta-data.
		return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
	}

	void pressBack() {
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	int count(String text) {
		// A limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
		// "AxBx" split on "x" gives three pieces, meaning two matches. The text is used as a
		// regular expression.
		return printed().split(text, -1).length - 1;
	}

	@Test
	public void launchShowsTheLogoOverTheWebLayerAndInitsTheSdk() throws Exception {
		assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		assertEquals(0, layer(0).getChildCount());
		ImageView logo = (ImageView) layer(1).getChildAt(0);
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals("1021", game.getSDKCode());
		assertEquals("1001", TalsaRen.GAME_ID);
		assertEquals("en", TalsaRen.LANG);
		assertEquals("1", TalsaRen.UNION_ID);
		assertEquals("qdhssg", TalsaRen.GAMECODE);
		assertEquals("1.0.0", TalsaRen.ClientVersion);
		// A notification is set and then the game is launched again. The check below shows that no
		// alarm is left scheduled afterwards.
		game.setLocalNotification(60, "later", false);
		launchGame();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void backKeyExitsOnTheSecondPressWithinTwoSeconds() throws Exception {
		game.setLocalNotification(60, "later", false);
		pressBack();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("nativeClickExit"));
		// The key-up event is consumed too. Idling 2000 ms then lets the two-second window lapse,
		// so the next press counts as a first press again: it shows a second toast and prints
		// `nativeClickExit` a second time.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		pressBack();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(2, count("nativeClickExit"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// This third press comes within two seconds of the previous one, so it kills the process.
		pressBack();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyExitsAtOnceWhenSdkStatusHasBit0x40() throws Exception {
		// 0x41 is 0x40 | 0x01, so bit 0x40 is set and the first press exits with no toast and no
		// native call.
		metaData().putInt("SDK_STATUS", 0x41);
		pressBack();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, count("nativeClickExit"));
	}

	@Test
	public void webViewIsPlacedLoadsAndIsRemoved() throws Exception {
		activity.displayWebView(10, 20, 300, 200);
		WebView web = (WebView) layer(0).getChildAt(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) web.getLayoutParams();
		// The four arguments become the left margin, the top margin, the width and the height, in
		// that order.
		assertArrayEquals(new int[] { 10, 20, 300, 200 }, new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height });
		activity.updateURL("http://127.0.0.1:18080/news");
		assertEquals("http://127.0.0.1:18080/news", shadowOf(web).getLastLoadedUrl());
		activity.removeWebView();
		assertEquals(0, layer(0).getChildCount());
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void fileChooserResultReachesThePage() throws Exception {
		activity.displayWebView(0, 0, 100, 100);
		Object chrome = shadowOf((WebView) layer(0).getChildAt(0)).getWebChromeClient();
		// `openFileChooser` is not a member of the public WebChromeClient API, so it is looked up
		// and called by reflection.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
		open.setAccessible(true);
		final List<Uri> got = new ArrayList<Uri>();
		ValueCallback<Uri> page = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				got.add(value);
			}
		};
		Uri picked = Uri.parse("content://media/images/7");
		open.invoke(chrome, page, "image/*", "");
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		// The second result is delivered through the first chooser intent.
		open.invoke(chrome, page, "image/*", "");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, new Intent().setData(picked));
		assertEquals(2, got.size());
		assertEquals(picked, got.get(0));
		// A cancelled pick reaches the page as null, even though the returned intent carries a
		// Uri.
		assertNull(got.get(1));
	}

	@Test
	public void closeLogoFadesOutAndRemovesTheLayerOnce() throws Exception {
		ViewGroup logo = layer(1);
		activity.closeLogo();
		Animation fade = logo.getAnimation();
		// The fade lasts 300 ms, so idling that long finishes it.
		assertEquals(300, fade.getDuration());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ViewGroup.GONE, logo.getVisibility());
		assertEquals(0, logo.getChildCount());
		activity.closeLogo();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		// A second `closeLogo` on the closed layer starts no new animation.
		assertNull(logo.getAnimation());
	}

	@Test
	public void localNotificationIsScheduledInSeconds() throws Exception {
		long before = System.currentTimeMillis();
		game.setLocalNotification(90, "Energy full", true);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The delay is measured from before the call. 90 s must give at least 90000 ms, and at
		// most that plus the time the call took, which shows the argument is in seconds.
		long delay = alarm.triggerAtTime - before;
		assertTrue("" + delay, delay >= 90000 && delay <= System.currentTimeMillis() - before + 90000);
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Energy full", sent.getStringExtra("msg"));
		assertTrue(sent.getBooleanExtra("sound", false));
	}

	@Test
	public void infoCallsForTheNativeGame() throws Exception {
		assertEquals(10021, game.getSDKType());
		assertEquals(1, game.getAeraLanguage());
		assertEquals(0, game.getSDKStatus());
		assertEquals("", game.getSDKChargeExtra());
		// This is the standard MD5 digest of "abc" in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", game.getMd5Value("abc"));
		String serial = game.makeSerial();
		// The serial is 32 lowercase hex digits, and two calls give different serials.
		assertTrue(serial, serial.matches("[0-9a-f]{32}"));
		assertNotEquals(serial, game.makeSerial());
		assertEquals("Hero Kingdom", game.getApplicationName());
		assertEquals("hero.kingdom.redcliff.th", game.staticGetPackageName());
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// The memory is given in bytes. 300 MiB plus 5 bytes reads back as 300, so the getter
		// returns whole megabytes with the remainder dropped.
		mi.availMem = 300L * 1024 * 1024 + 5;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		assertEquals(300, game.getAvailMemory());
	}
}
