// Stand-in for the Facebook Android SDK's com.facebook.FacebookRequestError (the library is not available here).
// Carries the message of a failed stand-in Graph call (the server's message, or the local failure).
package com.facebook;

public class FacebookRequestError {
    private final int statusCode;
    private final String errorMessage;

    FacebookRequestError(int statusCode, String errorMessage) {
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{status=" + statusCode + ", message=" + errorMessage + "}";
    }
}
