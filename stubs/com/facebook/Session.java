// Stand-in for the Facebook Android SDK's com.facebook.Session (the library is not available here).
// Facebook sign-in is not rebuilt: opening a session signs in the user that the run (a test or the start) handed to
// Session.setUser, and moves the session OPENING -> OPENED with that user's token; with no user the opening ends as
// CLOSED_LOGIN_FAILED with a FacebookOperationCanceledException. Callbacks are posted to the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity activity;
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this; // there is no login UI to choose in the stand-in
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions == null ? Collections.<String>emptyList() : permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = permissions == null ? Collections.<String>emptyList() : Arrays.asList(permissions);
        }
    }

    // ---- test hook: the user the run signs in ----
    private static String userIdToSignIn;
    private static String userNameToSignIn;
    private static String userTokenToSignIn;

    /** Hands the stand-in the user that the next openings sign in; a null id means no user (opening fails). */
    public static synchronized void setUser(String id, String name, String token) {
        userIdToSignIn = id;
        userNameToSignIn = name;
        userTokenToSignIn = token;
    }

    private static Session activeSession;
    private static Handler mainHandler;

    private Context context;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private String userId;
    private String userName;
    private final List<String> permissions = new ArrayList<String>();

    public Session(Context context) {
        this.context = context;
    }

    /** The active session; null until one is set. */
    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored and a session is always opened. The SDK returns null when
     * allowLoginUI is false and no token is cached.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(activity, callback, Collections.<String>emptyList());
        return session;
    }

    public void openForPublish(OpenRequest openRequest) {
        // A session past CREATED is left as it is here; the SDK throws
        // UnsupportedOperationException instead.
        if (state != SessionState.CREATED) {
            return; // already opening, opened or closed
        }
        open(openRequest.activity, openRequest.callback, openRequest.permissions);
    }

    private void open(Context opener, final StatusCallback callback, List<String> requested) {
        if (opener != null) {
            context = opener;
        }
        final String id;
        final String name;
        final String token;
        synchronized (Session.class) {
            id = userIdToSignIn;
            name = userNameToSignIn;
            token = userTokenToSignIn;
        }
        final List<String> granted = new ArrayList<String>(requested);
        state = SessionState.OPENING;
        post(new Runnable() {
            @Override
            public void run() {
                report(callback, SessionState.OPENING, null);
                if (id != null) {
                    userId = id;
                    userName = name;
                    accessToken = token;
                    permissions.clear();
                    permissions.addAll(granted);
                    state = SessionState.OPENED;
                    report(callback, SessionState.OPENED, null);
                } else {
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    report(callback, SessionState.CLOSED_LOGIN_FAILED,
                            new FacebookOperationCanceledException("Log in attempt aborted: no user signed in"));
                }
            }
        });
    }

    private void report(StatusCallback callback, SessionState newState, Exception exception) {
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }

    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false; // the stand-in never starts a login activity
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    /**
     * Unlike the SDK, this tells no callback of the change to CLOSED.
     */
    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
        permissions.clear();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /** The signed-in user grants what is asked (no dialog in the stand-in); nothing happens on an unopened session. */
    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!isOpened() || newPermissionsRequest == null) {
            return;
        }
        for (String permission : newPermissionsRequest.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
    }

    public static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }

    // ---- for the stand-in Request ----
    Context getContext() {
        return context;
    }

    String getUserId() {
        return userId;
    }

    String getUserName() {
        return userName;
    }
}
