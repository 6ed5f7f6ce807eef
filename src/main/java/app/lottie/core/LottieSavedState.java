/*
 * Saved view state for a Lottie view: animation name and resource id, progress, whether it was
 * playing, image folder and repeat settings.
 */
package app.lottie.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.util.ParcelableCreator;

public final class LottieSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<LottieSavedState> CREATOR = new ParcelableCreator(1);

    public String animationName;
    public int animationResId;
    public float progress;
    public boolean isAnimating;
    public String imageAssetsFolder;
    public int repeatMode;
    public int repeatCount;

    public LottieSavedState(Parcel in) {
        super(in);
    }

    public LottieSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Values are written in a fixed order: name, progress, the playing flag as 1 or 0, folder,
        // repeat mode, repeat count. Anything reading them must use the same order.
        out.writeString(this.animationName);
        out.writeFloat(this.progress);
        int animating = isAnimating ? 1 : 0;
        out.writeInt(animating);
        out.writeString(this.imageAssetsFolder);
        out.writeInt(this.repeatMode);
        out.writeInt(this.repeatCount);
    }
}
