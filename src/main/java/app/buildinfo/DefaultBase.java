package app.buildinfo;

import app.exceptions.SuppressionAwareStrategy;

/**
 * Both constructors pass 0 to the superclass.
 */
public class DefaultBase extends SuppressionAwareStrategy {
    public DefaultBase() {
        super(0);
    }

    // The argument is not used.
    public DefaultBase(int i) {
        super(0);
    }
}
