/*
 * Accessibility helper for a Material Chip that exposes up to two virtual views. Id 0 is always
 * listed. Id 1 is listed only when the chip's close-icon conditions hold. The node for id 1 gets a
 * close-icon description, bounds from Chip.a, an action and the chip's enabled state. Every other
 * id gets an empty description and the shared Chip.L bounds.
 */
package telsarel;

import R.g_2;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends W.b_2 {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip2, Chip chip3) {
        this.chip = chip2;
        super(chip3);
    }

    @Override
    public final void l(ArrayList arrayList) {
        arrayList.add(0);
        Rect rect = Chip.L;
        Chip chip2 = this.chip;
        // The close icon is only exposed as a virtual view when it is shown and clickable
        if (chip2.c() && chip2.e != null && chip2.e.Z && chip2.w != null) {
            arrayList.add(1);
        }
    }

    @Override
    public final void o(int i, g_2 accessibilityNodeInfoCompat) {
        AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.a;
        if (i == 1) {
            Chip chip2 = this.chip;
            CharSequence str = "";
            CharSequence closeIconContentDescription = chip2.getCloseIconContentDescription();
            // An explicit close-icon content description takes precedence over the formatted
            // fallback.
            if (closeIconContentDescription != null) {
                accessibilityNodeInfoCompat.j(closeIconContentDescription);
            } else {
                CharSequence text = chip2.getText();
                Context context = chip2.getContext();
                Object[] objArr = new Object[1];
                // Empty or null chip text is replaced by "", so the format argument is never null.
                if (!TextUtils.isEmpty(text)) {
                    str = text;
                }
                objArr[0] = str;
                // trim removes surrounding whitespace from the formatted string, which can be left
                // behind when the chip text is empty.
                accessibilityNodeInfoCompat.j(context.getString(2131952035, objArr).trim());
            }
            // Chip.a computes the close icon's bounds from the chip.
            accessibilityNodeInfo.setBoundsInParent(Chip.a(chip2));
            accessibilityNodeInfoCompat.b(R.d_2.g);
            accessibilityNodeInfo.setEnabled(chip2.isEnabled());
            return;
        }
        // Any id other than 1, including 0, gets an empty description and the Chip.L bounds.
        accessibilityNodeInfoCompat.j("");
        accessibilityNodeInfo.setBoundsInParent(Chip.L);
    }
}
