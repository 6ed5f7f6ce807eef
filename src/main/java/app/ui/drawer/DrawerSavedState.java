/*
 * Saves drawer state as five ints after the superclass data. The parcel constructor reads them
 * back in the exact order writeToParcel writes them, so adding or reordering a field means
 * changing both together, or later fields get the wrong values.
 */
package app.ui.drawer;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.parcel.ParcelCreatorFactory;
import app.view.state.BaseSavedState;

public final class DrawerSavedState extends BaseSavedState {
  public static final Parcelable.Creator<app.ui.drawer.DrawerSavedState> CREATOR = new ParcelCreatorFactory(4);
  public int drawerState;
  public int lockMode = 0;
  public int openGravity;
  public int position;
  public int scrollOffset;

  public DrawerSavedState(Parcel parcel, ClassLoader classLoader) {
    super(parcel, classLoader);
    this.lockMode = parcel.readInt();
    this.openGravity = parcel.readInt();
    this.drawerState = parcel.readInt();
    this.scrollOffset = parcel.readInt();
    this.position = parcel.readInt();
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel, i);
    parcel.writeInt(this.lockMode);
    parcel.writeInt(this.openGravity);
    parcel.writeInt(this.drawerState);
    parcel.writeInt(this.scrollOffset);
    parcel.writeInt(this.position);
  }

  /**
   * On this path all five ints stay 0 until assigned, since nothing is read from a parcel.
   */
  public DrawerSavedState(Parcelable parcelable) {
    super(parcelable);
  }
}
