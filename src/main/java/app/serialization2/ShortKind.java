/*
 * Singleton subclass of LoadCallback whose INSTANCE passes 9 to the superclass constructor.
 */
package app.serialization2;

import core.LoadCallback;

public final class ShortKind extends LoadCallback {
    public static final ShortKind INSTANCE = new ShortKind(9);

    public ShortKind(int i) {
        super(i);
    }
}
