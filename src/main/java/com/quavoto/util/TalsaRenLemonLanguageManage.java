/*
 * Chooses each login-screen and update-notice text from three literals by the language code in
 * TalsaRen.LANG, so every string depends on TalsaRen.init having set LANG first. The button
 * methods write the chosen text straight into the given Button, and the other methods return it
 * for the caller to show.
 */
package com.quavoto.util;

import android.content.Context;
import android.widget.Button;

import com.talsaren.android.TalsaRen;

/** The login screens' texts in TalsaRen.LANG: zh-cn and zh-sg simplified, zh-tw traditional, else English. */
public class TalsaRenLemonLanguageManage {

	/**
	 * Matching is exact and case-sensitive: LANG "zh-cn" returns simplified and "zh-tw"
	 * traditional, but "zh-CN", "zh-hk" and the empty default before init all fall through to
	 * english.
	 */
	public static String text(String simplified, String traditional, String english) {
		if (TalsaRen.LANG.equals("zh-cn") || TalsaRen.LANG.equals("zh-sg")) {
			return simplified;
		}
		return TalsaRen.LANG.equals("zh-tw") ? traditional : english;
	}

	/**
	 * setText changes a view, so Android requires this call on the thread that owns the button,
	 * normally the main thread.
	 */
	public static void TalsaRenLanguageManageLogin(Context context, Button button) {
		button.setText(text("登录", "登入", "Login"));
	}

	public static void TalsaRenLanguageManageRegist(Context context, Button button) {
		button.setText(text("注册", "註冊", "Register"));
	}

	public static void TalsaRenLanguageManageBindAccount(Context context, Button button) {
		button.setText(text("绑定账号", "綁定帳號", "Bind account"));
	}

	public static void TalsaRenLanguageManageSubmit(Context context, Button button) {
		button.setText(text("提交", "提交", "Submit"));
	}

	public static String TalsaRenLanguageManageInputName(Context context) {
		return text("请输入账号", "請輸入帳號", "Account");
	}

	public static String TalsaRenLanguageManageInputPwd(Context context) {
		return text("请输入密码", "請輸入密碼", "Password");
	}

	public static String TalsaRenLanguageManageInputRePwd(Context context) {
		return text("请再次输入密码", "請再次輸入密碼", "Password again");
	}

	public static String TalsaRenLanguageManageAccountIsNull(Context context) {
		return text("账号或密码不能为空", "帳號或密碼不能為空", "Account and password must not be empty");
	}

	public static String TalsaRenLanguageManageAccountPwdIsNotSame(Context context) {
		return text("两次输入的密码不一致", "兩次輸入的密碼不一致", "The passwords are not the same");
	}

	public static String TalsaRenLanguageManageHaveNoSDcard(Context context) {
		return text("没有可用的存储卡", "沒有可用的存儲卡", "No storage card is available");
	}

	public static String TalsaRenLanguageManageVersionUpdateNotice(Context context) {
		return text("版本更新", "版本更新", "Update");
	}

	/**
	 * The text keeps its trailing space in every language, so a text appended right after it stays
	 * separated from it.
	 */
	public static String TalsaRenLanguageManageVersionUpdateNoticeText1(Context context) {
		return text("发现新版本 ", "發現新版本 ", "A new version ");
	}

	/**
	 * Opens with a full-width comma in Chinese and a space in English, so it reads on from a text
	 * placed before it without an added separator.
	 */
	public static String TalsaRenLanguageManageVersionUpdateNoticeText2(Context context) {
		return text("，请更新", "，請更新", " is out, please update");
	}

	public static String TalsaRenLanguageManageVersionUpdateNoticeOK(Context context) {
		return text("更新", "更新", "Update");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountNotice(Context context) {
		return text("账号更新", "帳號更新", "Account update");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountOK(Context context) {
		return text("重新连接", "重新連接", "Reconnect");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountCancel(Context context) {
		return text("取消", "取消", "Cancel");
	}

	public static String TalsaRenLanguageManageVersionUpdateFBAccountNotice(Context context) {
		return text("请重新连接Facebook账号", "請重新連接Facebook帳號", "Please reconnect your Facebook account");
	}

	public static String TalsaRenLanguageManageVersionUpdateSinaAccountNotice(Context context) {
		return text("请重新连接新浪微博账号", "請重新連接新浪微博帳號", "Please reconnect your Sina Weibo account");
	}
}
