package app.staff;

import java.util.Set;

/**
 * Holds the chord views a chord's marks reach (its own, and the next one's for a tie); null until
 * assigned.
 */
public final class NoteSelection {
    public Set<StaffChordView> items;
}
