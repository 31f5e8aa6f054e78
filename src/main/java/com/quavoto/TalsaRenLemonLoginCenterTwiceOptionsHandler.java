/*
 * Handles the two kinds of message sent by the saved-account drop-down on the second login screen.
 * For what 1 it reads "selIndex", copies that entry of the shared list mOriginalValues into the
 * screen's static person_* fields and editText_userid, and closes the popup. It then picks the
 * icon and label colour from the language and account type. It also rewires the register button to
 * a bind-account flow for guests or a register flow for other types. For what 2 it asks for
 * confirmation and removes the entry at "delIndex" from the database and the list, reselects the
 * first entry if the label is left empty, and returns to the first-login screen once one account
 * remains. All views and account fields are static members of TalsaRenLemonLoginCenterTwice, so
 * that screen must set them before any message arrives.
 */
package com.quavoto;

import static com.quavoto.TalsaRenLemonLoginCenterTwice.EditTextImage;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.btnUserRegister;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.editText_userid;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.lemontextView;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.mOriginalValues;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.optionsAdapter;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.person_name;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.person_nick;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.person_pwd;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.person_type;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.selectPopupWindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenAppUtil;
import com.talsaren.android.utils.TalsaRenBtnDelay;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.talsaren.android.utils.TalsaRenUiUtil;
import com.quavoto.fragment.TalsaRenBaseFragmentDelegate;
import com.quavoto.fragment.TalsaRenFragmentChangeListener;
import com.quavoto.fragment.TalsaRenRegisterAccountTypeFragment;
import com.quavoto.fragment.TalsaRenUserBindAccountFragment;
import com.quavoto.util.TalsaRenLemonLanguageManage;

/** 
 * 处理账号下拉列表的选中（what=1）和删除（what=2）消息
 */
class TalsaRenLemonLoginCenterTwiceOptionsHandler extends Handler {
    /**
     * Used to resolve drawable ids, build dialogs, check the network and show toasts. The button
     * flows also cast it to Activity, so in practice it must be an Activity instance.
     */
    private final Context context;

    /**
     * Only stores the context; nothing is read from the login screen until a message is handled.
     */
    TalsaRenLemonLoginCenterTwiceOptionsHandler(Context context) {
        this.context = context;
    }

    /**
     * Runs on the looper this handler was built on, and both branches change views, so that looper
     * has to be the UI thread.
     */
    @Override
    public void handleMessage(Message msg) {
    	
        super.handleMessage(msg);
        // Kept final because the what 2 confirm listener reads "delIndex" from this bundle later,
        // when the user presses the positive button, not while this method runs.
        final Bundle databundle = msg.getData();
        switch (msg.what) {

        // Selection branch: the chosen saved account becomes the one shown in the login box, and
        // the register button is reconfigured for its type.
        case 1:

            // The index points into mOriginalValues. Bundle.getInt returns 0 for a missing key, so
            // a message without "selIndex" selects the first account.
            int selindex = databundle.getInt("selIndex");// 选择的位置

            // 改变textview显示的用户信息
            lemontextView.setText(mOriginalValues.get(selindex)
                    .getNick_name());

            // 获取选中的用户类型
            person_type = mOriginalValues.get(selindex).getType();


            // 获取点击用户条目的昵称、名字和密码
            person_nick = mOriginalValues.get(selindex).getNick_name();
            person_name = mOriginalValues.get(selindex).getName();
            person_pwd = mOriginalValues.get(selindex).getPwd();
            // editText_userid records which account is shown. The delete branch compares each
            // removed entry's user id against it to decide whether the shown account has gone.
            editText_userid = mOriginalValues.get(selindex).getUser_id();


            // 关闭下拉列表，然后设置文本框上的头像
            selectPopupWindow.dismiss();


            //中文状态下
            if (TalsaRen.LANG.equals("zh-cn")) {
                // Under zh-cn, lemon and guest accounts share one icon and differ only in label
                // colour: white for lemon, red for guest. Other types are left to the platform
                // checks further down.
                if (person_type.equals("lemon")) {
                    lemontextView.setTextColor(Color.WHITE);
                    EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                    		"com_talsaren_longtugame_icon"));

                }

                // Guest accounts get the same icon as lemon ones; only the red label tells them
                // apart in the box.
                if (person_type.equals("guest")) {
                    EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                    		"com_talsaren_longtugame_icon"));
                    lemontextView.setTextColor(Color.RED);
                }
            }
            
            
            //繁体状态下
            if (TalsaRen.LANG.equals("zh-tw")) {
                if (person_type.equals("lemon")) {
                    lemontextView.setTextColor(Color.WHITE);
                    EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                    		"com_talsaren_lemon_tw_icon"));

                }

                if (person_type.equals("guest")) {
                    EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                    		"com_talsaren_lemon_tw_icon"));
                    lemontextView.setTextColor(Color.RED);
                }
            }
            
            
            //越南状态下
            if (TalsaRen.LANG.equals("vi")) {
                if (person_type.equals("lemon")) {
                    lemontextView.setTextColor(Color.WHITE);
                    EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                    		"com_talsaren_lemon_vi_icon"));

                }

                if (person_type.equals("guest")) {
                    EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                    		"com_talsaren_lemon_vi_icon"));
                    lemontextView.setTextColor(Color.RED);
                }
            }
            
            
            
            //其它国家
            if (!(TalsaRen.LANG.equals("zh-cn")) && !(TalsaRen.LANG.equals("vi")) && !(TalsaRen.LANG.equals("zh-tw"))) {
                // Catch-all for any language other than the three above, for example "fr" or "en",
                // where lemon and guest accounts get the foreign icon. For any non-null LANG
                // exactly one of the four language blocks matches.
                if (person_type.equals("lemon")) {
                    EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                    		"com_talsaren_lemon_foreign_icon"));

                    lemontextView.setTextColor(Color.WHITE);
                }

                if (person_type.equals("guest")) {
                    EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                    		"com_talsaren_lemon_foreign_icon"));

                    lemontextView.setTextColor(Color.RED);
                }
            }
            
            

            

            // Social platform types get the same icon in every language and always a white label.
            // Example: with LANG "zh-cn" and type "facebook", no language block changes anything,
            // and this chain sets the facebook icon and white text. A type matching none of the
            // checks keeps whatever icon and colour were shown before.
            if (person_type.equals("sinaweibo")) {
                lemontextView.setTextColor(Color.WHITE);

                EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                		"com_talsaren_sinaweibo_icon"));

            }
            if (person_type.equals("qqweibo")) {
                EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                		"com_talsaren_qqweibo_icon"));

                lemontextView.setTextColor(Color.WHITE);

            }
            if (person_type.equals("facebook")) {
                lemontextView.setTextColor(Color.WHITE);
                EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                		"com_talsaren_facebook_icon"));

            }
            if (person_type.equals("twitter")) {
                lemontextView.setTextColor(Color.WHITE);
                EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                		"com_talsaren_twitter_icon"));

            }
            if (person_type.equals("googleplus")) {
                lemontextView.setTextColor(Color.WHITE);

                EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
                		"com_talsaren_google_icon"));

            }

            // Logs the type now driving the icon and the register button below.
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "此时textview上类型："
                    + person_type);

            // The button's colour, label and click action are rebuilt on every selection.
            // setOnClickListener replaces the earlier listener, so only the flow for the current
            // account type stays active.
            if (person_type.equals("guest")) {
                btnUserRegister.setTextColor(Color.RED);
                TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context,btnUserRegister);
                btnUserRegister
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                            	// With no network the click only shows the NOTICE_LANAGE_24 toast
                            	// and returns, so no dialog or fragment is created.
                            	if(!TalsaRenAppUtil
                                        .isNetworkAvailable(context)){
                                	TalsaRenUiUtil.TalsaRenShowToast(context,TalsaRen.NOTICE_LANAGE_24);
                                	return;
                                }
                                
                                // Reached only after the network check passes; it hands the
                                // clicked view and 1000 to TalsaRenBtnDelay before the dialog is
                                // built.
                                TalsaRenBtnDelay.TalsaRenSetBtnSelectable(v, 1000);
                            	
                                // 启动绑定账号界面
                            	final Dialog dialog = new Dialog(context) {
            						// Back-key override. While TalsaRenAppUtil.APPISRUNNING is
            						// false it sends the LEMON_BROADCAST_DESTORYALL broadcast and
            						// returns true, consuming the key so the default close is
            						// skipped.
            						public boolean onKeyDown(int keyCode,
            								KeyEvent event) {
            							if (keyCode == KeyEvent.KEYCODE_BACK) {
            								if(!TalsaRenAppUtil.APPISRUNNING){
            									Intent intent = new Intent(
            											TalsaRen.LEMON_BROADCAST_DESTORYALL);
            								
            									TalsaRenAppUtil.sendTalsaRenBroadcast(
            											intent, context);
            									return true;
            								}
            								
            								
            							}
            							// When the app is running, or for any other key, the
            							// default Dialog handling applies, so Back simply closes
            							// the dialog.
            							return super.onKeyDown(keyCode, event);
            						}
            					};
            					// The dismiss listener has an empty body, so closing the dialog
            					// starts no further work from this handler.
            					dialog.setOnDismissListener(new OnDismissListener() {

            						@Override
            						public void onDismiss(DialogInterface dialog) {
            						}
            					});

                                // person_name and person_pwd are read when the button is clicked,
                                // not when the listener is set. The bind fragment therefore gets
                                // the credentials of the most recent selection or reselection.
                                TalsaRenUserBindAccountFragment registerFragment = TalsaRenUserBindAccountFragment
                                        .newInstance(person_name,person_pwd);

                                // The fragment does not show the dialog itself. When it reports a
                                // change, the delegate it passes is asked to show this same dialog
                                // instance.
                                registerFragment
                                        .setTalsaRenFragmentChangeListener(new TalsaRenFragmentChangeListener() {
                                            @Override
                                            public void onFragmentChange(
                                                    TalsaRenBaseFragmentDelegate delegate) {
                                                delegate.showDialog(dialog);
                                            }
                                        });
                                // The cast requires context to be an Activity; any other Context
                                // throws ClassCastException here at click time.
                                registerFragment.beginRegister(
                                        (Activity) context, dialog);

                            }
                        });
            } else {
                
                // Non-guest accounts use the register flow. Its network check, back-key handling
                // and delegate wiring match the guest flow. It differs in the white text, the
                // register label and the fragment it opens.
                btnUserRegister.setTextColor(Color.WHITE);
                TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context,btnUserRegister);
                btnUserRegister
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                
                            	if(!TalsaRenAppUtil
                                        .isNetworkAvailable(context)){
                                	TalsaRenUiUtil.TalsaRenShowToast(context,
                                			TalsaRen.NOTICE_LANAGE_24);
                                	return;
                                }
                                
                               TalsaRenBtnDelay.TalsaRenSetBtnSelectable(v, 1000);
                                
                                
                                // Same back-key rule as the bind dialog: the broadcast is sent and
                                // the key consumed only while APPISRUNNING is false.
                                final Dialog dialog = new Dialog(context) {
                                    public boolean onKeyDown(int keyCode,
                                            KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        	if(!TalsaRenAppUtil.APPISRUNNING){
	                                            Intent intent = new Intent(
	                                                    TalsaRen.LEMON_BROADCAST_DESTORYALL);
	                                        
	                                            TalsaRenAppUtil.sendTalsaRenBroadcast(
	                                                    intent, context);
	                                            return true;
                                        	}
                                        }
                                        return super.onKeyDown(keyCode,
                                                event);
                                    }
                                };
                                dialog.setOnDismissListener(new OnDismissListener() {

                                    @Override
                                    public void onDismiss(
                                            DialogInterface arg0) {

                                    }

                                });

                                // This fragment is created with no account data, unlike the bind
                                // fragment, which takes the selected name and password.
                                TalsaRenRegisterAccountTypeFragment registerFragment = TalsaRenRegisterAccountTypeFragment
                                        .newInstance();
                                registerFragment
                                        .setTalsaRenFragmentChangeListener(new TalsaRenFragmentChangeListener() {
                                            @Override
                                            public void onFragmentChange(
                                                    TalsaRenBaseFragmentDelegate delegate) {
                                                delegate.showDialog(dialog);
                                            }
                                        });
                                // Also casts context to Activity, so it fails the same way if the
                                // handler was built with a non-Activity context.
                                registerFragment
                                        .beginRegister((Activity) context, dialog);
                            }
                        });
            }
            // Ends the selection branch; the popup is already closed and the button is wired for
            // the chosen type.
            break;

        // 弹出删除对话框
        case 2:
        	
        	
            // Delete branch: nothing changes until the user confirms in this dialog. Title and
            // button texts come from the TalsaRen notice constants.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);
            builder.setTitle(TalsaRen.NOTICE_LANAGE_14);
            // Only this positive button performs the deletion; all the work below runs inside its
            // click callback.
            builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int whichButton) {
                            // The index is read from the bundle captured above at the moment the
                            // user confirms.
                            int delindex = databundle
                                    .getInt("delIndex");// 删除的位置
                            TalsaRenLogUtil
                                    .i("TalsaRenLemonLoginCenterTwice",
                                            "要删除的对应userid："
                                                    + mOriginalValues
                                                            .get(delindex)
                                                            .getUser_id());
                            // Both database deletions and the comparison below read the entry's
                            // user id, so they must run before remove(delindex). After the removal
                            // the same index would point at the next account.
                            TalsaRen.db.delete_lemonaccount(mOriginalValues
                                    .get(delindex).getUser_id());
                            TalsaRen.db
                                    .delete_lemonaccountTwice(mOriginalValues
                                            .get(delindex).getUser_id());
                            // If the deleted account is the one shown, the label, type and icon
                            // are cleared. The empty label then makes the reselection block below
                            // run.
                            if (mOriginalValues.get(delindex).getUser_id()
                                    .equals(editText_userid)) {
                                lemontextView.setText("");
                                person_type = null;
                                EditTextImage.setBackgroundColor(Color.TRANSPARENT);
                            }
                            // Removes by position. notifyDataSetChanged then makes the drop-down
                            // rows match the shortened list.
                            mOriginalValues.remove(delindex);
                            optionsAdapter.notifyDataSetChanged();
                            // Reselection runs only when the label reads empty. The entry now at
                            // index 0 becomes the shown account, repeating the field copy, icon,
                            // colour and button setup of the selection branch. Example: deleting
                            // the shown account C from [A, B, C] leaves [A, B] and shows A.
                            if (lemontextView.getText().equals("") || lemontextView.getText().equals(null)) {
								person_nick = mOriginalValues.get(0).getNick_name();
								person_type = mOriginalValues.get(0).getType();
								person_name = mOriginalValues.get(0).getName();
								person_pwd = mOriginalValues.get(0).getPwd();
								editText_userid = mOriginalValues.get(0).getUser_id();
								lemontextView.setText(person_nick);
								// The popup is closed only when a reselection happened. Deleting
								// an account that was not shown leaves the drop-down open.
								selectPopupWindow.dismiss();

								// 中文状态下
								if (TalsaRen.LANG.equals("zh-cn")) {
									// The icon and colour rules repeat the selection branch: one
									// icon per language for lemon and guest, then fixed icons with
									// white text for each platform type.
									if (person_type.equals("lemon")) {
										EditTextImage
												.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
														"com_talsaren_longtugame_icon"));
										lemontextView.setTextColor(Color.WHITE);
									}

									if (person_type.equals("guest")) {
										EditTextImage
												.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
														"com_talsaren_longtugame_icon"));
										lemontextView.setTextColor(Color.RED);
									}
								}

								// 繁体状态下
								if (TalsaRen.LANG.equals("zh-tw")) {
									if (person_type.equals("lemon")) {
										lemontextView.setTextColor(Color.WHITE);
										EditTextImage
												.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
														"com_talsaren_lemon_tw_icon"));

									}

									if (person_type.equals("guest")) {
										lemontextView.setTextColor(Color.RED);
										EditTextImage
												.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
														"com_talsaren_lemon_tw_icon"));
									}
								}

								// 越南状态下
								if (TalsaRen.LANG.equals("vi")) {
									if (person_type.equals("lemon")) {
										lemontextView.setTextColor(Color.WHITE);
										EditTextImage
												.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
														"com_talsaren_lemon_vi_icon"));

									}

									if (person_type.equals("guest")) {
										lemontextView.setTextColor(Color.RED);
										EditTextImage
												.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
														"com_talsaren_lemon_vi_icon"));
									}
								}

								// 其它国家
								if (!(TalsaRen.LANG.equals("zh-cn")) && !(TalsaRen.LANG.equals("vi")) && !(TalsaRen.LANG.equals("zh-tw"))) {
									if (person_type.equals("lemon")) {
										lemontextView.setTextColor(Color.WHITE);
										EditTextImage
												.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
														"com_talsaren_lemon_foreign_icon"));

									}

									if (person_type.equals("guest")) {
										lemontextView.setTextColor(Color.RED);
										EditTextImage
												.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
														"com_talsaren_lemon_foreign_icon"));
									}
								}

								if (person_type.equals("sinaweibo")) {
									EditTextImage
											.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
													"com_talsaren_sinaweibo_icon"));
									lemontextView.setTextColor(Color.WHITE);
								}
								if (person_type.equals("qqweibo")) {
									EditTextImage
											.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
													"com_talsaren_qqweibo_icon"));
									lemontextView.setTextColor(Color.WHITE);
								}
								if (person_type.equals("facebook")) {
									EditTextImage
											.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
													"com_talsaren_facebook_icon"));
									lemontextView.setTextColor(Color.WHITE);
								}
								if (person_type.equals("twitter")) {
									EditTextImage
											.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
													"com_talsaren_twitter_icon"));
									lemontextView.setTextColor(Color.WHITE);
								}
								if (person_type.equals("googleplus")) {
									EditTextImage
											.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
													"com_talsaren_google_icon"));
									lemontextView.setTextColor(Color.WHITE);
								}
								// 绑定按钮的显示效果
								if (person_type.equals("guest")) {
									// Guests get red text and the bind label; every other type
									// gets white text and the register label. The click listener
									// is chosen by a separate check on the same type just below.
									btnUserRegister.setTextColor(Color.RED);
									TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context,btnUserRegister);
									
								} else {
									btnUserRegister.setTextColor(Color.WHITE);
									TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context,btnUserRegister);
								}
								
								//绑定按钮的事件设置
								if (person_type.equals("guest")) {
									// Same bind flow as in the selection branch. At click time it
									// passes the name and password of the account reselected from
									// index 0, or of a later selection.
									btnUserRegister
					                .setOnClickListener(new OnClickListener() {

					                    @Override
					                    public void onClick(final View v) {
					                    	if(!TalsaRenAppUtil
			                                        .isNetworkAvailable(context)){
			                                	TalsaRenUiUtil.TalsaRenShowToast(context,TalsaRen.NOTICE_LANAGE_24);
			                                	return;
			                                }
					                    	
			                                TalsaRenBtnDelay.TalsaRenSetBtnSelectable(v, 1000);

					                        // 启动绑定账号界面
					                    	final Dialog dialog = new Dialog(context) {
					    						public boolean onKeyDown(int keyCode,
					    								KeyEvent event) {
					    							if (keyCode == KeyEvent.KEYCODE_BACK) {
					    								if(!TalsaRenAppUtil.APPISRUNNING){
					    								
						    								Intent intent = new Intent(
						    										TalsaRen.LEMON_BROADCAST_DESTORYALL);
						    								
						    								TalsaRenAppUtil.sendTalsaRenBroadcast(
						    										intent, context);
						    								return true;
					    								}
					    								
					    							}
					    							return super.onKeyDown(keyCode, event);
					    						}
					    					};
					    					dialog.setOnDismissListener(new OnDismissListener() {

					    						@Override
					    						public void onDismiss(DialogInterface dialog) {
					    						}
					    					});

					                        TalsaRenUserBindAccountFragment registerFragment = TalsaRenUserBindAccountFragment
					                                .newInstance(
					                                		person_name,
																						person_pwd);
					                        registerFragment
					                                .setTalsaRenFragmentChangeListener(new TalsaRenFragmentChangeListener() {
					                                    @Override
					                                    public void onFragmentChange(
					                                            TalsaRenBaseFragmentDelegate delegate) {
					                                        delegate.showDialog(dialog);
					                                    }
					                                });
					                        registerFragment.beginRegister(
					                                (Activity) context, dialog);

					                    }
					                });
								}
								else{
									
									 // Same register flow as in the selection branch, opening
									 // TalsaRenRegisterAccountTypeFragment for the Activity passed
									 // as context.
									 btnUserRegister
					                .setOnClickListener(new OnClickListener() {

					                    @Override
					                    public void onClick(final View v) {
					                        
					                    	if(!TalsaRenAppUtil
					                                .isNetworkAvailable(context)){
					                        	TalsaRenUiUtil.TalsaRenShowToast(context,
					                        			TalsaRen.NOTICE_LANAGE_24);
					                        	return;
					                        }
					                        
					                       TalsaRenBtnDelay.TalsaRenSetBtnSelectable(v, 1000);
					                        
					                        
					                        final Dialog dialog = new Dialog(context) {
					                            public boolean onKeyDown(int keyCode,
					                                    KeyEvent event) {
					                                if (keyCode == KeyEvent.KEYCODE_BACK) {
					                                	if(!TalsaRenAppUtil.APPISRUNNING){
					                                		Intent intent = new Intent(
						                                            TalsaRen.LEMON_BROADCAST_DESTORYALL);
						                                
						                                    TalsaRenAppUtil.sendTalsaRenBroadcast(
						                                            intent, context);
						                                    return true;
					                                	}
					                                }
					                                return super.onKeyDown(keyCode,
					                                        event);
					                            }
					                        };
					                        dialog.setOnDismissListener(new OnDismissListener() {

					                            @Override
					                            public void onDismiss(
					                                    DialogInterface arg0) {

					                            }

					                        });

					                        TalsaRenRegisterAccountTypeFragment registerFragment = TalsaRenRegisterAccountTypeFragment
					                                .newInstance();
					                        registerFragment
					                                .setTalsaRenFragmentChangeListener(new TalsaRenFragmentChangeListener() {
					                                    @Override
					                                    public void onFragmentChange(
					                                            TalsaRenBaseFragmentDelegate delegate) {
					                                        delegate.showDialog(dialog);
					                                    }
					                                });
					                        registerFragment
					                                .beginRegister((Activity) context, dialog);
					                    }
					                });
								}
							}

                            // Runs after every confirmed deletion, whether or not a reselection
                            // happened.
                            TalsaRenLogUtil.i(
                                    "TalsaRenLemonLoginCenterTwice",
                                    "列表长度："
                                            + mOriginalValues.size());
                            // 只剩一个账号时回到首次登录界面
                            if (mOriginalValues.size() == 1) {
                                // Example: deleting one of two accounts leaves size 1, so the
                                // popup and the static TalsaRenLemonLoginCenterTwice dialog are
                                // closed and the first-login screen opens. Deleting one of three
                                // leaves 2, and the screen stays.
                                selectPopupWindow.dismiss();
                                TalsaRenLemonLoginCenterTwice.dialog.dismiss();
                                // Passes the listener held by TalsaRenLemonLoginCenter, so the
                                // first-login screen reports to the same listener as this screen.
                                TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context,
                                                TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
                            } 
                        }

                    });
            // The negative button's callback is empty; the AlertDialog closes itself on the press,
            // so the list and database stay untouched.
            builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int whichButton) {

                        }

                    });
            // Showing the dialog returns at once, so handleMessage finishes before any deletion;
            // the deletion happens later in the positive-button callback.
            builder.create().show();
            // Any other what value matches no case and is ignored after the call to super.
            break;
        }

    }
}
