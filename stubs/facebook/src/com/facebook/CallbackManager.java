// Stands for the Facebook SDK (com.facebook.android:facebook-login): Facebook is not reachable from
// this machine. Only the classes and members the app calls, with the real names.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Routes activity results to the callbacks registered under their request codes. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Registers a callback for a request code (what the SDK's CallbackManagerImpl does). */
    void registerCallback(int requestCode, Callback callback);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    final class Factory {
        private Factory() {}

        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, Callback> callbacks = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Callback callback = callbacks.get(requestCode);
                    return callback != null && callback.onActivityResult(resultCode, data);
                }

                @Override
                public void registerCallback(int requestCode, Callback callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
