package app.staff;

/**
 * Callbacks from the staff; onSelectionChanged also says whether to auto-scroll.
 */
public interface StaffListener {
    void onIndexChanged(int index);

    void onSelectionChanged(NoteChord chord, boolean shouldAutoScroll);

    void onNoteAdded(NoteChord chord);

    void onNoteRemoved(NoteChord chord);

    void onNoteTapped(NoteChord chord);

    void onNoteReleased(NoteChord chord);
}
