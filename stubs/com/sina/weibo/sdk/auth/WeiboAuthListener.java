// Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.auth.WeiboAuthListener (the library is not available here).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException exception);

    void onCancel();
}
