/*
 * Pairs a U2.b_2 cue, built from the given text, alignment, line, anchors and window color, with a
 * separate position number.
 */
package app.subtitle.cea608;

import android.text.Layout;
import android.text.SpannableStringBuilder;

public final class CueWrapper {
    public final U2.b_2 cue;
    public final int position;
    public static final O.b_2 DEFAULT_OPTIONS = new O.b_2(4);

    public CueWrapper(SpannableStringBuilder text, Layout.Alignment alignment, float line, int lineAnchor, float textPosition, int textPositionAnchor, boolean windowColorSet, int windowColorValue, int position) {
        super();
        final boolean hasWindowColor = windowColorSet;
        int windowColor = windowColorValue;
        // When windowColorSet is false, the given windowColorValue is replaced by -16777216, and
        // false is still passed on with it.
        if(!hasWindowColor) {
            windowColor = -16777216;
        }
        this.cue = new U2.b_2(text, alignment, null, null, line, 0, lineAnchor, textPosition, textPositionAnchor, Integer.MIN_VALUE, -3.4028235E38f, -3.4028235E38f, -3.4028235E38f, hasWindowColor, windowColor, Integer.MIN_VALUE, 0.0f);
        this.position = position;
    }
}
