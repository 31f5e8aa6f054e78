/*
 * Runs a Cocos2d-x game on Android and connects it to the TalsaRen account and payment SDK.
 * onCreate keeps the screen on and locks landscape. It then stacks a web layer and a white logo
 * layer over the game view, reads two asset files, clears alarms and initialises the SDK from
 * manifest meta-data. Static methods reach the activity through actInstance and post SDK and view
 * work to the UI thread. Login and logout results go back to native code through runOnGLThread.
 * Static methods that use actInstance need onCreate to have run first.
 */
package org.cocos2dx.qdhssg;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.IInitCallbackListener;
import com.talsaren.android.TalsaRen.ILemonFloatViewListener;
import com.talsaren.android.TalsaRen.ILogoutListener;
import com.talsaren.android.TalsaRen.IPurchaseListener;
import com.talsaren.android.TalsaRen.IWebPersonCenterListener;

import hero.kingdom.redcliff.th.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.cocos2dx.extensions.NotifyAlarm;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class game extends Cocos2dxActivity {
	/**
	 * First line of the sourceid.dat asset, returned by getSDKCode; it stays "" if the asset
	 * cannot be opened and becomes null if the file is empty.
	 */
	private static String m_fromid = "";		// sdk号，用于判断包
	/**
	 * Decimal text of the id given to setServerAeraID, passed to webPersonCenter by
	 * showUserCenter; it stays "" until that call.
	 */
	private static String m_serverid = "";		// 平台服务器ID
	
	/**
	 * Toast text shown on the first back press, taken from the exit_text line of gameconf.txt.
	 */
	private String m_exittext = "";	// 离开游戏提示
	
	
	/**
	 * Created by displayWebView and set back to null by removeWebView; updateURL does nothing
	 * while it is null.
	 */
	private WebView m_webView;							// webview
	private LinearLayout m_webLayout;					// layout for webview 
	/**
	 * Added after m_webLayout, so it draws above the web layer until closeLogo fades it out and
	 * sets it to null.
	 */
	private LinearLayout m_loading;						// logo layout
	
	
	/**
	 * Callback handed over by the WebView's file chooser, kept until onActivityResult answers it
	 * with a Uri or null and then cleared, so it is answered once.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that ties the chooser started in displayWebView to the branch in
	 * onActivityResult.
	 */
	private int FILECHOOSER_RESULTCODE=10028;
	

	
	
	////////////////////////////////// JNI函数
	private static native void nativeLoginRet(String uid,String code, String sign,String timestamp);
	/**
	 * Implemented in the native game library and called only from the GL thread by onLogoutRet, as
	 * nativeLoginRet is by onLoginRet.
	 */
	private static native void nativeLogoutRet();
    
    static {
       // Loaded when the class is first initialised, before any native method on this class can be
       // called.
       System.loadLibrary("game");	// 加载游戏主要代码
    }
    
    
	/**
	 * Assigned in onCreate; the static helpers that reach the activity dereference it, so calling
	 * them earlier throws NullPointerException.
	 */
	public static game actInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		// Build.VERSION.SDK is the API level as a string; from Gingerbread on, sensor landscape
		// allows both landscape sides, and older levels get fixed landscape.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // 横屏
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		
		// 初始化内容
		actInstance = this;
		
		// 初始化网页层
		m_webLayout = new LinearLayout(this);
		// The web layer is added before the logo layer, so the logo covers any web view until
		// closeLogo removes it.
		actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)); 
		
		// 读取配置文件内容
		getGameConfig();
		
		// 创建LOGO层
		m_loading = new LinearLayout(this);
		actInstance.addContentView(m_loading, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		m_loading.setBackgroundColor(Color.WHITE);
		ImageView iv = new ImageView(this);
		m_loading.addView(iv,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));		
		iv.setScaleType(ScaleType.FIT_CENTER);
		
		// LOGO图片
		int logoid = R.drawable.logo; 
		iv.setImageResource(logoid);

		
		// 清除所有闹钟内容
		NotifyAlarm.clearAll(this);
		
		// 初始化SDK
		initSDK();
	}
	
	
	/**
	 * Reads two assets in separate try blocks, so a failure in one still lets the other be read;
	 * on an exception the field keeps its earlier value.
	 */
	private void getGameConfig(){
		// 读取SDK CODE				
		try { 
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("sourceid.dat"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			
			// Only the first line is read; any further lines in sourceid.dat are ignored.
			m_fromid = reader.readLine();														
			
			reader.close();
			bufReader.close();			
		} catch (Exception e1) {							
			e1.printStackTrace();
		}				
		
		// 读取游戏的配置文件内容
		try{
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("gameconf.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			
			// Reads until readLine returns null at the end of the asset.
			while(true){
				String line = reader.readLine();
				if(line == null){
					break;
				}
				
				// "exit_text=Press again" gives ["exit_text","Press again"]; with "a=b=c" only "b"
				// is kept, and a bare "exit_text" line throws on strArray[1], which the catch
				// below ends reading with.
				String[] strArray = line.split("="); //拆分字符为"=" ，然后把结果交给数组strArray
				
				// 设置离开提示信息
				if("exit_text".equals(strArray[0])){
					m_exittext = strArray[1];
					// A later exit_text line overwrites an earlier one, so the last one wins.
					continue;
				}				
			}		
			
			reader.close();
			bufReader.close();			
		} catch (Exception e1) {							
			e1.printStackTrace();
		}	
	}
	
	
	
	/**
	 * Gathers the APPID, LANGUAGE, UMENG_CHANNEL and GAMECODE meta-data and the version name, and
	 * hands them to TalsaRen.init. Missing keys arrive as "". The result code passed to the
	 * completion callback is not used.
	 */
	private void initSDK()
	{
		// 初始化渠道
		String appid = getMetaData("APPID"); // appid
		Log.d("INIT","APPID="+appid);
		
		
		String language = getMetaData("LANGUAGE");  // 语种
		String channel = getMetaData("UMENG_CHANNEL");  // 内部渠道	
		
		String gamecode = getMetaData("GAMECODE");  // gamecode	
		
		String appversion = getAppVersionName();

		TalsaRen.init(this, language, appid,appversion, channel, "",gamecode,false, new IInitCallbackListener() {
			@Override
			public void onComplete(int resultcode, String describe) {
			}
		});			
	}
		
	/**
	 * Returns the manifest meta-data value as text, so a number such as 6 comes back as "6". A
	 * missing key or an absent metaData bundle gives "". getSDKType, getSDKStatus, getAeraLanguage
	 * and getSDKChargeExtra all read their settings through it.
	 */
	public String getMetaData(String key)
	{
		Object value = "";
		PackageManager packageManager = getPackageManager();
		ApplicationInfo applicationInfo;
		
		try
		{
			// Without PackageManager.GET_META_DATA, metaData stays null and every key reads as "".
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if(applicationInfo != null && applicationInfo.metaData != null)
			{
				value = applicationInfo.metaData.get(key);
			}
				
		}
		catch (NameNotFoundException e)
		{
			// Turns the checked lookup failure into an unchecked exception, so callers carry no
			// throws clause.
			throw new RuntimeException("Could not read the name in the manifest file.", e);
				
		}
		if(value == null)
			value = "";
		return value.toString();
	}
	
	/**
	 * Returns the package's versionName, or "" when it is null or empty or the lookup fails (the
	 * failure is logged).
	 */
	public String getAppVersionName() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
				
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	
	/********************************************************
	 * from activity
	 ********************************************************/
	// 按键处理
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = false;

		// The back key is consumed on both down and up, so super never sees it. Only the first
		// down event, not auto-repeats, triggers exit.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
			{
				exit();
			}
			ret = true;
		}
		else
		{
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}
		
	public void exit()
	{		
		int sdkstatus = getSDKStatus();		// 含0x40位表示此sdk要直接退出程序
		
		// SDK_STATUS "64" sets bit 0x40 and exits at once; "0" or a missing key leaves the bit
		// clear and uses the two-press path.
		if((sdkstatus & 0x40) != 0){
			exitGame();
		}
		else{		
			// On the first press the game shows the exit_text toast and notifies the native side.
			// A second press within 2000 ms calls exitGame. After that window, mExitResetHandler
			// resets isExit, so the next press counts as a first press again.
			if(!isExit){
				isExit = true;
				// The native side is told only on the first press of a pair.
				Cocos2dxHelper.nativeClickExit();
				Toast.makeText(getApplicationContext(), m_exittext,	Toast.LENGTH_SHORT).show();
				//用handle去计时2秒之后，若还没有再推出则清零
				mExitResetHandler.sendEmptyMessageDelayed(0, 2000);
			}
			else{
				exitGame();
			}            
		}
	}

	/**
	 * Read and written only on the main thread, by dispatchKeyEvent and mExitResetHandler.
	 */
	boolean isExit = false;
	/**
	 * Created while the activity is constructed, so it is bound to the main looper; any message,
	 * whatever its contents, resets the flag.
	 */
	Handler mExitResetHandler = new Handler() 	
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// After the reset, scheduled notification alarms are cleared as well, so the first
			// press of a pair that was not followed by a second one still clears alarms.
			isExit = false;
			
			// 清除所有闹钟内容
			NotifyAlarm.clearAll(actInstance);
		}
	};
	
	public static void showExitPage()
	{
		actInstance.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				
			}
		});
	}

    /**
     * Runs the beforeDestory hook, then kills its own process, so the lifecycle callbacks below
     * such as onDestroy do not run.
     */
    public static void exitGame()
    {
		beforeDestory();
		android.os.Process.killProcess(android.os.Process.myPid());
	}	
    
    public static Object getJavaActivity()
    {
    	return actInstance;
    }
    
    
    /**
     * availMem is in bytes and integer division truncates to whole MB, e.g. 1,610,612,736 bytes
     * gives 1536.
     */
    public static int getAvailMemory()
    {
    	ActivityManager am = (ActivityManager)actInstance.getSystemService(Context.ACTIVITY_SERVICE);
    	MemoryInfo mi = new MemoryInfo();
    	am.getMemoryInfo(mi);
    	// 可用内存，单位MB
    	int memory = (int) (mi.availMem / (1024 * 1024));
    	return memory;
    }    
    

	/********************************************************
	 * Web View
	 ********************************************************/
    public void displayWebView(final int x,final int y,final int width,final int height) {    		
    	// View work is posted to the UI thread because callers may come from the GL thread.
    	this.runOnUiThread(new Runnable() {
			public void run() {
				// Each call builds a new WebView, and m_webView then refers to the newest one.
				m_webView = new WebView((Cocos2dxActivity)game.getJavaActivity());
				m_webLayout.addView(m_webView);
				
				// After addView, the parent has assigned LinearLayout.LayoutParams, so the cast
				// holds; the margins place the view in pixels from the layer's top-left corner.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height;
				m_webView.setLayoutParams(linearParams);
				
				m_webView.setBackgroundColor(Color.TRANSPARENT);	// 设置为透明				
				// Caching is off in both settings, so every load fetches the page again.
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	// 不缓存
				m_webView.getSettings().setAppCacheEnabled(false);	// 不缓存
				m_webView.getSettings().setJavaScriptEnabled(true);					
				m_webView.requestFocus();
				
				m_webView.setWebViewClient(new WebViewClient());
				m_webView.setWebChromeClient(new WebChromeClient() {
					
					// Carries no @Override because WebChromeClient declares no public method of
					// this name; it stores the callback and opens a chooser limited to images.
					public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture){
						mUploadMessage = uploadMsg;
					    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					    intent.addCategory(Intent.CATEGORY_OPENABLE);
					    intent.setType("image/*");
					    actInstance.startActivityForResult(
					Intent.createChooser(intent, "完成操作需要使用"),FILECHOOSER_RESULTCODE);
					}
				});				
			}});    	
	}
    
    public void updateURL(final String url){
    		this.runOnUiThread(new Runnable() {
    			public void run() {
    		       	if(m_webView!=null)
    		       		m_webView.loadUrl(url);
    	    	}});
    }

    /**
     * Detaches the view before destroying it; the null afterwards makes updateURL and later
     * removeWebView calls do nothing.
     */
    public void removeWebView(){
    		this.runOnUiThread(new Runnable() {
    			public void run() {
    				if(m_webView!=null)
    				{
    					m_webLayout.removeView(m_webView);
    					m_webView.destroy();
    					m_webView = null;
    				}
	    	}});
	}
	
	
	/********************************************************
	 * LEMON 接口
	 ********************************************************/
	public static void showLoginView()
	{
		actInstance.runOnUiThread(new Runnable() 
		{
			public void run() 
			{			
				TalsaRen.lemonLoginCenter(actInstance,new TalsaRen.ILemonLoginCenterListener() {
					
					@Override
					public void onComplete(String fromid, int resultCode, String info,String extend) {
						// 错误码     0：成功 ，其它都定义为失败
						if (resultCode == 0){
							try {
								// extend must be JSON with user_id, user_name and sign; a missing
								// key throws a JSONException, which is caught, and no login result
								// reaches native code.
								JSONObject dataJson = new JSONObject(extend);
								String uid = dataJson.getString("user_id");		// 用户id
								String uname = dataJson.getString("user_name");	
								String sign = dataJson.getString("sign");
								
								// The arguments are passed by position: the user name goes into
								// the code parameter and fromid into timestamp.
								onLoginRet(uid,uname,sign,fromid);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});
				
			}
		});	
	}

	public static void showUserCenter()
	{
		actInstance.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// m_serverid is "" until setServerAeraID has been called.
				TalsaRen.webPersonCenter(actInstance, m_serverid, "", new IWebPersonCenterListener() { 						
							
					@Override 				
					public void oncomplete(int resultcode, String describe) {				
					}
				
				});		
			}
		});	
	}
	
	
	public static void gameLogout()
	{
		// Calls the SDK on the caller's thread; switchLoginView calls it on the UI thread.
		TalsaRen.lemonLoginCenterLogout(actInstance, new ILogoutListener() {
			@Override
			public void onComplete(int code, String msg) {
			}
		});		
	}
	
	/**
	 * The null check makes calls after the logo is gone do nothing.
	 */
	public void closeLogo()
    {
	    if(m_loading!=null)
	    {
	    	this.runOnUiThread(new Runnable() {
				public void run() {
					int fadetime = 300;
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					alphaAnimation.setDuration(fadetime);							
					m_loading.startAnimation(alphaAnimation);
					
					
					// Created inside the UI runnable, so the handler uses the main looper; the
					// delay equals fadetime, so removal happens as the 300 ms fade ends.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {						
							m_loading.removeAllViews();
							// GONE stops the empty layer from covering the web layer; nulling the
							// field turns later closeLogo calls into no-ops.
							m_loading.setVisibility(View.GONE);
							m_loading = null;						
						}					
					}, fadetime);		
				}
	    	});
	    }
    }
	
	// 切换账号
	public static void switchLoginView()
	{
		// Logout and login run in one UI runnable; showLoginView's own runOnUiThread runs at once
		// when already on the UI thread, so the login center opens right after the logout call
		// returns.
		actInstance.runOnUiThread(new Runnable() 
		{
			public void run() 
			{			
				// 先调用注销
				gameLogout();
				
				// 再调用登陆界面
				showLoginView();
			}
		});	
	}
	
	/**
	 * A 36-character UUID string minus its four hyphens leaves 32 hex characters.
	 */
	public static String makeSerial()
	{
		UUID guid = UUID.randomUUID();
		String text = guid.toString();
		return text.replace("-", "");
	}	

	public static void showPayView(String areaId, String areaName,String roleId, String callbackInfo, String cpRechargeText, float money)
	{
		class PayRunnable implements Runnable
		{						
			protected String areaId;
			protected String areaName;
			protected String roleId;
			protected String callbackInfo;		// 自定义参数
			protected String cpRechargeText;	// 充值内容			
			protected String exInfo;			// 附加信息			
			protected String exInfo2;			// 附加信息
			protected String exInfo3;			// 附加信息
			protected float  money;
			
			public PayRunnable(String areaId, String areaName,String roleId, String callbackInfo, String cpRechargeText, float money)
			{
				this.areaId = areaId;
				this.areaName = areaName;
				this.roleId = roleId;
				this.callbackInfo = callbackInfo;
				this.cpRechargeText = cpRechargeText;

				this.exInfo = areaId + " " + callbackInfo + " " + getSDKType();				// SDK类型结尾
				this.exInfo2 = areaId + "|" + callbackInfo + "|" + getSDKType();				// SDK类型结尾
				this.exInfo3 = areaId + "-" + callbackInfo + "-" + getSDKType();				// SDK类型结尾
				this.money = money;
			}

			public void run() 
			{	
				// With areaId "3", money 60.99 and SDK type 10006 this gives "3|60|10006"; the int
				// cast drops the fraction, and callbackInfo is sent as the item.
				String exinfo = areaId + "|" + ((int)this.money) + "|"+getSDKType();			// SDK类型结尾
				String item = this.callbackInfo;
				Log.d("loginfo", "item="+item);
				
				TalsaRen.webPurchase(actInstance, exinfo, item, areaId,
						new IPurchaseListener() {
							@Override
							public void onComplete(int code, String message) {
							}
						});
				
				
			}
		};
		
		// The purchase call is made on the UI thread. PayRunnable captures the arguments because
		// they are read later, when run() executes.
		actInstance.runOnUiThread(new PayRunnable(areaId,areaName,roleId,callbackInfo,cpRechargeText,money));
	}
	
	
	public static void setRoleInfo(String roleid, String rolename,String serverid, String servername, String level, String coin, String currency)
	{
	}
	
	public static void beforeDestory(){
		
	}
	
	public static String getSDKCode()
	{
		return m_fromid;
	}
	
	/**
	 * SDK_TYPE "6" gives 10006, "" or "0" gives androidNone's 0, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public static int getSDKType()
	{
		String targetsdk = actInstance.getMetaData("SDK_TYPE");
		if ("".equals(targetsdk) || "0".equals(targetsdk)) {
			return TargetSDK.androidNone.value();
		} else {
			return 10000 + Integer.parseInt(targetsdk);
		}
	}
	
	/**
	 * A missing SDK_LANGUAGE gives 1; other values must parse as an integer.
	 */
	public static int getAeraLanguage()
	{
		String language = actInstance.getMetaData("SDK_LANGUAGE");
		if ("".equals(language)){
			return 1;
		} else {
			return Integer.parseInt(language);
		}		
	}
	
	
	/**
	 * Copies the arguments into finals so the runnable can use them, and calls native code on the
	 * GL thread, where the game's native side runs.
	 */
	public static void onLoginRet(String uid,String code, String sign,String timestamp){
		final String n_uid = uid;
		final String n_code = code;
		final String n_sign = sign;
		final String n_stamp = timestamp;
		
		
		// 调用到游戏中去		
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.singleAcitivy;
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				game.nativeLoginRet(n_uid,n_code,n_sign,n_stamp);		// 回调此函数即可
			}
		});	
	}
	
	public static void onLogoutRet(){
		
		// 调用到游戏中去		
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.singleAcitivy;
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				game.nativeLogoutRet();		// 回调此函数即可
			}
		});	
	}
		

	
	 public static void userCoinCenter()
	 {
	 }
	 
	 /**
	  * A missing SDK_STATUS gives 0, so every flag bit, 0x40 included, is clear.
	  */
	 public static int getSDKStatus()
	{
		String info = actInstance.getMetaData("SDK_STATUS");
		if ("".equals(info)) {
			return 0x0;
		} else {
			return Integer.parseInt(info);
		}
	}	
	 
     public static String getSDKChargeExtra()
     {
    	 return actInstance.getMetaData("SDK_CHARGE_EXTRA");
     }
     
     
	public static void setAccessToken(String uid, String token, String exInfo)
	{
	}
	
	/**
	 * time is in seconds; the long literal keeps the product from overflowing int, e.g. 259200
	 * seconds becomes 259,200,000 ms.
	 */
	public static void setLocalNotification(int time, String msg,
			boolean sound)
	{
		// 设置local notification
		NotifyAlarm.setNotifyAlarm(actInstance, time * 1000L, msg,
				sound);

	}
	 
	 // 版本枚举选择
	 enum TargetSDK
	{
		/**
		 * Codes in the same 10000-plus form that getSDKType builds; getSDKType itself only returns
		 * androidNone directly.
		 */
		android3K(10001),
		androidDJ(10006),
		androidMP(10016),
		androidZD(10018),
		androidJD(10021),
		androidJF(10030),
		androidLY(10034),
		androidE7(10037),	
		androidYX(10040),
		android3G(10042),
		androidCG(10045),
		androidNone(0);
		
		private int value = 0;
		private TargetSDK(int value){
			this.value = value;
		}
		
		public int value(){
			return this.value;
		}
	}
	 
     /**
      * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
      * characters; adding 256 turns byte -1 into 255, written "ff", and the zero pad turns 10 into
      * "0a".
      */
     public static String getMd5Value(String sSecret) 
     {
 	    try {
 	        MessageDigest bmd5 = MessageDigest.getInstance("MD5");
 	        bmd5.update(sSecret.getBytes());
 	        int i;
 	        StringBuffer buf = new StringBuffer();
 	        byte[] b = bmd5.digest();
 	        for (int offset = 0; offset < b.length; offset++) {
 	            i = b[offset];
 	            if (i < 0) {
 	                i += 256;
 	            }
 	            if (i < 16) {
 	                buf.append("0");
 	            }
 	            buf.append(Integer.toHexString(i));
 	        }
 	        return buf.toString();
 	    } catch (NoSuchAlgorithmException e) {
 	        e.printStackTrace();
 	        return "";
 	    }
	 }
     
     
     public static void userRegisterRet(final String username, final String password) 
	 {
	 }
     
	
    /**
     * Looks up the package's application label and casts it to String.
     */
    public static String getApplicationName() 
    {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try 
        {
            packageManager = actInstance.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(actInstance.getPackageName(), 0);
        } 
        catch (PackageManager.NameNotFoundException ignored) {}
        String applicationName = (String)packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
    
    public static String staticGetPackageName()
    {
    	return actInstance.getPackageName();
    }  
    
    
    public static void setServerAeraID(int id)
	{
		// An id of 12 becomes "12", which is both stored and passed to createFlowView.
		final String sid = ""+id;
		m_serverid = sid;	// 设置serverid，以便后面打开用户中心用
		Log.d("LOGINFO", "serverid="+sid);
		
		actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalsaRen.createFlowView(actInstance, sid,  null, new ILemonFloatViewListener() {
					
					@Override
					public void oncomplete(int code, String message) {
					}
				});	
			}
		});	
	}
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// When the chooser is cancelled or returns no data, null is delivered, so the WebView's
    	// callback is answered and then cleared.
    	if(requestCode==FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    	
    	// Every result, the chooser's included, is also forwarded to the active Facebook Session.
    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
    
    
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	// 此函数从后台切换到前台的时候调用
	@Override
	protected void onResume() {
		super.onResume();

		// onStart, onResume, onRestart and onDestroy each forward to the matching TalsaRen
		// lifecycle call.
		TalsaRen.lemonSDKonResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The floating view created by setServerAeraID is removed before the SDK's own destroy
		// call.
		TalsaRen.removeFlowView(this);
		TalsaRen.lemonSDKonDestory(this);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();

		TalsaRen.lemonSDKonstart(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		TalsaRen.lemonSDKonRestart(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
}
