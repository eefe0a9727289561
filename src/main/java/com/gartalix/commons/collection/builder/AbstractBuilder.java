/*
 * Accumulates primitive values of one array type by appending, first in a growing heap array and,
 * once a growth would pass 1 MiB, in a list of 1 MiB direct ByteBuffer blocks. Subclasses supply
 * the array type through createHeap, getTypeSize, getHeapSize and the two offset hooks used for
 * raw copies. append checks capacity and calls ensureCapacityInternal, which either grows the heap
 * or switches to direct mode through toDirect. It then copies with System.arraycopy, or block by
 * block through putArrIntoDirectByteBuffer. size counts elements written, capacity counts elements
 * available, and isDirect decides which storage every other method reads.
 */
package com.gartalix.commons.collection.builder;

import com.gartalix.commons.util.UnsafeFuntion;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import sun.nio.ch.DirectBuffer;

public abstract class AbstractBuilder<HEAP_TYPE> {
  //开始保存的大小
  protected final int beginSize = 1024 * 2;
  /**
   * Multiplier for the next heap growth step; expansionInHeap uses beginSize*expansionHeapTimes
   * bytes' worth and then increments it, so steps are 2 KiB, 4 KiB, 6 KiB and so on.
   */
  protected int expansionHeapTimes = 1;
  //申请1M就存到Direct中
  protected final int directApplySize = 1024 * 1024;

  //扩容只能到1M
  protected HEAP_TYPE heap;

  /**
   * Elements the current storage can hold; in direct mode a whole number of blocks, except after
   * trimToSize.
   */
  protected int capacity;
  /**
   * Elements appended so far, which is also the index the next element goes to.
   */
  protected int size;
  protected Boolean isDirect = false;
  protected int typeSize = 0;
  /**
   * Elements per 1 MiB direct block, 1048576 for bytes.
   */
  protected int directApplySizeNum;
  /**
   * Direct blocks in order; element i lives in block i / directApplySizeNum.
   */
  protected ArrayList<ByteBuffer> directBufferArr;
  /**
   * Block that the single-element append writes into; set whenever blocks are created or chosen.
   */
  protected ByteBuffer currentDirectByteBuffer = null;

  private final static ByteOrder nativeOrder = ByteOrder.nativeOrder();

  /**
   * Returns a new array of the subclass's element type holding heapSize elements.
   */
  abstract HEAP_TYPE createHeap(int heapSize);

  /**
   * Starts in heap mode with beginSize bytes' worth of elements, 2048 for bytes.
   */
  public AbstractBuilder() {
    typeSize = getTypeSize();
    this.capacity = beginSize / typeSize;
    this.heap = createHeap(this.capacity);
    directApplySizeNum = directApplySize / typeSize;
  }

  /**
   * Bytes per element; the constructors divide by it, so it must be positive.
   */
  abstract int getTypeSize();

  /**
   * Starts from the default heap and appends the whole array, so a large array can put the builder
   * into direct mode at once.
   */
  public AbstractBuilder(HEAP_TYPE arr) {
    this();
    this.append(arr, 0, getHeapSize(arr));
  }

  public AbstractBuilder(int size) {
    typeSize = getTypeSize();
    directApplySizeNum = directApplySize / typeSize;
    this.capacity = size;
    // Requests of at least one block's worth of elements go straight to as many 1 MiB direct
    // blocks as size needs, and capacity counts whole blocks.
    if (this.directApplySizeNum > size) {
      this.heap = createHeap(size);
    } else {
      isDirect = true;
      this.directBufferArr = new ArrayList<>();
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      this.directBufferArr.add(newBuffer);
      this.currentDirectByteBuffer = newBuffer;
      // Example for bytes: size 3000000 gives three blocks and capacity 3145728, while size stays
      // 0.
      for (this.capacity = directApplySizeNum; this.capacity < size; this.capacity += directApplySizeNum) {
        this.directBufferArr.add(ByteBuffer.allocateDirect(directApplySize));
      }
    }
  }

  /**
   * Releases a direct buffer's native memory at once through its cleaner instead of waiting for
   * garbage collection; the buffer must not be touched afterwards.
   */
  private void clean(ByteBuffer byteBuffer) {
    if (byteBuffer.isDirect()) {
      sun.nio.ch.DirectBuffer db = (sun.nio.ch.DirectBuffer) byteBuffer;
      db.cleaner().clean();
    }

  }

  public Boolean isDirect() {
    return isDirect;
  }

  public int size() {
    return size;
  }

  /**
   * Grows the array so arrSize more elements fit, keeping the first size elements. Example for
   * bytes on the first growth with capacity 2048: arrSize 100 gives 2048+2048 = 4096, and arrSize
   * 3000 gives 3000 + 3000%2048 + 2048 = 6000.
   */
  private void expansionInHeap(int arrSize) {
    int applySize = beginSize * expansionHeapTimes / typeSize;
    expansionHeapTimes++;
    int newSize;
    if (applySize > arrSize) {
      newSize = this.capacity + applySize;
    } else {
      newSize = arrSize + arrSize % applySize + this.capacity;
    }
    HEAP_TYPE newHeap = createHeap(newSize);
    System.arraycopy(this.heap, 0, newHeap, 0, this.size);
    this.heap = newHeap;
    this.capacity = newSize;
  }

  /**
   * Adds 1 MiB blocks for size more elements: one block when size fits in one, otherwise size /
   * directApplySizeNum + 1 blocks.
   */
  private void expansionInDirect(int size) {
    // A block shortened by trimToSize is the last one; it first goes back to a full block.
    int last = this.directBufferArr.size() - 1;
    ByteBuffer lastBuffer = this.directBufferArr.get(last);
    if (lastBuffer.capacity() < directApplySize) {
      ByteBuffer fullBuffer = ByteBuffer.allocateDirect(directApplySize);
      lastBuffer.flip();
      fullBuffer.put(lastBuffer);
      this.clean(lastBuffer);
      this.directBufferArr.set(last, fullBuffer);
      // Capacity is recounted as whole blocks; if the refilled block alone gives room, no block is
      // added.
      this.capacity = this.directBufferArr.size() * directApplySizeNum;
      if (this.capacity >= this.size + size) {
        return;
      }
    }
    if (size > directApplySizeNum) {
      // Example for bytes: size 2500000 gives times 3, so three blocks are added and capacity
      // grows by 3*1048576.
      int times = (size / directApplySizeNum) + 1;
      int newCapacity = directApplySizeNum * times;
      while (times-- > 0) {
        ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
        this.directBufferArr.add(newBuffer);
      }
      this.capacity += newCapacity;
    } else {
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      this.directBufferArr.add(newBuffer);
      // The added block becomes the target for single-element appends.
      this.currentDirectByteBuffer = newBuffer;
      this.capacity = this.capacity + directApplySizeNum;
    }
  }

  /**
   * Takes a byte offset, not an element index, and returns the block containing it.
   */
  protected ByteBuffer getByteBuffer(int index) {
    index = index / directApplySize;
    return directBufferArr.get(index);
  }

  // 返回本机字节序
  public ByteOrder order() {
    return ByteOrder.nativeOrder();
  }

  /**
   * Only little-endian platforms are handled; any other native order throws.
   */
  protected void putArrIntoDirectByteBuffer(ByteBuffer buffer, Object arr, int offset, int length) {
    if (nativeOrder == ByteOrder.LITTLE_ENDIAN) {
      putArrIntoDirectByteBufferL(buffer, arr, offset, length);
    } else {
      throw new RuntimeException("暂时不支持大端");
    }
  }


  /**
   * Copies length elements of arr, starting at element offset, into the buffer at its position by
   * raw memory copy. It then advances the position, and throws BufferOverflowException when fewer
   * than length elements remain before the limit.
   */
  protected void putArrIntoDirectByteBufferL(ByteBuffer buffer, Object arr, int offset, int length) {
    if (!(buffer instanceof sun.nio.ch.DirectBuffer)) throw new RuntimeException("buffer必须是DirectBuffer");
    // Position and limit count bytes; dividing by typeSize turns them into element counts.
    int pos = buffer.position() / this.typeSize;
    int lim = buffer.limit() / this.typeSize;
    assert (pos <= lim);
    int rem = (pos <= lim ? lim - pos : 0);

    if (length > rem)
      throw new BufferOverflowException();


    DirectBuffer directBuffer = (DirectBuffer) buffer;
    // Shift turning an element count into a byte count, 0 for bytes.
    int off = getHeapTypeOff();
    long dstAddr = directBuffer.address() + ((long) pos << off);
    try {
      // order() returns the native order, so the second branch copies the elements as they are.
      if (order() != ByteOrder.nativeOrder())
        UnsafeFuntion.get().copyFromLongArray(arr, (long) offset << off, dstAddr, (long) length << off);
      else
        UnsafeFuntion.get().copyFromArray(arr, getHeapTypeOffset(), (long) offset << off, dstAddr, (long) length << off);
    } catch (Exception e) {
      throw new RuntimeException(e);

    }
    // Moving the position lets later copies and relative puts continue after these elements.
    buffer.position((pos + length) * this.typeSize);
  }

  /**
   * Offset of the first element inside an array object, passed to the raw copy.
   */
  abstract protected long getHeapTypeOffset();

  abstract protected int getHeapTypeOff();

  protected abstract int getHeapSize(HEAP_TYPE heapArr);

  /**
   * Switches to direct mode, allocating 1 MiB blocks for capacity plus size more elements and
   * copying the heap elements into them. Example for bytes: with capacity 6000 and a request of
   * 1048000, appendSize is 1054000, which gives two blocks and capacity 2097152.
   */
  private void toDirect(int size) {
    this.isDirect = true;
    this.directBufferArr = new ArrayList<>();
    int appendSize = (size + this.capacity) * typeSize;
    if (appendSize > directApplySize) {
      int times = (appendSize / directApplySize) + 1;
      int copyDone = 0;
      int newCapacity = (directApplySize / typeSize) * times;
      while (times-- > 0) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(directApplySize);
        this.directBufferArr.add(byteBuffer);
        int directByteBufferSize = directApplySize / typeSize;
        if (copyDone < this.size) {
          if (this.size > directByteBufferSize) {
            putArrIntoDirectByteBuffer(byteBuffer, this.heap, copyDone, directByteBufferSize);
          } else {
            int lastLen = getHeapSize(this.heap) - copyDone;
            if (lastLen != 0) {
              putArrIntoDirectByteBuffer(byteBuffer, this.heap, copyDone, this.size - copyDone);
            }
            this.currentDirectByteBuffer = byteBuffer;
          }
        }
        copyDone = copyDone + directByteBufferSize;
      }
      this.capacity = newCapacity;
    } else {
      // All of it fits in one block, so the heap elements go into it and it becomes the current
      // block.
      this.capacity = directApplySize / typeSize;
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      this.directBufferArr.add(newBuffer);
      this.currentDirectByteBuffer = newBuffer;
      this.capacity = directApplySize / typeSize;
      this.putArrIntoDirectByteBuffer(newBuffer, this.heap, 0, this.size);
    }
  }

  /**
   * On heap, shrinks the array to exactly size. In direct mode, the block the data ends in is
   * shrunk to its data, the blocks after it are freed, and capacity becomes size.
   */
  public void trimToSize() {
    if (!this.isDirect) {
      HEAP_TYPE newHeap = createHeap(this.size);
      System.arraycopy(this.heap, 0, newHeap, 0, this.size);
      this.heap = newHeap;
      this.capacity = this.size;
    } else {
      // The block holding the last value written; blocks after it hold nothing yet.
      int current = Math.max(this.size - 1, 0) / this.directApplySizeNum;
      this.currentDirectByteBuffer = this.directBufferArr.get(current);
      // The new block is exactly as large as the bytes written into the old one.
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(this.currentDirectByteBuffer.position());
      // flip makes just the written bytes readable, so put copies exactly those before the old
      // block is freed.
      this.currentDirectByteBuffer.flip();
      newBuffer.put(this.currentDirectByteBuffer);
      sun.nio.ch.DirectBuffer db = (sun.nio.ch.DirectBuffer) this.currentDirectByteBuffer;
      db.cleaner().clean();
      this.directBufferArr.set(current, newBuffer);
      this.currentDirectByteBuffer = newBuffer;
      while (this.directBufferArr.size() > current + 1) {
        this.clean(this.directBufferArr.remove(current + 1));
      }
      // The next append grows again, starting with the shortened block (expansionInDirect).
      this.capacity = this.size;
    }
  }


  /**
   * Frees every direct block's memory; in heap mode there is nothing to free.
   */
  public void destroy() {
    if (this.isDirect) {
      for (ByteBuffer bf : this.directBufferArr) {
        this.clean(bf);
      }
    }
  }

  /**
   * Makes room for size more elements. On heap, it moves to direct mode when capacity plus the
   * request plus the next growth step would pass 1 MiB. Example for bytes: 2048 + 1046000 + 2048 =
   * 1050096 > 1048576 calls toDirect.
   */
  protected void ensureCapacityInternal(int size) {
    if (!this.isDirect) {
      int bytes = (this.capacity + size) * typeSize;
      int bytesWithExpansion = bytes + beginSize * expansionHeapTimes;
      if (bytesWithExpansion > directApplySize) {
        this.toDirect(size);
      } else {
        expansionInHeap(size);
      }
    } else {
      this.expansionInDirect(size);
    }

  }


  /**
   * Appends elements of arr from offset, copying length - offset of them, so length acts as an end
   * index; a null arr is ignored. Growth is requested when the new total would reach capacity.
   */
  public AbstractBuilder<HEAP_TYPE> append(HEAP_TYPE arr, int offset, int length) {

    if (arr == null)
      return this;
    if (this.capacity <= (length - offset) + this.size) {
      ensureCapacityInternal(length - offset);
    }
    if (this.isDirect) {
      // Block and position inside it where the first new element goes.
      int beginBlockIndex = size / directApplySizeNum;
      int beginSubIndex = size % directApplySizeNum;
      // One past the block the last new element goes into.
      int endBlockIndex = ((length - offset) + size + directApplySizeNum - 1) / directApplySizeNum;
      int copyDone = 0;
      // The first block gets what remains after beginSubIndex, middle blocks a full block, the
      // last block the rest. Example for bytes: size 1048000 plus 1000 new uses blocks 0 and 1,
      // copying 576 then 424.
      for (int blockIndex = beginBlockIndex; blockIndex < endBlockIndex; blockIndex++) {
        int copyLength = directApplySizeNum;
        ByteBuffer dbb = null;
        try {
          dbb = this.directBufferArr.get(blockIndex);
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (blockIndex == beginBlockIndex) {
          copyLength = directApplySizeNum - beginSubIndex;
        }
        if (blockIndex == endBlockIndex - 1) {
          copyLength = length - offset - copyDone;
        }
        this.putArrIntoDirectByteBuffer(dbb, arr, offset + copyDone, copyLength);
        copyDone = copyDone + copyLength;
      }
    } else {
      System.arraycopy(arr, offset, this.heap, this.size, length - offset);
    }
    this.size = this.size + (length - offset);
    return this;
  }

  /**
   * Throws IndexOutOfBoundsException when off or len is negative, off+len overflows, or off+len
   * passes size; OR-ing the values is negative if any one is.
   */
  static void checkBounds(int off, int len, int size) {
    if ((off | len | (off + len) | (size - (off + len))) < 0)
      throw new IndexOutOfBoundsException();
  }


  /**
   * Example output: ...ByteBuilder[size=10 cap=2048].
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getName());
    sb.append("[size=");
    sb.append(this.size);
    sb.append(" cap=");
    sb.append(capacity);
    sb.append("]");
    return sb.toString();
  }

  public AbstractBuilder<HEAP_TYPE> delete(int start, int end) {
    throw new RuntimeException("没有实现");
  }

  public AbstractBuilder<HEAP_TYPE> deleteAt(int index) {
    throw new RuntimeException("没有实现");
  }

  /**
   * In heap mode returns the backing array itself, whose length is capacity rather than size.
   */
  public HEAP_TYPE toArray() {
    if (this.isDirect) {
      throw new RuntimeException("暂时不支持");
    }
    return heap;
  }

  /**
   * Frees the direct blocks and returns to heap mode with a fresh heap array of the default
   * capacity.
   */
  public void reset() {
    this.size = 0;
    this.capacity = beginSize / typeSize;
    this.heap = createHeap(this.capacity);
    if (this.isDirect) {
      for (ByteBuffer bf : this.directBufferArr) {
        this.clean(bf);
      }
      this.directBufferArr = new ArrayList<>();
      this.isDirect = false;
    }
  }

}
