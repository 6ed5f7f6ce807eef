/*
 * Wraps one of a staff task fragment's actions as a Kotlin Function0 so it can be handed out as a
 * callback. The id fixed at construction picks the action each time it is invoked.
 */
package com.galmefen.piano.keyboard.tasks.staff;

import com.galmefen.piano.keyboard.common.TopMessageView;
import com.galmefen.piano.keyboard.course.model.events.TextEvent;
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StaffTaskFragmentAction implements Function0 {
    public final int id;
    public final StaffTaskFragment fragment;

    public StaffTaskFragmentAction(StaffTaskFragment staffTaskFragment, int i) {
        this.id = i;
        this.fragment = staffTaskFragment;
    }

    @Override
    public final Object invoke() {
        StaffTaskFragment staffTaskFragment = this.fragment;
        // The id selects which of the fragment's actions this instance runs.
        switch (this.id) {
            // Id 0 shows the static staff-task banner with no text through the activity, then
            // clears the view controller's message type.
            case 0:
                StaffContract staffContract = staffTaskFragment.getTaskPlayerActivity2();
                // getTaskPlayerActivity2 may return null; the activity step is then skipped but
                // the view controller is still updated.
                if (staffContract != null) {
                    // The omitted trailing parameters take their defaults.
                    ((TaskPlayerActivity) staffContract).showLocalizedText(null, TextEvent.Icon.NONE,
                            TopMessageView.Style.STATIC_STAFF_TASK, true, TopMessageView.UNSET_VALUE, null);
                }
                staffTaskFragment.staffTaskVC.setMessageType(null);
                return Unit.INSTANCE;
            case 1:
                staffTaskFragment.showTextMessage(TextMessageType.STATIC_INTRO);
                return Unit.INSTANCE;
            // Every id other than 0 and 1 resets progress and resumes, then restarts the view
            // controller.
            default:
                StaffContract staffContract2 = staffTaskFragment.getTaskPlayerActivity2();
                if (staffContract2 != null) {
                    ((TaskPlayerActivity) staffContract2).resetProgressAndResume(true);
                }
                // Passing the controller's own current task makes restart replay the same task
                // from the start.
                staffTaskFragment.getStaffTaskVC().restart(staffTaskFragment.getStaffTaskVC().getTask());
                return Unit.INSTANCE;
        }
    }
}
