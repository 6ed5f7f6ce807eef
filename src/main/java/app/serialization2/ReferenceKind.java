/*
 * Abstract LoadCallback base that only forwards its integer argument to the superclass.
 */
package app.serialization2;

import core.LoadCallback;

public abstract class ReferenceKind extends LoadCallback {
    public ReferenceKind(int i) {
        super(i);
    }
}
