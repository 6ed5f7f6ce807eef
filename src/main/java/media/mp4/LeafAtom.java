/*
 * Leaf box holding its type and its payload, printed through Atom's four-character form.
 */
package media.mp4;

import app.ui2.ParsableByteArray;

public final class LeafAtom extends Atom {
    public final ParsableByteArray data;

    public LeafAtom(int type, ParsableByteArray data) {
        super(type, 0);
        this.data = data;
    }
}
