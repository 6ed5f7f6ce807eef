/*
 * The parts taken out of ValueFactory.java so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 5-11 of the first commit's ValueFactory.java
import app.singletons.DefaultKindValue;
import app.singletons.KindEightValue;
import app.singletons.KindNineValue;
import app.singletons.KindSevenValue;
import app.singletons.KindTenValue;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

// lines 34-41 of the first commit's ValueFactory.java
            case 1:
                return Unit.a;
            case 2:
                return CrashlyticsWorkers.Companion.c();
            case 3:
                return CrashlyticsWorkers.Companion.a();
            case 4:
                return CrashlyticsWorkers.Companion.b();

// lines 46-53 of the first commit's ValueFactory.java
            case 7:
                return KindSevenValue.INSTANCE;
            case 8:
                return KindEightValue.INSTANCE;
            case 9:
                return KindNineValue.INSTANCE;
            case 10:
                return KindTenValue.INSTANCE;
