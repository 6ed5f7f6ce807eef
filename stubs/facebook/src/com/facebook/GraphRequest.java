// Stands for the Facebook SDK (com.facebook.android:facebook-login): Facebook is not reachable from
// this machine. Only the classes and members the app calls, with the real names.
package com.facebook;

import org.json.JSONObject;

/**
 * A Graph API request. The stand-in answers /me with the profile its login result carried
 * (LoginManager.EXTRA_ME), for the token that login gave.
 */
public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        JSONObject me = com.facebook.login.LoginManager.profileFor(accessToken);
        callback.onCompleted(me, new GraphResponse(me, me == null ? new FacebookException("no session") : null));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
