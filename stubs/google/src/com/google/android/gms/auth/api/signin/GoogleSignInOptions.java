// Stands for Google Sign-In (com.google.android.gms:play-services-auth): Google's accounts are not on
// this machine. Only the classes and members the app calls, with the real names.
package com.google.android.gms.auth.api.signin;

/** What the sign-in asks for: the email and an id token for a server client id. */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
            this.serverClientId = options.serverClientId;
        }

        public Builder requestEmail() { requestEmail = true; return this; }

        public Builder requestIdToken(String serverClientId) { this.serverClientId = serverClientId; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(requestEmail, serverClientId); }
    }
}
