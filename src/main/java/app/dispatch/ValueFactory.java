package app.dispatch;

import android.graphics.Path;

import app.singletons.DefaultKindValue;
import app.singletons.KindEightValue;
import app.singletons.KindNineValue;
import app.singletons.KindSevenValue;
import app.singletons.KindTenValue;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;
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
        // Kind 0 and kinds 5 and 6 create a new object on every call. Kinds 7 to 10 and any other
        // kind return shared instances.
        switch (this.kind) {
            case 0:
                return new UsageLockScreenFragment();
            case 1:
                return Unit.a;
            case 2:
                return CrashlyticsWorkers.Companion.c();
            case 3:
                return CrashlyticsWorkers.Companion.a();
            case 4:
                return CrashlyticsWorkers.Companion.b();
            case 5:
                return new Path();
            case 6:
                return new Path();
            case 7:
                return KindSevenValue.INSTANCE;
            case 8:
                return KindEightValue.INSTANCE;
            case 9:
                return KindNineValue.INSTANCE;
            case 10:
                return KindTenValue.INSTANCE;
            default:
                return DefaultKindValue.INSTANCE;
        }
    }
}
