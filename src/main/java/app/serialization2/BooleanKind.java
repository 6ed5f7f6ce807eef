/*
 * Singleton subclass of LoadCallback whose shared INSTANCE is built by passing 9 to the superclass
 * constructor.
 */
package app.serialization2;

import core.LoadCallback;

public final class BooleanKind extends LoadCallback {
    public static final BooleanKind INSTANCE = new BooleanKind(9);

    public BooleanKind(int i) {
        super(i);
    }
}
