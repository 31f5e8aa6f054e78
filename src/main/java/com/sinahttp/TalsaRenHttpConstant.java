package com.sinahttp;

import com.talsaren.android.TalsaRen;

/**
 * QQ's OAuth 2.0 addresses: the authorization page (QQ_TOKEN, the query follows), the
 * code-for-token exchange (QQ_ACCESS_TOKEN, the query follows) and the token's openid.
 * They are on TalsaRen.SERVER, so they are read after TalsaRen.init.
 */
public class TalsaRenHttpConstant {
	/**
	 * These are computed once, when the class is first loaded, so a later setServer doesn't change
	 * them.
	 */
	public static String QQ_TOKEN = TalsaRen.SERVER + "/qq/oauth2.0/authorize?";
	public static String QQ_ACCESS_TOKEN = TalsaRen.SERVER + "/qq/oauth2.0/token?";
	public static String OpenidId_url = TalsaRen.SERVER + "/qq/oauth2.0/me";
}
