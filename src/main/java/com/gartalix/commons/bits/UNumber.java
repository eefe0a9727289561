/*
 * Reads single bytes from a ByteBuffer as unsigned values.
 */
package com.gartalix.commons.bits;

import java.nio.ByteBuffer;

/**
 * 无符号数读取
 */
public class UNumber {

    /**
     * buffer中index处的字节,作为0..255
     */
    public static int getUint8(ByteBuffer buffer, int index) {
        // The mask drops sign extension, so byte -1 reads as 255; the absolute get leaves the
        // buffer position unchanged.
        return buffer.get(index) & 0xFF;
    }
}
