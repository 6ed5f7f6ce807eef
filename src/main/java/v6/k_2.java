/*
 * Abstract LoadCallback subclass that only passes its integer argument to the superclass
 * constructor.
 */
package v6;

import core.LoadCallback;

public abstract class k_2 extends LoadCallback {
    public k_2(int i) {
        super(i);
    }
}
