/*
 * Defines integer codes as unique constants: the first block runs from 1 to 11 and the commented
 * block runs from 100 to 106, so codes in the two ranges cannot collide.
 */
package com.talsaren.android.constant;

public class TalsaRenHandlerMessageNum
{
	public static final int popupwindowDismiss=1;
	public static final int dialogDismiss=2;
	public static final int ProgressDialogShow=3;
	public static final int ProgressDialogDismiss=4;
	public static final int ToastShow=5;
	public static final int VersionUpdate=6;
	public static final int NoticeShow=7;
	public static final int MainHandler=8;
	
	public static final int facebookToast=9;
	public static final int floatViewShow=10;
	public static final int floatViewDismiss=11;
	
	//vpon
	public static final int vponMsg=100;
	//appsflyer
	public static final int appsflyerMsg=101;
	//chartboost
	public static final int chartboostMsg=102;
	/**
	 * Because this takes 103, inmobiMsg moves up to 104; any new code must use a value no other
	 * constant here already holds.
	 */
	public static final int chartboostStartMsg=103;
	//inmobi
	public static final int inmobiMsg=104;
	//avazu
	public static final int AvazuMsg=105;
	//facebookAd
	public static final int facebookAdMsg=106;
	
}
