/*
 * The register form gives the base its layout and submit label. On submit, it registers the typed
 * account and password through TalsaRenRegistRsa. The answer goes to the base's complete with
 * fromid "regist", which stores the account as "lemon" on success and passes every result to the
 * login center's listener.
 */
package com.quavoto.fragment;

import android.widget.Button;

import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.quavotoRsa.TalsaRenRegistRsa;

/** The register form (com_talsaren_skinlayout_regist): registers through TalsaRenRegistRsa. */
public class TalsaRenRegisterAccountTypeFragment extends TalsaRenBaseFragmentDelegate {
	public static TalsaRenRegisterAccountTypeFragment newInstance() {
		return new TalsaRenRegisterAccountTypeFragment();
	}

	@Override
	String layoutName() {
		return "com_talsaren_skinlayout_regist";
	}

	@Override
	void languageSubmit(Button submit) {
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(activity, submit);
	}

	@Override
	void submit(final String account, final String pwd) {
		TalsaRenRegistRsa.regist(activity, account, pwd, new TalsaRen.ILoginListener() {
			@Override
			public void onComplete(int code, String message, String data) {
				complete("regist", account, pwd, code, message, data);
			}
		});
	}
}
