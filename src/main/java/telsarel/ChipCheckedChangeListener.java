/*
 * Forwards checked-state changes to the listener stored in the chip's x field. The field is read
 * on every event, so a listener swapped in later takes effect. When the field is null, the event
 * is dropped.
 */
package telsarel;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedChangeListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Chip chip2 = this.chip;
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip2.x;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, z);
        }
    }
}
