/*
 * Holds a practice speed and whether it is selected, with value equality over both fields.
 */
package com.galmefen.piano.keyboard.troubleshooting.practicemode;

public final class PracticeModeSpeed {

    public final int speed;
    public final boolean isSelected;

    public PracticeModeSpeed(int speed, boolean isSelected) {
        this.speed = speed;
        this.isSelected = isSelected;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PracticeModeSpeed) {
            PracticeModeSpeed practiceModeSpeed = (PracticeModeSpeed) obj;
            // The same speed with a different selection counts as a different value.
            return this.speed == practiceModeSpeed.speed && this.isSelected == practiceModeSpeed.isSelected;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The boolean term follows Boolean.hashCode (1231 or 1237); speed 2, selected gives 62 +
        // 1231 = 1293.
        int i = this.speed * 31;
        return i + (this.isSelected ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "PracticeModeSpeed(speed=" + this.speed + ", isSelected=" + this.isSelected + ")";
    }
}
