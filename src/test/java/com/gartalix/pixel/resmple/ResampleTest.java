package com.gartalix.pixel.resmple;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ResampleTest {

    // channel c of a pixel holds its row value + 10 * c; output pixel d samples source position d * numSrc / numDst
    static int[] run(Fn1DResamplingFunction fn, int[] row, int numDst, int bytes) {
        ByteBuffer src = ByteBuffer.allocate(row.length * bytes), dst = ByteBuffer.allocate(numDst * bytes + 2);
        for (int i = 0; i < row.length; i++)
            for (int c = 0; c < bytes; c++)
                src.put(i * bytes + c, (byte) (row[i] + 10 * c));
        fn.resampling(dst, 2, numDst, bytes, src, 0, row.length, bytes, bytes);
        int[] out = new int[numDst];
        for (int d = 0; d < numDst; d++) {
            out[d] = dst.get(2 + d * bytes) & 0xFF;
            for (int c = 1; c < bytes; c++)
                assertEquals(out[d] + 10 * c, dst.get(2 + d * bytes + c) & 0xFF);
        }
        return out;
    }

    @Test
    void bilinear() {
        for (int bytes : new int[] { 1, 3, 4 }) {
            // past the last source pixel the last one is copied
            assertArrayEquals(new int[] { 0, 50, 100, 150, 200, 200 }, run(Resample1DBilinear.INSTANCE, new int[] { 0, 100, 200 }, 6, bytes));
            assertArrayEquals(new int[] { 0, 60, 120, 180 }, run(Resample1DBilinear.INSTANCE, new int[] { 0, 40, 80, 120, 160, 200 }, 4, bytes));
        }
    }

    @Test
    void bicubic() {
        for (int bytes : new int[] { 1, 3, 4 }) {
            // whole positions give the source pixel; where all four taps lie in the row (source
            // positions 1 to 3) the cubic keeps a ramp a ramp
            int[] out = run(Resample1DBicubic.INSTANCE, new int[] { 0, 40, 80, 120, 160 }, 20, bytes);
            for (int d = 0; d <= 16; d++)
                if (d % 4 == 0 || d >= 4 && d < 12)
                    assertEquals(10 * d, out[d]);
            assertArrayEquals(new int[] { 0, 60, 120, 180 }, run(Resample1DBicubic.INSTANCE, new int[] { 0, 30, 60, 90, 120, 150, 180, 210 }, 4, bytes));
        }
    }
}
