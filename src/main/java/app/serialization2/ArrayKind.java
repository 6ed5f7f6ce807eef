/*
 * Singleton subclass of LoadCallback whose shared INSTANCE passes 9 to the superclass constructor.
 */
package app.serialization2;

import core.LoadCallback;

public final class ArrayKind extends LoadCallback {
    public static final ArrayKind INSTANCE = new ArrayKind(9);

    public ArrayKind(int i) {
        super(i);
    }
}
