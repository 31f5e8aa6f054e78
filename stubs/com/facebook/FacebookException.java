// Stand-in for the Facebook Android SDK's com.facebook.FacebookException (the library is not available here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
