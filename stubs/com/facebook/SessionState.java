// Stand-in for the Facebook Android SDK's com.facebook.SessionState (the library is not available here).
// The states the stand-in Session passes through; the project's code compares against OPENING, OPENED, CLOSED_LOGIN_FAILED.
package com.facebook;

/**
 * The SDK also has CREATED_TOKEN_LOADED and OPENED_TOKEN_UPDATED.
 */
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
