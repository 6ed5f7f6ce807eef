/*
 * Holds the objects that one login attempt shares. These are the login request, a cancellation
 * flag, three hash sets named pending, successes and failures, and two further collaborators. The
 * constructor stores each argument by reference, so any code holding the same flag or sets sees
 * the same updates.
 */
package facebookauth;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import login.LoginRequest;
import facebookauth.b_2;
import facebookauth.d_2;

public final class LoginParams {
    public final d_2 activity;
    public final b_2 behavior;
    public final AtomicBoolean cancelled;
    public final HashSet failures;
    public final LoginRequest future;
    public final HashSet pending;
    public final HashSet successes;

    public LoginParams(LoginRequest loginRequest, b_2 accessToken, AtomicBoolean atomicBoolean, HashSet hashSet, HashSet hashSet2, HashSet hashSet3, d_2 activity) {
        this.future = loginRequest;
        this.behavior = accessToken;
        this.cancelled = atomicBoolean;
        // The argument order matters: the first set becomes pending, the second successes and the
        // third failures.
        this.pending = hashSet;
        this.successes = hashSet2;
        this.failures = hashSet3;
        this.activity = activity;
    }
}
