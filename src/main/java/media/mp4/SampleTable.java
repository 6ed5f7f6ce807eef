/*
 * Holds a table object plus a width and height whose meaning depends on the constructor, recorded
 * in kind. The stsz constructor (kind 0) is the SampleSizeSource use: width is the fixed sample
 * size, or -1 when sizes vary, height is the sample count, and table is the box data. Kind 5 holds
 * a height-by-width byte grid with cell accessors and a 0/1 text dump. Other constructors store a
 * SparseArray, a byte array, a list plus resource ids read from XML attributes, or an array of 256
 * child tables.
 */
package media.mp4;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;
import android.util.Xml;

import app.constraint.LayoutLoader;
import app.constraint.Styleable;
import app.log.LogEvent;
import app.ui2.ArrayUtil;
import app.ui2.Assertions;
import app.ui2.ParsableByteArray;

import com.google.android.exoplayer2.N_2;

import java.lang.reflect.Array;
import java.util.ArrayList;

public final class SampleTable implements SampleSizeSource {
    public final int kind;
    public Object table;
    public int height;
    public int width;

    public SampleTable(LeafAtom stszAtom, N_2 firstVideoFormat) {
        this.kind = 0;
        ParsableByteArray data = stszAtom.data;
        this.table = data;
        // Position 12 skips the 8-byte box header and the 4-byte version and flags, landing on the
        // fixed sample size field.
        data.setPosition(12);
        int fixedSampleSize = data.readUnsignedIntToInt();
        // For raw PCM the stored size must be a positive multiple of the PCM frame size computed
        // from the format; otherwise the frame size is used. With a 4-byte frame, a stored 0 or 6
        // becomes 4, while 8 is kept.
        if ("audio/raw".equals(firstVideoFormat.A)) {
            int pcmFrameSize = ArrayUtil.getPcmFrameSize(firstVideoFormat.P, firstVideoFormat.N);
            if (fixedSampleSize == 0 || fixedSampleSize % pcmFrameSize != 0) {
                Assertions.logWarning("AtomParsers", "Audio sample size mismatch. stsd sample size: " + pcmFrameSize + ", stsz sample size: " + fixedSampleSize);
                fixedSampleSize = pcmFrameSize;
            }
        }
        // A fixed size of 0 means each sample has its own entry, marked here by -1.
        this.width = fixedSampleSize == 0 ? -1 : fixedSampleSize;
        // The sample count follows the size field, which leaves the buffer at the first per-sample
        // entry.
        this.height = data.readUnsignedIntToInt();
    }

    public SampleTable(int width, int height, SparseArray entries) {
        this.kind = 4;
        this.width = width;
        this.height = height;
        this.table = entries;
    }

    public SampleTable(byte[] data, int width, int height) {
        this.kind = 6;
        this.table = data;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads two attributes: index 0 as a resource id into width and index 1 into height, with
     * defaults of 0 and -1. When height names a layout resource, that layout is loaded through
     * LayoutLoader.
     */
    public SampleTable(Context context, XmlResourceParser xmlResourceParser) {
        this.kind = 1;
        this.table = new ArrayList();
        this.width = 0;
        this.height = -1;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), Styleable.stateAttributes);
        int count = obtainStyledAttributes.getIndexCount();
        for (int index = 0; index < count; index++) {
            int attr = obtainStyledAttributes.getIndex(index);
            if (attr == 0) {
                this.width = obtainStyledAttributes.getResourceId(attr, this.width);
            } else if (attr == 1) {
                this.height = obtainStyledAttributes.getResourceId(attr, this.height);
                String resourceTypeName = context.getResources().getResourceTypeName(this.height);
                context.getResources().getResourceName(this.height);
                if ("layout".equals(resourceTypeName)) {
                    new LayoutLoader().load(context, this.height);
                }
            }
        }
        // Recycling hands the TypedArray back, so it is not read after this point.
        obtainStyledAttributes.recycle();
    }

    /**
     * Every kind except 3 gets an empty 256-slot array of child tables; kind 3 leaves table null
     * and both sizes 0.
     */
    public SampleTable(int kind) {
        this.kind = kind;
        if (kind != 3) {
            this.table = new SampleTable[256];
            this.width = 0;
            this.height = 0;
        }
    }

    /**
     * Kind 5 allocates a zeroed byte grid indexed [y][x]. Any other kind stores no table and keeps
     * height modulo 8, with 8 in place of 0, so 16 gives 8 and 13 gives 5.
     */
    public SampleTable(int width, int height, int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.table = (byte[][]) Array.newInstance(Byte.TYPE, height, width);
                this.width = width;
                this.height = height;
                return;
            default:
                this.table = null;
                this.width = width;
                int remainder = height & 7;
                this.height = remainder == 0 ? 8 : remainder;
                return;
        }
    }

    @Override // media.mp4.SampleSizeSource
    public int readSampleSize() {
        int fixedSampleSize = this.width;
        if (fixedSampleSize == -1) {
            return ((ParsableByteArray) this.table).readUnsignedIntToInt();
        }
        return fixedSampleSize;
    }

    @Override // media.mp4.SampleSizeSource
    public int getFixedSampleSize() {
        int i = this.width;
        if (i == -1) {
            return -1;
        }
        return i;
    }

    @Override // media.mp4.SampleSizeSource
    public int getSampleCount() {
        return this.height;
    }

    /**
     * Copies width, height and table into a LogEvent. table must hold a String at this point, or
     * the cast throws ClassCastException.
     */
    public final LogEvent toTableRecord() {
        LogEvent tableRecord = new LogEvent();
        tableRecord.width = this.width;
        tableRecord.height = this.height;
        tableRecord.text = (String) this.table;
        return tableRecord;
    }

    /**
     * The grid is row-major, so y picks the row and x the column; out-of-range values throw
     * ArrayIndexOutOfBoundsException.
     */
    public final byte getCell(int x, int y) {
        return ((byte[][]) this.table)[y][x];
    }

    public final void setCell(int x, int y, int value) {
        ((byte[][]) this.table)[y][x] = (byte) value;
    }

    /**
     * Stores 1 for true and 0 for false, the two values toString prints as digits.
     */
    public final void setFlag(int x, int y, boolean z) {
        ((byte[][]) this.table)[y][x] = z ? (byte) 1 : 0;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 5:
                // Each cell takes two characters; the extra 2 is spare capacity.
                StringBuilder sb = new StringBuilder((this.height * 2 * this.width) + 2);
                for (int y = 0; y < this.height; y++) {
                    for (int x = 0; x < this.width; x++) {
                        byte b = ((byte[][]) this.table)[y][x];
                        // Any cell other than 0 or 1 prints as two spaces, so a row 0,1,2 prints "
                        // 0 1  ".
                        if (b != 0) {
                            if (b != 1) {
                                sb.append("  ");
                            } else {
                                sb.append(" 1");
                            }
                        } else {
                            sb.append(" 0");
                        }
                    }
                    sb.append('\n');
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
