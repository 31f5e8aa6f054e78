// Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.auth.WeiboAuth (the library is not available here).
// Sina sign-in is not rebuilt: authorize() hands the listener, on the main looper, a Bundle whose "code" is
// "code-" + the uid the run (a test or the start) handed to WeiboAuth.setUser; with no user it calls onCancel().
// Exchanging the code for a token is the project's own code, against the server stand-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {

    private static String userUid;

    /** Hands the stand-in the Sina user whom authorize() signs in; null means no user (authorize cancels). */
    public static synchronized void setUser(String uid) {
        userUid = uid;
    }

    private static synchronized String user() {
        return userUid;
    }

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        // the stand-in has no authorization page to open, so the app's key, address and scope are not used
    }

    /** type is the kind of grant asked for; the stand-in always gives an authorization code. */
    public void authorize(final WeiboAuthListener listener, int type) {
        final String uid = user();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (uid != null) {
                    Bundle values = new Bundle();
                    values.putString("code", "code-" + uid);
                    listener.onComplete(values);
                } else {
                    // Never calls onWeiboException, unlike the SDK, which reports authorization
                    // errors through it.
                    listener.onCancel();
                }
            }
        });
    }
}
