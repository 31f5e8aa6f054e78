// Stand-in for the Facebook Android SDK's com.facebook.SessionLoginBehavior (the library is not available here).
// Only the value the project passes; the stand-in Session does not act on it.
package com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
