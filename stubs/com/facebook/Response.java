// Stand-in for the Facebook Android SDK's com.facebook.Response (the library is not available here).
// The result of a stand-in Graph call: the finished HTTP connection (null when none was made) and the error, if any.
package com.facebook;

import java.net.HttpURLConnection;

public class Response {
    private final HttpURLConnection connection;
    private final FacebookRequestError error;
    private final String body;

    Response(HttpURLConnection connection, FacebookRequestError error, String body) {
        this.connection = connection;
        this.error = error;
        this.body = body;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Response{body=" + body + ", error=" + error + "}";
    }
}
