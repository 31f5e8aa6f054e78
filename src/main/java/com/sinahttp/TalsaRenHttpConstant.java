package com.sinahttp;

public class TalsaRenHttpConstant {
	public static String QQ_TOKEN, QQ_ACCESS_TOKEN, OpenidId_url;
}
