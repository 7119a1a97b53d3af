/*
 * Discards everything written and only counts bytes, measuring output size without storing it.
 */
package app.io;

import java.io.OutputStream;

final class ByteCountingStream extends OutputStream {
    private long byteCount = 0;

    long getByteCount(){
        return byteCount;
    }

    @Override
    public void write(int i) {
        byteCount++;
    }

    @Override
    public void write(byte[] buf){
        byteCount += buf.length;
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        // The final check catches int overflow: off 1 with len Integer.MAX_VALUE wraps to a
        // negative sum.
        if ((off < 0) || (off > buf.length) || (len < 0)
                || ((off + len) > buf.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        byteCount += len;
    }
}
