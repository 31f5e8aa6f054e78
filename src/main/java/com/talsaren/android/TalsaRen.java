/*
 * Holds the SDK's settings and shared state in static fields that init fills, and offers the
 * game's entry calls: login, logout, the web person centre and purchase pages, Google Play
 * purchases and a float icon. init has to run first: it sets the language, the server addresses
 * from the manifest, the account store, the billing helper and the main-thread handler, and starts
 * the config request last. Work done on worker threads, such as the config reply, reaches the UI
 * by sending message codes to TalsaRenHandler. The web pages get the stored user id and token as
 * query parameters, and their listeners sit in static fields, so a later call replaces an earlier
 * listener.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.facebook.Session;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.dao.TalsaRenAccountStore;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenLemonVersionManage;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.googleinapp.googleverify.TalsaRenGooglePurchaseVerify;
import com.talsaren.android.googleinapp.paymark.TalsaRenPurchasePayMark;
import com.talsaren.android.googleinapp.purchaseService;
import com.talsaren.android.googleinapp.purchasefailed.TalsaRenPurchaseFailed;
import com.talsaren.android.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenAppUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.zaldano.TalsaRenTicket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry: its settings, the shared state of the login screens, the handler that runs
 * their UI steps on the main thread, and the public calls the game makes.
 */
public class TalsaRen {
	private static final String TAG = "TalsaRen";

	public interface IInitCallbackListener { void onComplete(int code, String message); }
	public interface ILogoutListener { void onComplete(int code, String message); }
	public interface IPurchaseListener { void onComplete(int code, String message); }
	public interface ILemonAddEventLogListener { void onComplete(int code, String message); }
	public interface IFacebookShareListener { void onComplete(int code, String message); }
	public interface IChangePwdListener { void onComplete(int code, String message); }
	public interface IWebPersonCenterListener { void oncomplete(int code, String message); }
	public interface ILemonFloatViewListener { void oncomplete(int code, String message); }
	public interface ILemonLoginCenterListener { void onComplete(String fromid, int code, String info, String extend); }
	public interface IPopupwindowLoginCenterListener { void onComplete(String type, int code, String message, String data); }
	public interface ILoginListener { void onComplete(int code, String message, String data); }
	public interface IBindAccountListener { void onComplete(int code, String message, String data); }
	public interface IQQLoginListener { void onComplete(int code, String message, String data, String openid); }
	public interface IRequestUploadFbListener { void onComplete(String response); }

	public interface IRequestListener {
		void onComplete(String response);
		void onIOException(IOException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onMalformedURLException(MalformedURLException e);
	}

	public interface ITicketRequestListener {
		void onComplete(TalsaRenTicket ticket);
		void onIOException(IOException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onMalformedURLException(MalformedURLException e);
		void onJSONException(JSONException e);
	}

	public static TalsaRenAccountStore db;
	public static Handler TalsaRenHandler;
	public static ProgressDialog mSpinner;
	public static ProgressDialog mSpinner_googleplay;
	public static IabHelper mHelper;
	/**
	 * Set by init to the activity passed in; the handler uses it for toasts, the version dialog
	 * and notices, so it must not be read before init.
	 */
	static Context context;
	/** The developer payload of the purchase flow started last (verifyDeveloperPayload). */
	private static String developerPayload;

	/**
	 * Empty until init, which makes TalsaRenLemonLanguageManage.text pick the English text.
	 */
	public static String LANG = "";
	public static String GAME_ID = "";
	public static String UNION_ID = "";
	public static String UNION_SUB_ID = "";
	public static String GAMECODE = "";
	public static String KEY = "";
	/** The ticket login's secret (manifest meta-data SDK_TICKET_SECRET), read by TalsaRenTicket. */
	public static String TICKET_SECRET = "";
	public static String ClientVersion = "";
	/**
	 * Sent as user_id or uid and as sign by webPersonCenter and webPurchase;
	 * lemonLoginCenterLogout resets both to empty.
	 */
	public static String LOGIN_AUTH_USERID = "";
	public static String LOGIN_AUTH_TOKEN = "";

	/**
	 * Filled by setNoticeTexts during init, after LANG is set; null before that.
	 */
	public static String NOTICE_LANAGE_7, NOTICE_LANAGE_9, NOTICE_LANAGE_10, NOTICE_LANAGE_11,
			NOTICE_LANAGE_13, NOTICE_LANAGE_14, NOTICE_LANAGE_24;

	public static final String ActionNameAutoRegist = "autoregist";
	public static final String ActionNameRegist = "regist";
	public static final String LEMON_BROADCAST_DESTORYALL = "com.talsaren.android.DESTORYALL";

	public static IWebPersonCenterListener web_Person_CenterListener;
	public static IPurchaseListener PURCHASE_LISTENER;
	public static IQQLoginListener iQQLoginListener;
	/** The float view's icon over the game (createFlowView), or null. */
	static ImageView floatView;

	/** Base address of the SDK's server (manifest meta-data SDK_SERVER); every address below starts with it. */
	public static String SERVER = "";
	/**
	 * All null until setServer runs in init; each is SERVER plus a fixed path.
	 */
	public static String API_LOGIN_URL, API_FREGIST_URL, API_REGIST_URL, BIND_ACCOUNT, CHANGE_PWD,
			ADD_EVENT_LOG, REQUEST_NOTICE_MSG, SDK_CONFIG_URL, ADS_TRACK_URL, GOOGLEPLAYV3_CALLBACK_URL,
			PAY_MARK, Google_Verify, PURCHASE_LOG_FILE;

	/**
	 * Reports through initListener with the config reply's code and message, or with -2 for an
	 * IOException, -3 for a 404 and -4 for a malformed address. The listener runs on the request's
	 * worker thread, not the main thread.
	 */
	public static void init(final Activity activity, String lang, String appId, String clientVersion,
			String unionId, String unionSubId, String gameCode, boolean debug,
			final IInitCallbackListener initListener) {
		context = activity;
		LANG = lang;
		GAME_ID = appId;
		ClientVersion = clientVersion;
		UNION_ID = unionId;
		UNION_SUB_ID = unionSubId;
		GAMECODE = gameCode;
		TalsaRenLogUtil.DEBUG = debug;
		// With no SDK_SERVER meta-data the base is empty, so SDK_CONFIG_URL becomes "/sdk/config";
		// new URL rejects an address with no protocol, and init then reports -4.
		setServer(metaData(activity, "SDK_SERVER"));
		KEY = metaData(activity, "SDK_KEY");
		TICKET_SECRET = metaData(activity, "SDK_TICKET_SECRET");
		db = new TalsaRenAccountStore(activity);
		// Must follow the LANG assignment above, because the notice texts are chosen from LANG
		// once here and not refreshed later.
		setNoticeTexts();
		mHelper = new IabHelper(activity, "");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				TalsaRenLogUtil.i(TAG, "billing setup: " + result);
			}
		});
		// Bound to the main looper, so messages sent from worker threads, such as VersionUpdate
		// from the config callback, do their UI work on the main thread.
		TalsaRenHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// For the two dismiss codes msg.obj must hold the PopupWindow or Dialog itself;
				// any other object fails the cast.
				case TalsaRenHandlerMessageNum.popupwindowDismiss:
					((PopupWindow) msg.obj).dismiss();
					break;
				case TalsaRenHandlerMessageNum.dialogDismiss:
					((Dialog) msg.obj).dismiss();
					break;
				case TalsaRenHandlerMessageNum.ProgressDialogDismiss:
					if (mSpinner != null) mSpinner.dismiss();
					break;
				case TalsaRenHandlerMessageNum.ToastShow:
				case TalsaRenHandlerMessageNum.facebookToast:
					ShowToast(context, String.valueOf(msg.obj));
					break;
				case TalsaRenHandlerMessageNum.VersionUpdate:
					// Reads latest_version as the config callback left it; that callback sends
					// this code when the text is non-empty.
					TalsaRenLemonVersionManage.talsaRenVersionManage(context, TalsaRenAdstrack.latest_version);
					break;
				case TalsaRenHandlerMessageNum.NoticeShow:
					TalsaRenLemonNotice.talsaRenNotice(context);
					break;
				// Both float cases do nothing when no icon exists, so a message arriving after
				// removeFlowView has no effect.
				case TalsaRenHandlerMessageNum.floatViewShow:
					if (floatView != null) floatView.setVisibility(View.VISIBLE);
					break;
				case TalsaRenHandlerMessageNum.floatViewDismiss:
					if (floatView != null) floatView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		// Keeps an existing Facebook session and creates one bound to this activity only when none
		// is active.
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
		// Registered on the application context, so the receiver is not tied to this activity; on
		// the broadcast it dismisses each login window that is not null.
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (TalsaRenLemonLoginCenter.popup != null) TalsaRenLemonLoginCenter.popup.dismiss();
				if (TalsaRenLemonLoginCenterTwice.selectPopupWindow != null) TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
				if (TalsaRenLemonLoginCenterTwice.dialog != null) TalsaRenLemonLoginCenterTwice.dialog.dismiss();
			}
		}, new IntentFilter(LEMON_BROADCAST_DESTORYALL));

		Bundle parameters = new Bundle();
		parameters.putString("product_id", GAME_ID);
		parameters.putString("union_id", UNION_ID);
		parameters.putString("game_code", GAMECODE);
		parameters.putString("client_version", ClientVersion);
		parameters.putString("lang", LANG);
		// SDK_CONFIG_URL was set by setServer above and TalsaRenHandler created just before, so
		// the callback can post to it.
		asyncRequest(SDK_CONFIG_URL, parameters, "GET", new IRequestListener() {
			@Override
			public void onComplete(String response) {
				TalsaRenResponse config = new TalsaRenResponse(response);
				// Code 0 marks success; a reply that doesn't parse arrives as code -1 with an
				// empty message and skips the settings.
				if (config.getCode() == 0) {
					try {
						JSONObject data = TalsaRenUtil.parseJson(config.getData());
						TalsaRenAdstrack.sina_key = data.optString("sina_key");
						TalsaRenAdstrack.sina_callbackurl = data.optString("sina_callbackurl");
						TalsaRenAdstrack.qq_key = data.optString("qq_key");
						TalsaRenAdstrack.qq_secret = data.optString("qq_secret");
						TalsaRenAdstrack.qq_callbackurl = data.optString("qq_callbackurl");
						TalsaRenAdstrack.latest_version = data.optString("latest_version");
						// Unlike the other keys, a missing down_url gives null instead of an empty
						// string.
						TalsaRenAdstrack.down_url = data.optString("down_url", null);
						if (TalsaRenAdstrack.latest_version.length() > 0) {
							TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.VersionUpdate);
						}
					} catch (JSONException e) {
						TalsaRenExceptionUtil.handle(e);
					}
				}
				// Runs after the settings step whether the code is 0 or not, so when it is 0 the
				// game sees the new keys already stored.
				initListener.onComplete(config.getCode(), config.getMessage());
			}

			@Override
			public void onIOException(IOException e) {
				// The codes -2, -3 and -4 tell the game which exception stopped the request; the
				// message is the exception's own text.
				initListener.onComplete(-2, e.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				initListener.onComplete(-3, e.getMessage());
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				initListener.onComplete(-4, e.getMessage());
			}
		});
	}

	/**
	 * Every address is base plus a path: for a base B, API_LOGIN_URL is B/user/login and
	 * Google_Verify is B/pay/verify.
	 */
	static void setServer(String base) {
		SERVER = base;
		API_LOGIN_URL = base + "/user/login";
		API_FREGIST_URL = base + "/user/fastregist";
		API_REGIST_URL = base + "/user/regist";
		BIND_ACCOUNT = base + "/user/bind";
		CHANGE_PWD = base + "/user/changepwd";
		ADD_EVENT_LOG = base + "/event/add";
		REQUEST_NOTICE_MSG = base + "/notice";
		SDK_CONFIG_URL = base + "/sdk/config";
		ADS_TRACK_URL = base + "/sdk/adstrack";
		GOOGLEPLAYV3_CALLBACK_URL = base + "/pay/googleplay";
		PAY_MARK = base + "/pay/mark";
		Google_Verify = base + "/pay/verify";
		PURCHASE_LOG_FILE = base + "/upload";
	}

	/**
	 * Any missing piece gives "": no meta-data bundle, no such key, or the package not found. A
	 * numeric value comes back as its text, for example integer 7 as "7".
	 */
	static String metaData(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The notices' texts in LANG (TalsaRenLemonLanguageManage's languages). */
	static void setNoticeTexts() {
		NOTICE_LANAGE_7 = TalsaRenLemonLanguageManage.text("分享成功", "分享成功", "Shared successfully");
		NOTICE_LANAGE_9 = TalsaRenLemonLanguageManage.text("确定要离开吗？", "確定要離開嗎？", "Do you want to leave?");
		NOTICE_LANAGE_10 = TalsaRenLemonLanguageManage.text("确定", "確定", "OK");
		NOTICE_LANAGE_11 = TalsaRenLemonLanguageManage.text("取消", "取消", "Cancel");
		NOTICE_LANAGE_13 = TalsaRenLemonLanguageManage.text("其他账号", "其他帳號", "Other account");
		NOTICE_LANAGE_14 = TalsaRenLemonLanguageManage.text("确定要删除这个账号吗？", "確定要刪除這個帳號嗎？", "Delete this account?");
		NOTICE_LANAGE_24 = TalsaRenLemonLanguageManage.text("网络不可用，请检查网络", "網絡不可用，請檢查網絡",
				"Network unavailable, please check it");
	}

	/** Runs the request off the main thread; the listener is called on that thread. */
	public static void asyncRequest(final String url, final Bundle parameters, final String method,
			final IRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				// FileNotFoundException and MalformedURLException are IOException subclasses, so
				// they are caught before IOException; in the other order the Java compiler rejects
				// the later catches as unreachable.
				try {
					// openUrl throws FileNotFoundException for a 404 reply, which is how init's -3
					// arises.
					listener.onComplete(TalsaRenUtil.openUrl(url, method, parameters, ""));
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	public static void lemonLoginCenter(Activity activity, ILemonLoginCenterListener listener) {
		TalsaRenLemonLoginCenter.lemonLoginCenter(activity, listener);
	}

	/**
	 * Clears the credentials here alone, with no server request, and calls the listener at once
	 * with code 0 on the caller's thread.
	 */
	public static void lemonLoginCenterLogout(Activity activity, ILogoutListener listener) {
		LOGIN_AUTH_USERID = "";
		LOGIN_AUTH_TOKEN = "";
		listener.onComplete(0, "logout");
	}

	/**
	 * A Toast needs a thread with a looper; the handler calls this on the main thread.
	 */
	public static void ShowToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void webPersonCenter(Activity activity, String serverId, String ext,
			IWebPersonCenterListener listener) {
		// A later call replaces the stored listener.
		web_Person_CenterListener = listener;
		Bundle parameters = new Bundle();
		parameters.putString("user_id", LOGIN_AUTH_USERID);
		parameters.putString("sign", LOGIN_AUTH_TOKEN);
		parameters.putString("server_id", serverId);
		parameters.putString("product_id", GAME_ID);
		Intent intent = new Intent(activity, TalsaRenWebviewPersonCenter.class);
		// The query is the URL-encoded form of the four values after SERVER/user/center?; an empty
		// LOGIN_AUTH_USERID is sent as user_id= with no value.
		intent.putExtra("personcenter_url", SERVER + "/user/center?" + TalsaRenUtil.encodeUrl(parameters));
		activity.startActivity(intent);
	}

	public static void webPurchase(Activity activity, String exinfo, String item, String areaId,
			IPurchaseListener listener) {
		// googleInAppPurchasev3 also reports its failures through this field, so it holds
		// whichever listener webPurchase stored last.
		PURCHASE_LISTENER = listener;
		Bundle parameters = new Bundle();
		parameters.putString("uid", LOGIN_AUTH_USERID);
		parameters.putString("sign", LOGIN_AUTH_TOKEN);
		parameters.putString("product_id", GAME_ID);
		parameters.putString("server_id", areaId);
		parameters.putString("item", item);
		parameters.putString("pay_ext", exinfo);
		parameters.putString("lang", LANG);
		Intent intent = new Intent(activity, TalsaRenWebviewPurchase.class);
		// The values are URL-encoded into the query, so a space or & in pay_ext doesn't split
		// parameters.
		intent.putExtra("purchase_url", SERVER + "/pay/page?" + TalsaRenUtil.encodeUrl(parameters));
		activity.startActivity(intent);
	}

	/**
	 * Buys item on Google Play with pay_ext as the developer payload. A bought item is logged to a
	 * file (uploaded), pay-marked and verified, then purchaseService consumes it and reports it;
	 * an item already owned goes to purchaseService the same way.
	 */
	public static void googleInAppPurchasev3(final Activity activity, final String item, final String sid,
			final String pay_ext) {
		// Posted to the UI thread because the progress dialog must be created and shown there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSpinner_googleplay = new ProgressDialog(activity);
				mSpinner_googleplay.setMessage("Loading...");
				mSpinner_googleplay.show();
				// Stored before the flow starts so verifyDeveloperPayload can compare the returned
				// purchase with it; a new purchase overwrites it.
				developerPayload = pay_ext;
				mHelper.launchPurchaseFlow(activity, item, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						TalsaRenLogUtil.i(TAG, "purchase finished: " + result + ", " + purchase);
						// An item already owned skips payload verification, the file log, pay-mark
						// and verify, and goes straight to purchaseService.
						if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
							startPurchaseService(activity, item, sid, pay_ext);
						} else if (result.isFailure() || !verifyDeveloperPayload(purchase)) {
							// Failure path: the spinner is dismissed and the listener gets code 1
							// with the billing message, or a fixed text when only the payload
							// check failed.
							mSpinner_googleplay.dismiss();
							PURCHASE_LISTENER.onComplete(1, result.isFailure() ? result.getMessage()
									: "Authenticity verification failed");
							// A failed result may carry no purchase, and the failure report needs
							// one.
							if (purchase != null) {
								TalsaRenPurchaseFailed.LemonGamepurchasefailed(pay_ext, sid, purchase, result);
							}
						} else {
							final File file = new File(activity.getFilesDir(),
									TalsaRenPurchaseLogSaveToFile.createFileName(activity).toString());
							TalsaRenPurchaseLogSaveToFile.saveToFile(activity, TalsaRenPurchaseLogSaveToFile
									.readStrFromGooglePlayConsume(activity, pay_ext, null, null, sid, purchase.getSku(),
											purchase.getPackageName(), purchase.getOrderId(), purchase.getToken()), file);
							// The upload runs on its own thread so the billing callback goes on
							// without waiting for the network.
							new Thread() {
								@Override
								public void run() {
									TalsaRenPurchaseLogSaveToFile.sendFile(activity, file);
								}
							}.start();
							// Called in this order: pay-mark with pay_ext and sid, verify with
							// sku, package and token, then purchaseService.
							TalsaRenPurchasePayMark.talsarenPurchasePayMark(pay_ext, null, null, sid, purchase);
							TalsaRenGooglePurchaseVerify.TalsaRenGooglePurchaseVerify(purchase.getSku(),
									purchase.getPackageName(), purchase.getToken());
							startPurchaseService(activity, item, sid, pay_ext);
						}
					}
				}, pay_ext);
			}
		});
	}

	/**
	 * The bought item goes to the service both as productId and as a one-element
	 * additionalSkuList.
	 */
	static void startPurchaseService(Activity activity, String item, String sid, String pay_ext) {
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(item);
		Intent intent = new Intent(activity, purchaseService.class);
		intent.putExtra("productId", item);
		intent.putExtra("serverId", sid);
		intent.putExtra("pay_ext", pay_ext);
		intent.putStringArrayListExtra("additionalSkuList", skus);
		activity.startService(intent);
	}

	/** Whether the purchase carries the developer payload the last purchase flow sent. */
	public static boolean verifyDeveloperPayload(Purchase purchase) {
		// A null payload, before any purchase flow, gives false; otherwise the match is exact, so
		// a purchase carrying another flow's payload also fails.
		return developerPayload != null && developerPayload.equals(purchase.getDeveloperPayload());
	}

	/** Puts the float icon over the game; a tap hides it and opens the person centre for the server. */
	public static void createFlowView(final Activity activity, final String serverId, final String ext,
			final ILemonFloatViewListener listener) {
		// Removing first keeps a single icon when this is called again.
		removeFlowView(activity);
		floatView = new ImageView(activity);
		floatView.setImageResource(TalsaRenRhelper.getDrawableResIDByName(activity, "com_talsaren_float_icon"));
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the icon through the handler; lemonSDKonResume shows it again, as
				// floatView still exists.
				TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.floatViewDismiss);
				webPersonCenter(activity, serverId, ext, new IWebPersonCenterListener() {
					@Override
					public void oncomplete(int code, String message) {
						listener.oncomplete(code, message);
					}
				});
			}
		});
		// Added on top of the activity's content, at the left edge and vertically centred, sized
		// to the image.
		activity.addContentView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	public static void removeFlowView(Activity activity) {
		if (floatView != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
			// Clearing the field makes the handler's show and hide messages and lemonSDKonResume
			// do nothing.
			floatView = null;
		}
	}

	public static void lemonSDKonstart(Activity activity) {
		TalsaRenAppUtil.APPISRUNNING = true;
	}

	public static void lemonSDKonResume(Activity activity) {
		TalsaRenAppUtil.APPISRUNNING = true;
		// Brings back an icon hidden by a tap once the game returns to the foreground.
		if (floatView != null) TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.floatViewShow);
	}

	public static void lemonSDKonRestart(Activity activity) {
		TalsaRenAppUtil.APPISRUNNING = true;
	}

	public static void lemonSDKonDestory(Activity activity) {
		TalsaRenAppUtil.APPISRUNNING = false;
	}
}
