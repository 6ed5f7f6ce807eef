/*
 * Tracks caption decoding state and builds styled rows. Characters gather in currentText, and
 * updateItalicUnderline and updateColors open or close spans on it. A newline turns the text into
 * a finished row in completedRows, which is trimmed to a row limit. The static tables are built
 * once from rgbaColor values and fixed flag lists. resetState restores every default and is run by
 * the constructor once both collections exist.
 */
package app.subtitle.cea608;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

public final class Cea608Decoder {
    public static final int[] BACKGROUND_COLORS;
    public static final int[] COLOR_INDEXES;
    public static final int DEFAULT_BACKGROUND;
    public static final int DEFAULT_FOREGROUND;
    public static final int[] FOREGROUND_COLORS;
    public static final int[] ITALIC_FLAGS;
    public static final boolean[] OPAQUE_MASK;
    public static final int[] ROW_MAP;
    public static final int[] UNDERLINE_FLAGS;
    public static final int[] COLUMN_MAP;
    public boolean displayed;
    /**
     * Like italicStart, underlineStart and backgroundStart, holds the offset in currentText where
     * an open span begins, or -1 when none is open.
     */
    public int foregroundStart;
    public int rowBackgroundColor;
    public int backgroundStart;
    /**
     * With rollUpEnabled, addChar keeps completedRows below maxRows; 15 rows is the cap either
     * way.
     */
    public int maxRows;
    public int lastControl;
    public int italicStart;
    public boolean italicEnabled;
    public int underlineStart;
    public int indentOffset;
    public int foregroundColor;
    public boolean underlineEnabled;
    public final ArrayList completedRows;
    public int preambleColumn;
    public final SpannableStringBuilder currentText;
    public int backgroundColor;
    public int cursorColumn;
    public int lastCommand;
    public int rowCount;
    public int cursorPosition;
    public int preambleRow;
    public boolean rollUpEnabled;

    public Cea608Decoder() {
        completedRows = new ArrayList();
        currentText = new SpannableStringBuilder();
        // resetState clears both collections, so they must be created first.
        resetState();
    }

    static {
        OPAQUE_MASK  = new boolean[]{false, false, false, true, true, true, false};
        int[] fgColors = new int[7];
        FOREGROUND_COLORS = fgColors;
        int[] bgColors = new int[7];
        BACKGROUND_COLORS = bgColors;
        // Tracing rgbaColor, DEFAULT_FOREGROUND is opaque white, DEFAULT_BACKGROUND is opaque
        // black and TRANSPARENT is black with alpha 0.
        DEFAULT_FOREGROUND = rgbaColor(2, 2, 2, 0);
        DEFAULT_BACKGROUND = rgbaColor(0, 0, 0, 0);
        int TRANSPARENT = rgbaColor(0, 0, 0, 3);
        ITALIC_FLAGS=new int[]{0, 0, 0, 0, 0, 2, 0};
        UNDERLINE_FLAGS=new int[]{0, 0, 0, 0, 0, 0, 2};
        COLOR_INDEXES=new int[]{3, 3, 3, 3, 3, 3, 1};
        bgColors[0] = DEFAULT_BACKGROUND;
        bgColors[1] = TRANSPARENT;
        bgColors[2] = DEFAULT_BACKGROUND;
        bgColors[3] = DEFAULT_BACKGROUND;
        bgColors[4] = TRANSPARENT;
        bgColors[5] = DEFAULT_BACKGROUND;
        bgColors[6] = DEFAULT_BACKGROUND;
        ROW_MAP = new int[]{0, 1, 2, 3, 4, 3, 4};
        COLUMN_MAP = new int[]{0, 0, 0, 0, 0, 3, 3};
        fgColors[0] = DEFAULT_BACKGROUND;
        fgColors[1] = DEFAULT_BACKGROUND;
        fgColors[2] = DEFAULT_BACKGROUND;
        fgColors[3] = DEFAULT_BACKGROUND;
        fgColors[4] = DEFAULT_BACKGROUND;
        fgColors[5] = TRANSPARENT;
        fgColors[6] = TRANSPARENT;
    }

    // Maps 2-bit channel levels to an ARGB color; alpha level 2 is half transparent, 3 fully transparent
    public static int rgbaColor(int red, int green, int blue, int alpha) {
        i3.b_2.i(red, 4);
        i3.b_2.i(green, 4);
        i3.b_2.i(blue, 4);
        i3.b_2.i(alpha, 4);
        int blueValue = 0;
        switch(alpha) {
            case 0: {
                alpha = 255;
                break;
            }
            case 1: {
                alpha = 255;
                break;
            }
            case 2: {
                alpha = 127;
                break;
            }
            case 3: {
                alpha = 0;
                break;
            }
            default: {
                alpha = 255;
                break;
            }
        }
        // Each channel is only on or off: levels 2 and 3 give 255, and lower ones give 0. For (2,
        // 0, 3, 2) the result is argb(127, 255, 0, 255).
        if(red > 1) {
            red = 255;
        }
        else {
            red = 0;
        }
        if(green > 1) {
            green = 255;
        }
        else {
            green = 0;
        }
        if(blue > 1) {
            blueValue = 255;
        }
        return Color.argb(alpha, red, green, blueValue);
    }

    public final void addChar(char ch) {
        if(ch == '\n') {
            // A newline is never stored in currentText; it ends the row, which buildRow turns into
            // a SpannableString with any open spans applied.
            this.completedRows.add(this.buildRow());
            this.currentText.clear();
            // currentText was just cleared, so spans still open restart at offset 0 on the next
            // row; closed ones stay -1.
            if(italicStart != -1) {
                italicStart = 0;
            }

            if(underlineStart != -1) {
                underlineStart = 0;
            }

            if(foregroundStart != -1) {
                foregroundStart = 0;
            }
            if(backgroundStart != -1) {
                backgroundStart = 0;
            }
            // Drops the oldest rows. With roll-up and maxRows 4, adding a fourth row removes the
            // first, leaving 3; without roll-up only the 15-row cap applies.
            while(true) {
                if((!this.rollUpEnabled) || this.completedRows.size() < this.maxRows) {
                    if(this.completedRows.size() < 15) {
                        break;
                    }
                }

                this.completedRows.remove(0);
            }
        }
        else {
            this.currentText.append(ch);
        }
    }

    public final SpannableString buildRow() {
        // The builder copies currentText's closed spans; the open ones are added only to this
        // copy, so currentText keeps them open.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(currentText);
        final int finalLength = spannableStringBuilder.length();
        // Empty text gets no spans.
        if(finalLength > 0) {
            if(italicStart != -1) {
                spannableStringBuilder.setSpan(new StyleSpan(2), italicStart, finalLength, 33);
            }

            if(underlineStart != -1) {
                spannableStringBuilder.setSpan(new UnderlineSpan(), underlineStart, finalLength, 33);
            }

            if(foregroundStart != -1) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(foregroundColor), foregroundStart, finalLength, 33);
            }

            if(backgroundStart != -1) {
                spannableStringBuilder.setSpan(new BackgroundColorSpan(backgroundColor), backgroundStart, finalLength, 33);
            }
        }
        return new SpannableString(spannableStringBuilder);
    }

    public final void resetState() {
        this.completedRows.clear();
        this.currentText.clear();
        italicStart = -1;
        underlineStart = -1;
        foregroundStart = -1;
        backgroundStart = -1;
        cursorPosition = 0;
        displayed = false;
        underlineEnabled = false;
        rowCount = 4;
        italicEnabled = false;
        lastCommand = 0;
        lastControl = 0;
        this.cursorColumn = 0;
        maxRows = 15;
        rollUpEnabled = true;
        indentOffset = 0;
        preambleRow = 0;
        preambleColumn = 0;
        // rowBackgroundColor is set first because backgroundColor is copied from it.
        rowBackgroundColor = DEFAULT_BACKGROUND;
        foregroundColor = DEFAULT_FOREGROUND;
        backgroundColor = this.rowBackgroundColor;
    }

    public final void updateItalicUnderline(boolean italic, boolean underline) {
        // An open span whose flag is still set stays as it is; a cleared flag closes it at the
        // current length.
        if(this.italicStart != -1) {
            if(!italic) {
                this.currentText.setSpan(new StyleSpan(2), this.italicStart, this.currentText.length(), 33);
                this.italicStart = -1;
            }
        }
        else if(italic) {
            // The span begins at the current length, covering only text appended after this call.
            this.italicStart = this.currentText.length();
        }

        if(this.underlineStart != -1) {
            if(!underline) {
                this.currentText.setSpan(new UnderlineSpan(), this.underlineStart, this.currentText.length(), 33);
                this.underlineStart = -1;
            }
        }
        else if(underline) {
            this.underlineStart = this.currentText.length();
        }
    }

    public final void updateColors(int foreground, int background) {
        // The open span closes only when the color changes, ending at the current length. Example:
        // red opened at 5, then DEFAULT_FOREGROUND at length 9, gives a red span over 5 to 9 and
        // no new one.
        if(this.foregroundStart != -1 && this.foregroundColor != foreground) {
            this.currentText.setSpan(new ForegroundColorSpan(this.foregroundColor), this.foregroundStart, this.currentText.length(), 33);
            this.foregroundStart = -1;
        }

        // Periksa jika foregroundColor bukan warna default
        if(foreground != DEFAULT_FOREGROUND) {
            this.foregroundStart = this.currentText.length(); // Tandai awal untuk warna baru
            this.foregroundColor = foreground; // Set warna depan
        }

        if(this.backgroundStart != -1 && this.backgroundColor != background) {
            this.currentText.setSpan(new BackgroundColorSpan(this.backgroundColor), this.backgroundStart, this.currentText.length(), 33);
            this.backgroundStart = -1;
        }

        // Periksa jika backgroundColor bukan warna default
        if(background != DEFAULT_BACKGROUND) {
            this.backgroundStart = this.currentText.length(); // Tandai awal untuk warna baru
            this.backgroundColor = background; // Set warna latar belakang
        }
    }
}
