// Stands for the Facebook SDK (com.facebook.android:facebook-login): Facebook is not reachable from
// this machine. Only the classes and members the app calls, with the real names.
package com.facebook.login;

import com.facebook.AccessToken;

/** A successful Facebook login: its access token. */
public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) { this.accessToken = accessToken; }

    public AccessToken getAccessToken() { return accessToken; }
}
