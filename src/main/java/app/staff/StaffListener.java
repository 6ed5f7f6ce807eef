package app.staff;

/**
 * Callbacks from the staff; onSelectionChanged also says whether the hit was late, onKeyTouched
 * reports a key outside the expected chord.
 */
public interface StaffListener {
    void onKeyTouched(int key);

    void onSelectionChanged(NoteChord chord, boolean shouldAutoScroll);

    void onNoteAdded(NoteChord chord);

    void onNoteRemoved(NoteChord chord);

    void onNoteTapped(NoteChord chord);

    void onNoteMissed(NoteChord chord);
}
