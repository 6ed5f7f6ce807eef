package app.dispatch;

import android.graphics.Path;

import com.galmefen.piano.keyboard.usage.UsageLockScreenFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One Function0 type shared by several call sites, with kind choosing the value.
 */
public final class ValueFactory implements Function0<Object> {
    public final int kind;

    public ValueFactory(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 and kinds 5 and 6 create a new object on every call. Any other kind returns Unit.
        switch (this.kind) {
            case 0:
                return new UsageLockScreenFragment();
            case 5:
                return new Path();
            case 6:
                return new Path();
            case 1:
            default:
                return Unit.INSTANCE;
        }
    }
}
