/*
 * Checks both Facebook share calls while the stubbed Session holds a fixed user; the share
 * listener writes each result into a one-slot array that the test reads.
 */
package com.talsaren.android;

import static org.junit.Assert.assertTrue;

import com.facebook.Session;

import org.cocos2dx.qdhssg.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FaceBookShareTest extends GameTestBase {
	/**
	 * One element, so the lambda can store a value; each call overwrites the previous result.
	 */
	final String[] got = new String[1];
	final TalsaRen.IFacebookShareListener listener = (code, message) -> got[0] = code + " " + message;

	@Test
	public void feedDialogGivesThePostId() throws Exception {
		Session.setUser("fb-77", "Fay", "fb-token-77");
		TalsaRenFaceBookShare.facebookPublishFeedDialog(activity, "Come play", "http://img.example/p.png", listener);
		waitFor(() -> got[0] != null);
		// The post id starts with the user id followed by an underscore, for example fb-77_.
		assertTrue(got[0], got[0].startsWith("0 fb-77_"));
	}

	@Test
	public void statusUpdateShowsTheResult() throws Exception {
		Session.setUser("fb-79", "Fay", "fb-token-79");
		TalsaRenFaceBookShare.facebook_share(activity, "Level 10!", listener);
		// A success is shown as a toast and also sent to the listener with code 0 and the same
		// text.
		waitFor(() -> TalsaRen.NOTICE_LANAGE_7.equals(ShadowToast.getTextOfLatestToast())
				&& ("0 " + TalsaRen.NOTICE_LANAGE_7).equals(got[0]));
		// the server refuses an empty status: its error is shown and given to the listener
		TalsaRenFaceBookShare.facebook_share(activity, "", listener);
		waitFor(() -> "(#100) Missing message or attachment".equals(ShadowToast.getTextOfLatestToast())
				&& "-1 (#100) Missing message or attachment".equals(got[0]));
	}
}
