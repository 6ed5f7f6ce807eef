/*
 * Parcelable base for saved state that wraps an optional parent superState written to and read
 * from a Parcel. When constructed in memory, EMPTY_STATE becomes null; when read from a Parcel, a
 * null becomes EMPTY_STATE.
 */
package app.view.state;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseSavedState implements Parcelable {
    public static final Parcelable.Creator<BaseSavedState> CREATOR = new B3.b_2(7);
    public static final app.view.state.EmptyState EMPTY_STATE = new app.view.state.EmptyState();
    public final Parcelable superState;

    public BaseSavedState() {
        this.superState = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        parcel.writeParcelable(this.superState, flags);
    }

    public BaseSavedState(android.os.Parcelable superState) {
        // Null is rejected; callers with no parent state pass EMPTY_STATE, which is stored as
        // null.
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = superState != EMPTY_STATE ? superState : null;
    }

    public BaseSavedState(android.os.Parcel source, ClassLoader loader) {
        android.os.Parcelable readState = source.readParcelable(loader);
        // A null written by writeToParcel therefore comes back as EMPTY_STATE, not null.
        if (readState == null) {
            readState = EMPTY_STATE;
        }
        this.superState = readState;
    }
}
