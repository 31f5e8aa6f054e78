// Stand-in for the Facebook Android SDK's com.facebook.Request (the library is not available here).
// The "me" request answers from the stand-in Session (the user the run signed in). A status update is sent as a real
// HTTP POST to <SDK_SERVER>/facebook/me/feed (form params message, access_token) off the main thread, where SDK_SERVER
// is the app's manifest meta-data read through the session's context; the Response is posted to the main looper.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final String FEED_PATH = "/facebook/me/feed";

    private final Session session;
    private final String message;
    private final Callback callback;

    private Request(Session session, String message, Callback callback) {
        this.session = session;
        this.message = message;
        this.callback = callback;
    }

    /**
     * The Facebook SDK fetches the user with a Graph call. This stub instead answers from the
     * session's own id and name on the main looper, with no network request, and reports "Session
     * is not open" otherwise.
     */
    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        Session.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (session != null && session.isOpened() && session.getUserId() != null) {
                    callback.onCompleted(new GraphUser(session.getUserId(), session.getUserName()),
                            new Response(null, null, null));
                } else {
                    callback.onCompleted(null, new Response(null,
                            new FacebookRequestError(-1, "Session is not open"), null));
                }
            }
        });
    }

    /** place and tags are not used by the stand-in. */
    public static Request newStatusUpdateRequest(Session session, String message, Object place,
            List<GraphUser> tags, Callback callback) {
        return new Request(session, message, callback);
    }

    public void executeAsync() {
        // the address is read here, on the caller's thread; only the HTTP exchange runs on the worker thread
        String base = null;
        String baseProblem = null;
        try {
            if (session == null || session.getContext() == null) {
                baseProblem = "the session has no context to read SDK_SERVER from";
            } else if ((base = serverBase(session.getContext())) == null) {
                baseProblem = "SDK_SERVER meta-data is not set";
            }
        } catch (Exception e) {
            baseProblem = "SDK_SERVER not readable: " + e;
        }
        final String server = base;
        final String problem = baseProblem;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = postStatus(server, problem);
                Session.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }, "facebook-stand-in-request").start();
    }

    private Response postStatus(String base, String problem) {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(-1, "Session is not open"), null);
        }
        if (problem != null) {
            return new Response(null, new FacebookRequestError(-1, problem), null);
        }
        try {
            String form = "message=" + URLEncoder.encode(message == null ? "" : message, "UTF-8")
                    + "&access_token=" + URLEncoder.encode(session.getAccessToken() == null ? "" : session.getAccessToken(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + FEED_PATH).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            String body = read(code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            FacebookRequestError error = code == HttpURLConnection.HTTP_OK ? null
                    : new FacebookRequestError(code, serverMessage(body, code));
            return new Response(connection, error, body);
        } catch (IOException e) {
            return new Response(null, new FacebookRequestError(-1, e.toString()), null);
        }
    }

    private static String serverBase(Context context) throws PackageManager.NameNotFoundException {
        if (context == null) {
            return null;
        }
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String base = metaData == null ? null : metaData.getString("SDK_SERVER");
        while (base != null && base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** The server's message: error.message or message of a JSON body, else the body itself. */
    private static String serverMessage(String body, int code) {
        if (body == null || body.isEmpty()) {
            return "HTTP " + code;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONObject error = json.optJSONObject("error");
            if (error != null && error.has("message")) {
                return error.getString("message");
            }
            if (json.has("message")) {
                return json.getString("message");
            }
        } catch (Exception notJson) {
            // fall through to the plain body
        }
        return body;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
