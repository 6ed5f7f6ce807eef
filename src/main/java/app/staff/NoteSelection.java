package app.staff;

import java.util.Set;

/**
 * Holds the selected notes; null until assigned, as nothing initializes it.
 */
public final class NoteSelection {
    public Set items;
}
