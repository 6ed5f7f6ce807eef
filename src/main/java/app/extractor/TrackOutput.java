/*
 * Receives one track's output: its format, raw sample bytes read from a DataReader or copied from
 * a ParsableByteArray, and per-sample metadata.
 */
package app.extractor;

import app.cache.DataReader;
import app.ui2.ParsableByteArray;

import com.google.android.exoplayer2.Format;

public interface TrackOutput
{

    void format(Format format);

    int sampleData(DataReader input, int length, boolean allowEndOfInput);

    void appendSampleMetadataBytes(int length, ParsableByteArray data);

    void appendSampleBytes(int length, ParsableByteArray data);

    void sampleMetadata(long time, int flags, int size, int offset,
                        CryptoData cryptoData);

}
