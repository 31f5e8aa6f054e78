package com.quavoto.fragment;

import android.app.Dialog;

public interface TalsaRenBaseFragmentDelegate {
	void showDialog(Dialog dialog);
}
