package com.quavoto.fragment;

import android.widget.Button;

import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.quavotoRsa.TalsaRenBindAccountRsa;

/**
 * The bind form (com_talsaren_skinlayout_bind_account): binds the selected guest to the account
 * typed in, through TalsaRenBindAccountRsa, which signs with the guest's token.
 */
public class TalsaRenUserBindAccountFragment extends TalsaRenBaseFragmentDelegate {
	/**
	 * The guest's token, set only by newInstance; submit signs the bind with it.
	 */
	private String token;

	/** name: the guest's stored account; pwd: its stored token. */
	public static TalsaRenUserBindAccountFragment newInstance(String name, String pwd) {
		TalsaRenUserBindAccountFragment fragment = new TalsaRenUserBindAccountFragment();
		fragment.token = pwd;
		return fragment;
	}

	@Override
	String layoutName() {
		return "com_talsaren_skinlayout_bind_account";
	}

	@Override
	void languageSubmit(Button submit) {
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(activity, submit);
	}

	@Override
	void submit(final String account, final String pwd) {
		// The guest's token becomes the session token before the bind starts. It stays that way
		// whatever the bind's outcome.
		TalsaRen.LOGIN_AUTH_TOKEN = token;
		// A device with no id falls back to the Wi-Fi MAC address, which is "" when there is no
		// Wi-Fi service.
		String udid = TalsaRenUtil.getLocalDeviceId(activity);
		if (udid == null) {
			udid = TalsaRenUtil.getLocalMacAddress(activity);
		}
		TalsaRenBindAccountRsa.bind(activity, account, pwd, udid, new TalsaRen.IBindAccountListener() {
			@Override
			public void onComplete(int code, String message, String data) {
				// Every outcome is reported as a "login" step, with the account and password that
				// were typed.
				complete("login", account, pwd, code, message, data);
			}
		});
	}
}
