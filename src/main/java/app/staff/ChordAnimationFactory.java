/*
 * On invoke, kind 0 reads the NORMAL and LATE_HIT colors from a note view's tint list and returns
 * a ValueAnimator cycling between them. Any other kind scales the owner back to 1.0 over 200 ms
 * and returns Unit.
 */
package app.staff;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;

import com.galmefen.piano.keyboard.staff.ChordState;

import app.util.CommonUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ChordAnimationFactory implements Function0 {
    public final int kind;
    public final StaffChordView owner;

    public ChordAnimationFactory(StaffChordView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                StaffChordView owner = this.owner;
                NoteView lateNote = (NoteView) kotlin.collections.p_2.q(owner.noteViews);
                Integer lateHitIntColor = lateNote != null ? lateNote.buildTintList(false).getColorForState(ChordState.LATE_HIT.getValue(), 0) : null;
                NoteView normalNote = (NoteView) kotlin.collections.p_2.q(owner.noteViews);
                Integer normalIntColor = normalNote != null ? normalNote.buildTintList(false).getColorForState(ChordState.NORMAL.getValue(), 0) : null;
                // A null note view gives a null endpoint, and 0 is the fallback when a state isn't
                // in the tint list.
                ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{normalIntColor, lateHitIntColor});
                animator.setDuration(500L);
                // Mode 2 is ValueAnimator.REVERSE and -1 is INFINITE, so the color pulses 500 ms
                // each way until cancelled.
                animator.setRepeatMode(2);
                animator.setRepeatCount(-1);
                animator.addUpdateListener(new app.lottie.core.AnimatorUpdateDispatcher(owner, 3));
                return animator;
            }
            default: {
                CommonUtils.animateScaleWithDefaults(this.owner, 1.0F, 200L, null, null);
                return Unit.INSTANCE;
            }
        }
    }
}
