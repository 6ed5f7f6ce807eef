/*
 * Adapts a CourseManager's seekable stream to Android's MediaDataSource. position tracks the
 * stream offset, so a read at that offset needs no seek. -1 marks the offset unknown after a
 * failure, and the next read then seeks.
 */
package mediasource;

import android.media.MediaDataSource;

import java.io.IOException;

public final class MediaDataSourceReader extends MediaDataSource implements AutoCloseable {
    public long position;
    public final CourseManager stream;

    public MediaDataSourceReader(CourseManager courseManager) {
        super();
        this.stream = courseManager;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
    }

    @Override // android.media.MediaDataSource
    public final long getSize() {
        // -1 tells the media framework that the size is unknown.
        return -1L;
    }

    @Override // android.media.MediaDataSource
    public final int readAt(long j, byte[] bArr, int i, int i2) {
        // A zero-length request returns 0 without touching the stream.
        if (i2 == 0) {
            return 0;
        }
        if (j < 0) {
            return -1;
        }
        try {
            long j5 = this.position;
            CourseManager courseManager = this.stream;
            if (j5 != j) {
                // A seek past the bytes still available from the current position cannot succeed.
                if (j5 >= 0 && j >= courseManager.inputStream.available() + j5) {
                    return -1;
                }
                courseManager.seek(j);
                this.position = j;
            }
            // Clamps the request to the bytes still available.
            if (i2 > courseManager.inputStream.available()) {
                i2 = courseManager.inputStream.available();
            }
            int read = courseManager.read(bArr, i, i2);
            if (read >= 0) {
                this.position += read;
                return read;
            }
            // A negative read means end of stream, so the offset is no longer known.
            this.position = -1L;
            return -1;
        } catch (IOException unused) {
            this.position = -1L;
            return -1;
        }
    }
}
