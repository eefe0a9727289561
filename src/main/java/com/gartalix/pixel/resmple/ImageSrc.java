/*
 * Holds a pixel buffer with its width, height and bytes per pixel; the constructor keeps the given
 * buffer reference, so the getter returns that same buffer and changes made through either are
 * shared.
 */
package com.gartalix.pixel.resmple;

import java.nio.ByteBuffer;

/**
 * 图像数据：像素缓冲区及其宽、高和每像素字节数。
 */
public class ImageSrc {

    int width;
    int height;
    int numBytesPerPixel;
    ByteBuffer dstBuffer;

    public ImageSrc(ByteBuffer dstBuffer, int width, int height, int numBytesPerPixel) {
        this.width = width;
        this.height = height;
        this.dstBuffer = dstBuffer;
        this.numBytesPerPixel = numBytesPerPixel;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getDstBuffer() {
        return dstBuffer;
    }

    public int getNumBytesPerPixel() {
        return numBytesPerPixel;
    }


}
