/*
 * Concrete ReferenceKind with nine public constants named FIRST through NINTH, all constructed
 * with the same argument 9. The constructor adds no state of its own, so the only way to tell the
 * constants apart is by reference identity.
 */
package app.serialization2;

public final class ObjectKind extends ReferenceKind {
    /**
     * Each constant is a distinct object; code comparing them must use identity.
     */
    public static final ObjectKind FIRST = new ObjectKind(9);
    public static final ObjectKind SECOND = new ObjectKind(9);
    public static final ObjectKind THIRD = new ObjectKind(9);
    public static final ObjectKind FOURTH = new ObjectKind(9);
    public static final ObjectKind FIFTH = new ObjectKind(9);
    public static final ObjectKind SIXTH = new ObjectKind(9);
    public static final ObjectKind SEVENTH = new ObjectKind(9);
    public static final ObjectKind EIGHTH = new ObjectKind(9);
    public static final ObjectKind NINTH = new ObjectKind(9);

    public ObjectKind(int i) {
        super(i);
    }
}
