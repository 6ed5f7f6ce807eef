/*
 * Pairs a time in microseconds with a position and compares points by both values; ORIGIN is the
 * shared point at zero time and zero position.
 */
package app.extractor;

public final class SeekPoint
{

    public static final SeekPoint ORIGIN = new SeekPoint(0, 0);


    public final long timeUs;

    public final long position;

    public SeekPoint(long timeUs, long position)
    {
        this.timeUs = timeUs;
        this.position = position;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        else if (other == null || SeekPoint.class != other.getClass())
        {
            return false;
        }

        SeekPoint that = (SeekPoint) other;

        return timeUs == that.timeUs
            && position == that.position;
    }

    @Override
    public final int hashCode()
    {
        // The casts keep only the low 32 bits of each long, so points that differ only in their
        // high bits hash alike while still being unequal.
        int result = (int) timeUs;
        result = 31 * result + (int) position;

        return result;
    }

    @Override
    public final String toString()
    {
        return "[timeUs=" + timeUs + ", position=" + position + "]";
    }
}
