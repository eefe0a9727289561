/*
 * Resamples one line of pixels with a cubic convolution kernel. For each output pixel it maps back
 * to a fractional source position, weights up to four nearby source pixels with getBicubicWeight,
 * and divides by the sum of the weights. Channels are handled by byte position, and the source
 * position is tracked with integer arithmetic.
 */
package com.gartalix.pixel.resmple;

import com.gartalix.commons.bits.UNumber;

import java.nio.ByteBuffer;

/**
 * 函数定义：重采样过程。
 * 一维双三次插值：取目标位置附近的源像素，按立方权重函数加权求和并归一化。
 */
public class Resample1DBicubic implements Fn1DResamplingFunction {
    /**
     * Holds no per-call state, so this one instance can be reused.
     */
    public static final Resample1DBicubic INSTANCE = new Resample1DBicubic();

    /**
     * With B = 0 and C = 0.5 the kernel is the Catmull-Rom cubic: weight 1 at distance 0, weight 0
     * at distances 1 and 2, and small negative lobes between 1 and 2.
     */
    static final double B = 0.0;
    static final double C = 0.5;
    static final byte b0 = 0;

    /**
     * 双三次权重计算函数：
     * 在图像处理中立方函数是二参数系列分段函数
     */
    double getBicubicWeight(double x) {
        // The kernel is symmetric, so only the distance matters. Example: distance 0.5 gives
        // (9·0.125 − 15·0.25 + 6)/6 = 0.5625 and distance 1.5 gives −0.0625, so taps at −1.5,
        // −0.5, 0.5 and 1.5 sum to 1.
        x = Math.abs(x);
        double x2, x3;
        if (x < 1.0) {
            x2 = x * x;
            x3 = x2 * x;
            return ((12.0 - 9.0 * B - 6.0 * C) * x3
                    + (-18.0 + 12.0 * B + 6.0 * C) * x2
                    + (6.0 - 2.0 * B)) / 6.0;
        } else if (x < 2.0) {
            return ((-B - 6.0 * C) * x * x * x
                    + (6.0 * B + 30.0 * C) * x * x
                    + (-12.0 * B - 48.0 * C) * x
                    + (8.0 * B + 24.0 * C)) / 6.0;
        } else {
            // Distances of 2 or more contribute nothing, which is why the tap window spans at most
            // four pixels.
            return 0.0f;
        }
    }

    @Override
    public void resampling(ByteBuffer dstBuffer,
                           int dstInitialOffset,
                           int numDstPixels,
                           int dstPixelStride,
                           ByteBuffer srcBuffer,
                           int srcInitialOffset,
                           int numSrcPixels,
                           int srcPixelStride,
                           int numBytesPerPixel){
        // Source pixel index.
        int srcPixelIndex;

        // Source pixel weight.
        double srcPixelWeight;
        // Floor of src location.
        int srcPixelIndexInRun;

        // Accumulator.
        double accumulator3 = 0.0;
        double accumulator2 = 0.0;
        double accumulator1 = 0.0;
        double accumulator0 = 0.0;

        // Total weight for normalizing.
        double totalWeight;

        // Initialize destination offset.
        int dstPixelOffsetInBuffer = dstInitialOffset;

        // Initialize running error term.
        int accumulator = 0;

        // Initialize source initial offset.
        int srcPixelOffsetInBuffer;

        int firstSrcPixelIndex;
        int lastSrcPixelIndex;

        // Loop over output pixels.
        for (int dstPixelIndex = 0; dstPixelIndex < numDstPixels; dstPixelIndex++) {
            // Find current src location. Use the simple Bresenham
            // algorithm to conservatively track it.
            srcPixelIndexInRun = accumulator / numDstPixels;

            srcPixelIndex = srcPixelIndexInRun;

            // Taps run from floor − 1 to floor + 2, clamped to the source range, so at an edge
            // fewer than four taps remain and their weights no longer sum to 1. Example: with 4
            // source and 8 destination pixels, index 3 gives position 1.5 and taps 0 to 3.
            firstSrcPixelIndex = Math.max(srcPixelIndex - 1, 0);
            lastSrcPixelIndex = Math.min(srcPixelIndex + 2, numSrcPixels - 1);

            // Initialize pixel accumulator.
            accumulator3 = 0.0;
            accumulator2 = 0.0;
            accumulator1 = 0.0;
            accumulator0 = 0.0;
            totalWeight = 0;

            srcPixelOffsetInBuffer = firstSrcPixelIndex * srcPixelStride + srcInitialOffset;

            // Loop over sources.
            for (int srcPixelIndexInRun2 = firstSrcPixelIndex;
                 srcPixelIndexInRun2 <= lastSrcPixelIndex;
                 srcPixelIndexInRun2++) {
                // The distance is measured from the exact fractional position, not from the floor.
                srcPixelWeight = getBicubicWeight(srcPixelIndexInRun2 - (double) accumulator / numDstPixels);

                // Cases fall through: 4 bytes reads offsets 3 to 0, 3 bytes reads offsets 2 to 0,
                // 1 byte reads offset 0, and any other size reads nothing.
                switch (numBytesPerPixel) {
                    case 4:
                        accumulator3 += srcPixelWeight * UNumber.getUint8(srcBuffer, srcPixelOffsetInBuffer + 3);
                    case 3:
                        accumulator2 += srcPixelWeight * UNumber.getUint8(srcBuffer, srcPixelOffsetInBuffer + 2);
                        accumulator1 += srcPixelWeight * UNumber.getUint8(srcBuffer, srcPixelOffsetInBuffer + 1);
                    case 1:
                        accumulator0 += srcPixelWeight * UNumber.getUint8(srcBuffer, srcPixelOffsetInBuffer + 0);
                    default:
                        break;
                }

                totalWeight += srcPixelWeight;
                srcPixelOffsetInBuffer += srcPixelStride;
            }

            // Dividing by the summed weight restores unit gain when edge clamping has dropped
            // taps; a sum of zero or less writes zero bytes instead.
            if (totalWeight > 0) {
                switch (numBytesPerPixel) {
                    case 4:
                        dstBuffer.put(dstPixelOffsetInBuffer + 3,
                                (byte) (accumulator3 / totalWeight));
                    case 3:
                        dstBuffer.put(dstPixelOffsetInBuffer + 2,
                                (byte) (accumulator2 / totalWeight));
                        dstBuffer.put(dstPixelOffsetInBuffer + 1,
                                (byte) (accumulator1 / totalWeight));
                        dstBuffer.put(dstPixelOffsetInBuffer + 0,
                                (byte) (accumulator0 / totalWeight));
                        break;
                    case 1:
                        dstBuffer.put(dstPixelOffsetInBuffer, (byte) (accumulator0 / totalWeight));
                        break;
                    default:
                        break;
                }
            } else {
                switch (numBytesPerPixel) {
                    case 4:
                        dstBuffer.put(dstPixelOffsetInBuffer + 3, b0);
                    case 3:
                        dstBuffer.put(dstPixelOffsetInBuffer + 2, b0);
                        dstBuffer.put(dstPixelOffsetInBuffer + 1, b0);
                        dstBuffer.put(dstPixelOffsetInBuffer + 0, b0);
                        break;
                    case 1:
                        dstBuffer.put(dstPixelOffsetInBuffer, b0);
                        break;
                    default:
                        break;
                }
            }

            // Move to the next destination location.
            dstPixelOffsetInBuffer += dstPixelStride;

            // Update the sampled location error.
            accumulator += numSrcPixels;
        }
    }
}
