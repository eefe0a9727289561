/*
 * Resamples one line of pixels by linear interpolation between the two source pixels on either
 * side of each output pixel's mapped position, using integer weights only. When that position's
 * floor is the last source pixel, the pixel is copied as is. The dstInitialOffset parameter itself
 * serves as the moving write cursor.
 */
package com.gartalix.pixel.resmple;

import com.gartalix.commons.bits.UNumber;

import java.nio.ByteBuffer;

/**
 * 函数定义：重采样过程 。
 * 一维双线性插值：目标像素由相邻的两个源像素按距离加权计算得到。
 */
public class Resample1DBilinear implements Fn1DResamplingFunction {

    /**
     * Stateless, so the shared instance can be reused across calls.
     */
    public static final Resample1DBilinear INSTANCE = new Resample1DBilinear();


    @Override
    public void resampling(ByteBuffer dstBuffer,
                           int dstInitialOffset,
                           int numDstPixels,
                           int dstPixelStride,
                           ByteBuffer srcBuffer,
                           int srcInitialOffset,
                           int numSrcPixels,
                           int srcPixelStride,
                           int numBytesPerPixel) {
        // Source pixel index.
        int srcPixelIndexInRun;
        int srcPixelIndex1;
        int srcPixelIndex2;
        int weight1;
        int weight2;
        // Calc accumulator.
        int accumulator = 0;
        for (int dstPixelIndex = 0; dstPixelIndex < numDstPixels; dstPixelIndex++) {
            // accumulator equals dstPixelIndex · numSrcPixels, so this is the floor of the source
            // position dstPixelIndex · numSrcPixels / numDstPixels, and the product must fit in an
            // int.
            srcPixelIndexInRun = accumulator / numDstPixels;

            // we compute output linearly via two neighbouring input pixels (p & p+1).
            // Get pixel index at position p.
            srcPixelIndex1 = srcPixelIndexInRun * srcPixelStride + srcInitialOffset;

            // Get pixel index at position p+1.
            if (srcPixelIndexInRun >= numSrcPixels - 1) {
                // Position p+1 is past the last source pixel: copy source pixel p.
                switch (numBytesPerPixel) {
                    case 4:
                        // The edge copy moves raw bytes, and the cases fall through: 4 bytes
                        // copies offsets 3 to 0, 3 bytes copies offsets 2 to 0, 1 byte copies
                        // offset 0, and any other size copies nothing.
                        dstBuffer.put(dstInitialOffset + 3, srcBuffer.get(srcPixelIndex1 + 3));
                    case 3:
                        dstBuffer.put(dstInitialOffset + 2, srcBuffer.get(srcPixelIndex1 + 2));
                        dstBuffer.put(dstInitialOffset + 1, srcBuffer.get(srcPixelIndex1 + 1));
                    case 1:
                        dstBuffer.put(dstInitialOffset, srcBuffer.get(srcPixelIndex1));
                    default:
                        break;
                }
            } else {
                // get srcPixelIndex2
                srcPixelIndex2 = (srcPixelIndexInRun + 1) * srcPixelStride + srcInitialOffset;

                // Use two sources, weighting them by distance to them.
                weight1 = numDstPixels - (accumulator - srcPixelIndexInRun * numDstPixels); // floor p + 1 - x
                weight2 = (accumulator - srcPixelIndexInRun * numDstPixels); // x - floor p
                switch (numBytesPerPixel) {
                    case 4:
                        dstBuffer.put(
                                dstInitialOffset + 3,
                                (byte) ((UNumber.getUint8(srcBuffer, srcPixelIndex1 + 3) * weight1 +
                                        UNumber.getUint8(srcBuffer, srcPixelIndex2 + 3) * weight2) /
                                        numDstPixels));
                    case 3:
                        dstBuffer.put(
                                dstInitialOffset + 2,
                                (byte) ((UNumber.getUint8(srcBuffer, srcPixelIndex1 + 2) * weight1 +
                                        UNumber.getUint8(srcBuffer, srcPixelIndex2 + 2) * weight2) /
                                        numDstPixels));
                        dstBuffer.put(
                                dstInitialOffset + 1,
                                (byte) ((UNumber.getUint8(srcBuffer, srcPixelIndex1 + 1) * weight1 +
                                        UNumber.getUint8(srcBuffer, srcPixelIndex2 + 1) * weight2) /
                                        numDstPixels));
                    case 1:
                        dstBuffer.put(
                                dstInitialOffset,
                                (byte) ((UNumber.getUint8(srcBuffer, srcPixelIndex1) * weight1 +
                                        UNumber.getUint8(srcBuffer, srcPixelIndex2) * weight2) /
                                        numDstPixels));
                    default:
                        break;
                }
            }

            // Move to the next destination location.
            dstInitialOffset += dstPixelStride;

            // Update the sampled location error.

            accumulator += numSrcPixels;
        }

    }
}
