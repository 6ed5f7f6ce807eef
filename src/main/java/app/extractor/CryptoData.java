/*
 * Holds a crypto mode, a key array and the encrypted and clear block counts, and compares
 * instances by value, including the key bytes.
 */
package app.extractor;

import java.util.Arrays;

public final class CryptoData
{

    public final int cryptoMode;

    public final int encryptedBlockCount;
    public final int clearBlockCount;

    /**
     * The array is stored as passed, so changing the caller's bytes later also changes this
     * object's equality and hash code.
     */
    public final byte[] encryptionKey;

    public CryptoData(int cryptoMode, byte[] encryptionKey,
                      int encryptedBlockCount, int clearBlockCount)
    {
        this.cryptoMode = cryptoMode;
        this.encryptionKey = encryptionKey;
        this.encryptedBlockCount = encryptedBlockCount;
        this.clearBlockCount = clearBlockCount;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        else if (other == null || CryptoData.class != other.getClass())
        {
            return false;
        }

        CryptoData that = (CryptoData) other;

        // Keys are compared element by element, so two instances built from separate arrays with
        // the same bytes are equal.
        return cryptoMode == that.cryptoMode
            && encryptedBlockCount == that.encryptedBlockCount
            && clearBlockCount == that.clearBlockCount
            && Arrays.equals(encryptionKey, that.encryptionKey);
    }

    @Override
    public final int hashCode()
    {
        int result = cryptoMode;

        // Arrays.hashCode hashes the key contents, which keeps the hash consistent with the
        // content-based equals.
        result = 31 * result + Arrays.hashCode(encryptionKey);
        result = 31 * result + encryptedBlockCount;
        result = 31 * result + clearBlockCount;

        return result;
    }
}
