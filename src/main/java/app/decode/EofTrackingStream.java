/*
 * Wraps an InputStream and passes every read, skip and close through to it. available() reports a
 * large constant until a read returns -1, then 0, so callers that poll available() see the end
 * only after the wrapped stream has been drained.
 */
package app.decode;

import java.io.IOException;
import java.io.InputStream;

public final class EofTrackingStream extends InputStream {
    public final InputStream source;
    /**
     * Once set to 0 it is never raised again. skip does not change it.
     */
    public int available;

    public EofTrackingStream(InputStream source) {
        this.source = source;
        // reported as available until the wrapped stream reaches its end
        this.available = 1073741824;
    }

    /**
     * Gives every read overload its result back unchanged, noting end of stream on the way.
     */
    public final int checkEndOfStream(int byteCount) {
        if (byteCount == -1) {
            this.available = 0;
        }
        return byteCount;

    }

    public int available() {
        return this.available;
    }

    public void close() throws IOException {
        this.source.close();
    }

    public int read() throws IOException {
        return  this.checkEndOfStream(this.source.read());
    }

    public long skip(long n) throws IOException {
        return this.source.skip(n);
    }

    public int read(byte[] buffer) throws IOException {
        return this.checkEndOfStream(source.read(buffer));
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return  this.checkEndOfStream(source.read(buffer, byteOffset, byteCount));
    }
}
