// Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.exception.WeiboException (the library is not available here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException() {
        super();
    }

    public WeiboException(String message) {
        super(message);
    }
}
