/*
 * Specializes the builder for bytes, with one byte per element, a zero shift and the byte-array
 * base offset for raw copies. It also adds per-byte get, set and append, which in direct mode find
 * a value's block by dividing its index by 1048576.
 */
package com.gartalix.commons.collection.builder;

import com.gartalix.commons.util.UnsafeFuntion;

public class ByteBuilder extends AbstractBuilder<byte[]> implements Builder<byte[]> {


  public ByteBuilder() {
  }

  public ByteBuilder(byte[] arr) {
    super(arr);
  }

  public ByteBuilder(int size) {
    super(size);
  }

  @Override
  public Builder<byte[]> append(byte[] arr) {
    // Copies the whole array, with offset 0 and end arr.length.
    return (ByteBuilder) super.append(arr, 0, arr.length);
  }

  @Override
  public ByteBuilder append(byte[] arr, int offset, int length) {
    return (ByteBuilder) super.append(arr, offset, length);
  }

  @Override
  byte[] createHeap(int size) {
    return new byte[size];
  }

  /**
   * Does not check the index against size. In direct mode the absolute get leaves the block's
   * position unchanged. Example: index 1048580 reads byte 4 of block 1.
   */
  public byte get(int index) {
    if (this.isDirect) {
      index = index * typeSize;
      int dataBlockIndex = index / directApplySize;
      int bindex = index % directApplySize;
      return this.directBufferArr.get(dataBlockIndex).get(bindex);
    } else {
      return this.heap[index];
    }

  }

  /**
   * Rejects indexes at or past size; the absolute put leaves the block position, and with it later
   * appends, unaffected.
   */
  public void set(int index, byte d) {
    if(index>=size){
      throw new RuntimeException("out of range");
    }
    if (this.isDirect) {
      index = index * typeSize;
      int dataBlockIndex = index / directApplySize;
      int bIndex = index % directApplySize;
      this.directBufferArr.get(dataBlockIndex).put(bIndex, d);
    } else {
      this.heap[index] = d;
    }
  }

  public ByteBuilder append(byte d) {
    if (this.size + 1 > this.capacity) {
      ensureCapacityInternal(1);
    }
    if (this.isDirect) {
      // The block is picked from size each time, so the relative put lands after bytes that bulk
      // appends wrote into it.
      this.currentDirectByteBuffer = this.directBufferArr.get(this.size / directApplySizeNum);
      this.currentDirectByteBuffer.put(d);
    } else {
      this.heap[this.size] = d;
    }
    this.size++;
    return this;
  }

  @Override
  protected long getHeapTypeOffset() {
    return UnsafeFuntion.byteArrayOffset;
  }

  @Override
  protected int getHeapTypeOff() {
    return 0;
  }

  @Override
  protected int getHeapSize(byte[] heap) {
    return heap.length;
  }

  @Override
  int getTypeSize() {
    return 1;
  }

  @Override
  public Builder appendRange(byte[] arr, int offset, int length) {
    return append(arr,offset,length);
  }
}
