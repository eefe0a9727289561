/*
 * Builds a char sequence that lives in a plain char array at first and moves into a list of fixed
 * 256-byte direct ByteBuffers, 128 chars each, once growth would pass the byte limit. Appends go
 * through ensureCapacityInternal, which either grows the array or, after toDirect has copied the
 * array into blocks, adds more blocks via expansionInDirect. size counts chars written and
 * capacity the chars that fit, and isDirect picks which storage get, append and trimToSize use.
 * Subclasses supply the byte order and putArrIntoDirectByteBuffer, which writes chars into one
 * block. destroy frees the native memory of every block.
 */
package com.gartalix.commons.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import sun.nio.ch.DirectBuffer;

abstract public class AbstractStringBuilder implements FStringBuilder {
  /**
   * 初始容量
   */
  final private int beginSize = 128 * 2;

  /**
   * 扩容次数 在字节上限制，每次扩容时会乘上次次数
   */
  private int expansionHeapTimes = 1;//扩容次数

  /**
   * 字节上限
   */
  private final int directApplySize = 256;

  private Boolean isDirect = false;

  /**
   * ch U-2字节 A-1字节
   */
  final protected int charSize = 2;

  /**
   * Chars per direct block: 256 / 2 = 128, so block i holds chars i * 128 to i * 128 + 127.
   */
  final protected int directApplySizeNum = directApplySize / charSize;

  /**
   * Blocks in order; null until toDirect creates the list.
   */
  protected ArrayList<ByteBuffer> directBufferArr;

  protected ByteBuffer currentDirectByteBuffer;
  protected char[] heap;
  /**
   * Counted in chars in both modes; in direct mode it is the block count times 128 unless
   * trimToSize has cut it to size.
   */
  protected int capacity;
  protected int size;

  abstract public ByteOrder order();

  protected UnsafeFuntion unsafe;

  public AbstractStringBuilder() {
    this.unsafe = UnsafeFuntion.get();
    this.capacity = beginSize / charSize;
    heap = new char[capacity];
  }

  public AbstractStringBuilder(String str) {
    this();
    // Goes through append, so a null string leaves an empty builder.
    this.append(str);
  }

  /**
   * Frees a direct buffer's native memory at once through its cleaner rather than at garbage
   * collection; heap buffers are left alone, and a freed buffer must not be read again.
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
    // Each call grows by 128 chars times the call count, or by more when the request is larger.
    // E.g. capacity 128, first call, arrSize 50: applySize 128 > 50, so the new size is 256; with
    // arrSize 200 it is 200 + 200 % 128 + 128 = 400.
    int applySize = beginSize * expansionHeapTimes / charSize;
    expansionHeapTimes++;
    int newSize = applySize > arrSize ? capacity + applySize : arrSize + arrSize % applySize + capacity;
    char[] newHeap = new char[newSize];
    // Only the first size chars are live, so only they are copied.
    System.arraycopy(heap, 0, newHeap, 0, size);
    heap = newHeap;
    capacity = newSize;
  }

  //扩容
  private void expansionInDirect(int size) {
    // trimToSize 缩短的块是最后一块，先恢复为整块
    int last = directBufferArr.size() - 1;
    ByteBuffer lastBuffer = directBufferArr.get(last);
    // A block shorter than 256 bytes is only made by trimToSize; its written bytes go into a full
    // block, the short one is freed, and capacity is recounted from the block count. If that
    // already covers the request, no block is added.
    if (lastBuffer.capacity() < directApplySize) {
      ByteBuffer fullBuffer = ByteBuffer.allocateDirect(directApplySize);
      lastBuffer.flip();
      fullBuffer.put(lastBuffer);
      clean(lastBuffer);
      directBufferArr.set(last, fullBuffer);
      capacity = directBufferArr.size() * directApplySizeNum;
      if (capacity >= this.size + size) {
        return;
      }
    }
    // A request over 128 chars adds size / 128 + 1 blocks, e.g. 300 chars adds 3 blocks or 384
    // chars; a smaller one adds a single block and makes it current.
    if (size > directApplySizeNum) {
      int times = size / directApplySizeNum + 1;
      int newCapacity = directApplySizeNum * times;
      while (times-- > 0) {
        ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
        directBufferArr.add(newBuffer);
      }
      capacity += newCapacity;
    } else {
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      directBufferArr.add(newBuffer);
      currentDirectByteBuffer = newBuffer;
      capacity = capacity + directApplySizeNum;
    }
  }

  protected ByteBuffer getByteBuffer(int index) {
    // index here is a byte offset, not a char index: byte 260 lies in block 1.
    index = index / directApplySize;
    return directBufferArr.get(index);
  }

  private void toDirect(int size){
    isDirect = true;
    int newSize = directApplySize;
    directBufferArr = new ArrayList<>();
    // size is the count of chars about to be added. Example: capacity 128 plus 10 chars is 276
    // bytes, over 256, so times = 276 / 256 + 1 = 2 blocks and capacity becomes 256 chars.
    if ((size + capacity) * charSize > directApplySize) {
      int times = (size + capacity) * charSize / directApplySize + 1;
      int copyDone = 0;
      int newCapacity = (directApplySize / charSize) * times;
      while (times-- > 0) {//ceil
        ByteBuffer b = ByteBuffer.allocateDirect(directApplySize);
        directBufferArr.add(b);
        int directByteBufferSize = directApplySize / charSize;
        if (copyDone < this.size) {//已经全部放入了不再放入
          if (this.size > directByteBufferSize) {//不是最后一个
            //while中的size 为copy的数组长度
            putArrIntoDirectByteBuffer(b, heap,  copyDone, directByteBufferSize);
          } else {
            //剩余的数据，处理原文最后的数据
            if ((heap.length - copyDone) != 0 ) {
              putArrIntoDirectByteBuffer(b, heap, copyDone, this.size - copyDone);
            }
            currentDirectByteBuffer = b;
          }
        }
        // copyDone moves by a whole block each turn, so it is the char index where the next
        // block's data starts.
        copyDone = copyDone + directByteBufferSize;
      }
      this.capacity = newCapacity;
    } else {
      // Everything fits one block: capacity is 128 chars and all size chars are copied into it.
      capacity = directApplySize / charSize;
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(directApplySize);
      directBufferArr.add(newBuffer);
      currentDirectByteBuffer = newBuffer;
      capacity = newSize / charSize;
      putArrIntoDirectByteBuffer(newBuffer, this.heap, 0, this.size);
    }
  }

  //注意： 并未修改currentDirectByteBuffer 和directBufferArr
  abstract public void putArrIntoDirectByteBuffer(ByteBuffer byteBuffer, Object array, int offset, int length);

  public void trimToSize() {
    if (!isDirect) {
      char[] newHeap = new char[size];
      System.arraycopy(heap, 0, newHeap, 0, size);
      heap = newHeap;
      capacity = size;
    } else {
      // The block holding the last char written; blocks after it hold nothing yet.
      int current = Math.max(size - 1, 0) / directApplySizeNum;
      currentDirectByteBuffer = directBufferArr.get(current);
      // The replacement is sized to the bytes written, which is the position the writes advanced.
      ByteBuffer newBuffer = ByteBuffer.allocateDirect(currentDirectByteBuffer.position());
      // flip sets the limit to that position and the position to zero, so put copies exactly the
      // written bytes.
      currentDirectByteBuffer.flip();
      newBuffer.put(currentDirectByteBuffer);
      DirectBuffer db = (DirectBuffer) currentDirectByteBuffer;
      db.cleaner().clean();
      directBufferArr.set(current, newBuffer);
      currentDirectByteBuffer = newBuffer;
      // Blocks after the current one are freed and dropped.
      while (directBufferArr.size() > current + 1) {
        clean(directBufferArr.remove(current + 1));
      }
      // 下次 append 会扩容，先恢复缩短的块（expansionInDirect）
      capacity = size;
    }
  }

  public char get(int index) {
    if (isDirect) {
      index = index * charSize;//修正后的index
      // Example: char 130 is byte 260, so block 260 / 256 = 1 at offset 4; getChar with an offset
      // reads there without moving the position.
      int dataBlockIndex = index / directApplySize;
      int dbbIndex = index % directApplySize;//DirectByteBffer内index
      return directBufferArr.get(dataBlockIndex).getChar(dbbIndex);
    }
    return heap[index];
  }

  public void destroy(){
    if(isDirect){
      // The blocks are freed but stay in the list and isDirect stays true, so the builder must not
      // be used afterwards.
      for(ByteBuffer bf : directBufferArr){
        clean(bf);
      }
    }
  }

  private void ensureCapacityInternal(int size) {
    if (isDirect == false) {
      // Adds the request's bytes to a full growth step and compares with 256. Example: capacity
      // 128 plus 10 chars gives 138 * 2 + 256 = 532 bytes, over 256, so the data moves to direct
      // blocks.
      if ((capacity + size) * charSize + beginSize * expansionHeapTimes > directApplySize) {
        toDirect(size);
      } else {
        this.expansionInHeap(size);
      }
    } else {
      this.expansionInDirect(size);
    }
  }

  public FStringBuilder append(String str) {
    if (str == null) {
      return this;
    }
    int offset = 0;
    int length = str.length();
    char[] arr = str.toCharArray();
    // Grows only when the chars would not fit; offset stays 0 here, so length - offset is the
    // whole string length.
    if (capacity < (length - offset + size)) {
      this.ensureCapacityInternal(length - offset);
    }

    if (isDirect) {
      // Example: size 120 and 20 new chars start in block 0 at slot 120, and the end block is (140
      // + 127) / 128 = 2, so block 0 takes 8 chars and block 1 the other 12.
      int beginBlockIndex = size / directApplySizeNum;   //需要copy的块
      int beginSubIndex = size % directApplySizeNum; //在第一块可以插入的位置

      //末尾块索引（不包含）；向上取整，恰好落在块边界时不再多取一块
      int endBlockIndex = (size + length - offset + directApplySizeNum - 1) / directApplySizeNum;

      int copyDone = 0;

      for (int i = beginBlockIndex; i < endBlockIndex; i++) {

        //当扩容是至少会有一个空DirectByteBuffer
        int copyLength = directApplySizeNum;
        ByteBuffer dbb = directBufferArr.get(i);

        //第一个块
        if (i == beginBlockIndex) copyLength = directApplySizeNum - beginSubIndex;
        //最后一个块
        if (i == (endBlockIndex - 1)) copyLength = length - offset - copyDone;

        // Each block gets the slice of arr that starts at copyDone.
        putArrIntoDirectByteBuffer(dbb, arr, copyDone, copyLength);

        copyDone += copyLength;
      }
    } else {
      // Array mode copies the whole string after the last char in one step.
      System.arraycopy(arr, offset, heap, size, length - offset);
    }
    size = size + length - offset;
    return this;
  }

  public FStringBuilder delete(int start, int end) {
    throw new RuntimeException("没有实现");
  }

  public FStringBuilder deleteAt(int index) {
    throw new RuntimeException("没有实现");
  }

  static void checkBounds(int off, int len, int size) {
    // The OR is negative exactly when an operand is: a negative offset or length, an off + len
    // that overflowed, or an end past size. E.g. off 5, len 3, size 7 gives 7 - 8 = -1 and throws.
    if ((off | len | (off + len) | (size - (off + len))) < 0)
      throw new IndexOutOfBoundsException();
  }

  /**
   * Reports only class name, size and capacity, e.g. name[size=5 cap=128], never the chars.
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

  public int capacity() {
    return capacity;
  }
}
