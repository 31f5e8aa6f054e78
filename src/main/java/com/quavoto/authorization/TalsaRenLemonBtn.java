package com.quavoto.authorization;

import android.content.Context;

import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;

public class TalsaRenLemonBtn {
	public static class TalsaRenLemonBtnFacebook {
		public static void TalsaRenLemonbtnfacebook(Context context, ILemonLoginCenterListener listener) {
		}
	}

	public static class TalsaRenLemonBtnGooglePlus {
		public static void TalsaRenLemonbtngoogleplus(Context context, ILemonLoginCenterListener listener) {
		}
	}

	public static class TalsaRenLemonBtnTwitter {
		public static void TalsaRenLemonbtntwitter(Context context, ILemonLoginCenterListener listener) {
		}
	}

	public static class TalsaRenLemonBtnQQweibo {
		public static void TalsaRenLemonbtnqqweibo(Context context, ILemonLoginCenterListener listener) {
		}
	}

	public static class TalsaRenLemonBtnSinaWeibo {
		public static void TalsaRenLemonbtnsinaweibo(Context context, ILemonLoginCenterListener listener) {
		}
	}
}
