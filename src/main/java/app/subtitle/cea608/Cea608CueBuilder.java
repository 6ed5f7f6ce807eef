/*
 * Builds one caption cue on a 32-column grid. Characters gather in captionText, style changes are
 * CueStyleRecord entries keyed by column in styledRuns, and finished lines sit in completedLines.
 * buildStyledText turns the text and runs into underline, italic and color spans. buildCue joins
 * the completed lines with that styled text and derives a horizontal position and a line from
 * indent, tabOffset, row, captionMode and screenRows.
 */
package app.subtitle.cea608;

import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

public final class Cea608CueBuilder {
    public final StringBuilder captionText;
    public int row;
    public int captionMode;
    /**
     * backspace scans from the end and buildStyledText ends each run at the next record's column,
     * so records need ascending columns.
     */
    public final ArrayList styledRuns;
    public int screenRows;
    public int tabOffset;
    public int indent;
    public final ArrayList completedLines;

    public Cea608CueBuilder(int mode, int rowCount) {
        styledRuns = new ArrayList();
        completedLines = new ArrayList();
        captionText  = new StringBuilder();
        captionMode = mode;
        styledRuns.clear();
        completedLines.clear();
        captionText.setLength(0);
        // Rows above 7 map to line row minus 17 in buildCue, so the starting row 15 gives line -2.
        row = 15;
        indent = 0;
        tabOffset = 0;
        screenRows=rowCount;
    }

    public final void appendChar(char ch) {
        StringBuilder captionText = this.captionText;
        // A caption row holds at most 32 characters
        if(captionText.length() >= 32) {
            // Characters past the 32nd are dropped without notice.
            return;
        }
        captionText.append(ch);
    }

    public final void backspace() {
        StringBuilder captionText = this.captionText;
        int index = captionText.length();
        if(index <= 0) {
            return;
        }
        captionText.delete(index - 1, index);
        ArrayList runs = this.styledRuns;
        int runIndex;
        // Runs that began at the removed last column move back one so they stay at the text end;
        // the scan stops at the first run elsewhere. For "abc" with runs at columns 1 and 3,
        // deleting 'c' turns 3 into 2 and leaves 1.
        for(runIndex = runs.size() - 1; runIndex >= 0; --runIndex) {
            CueStyleRecord run = (CueStyleRecord)runs.get(runIndex);
            int column = run.column;
            if(column != index) {
                break;
            }
            run.column = --column;
        }
    }

    public final U2.b_2 buildCue(int positionAnchor ) {
        U2.b_2 wrappedCue;
        SpannableStringBuilder sp = new SpannableStringBuilder();
        int lineIndex = 0;
        while(lineIndex < this.completedLines.size()) {
            sp.append((CharSequence) this.completedLines.get(lineIndex));
            sp.append('\n');
            ++lineIndex;
        }
        sp.append(this.buildStyledText());
        if(sp.length() == 0) {
            wrappedCue = null;
        }
        else {
            // The length counts completed lines and their newlines too. Example: indent 4,
            // tabOffset 0 and 10 characters give left 4, rightSpace 18, offset -14.
            int left = this.indent + this.tabOffset;
            int rightSpace = 32 - left - sp.length();
            int offset = left - rightSpace;
            // Without a given anchor, choose one from where the text sits on the 32-column grid
            if(positionAnchor == Integer.MIN_VALUE) {
                // Only mode 2 centres or right-aligns. Near-balanced text (offset within 2 either
                // way) or overflowing text gets anchor 1, and more room on the left than the right
                // gets anchor 2. The example above, offset -14, gets anchor 0.
                if(this.captionMode == 2 && (Math.abs(offset) < 3 || rightSpace < 0)) {
                    positionAnchor = 1;
                } else if (this.captionMode == 2 && offset > 0) {
                    positionAnchor = 2;
                } else {
                    positionAnchor = 0;
                }
            }
            float positionValue = 0.1f;
            if(positionAnchor == 1) {
                positionValue = 0.5f;
            } else if(positionAnchor == 2) {
                // For anchor 2 the position is the column where the text ends, 32 minus
                // rightSpace.
                left = 32 - rightSpace;
            }

            if(positionAnchor != 1) {
                // Columns 0 to 32 map linearly onto 0.1 to 0.9; left 4 gives 4/32*0.8+0.1 = 0.2.
                positionValue = ((float)left) / 32.0f * 0.8f + 0.1f;
            }
            final float position = positionValue;
            int line = this.row;
            // Example: row 15 gives line -2; in mode 1, row 3 with screenRows 4 gives 0; otherwise
            // the row is used as is.
            if(line > 7) {
                line -= 17;
            } else if(this.captionMode == 1) {
                line -= this.screenRows - 1;
            }
            final float lineAnchor = line;
            U2.b_2 wrappedCue2 = new U2.b_2(sp, Layout.Alignment.ALIGN_NORMAL, null, null, lineAnchor, 1, Integer.MIN_VALUE, position, positionAnchor, Integer.MIN_VALUE, -3.4028235E38f, -3.4028235E38f, -3.4028235E38f, false, -16777216, Integer.MIN_VALUE, 0.0f);
            wrappedCue = wrappedCue2;
        }
        return wrappedCue;
    }

    public final SpannableString buildStyledText() {
        SpannableStringBuilder spannableText = new SpannableStringBuilder(this.captionText);
        final int finalLength = spannableText.length();
        int activeUnderlineStart = -1;
        int activeItalicStart = -1;
        // -1 means no color yet; nextForegroundColor is what the latest run asks for, and
        // activeForegroundColor is the color of the span still open.
        int nextForegroundColor = -1;
        int activeForegroundColor = -1;
        int activeForegroundStart = 0;
        boolean isItalic = false;
        for(int runIndex=0;runIndex < this.styledRuns.size(); ++runIndex) {
            final CueStyleRecord run = (CueStyleRecord)this.styledRuns.get(runIndex);
            boolean underline = run.underline;
            int color = run.type;
            // Style 8 keeps the current style, style 7 is italic and keeps the current color
            if(color != 8) {
                isItalic = (color == 7);
                if(color != 7) {
                    nextForegroundColor = CaptionColors.COLOR_INDEXES[color];
                }
            }
            int start = run.column;
            // Each run reaches to the next record's column, and the last run reaches to the end of
            // the text.
            int end = (runIndex + 1 < this.styledRuns.size()) ? ((CueStyleRecord)this.styledRuns.get(runIndex + 1)).column : finalLength;
            // A zero-width run opens and closes nothing and its underline flag is lost, but its
            // italic and color choice carry on to later runs.
            if(start != end) {
                if (activeUnderlineStart != -1 && !underline) {
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span ends where the current
                    // run starts.
                    spannableText.setSpan(new UnderlineSpan(), activeUnderlineStart, start, 33);
                    activeUnderlineStart = -1;
                }
                else if (activeUnderlineStart == -1 && underline) {
                    activeUnderlineStart = start;
                }
                if (activeItalicStart != -1 && !isItalic) {
                    spannableText.setSpan(new StyleSpan(2), activeItalicStart, start, 33);
                    activeItalicStart = -1;
                }
                else if (activeItalicStart == -1 && isItalic) {
                    activeItalicStart = start;
                }

                if (nextForegroundColor != activeForegroundColor) {
                    if (activeForegroundColor != -1) {
                        spannableText.setSpan(new ForegroundColorSpan(activeForegroundColor),
                                activeForegroundStart, start, 33
                        );
                    }
                    activeForegroundColor = nextForegroundColor;
                    activeForegroundStart = start;
                }
            }
        }
        // Spans still open close at the end of the text, unless they would be empty.
        if (activeUnderlineStart != -1 && activeUnderlineStart != finalLength) {
            spannableText.setSpan(new UnderlineSpan(), activeUnderlineStart, finalLength, 33);
        }
        if (activeItalicStart != -1 && activeItalicStart != finalLength) {
            spannableText.setSpan(new StyleSpan(2), activeItalicStart, finalLength, 33);
        }
        if (activeForegroundStart != finalLength && activeForegroundColor != -1) {
            spannableText.setSpan(new ForegroundColorSpan(activeForegroundColor),
                    activeForegroundStart, finalLength, 33
            );
        }
        return new SpannableString(spannableText);
    }

    public final boolean isEmpty() {
        return this.styledRuns.isEmpty() && this.completedLines.isEmpty() && this.captionText.length() == 0;
    }
}
