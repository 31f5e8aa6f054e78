package com.quavoto.fragment;

import android.app.Activity;
import android.app.Dialog;

public class TalsaRenRegisterAccountTypeFragment {
	public static TalsaRenRegisterAccountTypeFragment newInstance() {
		return new TalsaRenRegisterAccountTypeFragment();
	}

	public void setTalsaRenFragmentChangeListener(TalsaRenFragmentChangeListener listener) {
	}

	public void beginRegister(Activity activity, Dialog dialog) {
	}
}
