/*
 * Base for parsed MP4 boxes, carrying a four-character type packed into an int. kind chooses the
 * toString form: 0 prints the type as four characters, and any other kind uses Object's form.
 */
package media.mp4;

public abstract class Atom {
    public final int kind;
    public int type;

    /**
     * Unpacks the bytes from most to least significant, so 0x6D6F6F76 gives "moov".
     */
    public static String toFourCcString(int type) {
        return new StringBuilder(4).append((char) ((type >> 24) & 0xFF)).append((char) ((type >> 16) & 0xFF)).append((char) ((type >> 8) & 0xFF)).append((char) (type & 0xFF)).toString();
    }

    public Atom() {
        this.kind = 1;
    }

    public Atom(int type, int kind) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return toFourCcString(this.type);
            default:
                return super.toString();
        }
    }

    /**
     * The version is the top byte of a full-box header word, so 0x01000000 gives 1.
     */
    public static int getVersion(int atomHeader) {
        return (atomHeader >> 24) & 255;
    }

    /**
     * Flags are kept in the type field. Adding ORs the bits in, and hasFlag is true only when
     * every bit of flag is set.
     */
    public void addFlags(int toAdd) {
        this.type |= toAdd;
    }

    public boolean hasFlag(int flag) {
        return (this.type & flag) == flag;
    }
}
