/*
 * Holds the working state for walking EBML elements: a scratch buffer, a stack of open elements, a
 * varint reader, the current element's state, id and content size, and the sink that receives
 * results.
 */
package ebml;

import java.util.ArrayDeque;

import app.extractor.ElementSink;
import app.extractor.ExtractorInput;

public final class EbmlReader {

    public final byte[] scratch = new byte[8];

    public final ArrayDeque elementStack = new ArrayDeque();

    public final VarintReader varintReader = new VarintReader();

    public int elementState;

    public int elementId;

    public long elementContentSize;

    public ElementSink sink;

    /** Reads {@code length} bytes from the input as a big-endian unsigned integer. */
    public final long readInteger(ExtractorInput input, int length) {
        byte[] buffer = this.scratch;
        input.readFully(buffer, 0, length, false);
        long value = 0;
        for (int index = 0; index < length; index++) {
            // For example, the bytes 0x01 0x02 give (1 << 8) | 2 = 258. With length 8 and the top
            // bit set, the result is negative.
            value = (value << 8) | (buffer[index] & 255);
        }
        return value;
    }
}
