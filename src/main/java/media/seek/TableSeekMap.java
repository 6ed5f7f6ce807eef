/*
 * Seek map based on a table that gives, for each whole percent of the duration, a position within
 * the data scaled to 0..256. Entry 99 is the last, and 256 stands for the point after it.
 * getSeekPoints interpolates from time to byte position, and getTimeUsForPosition does the
 * inverse. Without a table the stream is not seekable, and every seek goes to the first byte after
 * the header.
 */
package media.seek;

import app.extractor.SeekPoint;
import app.extractor.SeekPoints;
import app.ui2.ArrayUtil;
import app.ui2.Assertions;

public final class TableSeekMap implements SeekableMap {
    public final long dataEnd;
    public final long dataSize;
    public final long durationUs;
    public final int headerSize;
    public final long[] offsetTable;
    public final long startPosition;

    public TableSeekMap(long startPosition, int headerSize, long durationUs, long dataSize, long[] offsetTable) {
        this.startPosition = startPosition;
        this.headerSize = headerSize;
        this.durationUs = durationUs;
        this.offsetTable = offsetTable;
        this.dataSize = dataSize;
        // An unknown size of -1 leaves dataEnd at -1 as well.
        this.dataEnd = dataSize != -1 ? startPosition + dataSize : -1;
    }

    @Override
    public final long getDataEnd() {
        return this.dataEnd;
    }

    @Override
    public final boolean isSeekable() {
        return this.offsetTable != null;
    }

    @Override
    public final long getTimeUsForPosition(long position) {
        long relativePosition = position - this.startPosition;
        // Positions within headerSize bytes of the start map to time 0, and so does every position
        // when there is no table.
        if (!(isSeekable() && relativePosition > ((long) this.headerSize))) {
            return 0;
        }
        long[] table = this.offsetTable;
        Assertions.checkNotNull(table);
        // Position within the data scaled to the 0..256 range of the table entries
        double scaledPosition = (((double) relativePosition) * 256.0d) / ((double) this.dataSize);
        // Takes the last entry at or below the scaled position and interpolates linearly toward
        // the next percent. For example, a 10 000 000 us duration, index 10 with entries 20 and
        // 30, and a scaled position of 25 give 1 000 000 + 0.5 * 100 000 = 1 050 000.
        int index = ArrayUtil.binarySearchFloor(table, (long) scaledPosition, true);
        long timeUs0 = (this.durationUs * ((long) index)) / 100;
        long offsetUs0 = table[index];
        long timeUs1 = (this.durationUs * ((long) (index + 1))) / 100;
        long offsetUs1 = index == 99 ? 256 : table[index + 1];
        double factor = 0.0d;
        // Equal neighbours would mean dividing by zero, so the factor stays 0 and the earlier time
        // is returned.
        if (offsetUs0 != offsetUs1) {
            factor = (scaledPosition - ((double) offsetUs0)) / ((double) (offsetUs1 - offsetUs0));
        }
        return timeUs0 + Math.round(factor * ((double) (timeUs1 - timeUs0)));
    }

    @Override
    public final SeekPoints getSeekPoints(long us) {
        if (!isSeekable()) {
            // Both seek points are the same because the table gives a single position for each
            // time.
            SeekPoint seekPoint = new SeekPoint(0, this.startPosition + ((long) this.headerSize));
            return new SeekPoints(seekPoint, seekPoint);
        }
        // Clamping keeps the percent within 0..100, so the table index stays in range.
        long timeUs = ArrayUtil.constrainValue(us, 0L, this.durationUs);
        double percent = (((double) timeUs) * 100.0d) / ((double) this.durationUs);
        double offset = 0.0d;
        if (percent <= 0.0d) {
            offset = 0.0d;
        } else if (percent >= 100.0d) {
            offset = 256.0d;
        } else {
            int prevIndex = (int) percent;
            long[] table = this.offsetTable;
            Assertions.checkNotNull(table);
            double prevOffset = (double) table[prevIndex];
            // Interpolates between the entry for the whole percent and the next one; 25.5 percent
            // with entries 60 and 64 gives 62.
            offset = prevOffset + ((((double) (prevIndex == 99 ? 256 : table[prevIndex + 1])) - prevOffset) * (percent - ((double) prevIndex)));
        }
        // The scaled offset becomes a byte count clamped between headerSize and dataSize - 1, so a
        // seek never lands in the header or past the last byte.
        SeekPoint seekPoint = new SeekPoint(timeUs, this.startPosition + ArrayUtil.constrainValue(Math.round((offset / 256.0d) * ((double) this.dataSize)), (long) this.headerSize, this.dataSize - 1));
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
