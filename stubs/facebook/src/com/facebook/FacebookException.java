// Stands for the Facebook SDK (com.facebook.android:facebook-login): Facebook is not reachable from
// this machine. Only the classes and members the app calls, with the real names.
package com.facebook;

/** A Facebook SDK failure. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
