// Stands for the Facebook SDK (com.facebook.android:facebook-login): Facebook is not reachable from
// this machine. Only the classes and members the app calls, with the real names.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Starts the Facebook login (an activity for result under REQUEST_CODE) and reads its result: a
 * RESULT_OK intent with EXTRA_ACCESS_TOKEN, EXTRA_USER_ID, EXTRA_EXPIRES (ms) and EXTRA_ME (the
 * /me JSON) is a login, RESULT_CANCELED a cancel, anything else an error.
 */
public final class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ME = "me";

    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken currentToken;
    private static JSONObject currentProfile;

    private LoginManager() {}

    public static LoginManager getInstance() { return INSTANCE; }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(activity.getPackageName());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
                callback.onError(new FacebookException("Log in attempt failed"));
            } else {
                currentToken = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                        new Date(data.getLongExtra(EXTRA_EXPIRES, 0L)));
                try {
                    String me = data.getStringExtra(EXTRA_ME);
                    currentProfile = me == null ? null : new JSONObject(me);
                } catch (JSONException e) {
                    currentProfile = null;
                }
                callback.onSuccess(new LoginResult(currentToken));
            }
            return true;
        });
    }

    public void logOut() {
        currentToken = null;
        currentProfile = null;
    }

    /** The /me profile of the current login, for GraphRequest. */
    public static JSONObject profileFor(AccessToken token) {
        return token != null && token == currentToken ? currentProfile : null;
    }
}
