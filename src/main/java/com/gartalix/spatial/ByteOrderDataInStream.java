/*
 * Reads bytes, 32-bit ints and doubles from a stream through one reused 8-byte buffer, decoding
 * ints and doubles in the order last passed to setOrder, big-endian until then.
 */
package com.gartalix.spatial;

import org.locationtech.jts.io.ByteOrderValues;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按字节序读取流中的数据。字节序取 JTS ByteOrderValues 的值: 1 为大端, 2 为小端
 */
public class ByteOrderDataInStream {

    private InputStream stream;

    private int byteOrder = ByteOrderValues.BIG_ENDIAN;

    /**
     * Every read overwrites this buffer, so readByte4 returns a copy rather than the buffer.
     */
    private byte[] buf = new byte[8];

    public ByteOrderDataInStream(InputStream stream) {
        this.stream = stream;
    }

    public void setOrder(int byteOrder) {
        this.byteOrder = byteOrder;
    }

    public byte readByte() throws IOException {
        read(1);
        return buf[0];
    }

    /**
     * 四个原始字节,不按字节序调整
     */
    public byte[] readByte4() throws IOException {
        read(4);
        return new byte[]{buf[0], buf[1], buf[2], buf[3]};
    }

    public int readInt() throws IOException {
        read(4);
        return ByteOrderValues.getInt(buf, byteOrder);
    }

    public double readDouble() throws IOException {
        read(8);
        return ByteOrderValues.getDouble(buf, byteOrder);
    }

    private void read(int len) throws IOException {
        // readNBytes blocks until len bytes arrive or the stream ends, so a short count means the
        // stream ended partway through a value.
        if (stream.readNBytes(buf, 0, len) < len) {
            throw new EOFException("流已读完");
        }
    }
}
