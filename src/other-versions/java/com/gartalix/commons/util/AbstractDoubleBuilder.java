/*
 * Builds a growable sequence of doubles held in a plain array until growth would pass 1 MiB, then
 * in a list of 1 MiB direct ByteBuffers of 131072 doubles each. Appends call
 * ensureCapacityInternal, which grows the array in rising steps, moves the data into blocks with
 * toDirect, or adds blocks with expansionInDirect. size counts values written and capacity the
 * values that fit; isDirect selects the storage that get, set, append and trimToSize use.
 * Subclasses supply the byte order and putArrIntoDirectByteBuffer, which writes values into one
 * block; reset frees the blocks and starts over in array mode.
 */
package com.gartalix.commons.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import sun.nio.ch.DirectBuffer;

abstract public class AbstractDoubleBuilder extends AbstractBuilder implements DoubleBuilder {
  // 初始字节数
  final protected int beginSize = 1024 * 2;
  protected int expansionHeapTimes = 1;//扩展次数
  private final int directApplySize = 1024 * 1024;
  protected double[] heap;
  protected int capacity;
  protected int size;
  private Boolean isDirect = false;
  final protected int typeSize = Double.BYTES;
  /**
   * Doubles per block: 1048576 / 8 = 131072.
   */
  final protected int directApplySizeNum = directApplySize / typeSize;


  abstract public ByteOrder order();

  public AbstractDoubleBuilder() {
    this.capacity = beginSize / typeSize;
    heap = new double[capacity];
  }

  public AbstractDoubleBuilder(double[] arr) {
    this();
    this.append(arr);
  }

  public AbstractDoubleBuilder(int size) {
    this.capacity = size;
    // Requests below 131072 doubles get an array of exactly that size; larger ones get as many
    // 1 MiB direct blocks as size needs, and capacity counts whole blocks.
    if (directApplySizeNum > size) {//小于一个内存块
      heap = new double[size];
    } else {//直接存储
      isDirect = true;
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      directBufferArr = new ArrayList(1);
      directBufferArr.add(newBuffer);
      currentDirectByteBuffer = newBuffer;
      // Adds blocks until capacity reaches size, e.g. 200000 gives two blocks and capacity 262144.
      for (capacity = directApplySizeNum; capacity < size; capacity += directApplySizeNum) {
        directBufferArr.add(ByteBuffer.allocateDirect(directApplySize));
      }
    }
  }

  /**
   * Releases a direct buffer's native memory at once via its cleaner; non-direct buffers are
   * skipped.
   */
  private void clean(ByteBuffer byteBuffer) {
    if (byteBuffer.isDirect()) {
      DirectBuffer db = (DirectBuffer) byteBuffer;
      db.cleaner().clean();
    }
  }

  public Boolean isDirect() {
    return this.isDirect;
  }

  public int size() {
    return size;
  }

  //扩容
  private void expansionInHeap(int arrSize) {
    // Example: capacity 256, first step, one more value: applySize 256 > 1, so 512; the second
    // step adds 512, giving 1024.
    int applySize = beginSize * expansionHeapTimes / typeSize;
    expansionHeapTimes++;
    int newSize = applySize > arrSize ? capacity + applySize : arrSize + arrSize % applySize + capacity;
    double[] newHeap = new double[newSize];
    System.arraycopy(heap, 0, newHeap, 0, size);
    heap = newHeap;
    capacity = newSize;
  }

  //扩容
  private void expansionInDirect(int size) {
    // trimToSize cut the last block to the values in it; it takes its full 1 MiB back first.
    ByteBuffer last = directBufferArr.get(directBufferArr.size() - 1);
    if (last.capacity() < directApplySize) {
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      last.flip();
      newBuffer.put(last);
      clean(last);
      directBufferArr.set(directBufferArr.size() - 1, newBuffer);
      capacity = directBufferArr.size() * directApplySizeNum;
    }
    // Blocks are added even after a restore. A request over 131072 adds size / 131072 + 1 blocks,
    // e.g. 200000 adds 2; a smaller one adds one block and makes it current.
    if (size > directApplySizeNum) {
      int times = size / directApplySizeNum + 1;
      int newCapacity = directApplySizeNum * times;
      while (times-- > 0) {
        ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
        directBufferArr.add(newBuffer);
      }
      capacity = capacity + newCapacity;
    } else {
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      directBufferArr.add(newBuffer);
      currentDirectByteBuffer = newBuffer;
      capacity = capacity + directApplySizeNum;
    }
  }

  protected ArrayList<ByteBuffer> directBufferArr;
  protected ByteBuffer currentDirectByteBuffer;

  protected ByteBuffer getByteBuffer(int index) {
    // index is a byte offset: byte 1048584 is in block 1.
    index = index / directApplySize;
    return directBufferArr.get(index);
  }

  private void toDirect(int size) {
    isDirect = true;
    int newSize = directApplySize;
    directBufferArr = new ArrayList<>();
    // Example: capacity 131000 plus 100 values is 1048800 bytes, over 1 MiB, so times = 2 and
    // capacity becomes 262144; capacity 130000 plus 500 is 1044000 bytes and takes the
    // single-block branch.
    if ((size + capacity) * typeSize > directApplySize) {
      int times = (size + capacity) * typeSize / directApplySize + 1;
      int copyDone = 0;
      int newCapacity = (directApplySize / typeSize) * times;
      while (times-- > 0) {
        ByteBuffer b = ByteBuffer.allocateDirect(directApplySize);
        directBufferArr.add(b);
        int directByteBufferSize = directApplySize / typeSize;
        // Only blocks that start before size receive array data; the rest stay empty for later
        // appends.
        if (copyDone < this.size) {
          if (this.size > directByteBufferSize) {
            putArrIntoDirectByteBuffer(b, heap, copyDone, directByteBufferSize);
          } else {
            //和heap数组长度比较
            if ((heap.length - copyDone) != 0) {
              putArrIntoDirectByteBuffer(b, heap, copyDone, this.size - copyDone);
            }

            currentDirectByteBuffer = b;
          }
        }
        // copyDone moves by a whole block each turn, so it is the value index where the next block
        // starts.
        copyDone = copyDone + directByteBufferSize;
      }
      this.capacity = newCapacity;
    } else {
      // Single block: capacity 131072 and all size values are copied into it.
      capacity = directApplySize / typeSize;
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      directBufferArr.add(newBuffer);
      currentDirectByteBuffer = newBuffer;
      capacity = newSize / typeSize;
      putArrIntoDirectByteBuffer(newBuffer, heap, 0, this.size);
    }
  }

  //注意： 并未修改currentDirectByteBuffer 和directBufferArr
  protected abstract void putArrIntoDirectByteBuffer(ByteBuffer byteBuffer, Object array, int offset, int length);

  public void trimToSize() {
    if (!isDirect) {
      double[] newHeap = new double[size];
      System.arraycopy(heap, 0, newHeap, 0, size);
      heap = newHeap;
      capacity = size;
    } else {
      // flip sets the limit to the written position, so only written bytes go into the exact-size
      // replacement, which takes the slot of the block holding the last value; the empty blocks
      // after it are freed, so capacity is size.
      int current = Math.max(size - 1, 0) / directApplySizeNum;
      currentDirectByteBuffer = directBufferArr.get(current);
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(currentDirectByteBuffer.position());
      currentDirectByteBuffer.flip();
      newBuffer.put(currentDirectByteBuffer);
      DirectBuffer db = (DirectBuffer) currentDirectByteBuffer;
      db.cleaner().clean();
      directBufferArr.set(current, newBuffer);
      currentDirectByteBuffer = newBuffer;
      while (directBufferArr.size() > current + 1) {
        clean(directBufferArr.remove(current + 1));
      }
      capacity = size;
    }
  }

  public double get(int index) {
    if (isDirect) {
      index = index * typeSize;//修正后的index
      int dataBlockIndex;
      int dbbIndex;//DirectByteBffer内index
      // With one block the byte index is used whole, which matches the general split for any index
      // under 131072.
      if (directBufferArr.size() == 1) {//只有一个DirectByteBffer
        dataBlockIndex = 0;
        dbbIndex = index;
      } else {
        // Example: value 131073 is byte 1048584, so block 1 at offset 8.
        dataBlockIndex = index / directApplySize;
        dbbIndex = index % directApplySize;
      }
      // getDouble with an offset reads absolutely and leaves the block's position alone, so later
      // appends are unaffected.
      return directBufferArr.get(dataBlockIndex).getDouble(dbbIndex);
    }
    return heap[index];
  }

  public DoubleBuilder append(double d) {
    // Grows by one value only when full.
    if (size + 1 > capacity) {
      this.ensureCapacityInternal(1);
    }
    if (isDirect) {
      // Picks the block for slot size; the relative putDouble writes at that block's position and
      // advances it by 8 bytes, so each position must track how much its block holds.
      currentDirectByteBuffer = directBufferArr.get(size / directApplySizeNum);
      currentDirectByteBuffer.putDouble(d);
    } else {
      heap[size] = d;
    }
    size++;
    return this;
  }

  public void set(int index, double d) {
    // Only indexes below size are accepted, so an unwritten slot cannot be set.
    if (index >= size) {
      throw new RuntimeException("out of range");
    }
    if (isDirect) {
      index = index * typeSize;//修正后的index
      int dataBlockIndex = index / directApplySize;
      int dbbIndex = index % directApplySize;
      // The absolute putDouble overwrites in place and does not move the position that appends
      // use.
      directBufferArr.get(dataBlockIndex).putDouble(dbbIndex, d);
    } else {
      heap[index] = d;
    }
  }

  /**
   * Has no body; direct blocks are released by reset, or in part by trimToSize.
   */
  public void destroy() {
  }

  private void ensureCapacityInternal(int size) {
    if (isDirect == false) {
      // Example: capacity 256 and one more value: 257 * 8 + 2048 = 4104 bytes, under 1 MiB, so the
      // array grows; the step term 2048 * times makes the switch come earlier as steps pile up.
      if ((capacity + size) * typeSize + beginSize * expansionHeapTimes > directApplySize) {
        toDirect(size);
      } else {
        this.expansionInHeap(size);
      }
    } else {
      this.expansionInDirect(size);
    }
  }

  public DoubleBuilder append(double[] arr) {
    // Copies the whole array through the range form with offset 0.
    this.append(arr, 0, arr.length);
    return this;
  }

  public DoubleBuilder append(double[] arr, int offset, int length) {
    if (arr == null) {
      return this;
    }
    // Here length works as an end index: length - offset values are copied, starting at
    // arr[offset]. Growth also happens when the values would exactly fill capacity.
    if (capacity <= (length - offset + size)) {
      this.ensureCapacityInternal(length - offset);
    }
    if (isDirect) {
      //需要copy的块
      int beginBlockIndex = size / directApplySizeNum;
      //在第一块可以插入的位置
      int beginSubIndex = size % directApplySizeNum;
      /*
       * 末尾块索引；注意是用 不包含+1
       * 按最末尾元素所在块算, 恰好和块边界一致时不多取一块
       */
      int endBlockIndex = (size + length - offset - 1) / directApplySizeNum + 1;

      // Example: size 131000 and 100 new values start in block 0 at slot 131000, and the end block
      // is 131099 / 131072 + 1 = 2, so block 0 takes 72 values and block 1 the other 28.
      int copyDone = 0;

      for (int i = beginBlockIndex; i < endBlockIndex; i++) {

        //当扩容是至少会有一个空DirectByteBuffer
        int copyLength = directApplySizeNum;
        ByteBuffer dbb = null;
        try {
          dbb = directBufferArr.get(i);
        } catch (Exception e) {
          e.printStackTrace();
        }

        //第一个块
        if (i == beginBlockIndex) copyLength = directApplySizeNum - beginSubIndex;
        //最后一个块
        if (i == (endBlockIndex - 1)) copyLength = length - offset - copyDone;

        // The source index is offset + copyDone, so each block gets the next slice of the range.
        this.putArrIntoDirectByteBuffer(dbb, arr, offset + copyDone, copyLength);

        copyDone += copyLength;
      }
    } else {
      // Array mode copies the whole range after the last value in one step.
      System.arraycopy(arr, offset, heap, size, length - offset);
    }
    size = size + length - offset;
    return this;
  }

  public DoubleBuilder delete(int start, int end) {
    throw new RuntimeException("没有实现");
  }

  public DoubleBuilder deleteAt(int index) {
    throw new RuntimeException("没有实现");
  }

  static void checkBounds(int off, int len, int size) {
    // Negative when any bound fails, including an off + len that overflowed int.
    if ((off | len | (off + len) | (size - (off + len))) < 0)
      throw new IndexOutOfBoundsException();
  }

  /**
   * Shows class name, size and capacity only, not the values.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getName());
    sb.append("[");
    sb.append("size=");
    sb.append(this.size);
    sb.append(" cap=");
    sb.append(this.capacity);
    sb.append("]");
    return sb.toString();
  }

  public double[] toArray() {
    if (isDirect) {
      throw new RuntimeException("暂时不支持");
    }
    // Returns the live array itself, not a copy; its length is capacity, slots past size hold 0.0,
    // and writes through it change the builder.
    return heap;
  }

  @Override
  public void reset() {
    // Frees all direct blocks and returns to array mode with size zero and a fresh starting array.
    size = 0;
    // expansionHeapTimes is kept, so later array growth resumes with the larger steps.
    capacity = beginSize / typeSize;
    heap = new double[capacity];
    if (isDirect) {
      for (ByteBuffer bf : directBufferArr) {
        clean(bf);
      }
      directBufferArr = new ArrayList<>();
      isDirect = false;
    }
  }
}
