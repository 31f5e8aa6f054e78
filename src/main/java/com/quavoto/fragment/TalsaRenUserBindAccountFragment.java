package com.quavoto.fragment;

import android.app.Activity;
import android.app.Dialog;

public class TalsaRenUserBindAccountFragment {
	public static TalsaRenUserBindAccountFragment newInstance(String name, String pwd) {
		return new TalsaRenUserBindAccountFragment();
	}

	public void setTalsaRenFragmentChangeListener(TalsaRenFragmentChangeListener listener) {
	}

	public void beginRegister(Activity activity, Dialog dialog) {
	}
}
