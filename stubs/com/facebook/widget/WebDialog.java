// Stand-in for the Facebook Android SDK's com.facebook.widget.WebDialog (the library is not available here).
// The feed dialog is not rebuilt: show() shows a plain dialog and completes it at once (on the main looper) - with a
// Bundle holding "post_id" (the signed-in user's id and a counter) when the session has a signed-in user, else with
// values null and a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;

        /**
         * Accepts any session, even a closed one, while the SDK's feed builder throws
         * FacebookException for a session that is not open.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters == null ? new Bundle() : parameters;
        }

        public WebDialog build() {
            return new WebDialog(context, session, parameters);
        }
    }

    private static int postCounter;

    private final Session session;
    private OnCompleteListener onCompleteListener;

    private WebDialog(Context context, Session session, Bundle parameters) {
        super(context);
        this.session = session;
        TextView text = new TextView(context);
        text.setText("Facebook feed: " + parameters.getString("name") + "\n" + parameters.getString("description"));
        setContentView(text);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // the "me" request answers on the main looper with the session's signed-in user, or null when there is none
        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                dismiss();
                if (onCompleteListener == null) {
                    return;
                }
                if (user != null && user.getId() != null) {
                    Bundle values = new Bundle();
                    // A made-up id such as "42_3"; no post is made.
                    values.putString("post_id", user.getId() + "_" + nextPostNumber());
                    onCompleteListener.onComplete(values, null);
                } else {
                    onCompleteListener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
                }
            }
        });
    }

    private static synchronized int nextPostNumber() {
        return ++postCounter;
    }
}
