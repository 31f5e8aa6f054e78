/*
 * Receives a form delegate once beginRegister has built its view.
 */
package com.quavoto.fragment;

public interface TalsaRenFragmentChangeListener {
	void onFragmentChange(TalsaRenBaseFragmentDelegate delegate);
}
