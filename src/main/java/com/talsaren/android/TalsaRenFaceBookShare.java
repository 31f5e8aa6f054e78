/*
 * Posts to the signed-in user's Facebook feed through three static entry points, each opening the
 * active Facebook session, looking up the user with a /me request, then sharing in its own way: a
 * feed web dialog, a direct HTTP POST to the Graph feed URL, or an SDK status update request. Each
 * step runs inside the callback of the step before, and every outcome the code reports goes to the
 * caller's share listener as a code (0 success, negative failure) plus a message. The last access
 * token and user id live in static fields shared by all three paths, so each call overwrites them.
 * The context is cast to Activity, so callers must pass one.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenFaceBookShare {

	private static final String PERMISSION = "publish_actions";

	static String TAG = "Talsaren_FcaebookShare";
	/**
	 * Set from the most recent /me reply and read when building the feed URL.
	 */
	static String user_id;
	/**
	 * Token of the last opened session; the text-with-link path sends it as a form field.
	 */
	static String access_token;
	/**
	 * Permissions asked for when the text-with-link path finds publish_stream is not a publish
	 * permission.
	 */
	static String[] permissions = { "publish_stream", "photo_upload" };


	/**
	 * Shows the SDK feed dialog with the text as description and the image link as both link and
	 * picture; this call returns at once, and the result reaches the listener only through the
	 * dialog's completion callback.
	 */
	public static void facebookPublishFeedDialog(final Context context,
			final String text, final String imageLink,
			final TalsaRen.IFacebookShareListener fb_shareListener) {
		// With login UI allowed, the callback may run more than once as the session changes state;
		// only an opened session goes on, a non-open one with an exception reports -1, and a
		// non-open one without an exception reports nothing.
		Session.openActiveSession((Activity) context, true,
				new Session.StatusCallback() {

					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						if (session != null && session.isOpened()) {

							TalsaRenLogUtil.i(TAG, "token received");
							access_token = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {

										@Override
										public void onCompleted(GraphUser user,
												Response response) {

											TalsaRenLogUtil
													.i(TAG, "user:" + user);
											// Cleared first so user_id never keeps the id from an
											// earlier lookup when this one returns no user.
											user_id = null;
											if (user != null) {
												user_id = user.getId();
												TalsaRenLogUtil.i(TAG,
														"user_id:" + user_id);

												Bundle postParams = new Bundle();
												postParams.putString("name",
														"shushan");
												postParams.putString(
														"description", text);
												postParams.putString("link",
														imageLink);
												postParams.putString("picture",
														imageLink);
												WebDialog feedDialog = new WebDialog.FeedDialogBuilder(
														context, Session
																.getActiveSession(),
														postParams).build();
												feedDialog
														.setOnCompleteListener(new WebDialog.OnCompleteListener() {
															@Override
															public void onComplete(
																	Bundle values,
																	FacebookException error) {
																// A null error with a post_id means published and
																// reports 0 with the post id; a null error without
																// one counts as the user closing the dialog, and an
																// SDK cancel or any other error also give -1, each
																// with its own message.
																if (error == null) {
																	final String postId = values
																			.getString("post_id");
																	if (postId != null) {
																		fb_shareListener
																				.onComplete(
																						0,
																						postId);
																	} else {
																		fb_shareListener
																				.onComplete(
																						-1,
																						"user cancel");
																	}
																} else if (error instanceof FacebookOperationCanceledException) {
																	fb_shareListener
																			.onComplete(
																					-1,
																					"Publish cancelled");
																} else {
																	fb_shareListener
																			.onComplete(
																					-1,
																					"Error posting story");
																}
															}

														});
												feedDialog.show();

											}
										}
									});
						} else {
							TalsaRenLogUtil.i(TAG, "token is NULL");
							if (exception != null) {
								fb_shareListener.onComplete(-1, exception.getMessage());
							}
						}
					}
				});
	}

	/**
	 * Publishes text and a link by POSTing to the user's Graph feed URL through
	 * TalsaRen.asyncRequest; failures map to distinct codes: -2 malformed URL, -3 I/O error, -4
	 * file not found, -1 for bad JSON or an empty id.
	 */
	public static void facebookShareTextWithLink(final Context context,
			final String text, final String imageLink,
			final TalsaRen.IFacebookShareListener fb_shareListener) {
		Session.openActiveSession((Activity) context, true,
				new Session.StatusCallback() {

					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						if (session != null && session.isOpened()) {

							TalsaRenLogUtil.i(TAG, "token received");
							access_token = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {

										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											// When publish_stream is not a publish permission the
											// new-permission request is started, but the post
											// below goes ahead in this same callback without
											// waiting for its outcome.
											if (!Session.isPublishPermission("publish_stream")) {
												Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
														(Activity) context,
														permissions);
												session.requestNewPublishPermissions(newPermissionsRequest);
											}
											TalsaRenLogUtil
													.i(TAG, "user:" + user);
											TalsaRenLogUtil.i(TAG, "response:"
													+ response);
											user_id = null;
											if (user != null) {
												user_id = user.getId();
												TalsaRenLogUtil.i(TAG,
														"user_id:" + user_id);

												// The token travels in the form data rather than
												// through the session, so the request depends on
												// access_token having been set just above.
												Bundle data = new Bundle();
												data.putString("method", "post");
												data.putString("message", text);
												data.putString("link",
														imageLink);
												data.putString("access_token",
														access_token);
												final String url = "https://graph.facebook.com/"
														+ user_id + "/feed";
												TalsaRen.asyncRequest(
														url,
														data,
														"POST",
														new TalsaRen.IRequestListener() {

															@Override
															public void onMalformedURLException(
																	MalformedURLException e) {
																fb_shareListener
																		.onComplete(
																				-2,
																				e.getMessage());
																e.printStackTrace();
															}

															@Override
															public void onIOException(
																	IOException e) {
																fb_shareListener
																		.onComplete(
																				-3,
																				e.getMessage());
																e.printStackTrace();
															}

															@Override
															public void onFileNotFoundException(
																	FileNotFoundException e) {
																fb_shareListener
																		.onComplete(
																				-4,
																				e.getMessage());
																e.printStackTrace();
															}

															@Override
															public void onComplete(
																	String response) {
																Log.i(TAG,
																		"response = "
																				+ response);
																try {
																	JSONObject msg = new JSONObject(
																			response);
																	// A successful post returns JSON with an id;
																	// getString throws JSONException when id is missing,
																	// which lands in the catch below and reports -1 with
																	// the parser's message.
																	String id = msg.getString("id");
																	if (id != null && !id.isEmpty()) {
																		fb_shareListener
																				.onComplete(
																						0,
																						"分享成功");
																	} else {
																		fb_shareListener
																				.onComplete(
																						-1,
																						"分享失败");
																	}

																} catch (JSONException e) {
																	fb_shareListener
																			.onComplete(
																					-1,
																					e.getMessage());
																	e.printStackTrace();
																}
															}

														});

											}
										}
									});
						} else {
							TalsaRenLogUtil.i(TAG, "token is NULL");
							if (exception != null) {
								fb_shareListener.onComplete(-1, exception.getMessage());
							}
						}
					}
				});
	}

	/**
	 * Posts plain text as a status update through an SDK request, judges success by the HTTP
	 * status of the request's connection, and on both success and failure also sends a toast
	 * message to TalsaRen.TalsaRenHandler besides calling the listener.
	 */
	public static void facebook_share(final Context context, final String text,
			final TalsaRen.IFacebookShareListener fb_shareListener) {
		Session.openActiveSession((Activity) context, true,
				new Session.StatusCallback() {

					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						if (session != null && session.isOpened()) {
							TalsaRenLogUtil.i(TAG, "token received");
							access_token = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {
										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											TalsaRenLogUtil
													.i(TAG, "user:" + user);
											user_id = null;
											if (user != null) {
												user_id = user.getId();
												TalsaRenLogUtil.i(TAG,
														"user_id:" + user_id);
												Request request = Request
														.newStatusUpdateRequest(
																Session.getActiveSession(),
																text,
																null,
																null,
																new Request.Callback() {
																	@Override
																	public void onCompleted(
																			Response response) {
																		TalsaRenLogUtil
																				.i(TAG,
																						"publish :"
																								+ response);
																		// Any exception while reading the status code or the
																		// error details is passed to
																		// TalsaRenExceptionUtil.handle and reported as -1
																		// with its message.
																		try {
																			int ResponseCode = response
																					.getConnection()
																					.getResponseCode();
																			TalsaRenLogUtil
																					.i(TAG,
																							ResponseCode);
																			// Only HTTP 200 counts as success; any other status
																			// takes its text from the response's
																			// FacebookRequestError.
																			if (ResponseCode == HttpURLConnection.HTTP_OK) {
																				// A fresh Message is built for each send, since one
																				// Message object cannot be queued twice.
																				Message msg_fb = new Message();
																				msg_fb.what = TalsaRenHandlerMessageNum.ToastShow;
																				msg_fb.obj = TalsaRen.NOTICE_LANAGE_7;
																				TalsaRen.TalsaRenHandler
																						.sendMessage(msg_fb);
																				TalsaRenLogUtil
																						.i(TAG,
																								TalsaRen.NOTICE_LANAGE_7);
																				fb_shareListener.onComplete(0, TalsaRen.NOTICE_LANAGE_7);
																			} else {
																				FacebookRequestError msg_fail = response
																						.getError();
																				String errorMessage = msg_fail
																						.getErrorMessage();
																				TalsaRenLogUtil
																						.i(TAG,
																								errorMessage);
																				Message msg_fb_fail = new Message();
																				msg_fb_fail.what = TalsaRenHandlerMessageNum.facebookToast;
																				msg_fb_fail.obj = errorMessage;
																				TalsaRen.TalsaRenHandler
																						.sendMessage(msg_fb_fail);
																				TalsaRenLogUtil
																						.i(TAG,
																								errorMessage);
																				fb_shareListener.onComplete(-1, errorMessage);

																			}
																		} catch (Exception e) {
																			TalsaRenExceptionUtil
																					.handle(e);
																			fb_shareListener.onComplete(-1, e.getMessage());
																		}
																	}
																});
												// Sent asynchronously; the callback above runs when
												// the reply arrives.
												request.executeAsync();
											}
										}
									});
						} else {
							TalsaRenLogUtil.i(TAG, "token is NULL");
							if (exception != null) {
								fb_shareListener.onComplete(-1, exception.getMessage());
							}
						}

					}
				});
	}

	/**
	 * True only when an active session exists and its granted permissions include publish_actions.
	 */
	private static boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return (session != null && session.getPermissions().contains(
				"publish_actions"));
	}

}
