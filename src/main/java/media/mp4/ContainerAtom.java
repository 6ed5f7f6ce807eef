/*
 * Container box that keeps its children in two lists, one for nested containers and one for
 * leaves, so a lookup by type searches only one kind. toString prints the box's own type as four
 * characters, followed by both child lists.
 */
package media.mp4;

import java.util.ArrayList;
import java.util.Arrays;

public final class ContainerAtom extends Atom {
    public final ArrayList<ContainerAtom> containerChildren = new ArrayList<>();
    public final ArrayList<LeafAtom> leafChildren = new ArrayList<>();
    public final long timestamp;

    public ContainerAtom(int type, long timestamp) {
        super(type, 0);
        this.timestamp = timestamp;
    }

    /**
     * Linear scan that returns the first child container whose type matches, or null when none
     * does. A later child with the same type is never returned.
     */
    public final ContainerAtom getContainer(int type) {
        int size = this.containerChildren.size();
        for (int i = 0; i < size; i++) {
            ContainerAtom atom = this.containerChildren.get(i);
            if (atom.type == type) {
                return atom;
            }
        }
        return null;
    }

    /**
     * The same first-match-or-null scan over the leaf children.
     */
    public final LeafAtom getLeaf(int type) {
        int size = this.leafChildren.size();
        for (int i = 0; i < size; i++) {
            LeafAtom atom = this.leafChildren.get(i);
            if (atom.type == type) {
                return atom;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return Atom.toFourCcString(this.type) + " leaves: " + Arrays.toString(this.leafChildren.toArray()) + " containers: " + Arrays.toString(this.containerChildren.toArray());
    }
}
