/*
 * Continues a Parse login task, turning its outcome into a LoginResult handed to callback with
 * false as the second argument, or on success chaining the user association step. Failures map
 * Parse error code 203 to REQUIRE_VERIFICATION, 142 to WRONG_VERIFICATION_CODE with the email as
 * message, and other errors to ERROR carrying the error's localized message. On success the
 * ParseUser's objectId and the stored profile fields feed user.associateUser, whose task continues
 * with LoginSuccessCallback and is returned; failure paths return null.
 */
package app.login.flow;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.galmefen.piano.keyboard.login.LoginProvider;
import com.galmefen.piano.keyboard.login.LoginResult;
import com.galmefen.piano.keyboard.parse.user.User;

import bolts.Continuation;
import bolts.Task;

import logging.AppLogger;

import kotlin.jvm.functions.Function2;

/**
 * Every sign-in input is captured at construction so then() can use it once the login task has
 * finished.
 */
public final class ParseLoginCallback implements Continuation {
    public final String country;
    public final String email;
    public final String firstName;
    public final String lastName;
    public final String locale;
    public final LoginProvider provider;
    public final Function2 callback;
    public final String nickname;
    public final String password;
    public final User user;


    public ParseLoginCallback(LoginProvider loginProvider, Function2 loginCallback, User user, String email, String password, String firstName, String lastName, String nickname, String country, String locale) {
        this.provider = loginProvider;
        this.callback = loginCallback;
        this.user = user;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nickname = nickname;
        this.country = country;
        this.locale = locale;
    }

    @Override
    public final Object then(Task task) {
        // Stays null unless the error is a ParseException, so the code check below cannot fail on
        // other error types.
        ParseException parseException = null;
        LoginProvider providerType = this.provider;
        Function2 callback = this.callback;
        if (task.isFaulted()) {
            AppLogger.error(providerType.getValue() + " parse login failed with error - " + task.getError());

            // Map Parse error codes to login results
            Exception exception = task.getError();
            if (exception instanceof ParseException) {
                parseException = (ParseException) exception;
            }
            // A non-Parse error, or any other code, falls through to the checks below.
            if (parseException != null && parseException.getCode() == 203) {
                callback.invoke(LoginResult.REQUIRE_VERIFICATION, false);
            } else {
                Exception exception2 = task.getError();
                ParseException parseException2 = null;
                if (exception2 instanceof ParseException) {
                    parseException2 = (ParseException) exception2;
                }
                if (parseException2 != null && parseException2.getCode() == 142) {
                    // The wrong-code dialog names the email the code was sent to.
                    LoginResult.WRONG_VERIFICATION_CODE.setMessage(this.email);
                    callback.invoke(LoginResult.WRONG_VERIFICATION_CODE, false);
                } else if (task.getError() != null) {
                    AppLogger.error("parse login failed: " + task.getError());
                    LoginResult loginResult = LoginResult.ERROR;
                    // The message is set on the shared LoginResult.ERROR constant rather than on a
                    // new object.
                    loginResult.setMessage(task.getError().getLocalizedMessage());
                    callback.invoke(loginResult, false);
                } else {
                    // This branch is reached only when task.getError() is null; a true task.isCancelled() is
                    // reported as CANCELLED.
                    if (task.isCancelled()) {
                        AppLogger.error("parse login cancelled");
                        callback.invoke(LoginResult.CANCELLED, false);
                    } else {
                        AppLogger.error("parse login failed: " + task.getError());
                        LoginResult loginResult = LoginResult.ERROR;
                        loginResult.setMessage(task.getError().getLocalizedMessage());
                        callback.invoke(loginResult, false);
                    }
                }
            }
        } else {
            AppLogger.debug(providerType.getValue() + " parse login succeeded");

            // The cast requires task.getResult() to hold a ParseUser; any other type throws
            // ClassCastException.
            ParseUser parseUser = (ParseUser) task.getResult();
            // The new user's objectId goes to LoginSuccessCallback together with the provider,
            // callback and locale.
            String objectId = parseUser.getObjectId();

            User user = this.user;
            String nickname = this.nickname;
            String country = this.country;
            String email = this.email;
            String password = this.password;
            String firstName = this.firstName;
            String lastName = this.lastName;

            // Argument order is email, password, first name, last name, nickname, country; locale
            // is kept out and passed to LoginSuccessCallback instead.
            ProviderAuthData authData = new ProviderAuthData(email, password, firstName, lastName, nickname, country);

            LoginSuccessCallback continuation = new LoginSuccessCallback(providerType, callback, this.locale, objectId, 0);
            Task continuation2 = ((Task) user.associateUser(providerType, authData)).continueWith(continuation);

            // This task completes only after associateUser's task and LoginSuccessCallback have
            // both run.
            return continuation2;
        }

        return null;
    }
}
