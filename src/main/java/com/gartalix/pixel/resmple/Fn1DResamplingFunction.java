/*
 * Defines one-dimensional resampling of a run of pixels from a source buffer into a destination
 * buffer.
 */
package com.gartalix.pixel.resmple;

import java.nio.ByteBuffer;

/**
 * 函数定义：重采样过程。
 * 该函数定义在经过仿射变换后的变换后，根据目标像素位置反算原始像素后的重采样函数定义，
 * 常见的附值计算 RestNearest :最近相邻 ,Bilinear:双线性插值,Bicubic:双三次插值 等
 */
public interface Fn1DResamplingFunction {
    /**
     * Offsets and strides are byte positions within each buffer, and numBytesPerPixel gives the
     * channel count of each pixel.
     */
    void resampling(
            ByteBuffer dstBuffer,
            int dstInitialOffset,
            int numDstPixels,
            int dstPixelStride,
            ByteBuffer srcBuffer,
            int srcInitialOffset,
            int numSrcPixels,
            int srcPixelStride,
            int numBytesPerPixel);
}
