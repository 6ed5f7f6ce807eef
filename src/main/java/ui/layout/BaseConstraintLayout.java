/*
 * Abstract ConstraintLayout that also implements u_2; its constructor passes a null context and a
 * null attribute set to the superclass.
 */
package ui.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.u_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements u_2 {
    public static final int DEFAULT_STATE = 0;

    protected BaseConstraintLayout() {
        super(null, null);
    }
}
