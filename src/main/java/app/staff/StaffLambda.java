/*
 * Returns one of four values chosen by kind, with target cast to the type that kind expects, so a
 * mismatched target throws ClassCastException. Kind 0 gives a fill Paint colored from a
 * ChordImageView's color resource. Kind 1 requests layout on a StaffLayout. Kind 2 builds a
 * looping stem-tint animator. Any other kind builds a descriptor named kotlin.Unit.
 */
package app.staff;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Paint;

import com.galmefen.piano.keyboard.staff.ChordState;
import com.galmefen.piano.keyboard.staff.StaffLayout;

import app.common.CallbackDispatcher;
import app.serialization.internal.UnitObjectSerializer;
import app.serialization2.IntegerKind;
import app.serialization2.TypeDescriptor;
import app.theme.ThemeHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StaffLambda implements Function0 {
    public final int kind;
    public final Object target;

    public StaffLambda(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Paint it = new Paint();
                it.setStyle(Paint.Style.FILL);
                it.setColor(((ChordImageView) this.target).getContext().getColor(2131100545));
                return it;
            }

            case 1: {
                StaffLayout it = (StaffLayout) this.target;
                int DEFAULT_INDEX = StaffLayout.DEFAULT_INDEX;
                it.requestLayout();
                return Unit.INSTANCE;
            }

            case 2: {
                StemView it = (StemView) this.target;
                ColorStateList tint = it.stemTint;
                // Cycles from the NORMAL to the LATE_HIT tint color, with 0 for an unmatched
                // state, over 500 ms, reversing and repeating until cancelled.
                ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{tint.getColorForState(ChordState.NORMAL.getValue(), 0), tint.getColorForState(ChordState.LATE_HIT.getValue(), 0)});
                animator.setDuration(500L);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(-1);
                animator.addUpdateListener(new app.lottie.core.AnimatorUpdateDispatcher(it, 6));
                return animator;
            }

            default: {
                // Object-kind descriptor with no type parameters, whose callback wraps the
                // UnitObjectSerializer target.
                return ThemeHelper.buildDescriptor("kotlin.Unit", IntegerKind.OBJECT, new TypeDescriptor[0],
                    new CallbackDispatcher((UnitObjectSerializer) this.target, 16));
            }
        }
    }
}
