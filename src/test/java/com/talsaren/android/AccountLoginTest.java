package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.PopupWindow;

import com.quavoto.TalsaRenLemonLoginCenter;
import com.talsaren.android.utils.TalsaRenRhelper;

import org.cocos2dx.qdhssg.GameTestBase;
import org.cocos2dx.qdhssg.game;
import org.junit.Test;

public class AccountLoginTest extends GameTestBase {

	Button button(String id) {
		return (Button) TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(activity, id));
	}

	@Test
	public void guestLoginReachesTheGame() throws Exception {
		game.showLoginView();
		waitFor(() -> TalsaRenLemonLoginCenter.popup != null && TalsaRenLemonLoginCenter.popup.isShowing());
		button("lemonfastlogin").performClick();
		waitForPrinted("nativeLoginRet");
		assertTrue(printed(), printed().contains("nativeLoginRet uid=" + TalsaRen.LOGIN_AUTH_USERID));
		waitFor(() -> !TalsaRenLemonLoginCenter.popup.isShowing());
		assertEquals(1, TalsaRen.db.select_lemonaccount().getCount());
	}
}
