/*
 * Runs the login flow: each call reads the stored account row, and if there is none it shows a
 * chooser popup offering guest, Facebook, or account login and registration; if a row exists it
 * silently resubmits the stored credentials. Both paths build a POST parameter Bundle and pass it
 * to TalsaRen.asyncRequest, whose callbacks report a login type, code, message and data to the
 * caller's listener (0 from the server on success, -1 for a parse failure, -2, -3 and -4 for IO,
 * file-not-found and malformed-URL errors). A first-time success writes the credentials to the
 * account table, so the next call takes the silent path, and stores the returned user_id and sign
 * in TalsaRen.LOGIN_AUTH_USERID and LOGIN_AUTH_TOKEN. Facebook login runs openSession, then
 * facebook_login, then the send method, with the static fb_token and fb_user_id holding values
 * between these steps. Popup dismissal, spinner dismissal and toasts from callbacks are posted as
 * messages to TalsaRen.TalsaRenHandler.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static members and shares state through static fields of TalsaRen, so it is used
 * without creating an instance.
 */
public class TalsaRenPopupwindowLoginCenter {
	
	
	private static final String TAG = "TalsaRen_LoginCenter";
	/**
	 * Set from the open session's access token in facebook_login before the Graph "me" request
	 * starts, then read inside that request's callback; being static, an overlapping second login
	 * would overwrite it.
	 */
	static String fb_token;
	/**
	 * Filled from the Graph user in the "me" callback and passed as the user id of the Facebook
	 * registration request.
	 */
	static String fb_user_id;
	/**
	 * Passed to the OpenRequest in openSession, so the first Facebook login asks for publish
	 * permission rather than read permissions.
	 */
	protected static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Entry point: decides between showing the login popups and replaying a stored login, and
	 * hands every result to loginCenterListener.
	 */
	@SuppressWarnings("deprecation")
	public static void popupLoginCenter(final Context context,final TalsaRen.IPopupwindowLoginCenterListener loginCenterListener) {
		
		
		// A new spinner is created on every call and kept in a static field; the click handlers
		// and the send method show this instance, so this method must run before any request is
		// sent from here.
		TalsaRen.mSpinner=new ProgressDialog(context);
 		TalsaRen.mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
 		TalsaRen.mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		TalsaRen.mSpinner.setMessage("Loading...");
 		
 		// These stay null unless the account table has a row, and a null db_type selects the popup
 		// branch below.
 		Cursor account = null;
		String db_name=null;
		String db_pwd =null;
		String db_type=null;
		
		// Runs before the query, so db_name is still null at this point.
		Log.e(TAG, "databaseName:"+db_name);
		
		
		// The inner while drains the cursor on the first pass, so later outer passes find
		// moveToNext false; with several rows the last row's values win, e.g. rows "guest" then
		// "login" leave db_type as "login".
		try {
			account = TalsaRen.db.select_account_Cursor();
			for (int i = 0; i < account.getCount(); i++) {
				if (account==null) {
					break;
				}
				while(account.moveToNext()) {
					int nameColumnIndex_type = account.getColumnIndex("type");
					int nameColumnIndex_name = account.getColumnIndex("account");
					int nameColumnIndex_pwd = account.getColumnIndex("pwd");
					db_type = account.getString(nameColumnIndex_type);
					db_name = account.getString(nameColumnIndex_name);
					db_pwd = account.getString(nameColumnIndex_pwd);
					Log.d(TAG, db_type);
					Log.d(TAG, db_name);
				}
			}	
		}catch(Exception e){
			// If the query returns null, getCount throws a NullPointerException that lands here,
			// so db_type stays null and the popups are shown.
			TalsaRenExceptionUtil.handle(e);
		}finally{
			// The cursor is closed whether or not reading failed.
			if(account!=null){
				account.close();
			}
		}
  		// No stored type means no earlier successful login, so the user must choose a login
  		// method.
  		if (db_type==null) {
  			
  			//note: 数据库内无储存数据
  			LayoutInflater mLayoutInflater = (LayoutInflater) 
  					context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
  			// Layouts and view ids are looked up by resource name through TalsaRenRhelper instead
  			// of generated R constants.
  			final View rootView=mLayoutInflater.inflate(TalsaRenRhelper.getLayoutResIDByName
  					(context,"com_lemon_skin_root"),null); 
  			final View rootViewLogin=mLayoutInflater.inflate(TalsaRenRhelper.getLayoutResIDByName
  					(context,"com_lemon_skin_login"),null);
  			// The chooser popup is created focusable, so it receives input from the moment it
  			// appears.
  			final PopupWindow popup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
  			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

  			// The account form uses INPUT_METHOD_NEEDED with ADJUST_PAN so the soft keyboard can
  			// open over the two edit fields.
  			final PopupWindow popup_main = new PopupWindow(rootViewLogin, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
  			popup_main.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
  			popup_main.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  			
  			popup.setFocusable(true);
  			popup.setBackgroundDrawable(null);

  			popup_main.setFocusable(true);
  			popup_main.setBackgroundDrawable(null);

  			// Only the chooser is shown now; popup_main appears later, when the account-login
  			// button is clicked.
  			popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

  			// 快速登录
  			Button btnFastLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfastlogin"));
  			// facebook登陆按钮
  			Button btnFacebookLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
  			// 账号登录
  			Button btnLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonlogin"));
  			// Looked up in rootView; the form's own button with the same id name is looked up
  			// separately in rootViewLogin.
  			Button btnClose = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "b1_btn_close"));

  			ImageButton imageBtnBack = (ImageButton) rootViewLogin.findViewById(TalsaRenRhelper.
  					getIdResIDByName(context, "lemonbtnback"));
  			final EditText edtAccount = (EditText) rootViewLogin.findViewById(TalsaRenRhelper.
  					getIdResIDByName(context, "lemonloginaccount"));
  			final EditText edtPassword = (EditText) rootViewLogin.findViewById(TalsaRenRhelper.
  					getIdResIDByName(context, "lemonloginpassword"));
  			Button btnUserRegister = (Button) rootViewLogin.findViewById(TalsaRenRhelper.
  					getIdResIDByName(context, "lemonregister"));
  			Button btnUserLogin = (Button) rootViewLogin.findViewById(TalsaRenRhelper.
  					getIdResIDByName(context, "lemonlogin"));

  			//跳转各个界面
  			btnClose.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View view) {
  					// Dismissed directly here, unlike the other switches, which go through the
  					// handler.
  					popup.dismiss();
  				}
  			});

  			//游客登陆
  			btnFastLogin.setOnClickListener(new View.OnClickListener() {

  				public void onClick(View view) {			

  					 // Guest login passes empty user id, token, username and password; the send
  					 // method derives the device id and signature itself and shows the spinner.
  					 TalsaRenPopupwindowLoginCenter_SendRequestToServer(popup,context
  							 ,"guest",TalsaRen.API_FREGIST_URL,"","","","",loginCenterListener);

  				}
  			});

  			//-----------------------------facebook----------------------------------
  			btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View view) {
  					// The cast requires the context to be an Activity; any other Context throws
  					// ClassCastException on this click.
  					TalsaRen.mSpinner.show();
  					openSession((Activity)context,popup,loginCenterListener);
  				}
  			});

  			// 账号登录
  			btnLogin.setOnClickListener(new View.OnClickListener() {

  				@Override
  				public void onClick(View view) {

  					// Switching screens: the chooser is dismissed through a handler message, then
  					// the account form is shown; the back button does the reverse.
  					Message msg = new Message();
  					msg.what=TalsaRenHandlerMessageNum.popupwindowDismiss;
  					msg.obj=popup;
  					TalsaRen.TalsaRenHandler.sendMessage(msg);

  					popup_main.showAtLocation(rootViewLogin, Gravity.CENTER, 0, 0);      
  				}
  			});
  			//==============back to main
  			imageBtnBack.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View view) {
  					Message msg = new Message();
					msg.what=TalsaRenHandlerMessageNum.popupwindowDismiss;
					msg.obj=popup_main;
					TalsaRen.TalsaRenHandler.sendMessage(msg);

  					popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);    
  				}
  			});

  			//---------------------用户登陆----------------------

  			//点击登陆按钮
  			btnUserLogin.setOnClickListener(new View.OnClickListener() {
  				// Login and register both pass popup_main, so a successful request dismisses the
  				// form window; the text is sent exactly as typed, including empty strings.
  				public void onClick(View view) {		
  					TalsaRen.mSpinner.show();
  					String account = edtAccount.getText().toString();
  					String password = edtPassword.getText().toString();		
  					  TalsaRenPopupwindowLoginCenter_SendRequestToServer(popup_main,context
 							 ,"login",TalsaRen.API_LOGIN_URL,"","",account,password,loginCenterListener);
  				}
  			}) ;     		
  			//点击注册按钮
  			btnUserRegister.setOnClickListener(new View.OnClickListener() {

  				public void onClick(View view) {
  					TalsaRen.mSpinner.show();
  					String account = edtAccount.getText().toString();
  					String password = edtPassword.getText().toString();
  					TalsaRenPopupwindowLoginCenter_SendRequestToServer(popup_main,context
  							 ,"regist",TalsaRen.API_REGIST_URL,"","",account,password,loginCenterListener);
  				}

  			}) ;      
  		} else {
  			
  			// Stored types map to replays: "login" and "regist" both replay as "login" against
  			// API_LOGIN_URL, while "facebook" and "guest" use API_FREGIST_URL; any other stored
  			// type sends nothing and the listener is not called.
  			if(db_type.equals("login")||db_type.equals("regist")){
  			
  				 TalsaRenPopupwindowLoginCenter_ReSendRequestToServer(context
  						 ,"login",TalsaRen.API_LOGIN_URL,loginCenterListener,db_name,db_pwd);
  			
  			}else if(db_type.equals("facebook")){
  				
  				 TalsaRenPopupwindowLoginCenter_ReSendRequestToServer(context
  						 ,"facebook",TalsaRen.API_FREGIST_URL,loginCenterListener,db_name,db_pwd);
  				
  			}else if(db_type.equals("guest")){
  				 TalsaRenPopupwindowLoginCenter_ReSendRequestToServer(context
  						 ,"guest",TalsaRen.API_FREGIST_URL,loginCenterListener,db_name,db_pwd);
  			}
  		}
        
	}

	/**
	 * Reuses the active Facebook session unless there is none or it is closed, then goes straight
	 * to facebook_login if it is already open, or opens it and continues from the status callback.
	 */
	@SuppressWarnings("deprecation")
	public static void openSession(final Activity activity,final PopupWindow popup ,
			final TalsaRen.IPopupwindowLoginCenterListener faceBookLoginListener) {
		    Session session=Session.getActiveSession();
			if(session==null||session.isClosed()){
    			session=new Session(activity);
			}
    		Session.setActiveSession(session);
    		if(session.isOpened()){
    			facebook_login(activity, popup, session,faceBookLoginListener);
    		}else if (!session.isOpened() && !session.isClosed()) {
    			Log.i(TAG, "session openForPublish call");
    			// Opens for publish with SUPPRESS_SSO, so login goes through the SDK's web dialog
    			// rather than an installed Facebook app, requesting PERMISSIONS.
    			session.openForPublish(new Session.OpenRequest(activity).setCallback(new Session.StatusCallback(){
    			@Override
    			public void call(Session session, SessionState state, Exception exception) {
    				Log.i(TAG, "facebook state:"+state.toString());
    				if(state==SessionState.OPENING){
    					
    				}
    				// Only OPENED continues the login; further callbacks for the same session
    				// reach this check again.
    				if (state == SessionState.OPENED) {
    					facebook_login(activity, popup, session,faceBookLoginListener);
    				}   
    				
    				// A failed login clears the cached token so the next attempt starts from a
    				// fresh session.
    				if (state == SessionState.CLOSED_LOGIN_FAILED) {
    					session.closeAndClearTokenInformation();
    				}
    			}
    		}).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO).setPermissions(PERMISSIONS));
        } else {
            // openActiveSession with allowLoginUI true may show the login UI; its callback handles
            // OPENED and CLOSED_LOGIN_FAILED the same way as the branch above.
            Session.openActiveSession(activity, true, new Session.StatusCallback() {
             // callback when session changes state
               @Override
               public void call(Session session, SessionState state, Exception exception) {
            	   Log.i(TAG, "facebook state:"+state.toString());
            	   if(state==SessionState.OPENING){
       					
        				}
				   if (state == SessionState.OPENED) {
				      facebook_login(activity, popup, session,faceBookLoginListener);
				   }
				   if (state == SessionState.CLOSED_LOGIN_FAILED) {
					   session.closeAndClearTokenInformation();
				   }

                   } 
            
            });
            Log.i(TAG, "session openActiveSession call");
        }
	}
	
	//==============facebook登陆异步 ===================
		public static void facebook_login(final Context context,final PopupWindow popup ,Session session,
				final TalsaRen.IPopupwindowLoginCenterListener loginCenterListener){
			// The token is read synchronously, then the user id arrives asynchronously from the
			// "me" request; if the user comes back null nothing more happens and the listener is
			// not called.
			if(session!=null&&session.isOpened()){
				fb_token = session.getAccessToken();
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {			
	                    @Override
	                    public void onCompleted(GraphUser user, Response response) {
	                    	TalsaRenLogUtil.i(TAG, "user:"+user);
	                        if (user != null) {
	                        	fb_user_id = user.getId();
	                        	TalsaRenLogUtil.i(TAG, "user_id:"+fb_user_id);
	                        	FaceBook_autoRegist(context,fb_user_id, fb_token,loginCenterListener);
	                        }
	                    }			
	                    // The user id goes in as mob_id and the token as access_token, and the
	                    // popup captured from facebook_login is the one dismissed on success.
	                    private void FaceBook_autoRegist(Context context, String user_id, String access_token,
	                    		TalsaRen.IPopupwindowLoginCenterListener loginCenterListener) {
	                    	TalsaRenPopupwindowLoginCenter_SendRequestToServer(popup,context
	                   			 ,"facebook",TalsaRen.API_FREGIST_URL,user_id,access_token,"","",loginCenterListener);
	                    }
	                });
			} else {
				TalsaRenLogUtil.i(TAG, "Token is NULL");
			}
		}
		
			
	/**
	 * Shared by all first-time logins: shows the spinner, adds common fields, then type-specific
	 * ones, and posts to url.
	 */
	private static void TalsaRenPopupwindowLoginCenter_SendRequestToServer(
			final PopupWindow popup, final Context context,final String login_type,
			String url,final String user_id ,final String access_token,final String username,final String pwd, 
			final TalsaRen.IPopupwindowLoginCenterListener loginCenterListener) {
		
		TalsaRen.mSpinner.show();	
		
		Bundle parameters = new Bundle();
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id",TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android1.1.9");
		
		// The device id is preferred, with the MAC address as a fallback; getLocalDeviceId may be
		// called up to three times here.
		String mob_id = null;
		if(TalsaRenUtil.getLocalDeviceId(context)!=null){
			mob_id = TalsaRenUtil.getLocalDeviceId(context);
			parameters.putString("mob_id",TalsaRenUtil.getLocalDeviceId(context));
		}else{
			mob_id = TalsaRenUtil.getLocalMacAddress(context);
			parameters.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
		}

		// Guest requests are signed with md5(mob_id + GAMECODE + KEY); "login" and "regist" carry
		// no sign, and an unknown type sends only the common fields.
		if (login_type.equals("guest")) {
			parameters.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRen.GAMECODE
					+ TalsaRen.KEY));
		} else if (login_type.equals("facebook")) {
			parameters.putString("expand_mark", "facebook");
			// Replaces the device mob_id set above, so Facebook requests are identified and signed
			// by the Facebook user id instead.
			parameters.putString("mob_id",user_id);
			parameters.putString("access_token", access_token);
			parameters.putString("sign", TalsaRenUtil.md5(user_id + TalsaRen.GAMECODE
					+ TalsaRen.KEY));
		} else if (login_type.equals("login")) {
			parameters.putString("username", username);
			parameters.putString("password", pwd);
		} else if (login_type.equals("regist")) {
			parameters.putString("username", username);
			parameters.putString("password", pwd);
		} 
		// Each callback first posts a spinner dismissal to the handler and then reports to the
		// listener, so the spinner never outlives a finished request.
		TalsaRen.asyncRequest(url, parameters, "POST",
				new TalsaRen.IRequestListener() {
			public void onIOException(IOException ex) {
				TalsaRen.TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.ProgressDialogDismiss);
				loginCenterListener.onComplete(login_type, -2, ex.getMessage(),null);
			}

			@Override
			public void onFileNotFoundException(
					FileNotFoundException ex) {
				TalsaRen.TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.ProgressDialogDismiss);
				loginCenterListener.onComplete(login_type, -3, ex.getMessage(),null);
			}

			@Override
			public void onMalformedURLException(
					MalformedURLException ex) {
				TalsaRen.TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.ProgressDialogDismiss);
				loginCenterListener.onComplete(login_type, -4, ex.getMessage(),null);
			}

			public void onComplete(String response) {
				TalsaRenLogUtil.i(TAG,login_type+":"+response);
				Message pd_msg=new Message();
				pd_msg.what=TalsaRenHandlerMessageNum.ProgressDialogDismiss;
				TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
				// The response must be JSON whose "code" is a numeric string; e.g.
				// {"code":"0","message":"ok","data":"{...}"} gives code 0, while a missing key or
				// a non-numeric code throws and is reported as -1 with the exception message.
				try {
					    // response为json格式 解析
					    JSONObject json_obj = new JSONObject(response);
					    String code_str =   json_obj.getString("code");
		                String message  =  json_obj.getString("message");
		                int code = Integer.parseInt(code_str);
		                String data="";
		                // The account row is stored only on success, which is what lets the next
		                // popupLoginCenter call replay instead of prompting.
		                if (code==0) {
		                	data  = json_obj.getString("data");
		                	// note: 我们的游戏如果成功了，那么就插入数据到表中
		                	if (login_type.equals("guest")) {
		                		TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID,TalsaRen.ActionNameAutoRegist);
		                		// Guest rows store the literal "guest" in all three columns; the
		                		// replay rebuilds the signature from the device id and ignores
		                		// these values.
		                		TalsaRen.db.insert_account_pwd(login_type, login_type, login_type);
							} else if (login_type.equals("facebook")) {
								TalsaRen.db.insert_account_pwd(login_type, user_id, access_token);
							} else if (login_type.equals("login")) {
									
									TalsaRen.db.insert_account_pwd(login_type, username, pwd);
							} else if (login_type.equals("regist")) {
								TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID,TalsaRen.ActionNameRegist);
								TalsaRen.db.insert_account_pwd(login_type, username, pwd);
							} 
		                	  // The popup is dismissed only on success; on failure it stays open
		                	  // for a retry while the server message is shown as a toast.
		                	  Message msg = new Message();
		 					  msg.what=TalsaRenHandlerMessageNum.popupwindowDismiss;
		 					  msg.obj=popup;
		 					  TalsaRen.TalsaRenHandler.sendMessage(msg);
		 					  // The table is read back only for logging; nothing read here is used
		 					  // afterwards.
		 					  Cursor account = TalsaRen.db.select_account_Cursor();
		 						String db_name=null;
		 						String db_type=null;
		 						for (int i = 0; i < account.getCount() && account != null; i++) {
		 							while(account.moveToNext()) {
		 								int nameColumnIndex_type = account.getColumnIndex("type");
		 								account.getColumnIndex("account");
		 								db_type = account.getString(nameColumnIndex_type);
		 								db_name = account.getString(nameColumnIndex_type);
		 								Log.d(TAG, db_type);
		 								Log.d(TAG, db_name);
		 							}
		 						}
		 						account.close();
		                	// If data cannot be parsed, the error is handled here, the auth fields
		                	// keep their old values, and the listener still receives code 0.
		                	try {     
			                    JSONObject json_data = new JSONObject(data); 
			                    String userid = json_data.getString("user_id");           //TalsaRen_auth_userid
			                    String token = json_data.getString("sign");         //TalsaRen_auth_token  
			                    
			                    TalsaRen.LOGIN_AUTH_USERID = userid;
								TalsaRen.LOGIN_AUTH_TOKEN = token;
			                     
			                } catch (Exception e) {
			                 	TalsaRenExceptionUtil.handle(e);
			                }  
		                } else {
		                	 // A nonzero code reaches the listener with the server message and an
		                	 // empty data string.
		                	 Message msg = new Message();
							 msg.what=TalsaRenHandlerMessageNum.ToastShow;
				 			 msg.obj=message;
				 			 TalsaRen.TalsaRenHandler.sendMessage(msg);
		                }
		                 loginCenterListener.onComplete(login_type, code, message, data);  
				} catch (Exception e) {
					TalsaRenExceptionUtil.handle(e);
					loginCenterListener.onComplete(login_type, -1, e.getMessage(), null);
				}
			}         
		});
		}

	/**
	 * Replays a stored login with no popup or spinner; rows stored as "regist" arrive here as
	 * "login".
	 */
	private static void TalsaRenPopupwindowLoginCenter_ReSendRequestToServer(final Context context,
			final String Login_type, String url, final TalsaRen.IPopupwindowLoginCenterListener loginCenterListener
			,String db_name,String db_pwd) {
		
		    Bundle parameters = new Bundle();
			// Login replays send the stored name and password as they were saved by the send
			// method's success path.
			if (Login_type.equals("login" )) {
				parameters.putString("username", db_name);
				parameters.putString("password", db_pwd);
			} else if (Login_type.equals("guest")) {
				String mob_id = null;
				if(TalsaRenUtil.getLocalDeviceId(context)!=null){
					mob_id = TalsaRenUtil.getLocalDeviceId(context);
					parameters.putString("mob_id",TalsaRenUtil.getLocalDeviceId(context));
				}else{
					mob_id = TalsaRenUtil.getLocalMacAddress(context);
					parameters.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
				}
				parameters.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRen.GAMECODE
						+ TalsaRen.KEY));
			} else if (Login_type.equals("facebook")) {
				// Facebook replays reuse the stored user id and token, and sign the user id the
				// same way as the first Facebook login.
				parameters.putString("mob_id", db_name);
				parameters.putString("access_token", db_pwd);
				parameters.putString("expand_mark", "facebook");
				parameters.putString("sign", TalsaRenUtil.md5(db_name + TalsaRen.GAMECODE
						+ TalsaRen.KEY));
			} 
	    	// The device id, or the MAC address as a fallback, is sent as udid for every type,
	    	// alongside the type-specific fields; unlike the send method, no ip is added.
	    	if(TalsaRenUtil.getLocalDeviceId(context)!=null){
	            	parameters.putString("udid",TalsaRenUtil.getLocalDeviceId(context));
	        		}else{
	        			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
	        		}
	        		parameters.putString("product_id", TalsaRen.GAME_ID);
	        		parameters.putString("union_id", TalsaRen.UNION_ID);
	        		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
	        		parameters.putString("game_code", TalsaRen.GAMECODE);
	        		parameters.putString("v", "Android1.1.9");

	        		TalsaRen.asyncRequest(url, parameters, "POST",
	        				new TalsaRen.IRequestListener() {
	        			@Override
	        			public void onComplete(String response ) {
	        				int code;
	        				String data;
	        				String err_msg;
	        				// Code, message and data are taken from TalsaRenResponse instead of
	        				// being parsed inline.
	        				TalsaRenResponse lemon_response=new TalsaRenResponse(response);
	        				code=lemon_response.getCode();
	        				err_msg=lemon_response.getMessage();
	        				data=lemon_response.getData();
	        				// A successful replay refreshes the auth fields; a parse failure is
	        				// only logged and the listener still receives code 0.
	        				if (code==0) {
	        					try {
	        						JSONObject jsonObject = TalsaRenUtil.parseJson(data);
	        						String userid=jsonObject.getString("user_id");
	        						String token=jsonObject.getString("sign");
	        						TalsaRen.LOGIN_AUTH_USERID = userid;
	        						TalsaRen.LOGIN_AUTH_TOKEN = token;
	        					} catch (Exception ex) {
		        					TalsaRenUtil.logd(TAG,":Parse Json error:"+ex.getMessage());
	        					}

	        				}
	        				// No handler messages are sent here, so a failed replay shows no toast
	        				// and the caller only learns of it through the code and message.
	        				loginCenterListener.onComplete(Login_type,code, err_msg, data);
	        			}

	        			@Override
	        			public void onIOException(IOException ex) {
	        				// Transport errors use the same -2, -3 and -4 codes as the first-time
	        				// send path.
	        				loginCenterListener.onComplete(Login_type,-2, ex.getMessage(),null);
	        			}
						@Override
						public void onFileNotFoundException(
								FileNotFoundException ex) {
							loginCenterListener.onComplete(Login_type,-3, ex.getMessage(),null);
	        			
						}
						@Override
						public void onMalformedURLException(
								MalformedURLException ex) {
							loginCenterListener.onComplete(Login_type,-4, ex.getMessage(),null);
						}
	        		});
	}   
}
