/*
 * Tests the web purchase page and the Google in-app flow behind it. pay logs in as a guest and
 * calls the game's pay entry. It also wraps TalsaRen.PURCHASE_LISTENER so that each result is
 * recorded and then passed to the game's own listener, and it opens the page from the started
 * intent. open builds the page activity and gets its script bridge; runService builds
 * purchaseService from the intent the page started and runs it until a result arrives and the
 * Google Play spinner closes. IabHelper and AppsFlyerLib are reset through static calls before
 * each test.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.talsaren.android.googleinapp.purchaseService;
import com.talsaren.android.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.qdhssg.GameTestBase;
import org.cocos2dx.qdhssg.game;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.SdkServer.Request;

public class PurchaseTest extends GameTestBase {
	static final String EXT = "7|4|10021"; // area | whole money | SDK type, as the game sends it
	/**
	 * Copy-on-write, because the listener adds results while the test reads them.
	 */
	final List<String> results = new CopyOnWriteArrayList<String>();
	TalsaRenWebviewPurchase page;
	TalsaRenWebviewPurchase.JavaScriptInterface bridge;

	@Before
	public void clearStore() {
		IabHelper.reset();
		AppsFlyerLib.reset();
	}

	/** Guest login, then the game's pay call; the listener the game gave is kept and watched. */
	Intent pay(String item) throws Exception {
		game.showLoginView();
		waitFor(() -> TalsaRenLemonLoginCenter.popup != null && TalsaRenLemonLoginCenter.popup.isShowing());
		((Button) TalsaRenLemonLoginCenter.rootView.findViewById(
				TalsaRenRhelper.getIdResIDByName(activity, "lemonfastlogin"))).performClick();
		waitForPrinted("nativeLoginRet");
		game.showPayView("7", "Area 7", "role1", item, "400 gems", 4.99f);
		// Read after showPayView, so the wrapper forwards to the listener the game has just set.
		final TalsaRen.IPurchaseListener gameListener = TalsaRen.PURCHASE_LISTENER;
		TalsaRen.PURCHASE_LISTENER = (code, message) -> {
			results.add(code + " " + message);
			gameListener.onComplete(code, message);
		};
		Intent intent = shadowOf(activity).getNextStartedActivity();
		open(intent);
		return intent;
	}

	/** Starts the purchase page as the host would and takes the bridge its page calls. */
	void open(Intent intent) throws Exception {
		page = Robolectric.buildActivity(TalsaRenWebviewPurchase.class, intent).setup().get();
		bridge = (TalsaRenWebviewPurchase.JavaScriptInterface) shadowOf(webView()).getJavascriptInterface("_script_2_java_");
	}

	WebView webView() throws Exception {
		// mWebView is private, so it is read by reflection.
		Field f = TalsaRenWebviewPurchase.class.getDeclaredField("mWebView");
		f.setAccessible(true);
		return (WebView) f.get(page);
	}

	/** Runs the purchaseService the program started, as the host would, until the game is told. */
	void runService() throws Exception {
		final Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the first service intent that was started.
		waitFor(() -> (started[0] = shadowOf(page.getApplication()).getNextStartedService()) != null);
		// The service must ask for exactly the one product that was bought.
		assertEquals(Arrays.asList(started[0].getStringExtra("productId")), started[0].getStringArrayListExtra("additionalSkuList"));
		Robolectric.buildService(purchaseService.class, started[0]).create().startCommand(0, 1);
		waitFor(() -> !results.isEmpty() && !TalsaRen.mSpinner_googleplay.isShowing());
	}

	Request order(String sku) {
		// A linear search of the server's orders by item; returns null when nothing matches.
		for (Request order : server.purchases.orders.values()) {
			if (order.get("item").equals(sku)) return order;
		}
		return null;
	}

	@Test
	public void pageOpensForTheUserAndItsButtonsAnswerTheGame() throws Exception {
		Intent intent = pay("gem_buttons");
		assertEquals(intent.getStringExtra("purchase_url"), shadowOf(webView()).getLastLoadedUrl());
		// the page's bridge stays with the server's pages: another address is neither followed nor opened
		assertFalse(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), TalsaRen.SERVER + "/pay/page?item=x"));
		assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "http://pages.example/pay"));
		open(new Intent(intent).putExtra("purchase_url", "http://pages.example/pay"));
		// A page opened at an address outside the server loads nothing at all.
		assertNull(shadowOf(webView()).getLastLoadedUrl());
		open(intent);
		bridge.doClose();
		assertTrue(page.isFinishing());
		server.purchases.paidItems.add("gem_buttons");
		// The order literal that follows var order = is taken from the page HTML and passed to
		// doFinish.
		Matcher order = Pattern.compile("var order = (.*);").matcher(
				TalsaRenUtil.openUrl(intent.getStringExtra("purchase_url"), "GET", null, ""));
		assertTrue(order.find());
		open(intent);
		bridge.doFinish(order.group(1));
		// Exactly one purchase event is tracked, for 4 USD.
		assertEquals("[purchase=4 (USD)]", AppsFlyerLib.getTrackedEvents().toString());
		open(intent);
		page.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> results.size() == 3);
		assertTrue(page.isFinishing());
		// Close reports 1, finish reports 0, and a confirmed back reports 1.
		assertEquals(Arrays.asList("1 cmd_close", "0 cmd_finish", "1 onBackPressed"), results);
	}

	@Test
	public void googlePayUnpaidTellsTheGame() throws Exception {
		pay("gem_unpaid");
		bridge.doGoogle("gem_unpaid", "7", EXT);
		// The spinner appears immediately, before the asynchronous answer.
		assertTrue(TalsaRen.mSpinner_googleplay.isShowing());
		waitFor(() -> !results.isEmpty());
		assertEquals("1 not bought: gem_unpaid", results.get(0));
		assertFalse(TalsaRen.mSpinner_googleplay.isShowing());
		// An unpaid item reports code 1 and starts no service.
		assertNull(shadowOf(page.getApplication()).getNextStartedService());
	}

	@Test
	public void boughtItemIsConsumedAndReported() throws Exception {
		pay("gem_bought");
		IabHelper.buyNext("gem_bought");
		bridge.doGoogle("gem_bought", "7", EXT);
		final Purchase[] bought = new Purchase[1];
		// The inventory is queried before the service consumes the purchase, so its token and
		// order id can be compared with the server's records.
		TalsaRen.mHelper.queryInventoryAsync(true, null, (result, inventory) -> bought[0] = inventory.getPurchase("gem_bought"));
		runService();
		assertEquals("[0 支付成功]", results.toString());
		assertFalse(IabHelper.isOwned("gem_bought"));
		Request order = order("gem_bought");
		assertEquals(EXT, order.get("pay_ext"));
		assertEquals(bought[0].getToken(), order.get("token"));
		final File log = new File(page.getFilesDir(), TalsaRenPurchaseLogSaveToFile.createFileName(page).toString());
		final String line = "orderId:" + bought[0].getOrderId();
		assertTrue(TalsaRenPurchaseLogSaveToFile.getInfoFromFile(page, log).contains(line));
		// Marking, verification and the log upload continue after the game is told, so the test
		// waits for all three.
		waitFor(() -> server.purchases.marks.containsKey(bought[0].getToken())
				&& server.purchases.verified.containsKey(bought[0].getToken())
				&& uploaded(log.getName()).contains(line));
	}

	@Test
	public void ownedItemIsDeliveredByTheService() throws Exception {
		pay("gem_owned");
		IabHelper.own("gem_owned", EXT);
		bridge.doGoogle("gem_owned", "7", EXT);
		runService();
		assertEquals("[0 支付成功]", results.toString());
		assertFalse(IabHelper.isOwned("gem_owned"));
		assertEquals(EXT, order("gem_owned").get("pay_ext"));
	}

	static String uploaded(String name) throws Exception {
		for (java.util.Map.Entry<String, byte[]> file : server.pages.files.entrySet()) {
			// Stored keys end with a dash and the file name, with each character other than word
			// characters, dots and dashes replaced by an underscore; for example a:b.log matches a
			// key ending in -a_b.log.
			if (file.getKey().endsWith("-" + name.replaceAll("[^\\w.-]", "_"))) {
				return new String(file.getValue(), "UTF-8");
			}
		}
		// An empty string makes the caller's contains check fail, so the wait continues.
		return "";
	}
}
