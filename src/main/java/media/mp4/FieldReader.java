/*
 * Serves two separate uses through the same fields. As a SampleSizeSource it reads sample sizes
 * from a ParsableByteArray held in data. There, size gives the field width in bits (8, 16, or
 * otherwise 4) and max gives the sample count. As an int queue, set up by the no-argument
 * constructor, it keeps values in a power-of-two ring array. In that use max is the head index,
 * size is the last written slot, flags is the element count and mask is the array length minus
 * one. push appends at the tail and pop removes from the head.
 */
package media.mp4;

import app.ui2.ParsableByteArray;

import java.util.NoSuchElementException;

public final class FieldReader implements SampleSizeSource {
    public Object data;
    public int flags;
    public int max;
    public int size;
    public int mask;

    public FieldReader() {
        this.max = 0;
        this.size = -1;
        this.flags = 0;
        int[] initial = new int[16];
        this.data = initial;
        this.mask = initial.length - 1;
    }

    /**
     * Leaves data null and every int field at 0.
     */
    public FieldReader(int variant) {
    }

    @Override // media.mp4.SampleSizeSource
    public int readSampleSize() {
        ParsableByteArray source = (ParsableByteArray) this.data;
        int i = this.size;
        if (i == 8) {
            return source.readUnsignedByte();
        }
        if (i == 16) {
            return source.readUnsignedShort();
        }
        // Two 4-bit sizes are packed into each byte
        int sampleIndex = this.flags;
        this.flags = sampleIndex + 1;
        // Even calls read a new byte, keep it in mask and return its high nibble; odd calls return
        // the low nibble of the kept byte. For byte 0x3A the sizes are 3, then 10.
        if (sampleIndex % 2 == 0) {
            int packed = source.readUnsignedByte();
            this.mask = packed;
            return (packed & 240) >> 4;
        }
        return this.mask & 15;
    }

    @Override // media.mp4.SampleSizeSource
    public int getFixedSampleSize() {
        return -1;
    }

    @Override // media.mp4.SampleSizeSource
    public int getSampleCount() {
        return this.max;
    }

    /**
     * When the count equals the capacity, the array doubles and is unrolled so the head lands at
     * index 0. For example, capacity 16 with head 5 copies slots 5..15 and then 0..4, sets head to
     * 0 and sets tail to 15.
     */
    public void push(int x) {
        if (this.flags == ((int[]) this.data).length) {
            int[] elements = (int[]) this.data;
            int newLength = elements.length << 1;
            // A doubled length past the int range turns negative and is rejected with
            // IllegalStateException.
            if (newLength < 0) {
                throw new IllegalStateException();
            }
            int[] grown = new int[newLength];
            int headLength = elements.length - this.max;
            System.arraycopy(elements, this.max, grown, 0, headLength);
            System.arraycopy((int[]) this.data, 0, grown, headLength, this.max);
            this.max = 0;
            this.size = this.flags - 1;
            this.data = grown;
            this.mask = newLength - 1;
        }
        // Masking wraps the tail; the first push after construction moves it from -1 to slot 0.
        int slot = (this.size + 1) & this.mask;
        this.size = slot;
        ((int[]) this.data)[slot] = x;
        this.flags++;
    }

    /**
     * Returns the head value and advances the head with wrap-around. An empty queue throws
     * NoSuchElementException.
     */
    public int pop() {
        int count = this.flags;
        if (count != 0) {
            int[] elements = (int[]) this.data;
            int head = this.max;
            int value = elements[head];
            this.max = (head + 1) & this.mask;
            this.flags = count - 1;
            return value;
        }
        throw new NoSuchElementException();
    }
}
