/*
 * Tests the web person centre, the forget-password dialog and the floating icon that opens the
 * centre. openCentre calls TalsaRen.webPersonCenter, takes the intent it started from the shadow
 * activity and builds the centre activity from it, because Robolectric only records a started
 * activity. bridge searches a window's views for the WebView and returns the object registered
 * under the name the page uses to call Java. The tests call bridge methods directly, as page
 * script would, and then check the codes recorded in results, the toasts and the loaded URLs.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.qdhssg.GameTestBase;
import org.json.JSONTokener;
import org.cocos2dx.qdhssg.game;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class PersonCenterTest extends GameTestBase {
	/**
	 * Holds each code and message pair in the order the listener is called.
	 */
	final List<String> results = new ArrayList<String>();

	TalsaRenWebviewPersonCenter openCentre() {
		TalsaRen.webPersonCenter(activity, "3", "", (code, message) -> results.add(code + " " + message));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(TalsaRenWebviewPersonCenter.class, intent).setup().get();
	}

	/**
	 * A depth-first search that returns the first WebView found, or null. The loop condition ends
	 * the search at once on a view that is not a group.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Object bridge(View root) {
		// Passing a tree with no WebView gives shadowOf a null.
		return shadowOf(webView(root)).getJavascriptInterface("_script_2_java_");
	}

	@Test
	public void userCenterShowsTheLoggedInUsersPage() throws Exception {
		game.showLoginView();
		waitFor(() -> TalsaRenLemonLoginCenter.popup != null && TalsaRenLemonLoginCenter.popup.isShowing());
		((Button) TalsaRenLemonLoginCenter.rootView.findViewById(
				TalsaRenRhelper.getIdResIDByName(activity, "lemonfastlogin"))).performClick();
		waitForPrinted("nativeLoginRet");
		// The area id set here must appear as server_id in the centre's URL.
		game.setServerAeraID(7);
		game.showUserCenter();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalsaRenWebviewPersonCenter.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("personcenter_url");
		assertTrue(url, url.contains("user_id=" + TalsaRen.LOGIN_AUTH_USERID) && url.contains("server_id=7"));
	}

	@Test
	public void bridgeCallsReachTheListener() throws Exception {
		TalsaRen.LOGIN_AUTH_USERID = "10001";
		TalsaRenWebviewPersonCenter centre = openCentre();
		((TalsaRenWebviewPersonCenter.JavaScriptInterface) bridge(centre.getWindow().getDecorView())).doClose();
		assertTrue(centre.isFinishing());
		((TalsaRenWebviewPersonCenter.JavaScriptInterface) bridge(openCentre().getWindow().getDecorView())).doFinish();
		((TalsaRenWebviewPersonCenter.JavaScriptInterface) bridge(openCentre().getWindow().getDecorView())).LM_Logout();
		// LM_Logout sets the id to null, while gameLogout sets it to an empty string.
		assertNull(TalsaRen.LOGIN_AUTH_USERID);
		TalsaRen.LOGIN_AUTH_USERID = TalsaRen.LOGIN_AUTH_TOKEN = "";
		centre = openCentre();
		centre.onBackPressed();
		// Back asks for confirmation, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TalsaRenWebviewPersonCenter backed = centre;
		waitFor(() -> backed.isFinishing());
		// The codes for each path: 3 for close, 4 for finish, 0 for logout, 2 for back.
		assertEquals(Arrays.asList("3 cmd_close", "4 cmd_finish", "0 cmd_logout_success", "2 onBackPressed"), results);
	}

	@Test
	public void uploadedPictureReachesThePagesFunction() throws Exception {
		// With storage mounted, doUpload opens the image picker.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TalsaRenWebviewPersonCenter centre = openCentre();
		ShadowWebView web = shadowOf(webView(centre.getWindow().getDecorView()));
		((TalsaRenWebviewPersonCenter.JavaScriptInterface) web.getJavascriptInterface("_script_2_java_")).doUpload("onAvatar");
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		File png = new File(centre.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(png);
		// A real 4 by 4 PNG, so the upload has a picture it can decode.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Sends the picker's result back as the system would, with the file's URI as the data.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The upload runs asynchronously and ends by loading a javascript: URL into the web view.
		waitFor(() -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:"));
		String call = web.getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:onAvatar(\"") && call.endsWith("\")"));
		// The argument inside the parentheses is a JSON string literal, and JSONTokener unquotes
		// it into the file link.
		String link = (String) new JSONTokener(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'))).nextValue();
		assertTrue(link, link.startsWith(TalsaRen.SERVER + "/files/"));
		// Fetching the link returns the uploaded PNG from the server's files path.
		assertTrue(TalsaRenUtil.openUrl(link, "GET", null, "").startsWith("\ufffdPNG"));
	}

	@Test
	public void noStorageOrUnreadablePictureToasts() throws Exception {
		String noCard = TalsaRenLemonLanguageManage.TalsaRenLanguageManageHaveNoSDcard(activity);
		// With storage removed, doUpload shows the no-SD-card text and starts no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		TalsaRenWebviewPersonCenter centre = openCentre();
		((TalsaRenWebviewPersonCenter.JavaScriptInterface) bridge(centre.getWindow().getDecorView())).doUpload("onAvatar");
		waitFor(() -> noCard.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(centre).getNextStartedActivity());
		// Clearing the toasts ensures the next assertion can only match a new toast.
		ShadowToast.reset();
		shadowOf(centre).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.png"))));
		// A picked file that does not exist produces the same message.
		assertEquals(noCard, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgetPasswordPageClosesAndFinishes() throws Exception {
		// The dialog reports to this static listener, not to a listener passed in.
		TalsaRen.web_Person_CenterListener = (code, message) -> results.add(code + " " + message);
		String url = TalsaRen.SERVER + "/user/forgetpwd";
		TalsaRenForgetPwdObject dialog = new TalsaRenForgetPwdObject(activity, url);
		dialog.show();
		((TalsaRenForgetPwdObject.JavaScriptInterface) bridge(dialog.getWindow().getDecorView())).doClose();
		assertFalse(dialog.isShowing());
		dialog = new TalsaRenForgetPwdObject(activity, url);
		dialog.show();
		((TalsaRenForgetPwdObject.JavaScriptInterface) bridge(dialog.getWindow().getDecorView())).doFinish();
		assertFalse(dialog.isShowing());
		// The dialog's codes differ from the centre's: 1 for close, 0 for finish.
		assertEquals(Arrays.asList("1 cmd_close", "0 cmd_finish"), results);
		// a page sees only the bridge's annotated methods
		for (Method m : TalsaRenForgetPwdObject.JavaScriptInterface.class.getDeclaredMethods()) {
			assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
		}
	}

	@Test
	public void floatViewOpensTheCentreUntilTheGameEnds() throws Exception {
		game.setServerAeraID(5);
		// The icon is read from a static field, and the last line checks that this field is
		// cleared.
		ImageView icon = TalsaRen.floatView;
		assertTrue(icon.isShown());
		icon.performClick();
		String url = shadowOf(activity).getNextStartedActivity().getStringExtra("personcenter_url");
		assertTrue(url, url.contains("/user/center?") && url.contains("server_id=5"));
		// After opening the centre, the icon hides; a pause and resume makes it visible again.
		waitFor(() -> icon.getVisibility() == View.GONE);
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		waitFor(() -> icon.isShown());
		// Destroying the activity detaches the icon and nulls the static reference.
		instrumentation.callActivityOnDestroy(activity);
		assertNull(icon.getParent());
		assertNull(TalsaRen.floatView);
	}
}
