// Stand-in for the Facebook Android SDK's com.facebook.FacebookOperationCanceledException (the library is not available here).
// Given when a sign-in or a feed dialog ends without a signed-in user.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
        super();
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
