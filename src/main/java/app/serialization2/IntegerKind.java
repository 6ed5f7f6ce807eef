/*
 * Subclass of k_2 with four public constants, each built with the same argument 9, so the
 * constants differ only by object identity.
 */
package app.serialization2;

import app.serialization2.k_2;

public final class IntegerKind extends k_2 {
    /**
     * FIRST through FOURTH are separate objects, so they compare unequal by reference despite
     * identical constructor arguments.
     */
    public static final IntegerKind FIRST = new IntegerKind(9);
    public static final IntegerKind SECOND = new IntegerKind(9);
    public static final IntegerKind THIRD = new IntegerKind(9);
    public static final IntegerKind FOURTH = new IntegerKind(9);

    public IntegerKind(int i) {
        super(i);
    }
}
