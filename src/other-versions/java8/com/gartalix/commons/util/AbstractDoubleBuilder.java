/*
 * A growable list of doubles that starts in a Java array and moves into 1 MiB direct ByteBuffer
 * blocks once it would outgrow about 1 MiB. The append methods call ensureCapacityInternal when
 * full, which grows the array, copies everything into direct blocks through toDirect, or adds
 * blocks through expansionInDirect. An element's block is index / 131072 and its byte offset
 * (index % 131072) * 8; appends write with relative puts, so each block's position must equal the
 * bytes written into it, while get and set use absolute offsets. trimToSize shrinks storage to
 * size, destroy and reset free native memory through the JDK Cleaner, and subclasses supply how
 * arrays are copied into a block.
 */
package com.gartalix.commons.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import sun.misc.Cleaner;
import sun.nio.ch.DirectBuffer;

public abstract class AbstractDoubleBuilder extends AbstractBuilder implements DoubleBuilder
{

    protected final int beginSize = 2 * 1024;//初始内存分配大小
    protected int expansionHeapTimes = 1;  //heap扩容次数计数, 每次扩容增量为beginSize*expansionHeapTimes字节 在heap模式下生效
    private final int directApplySize = 1 * 1024 * 1024; //超过这个值使用直接内存 小于该值  单位字节
    protected double[] heap;
    /**
     * Counted in elements, not bytes: the array length in heap mode, 131072 per block in direct
     * mode, and exactly size after trimToSize.
     */
    protected int capacity;
    /**
     * Number of values appended; appends write at this position and set rejects indexes at or past
     * it.
     */
    protected int size;
    private Boolean isDirect = false;
    protected final int typeSize = 8;// 以字节为单位
    protected final int directApplySizeNum = directApplySize / typeSize;// 每个直接内存块可容纳的元素个数

    /**
     * Every block is 1 MiB except the last one after trimToSize, and each block's position marks
     * how many of its bytes hold values.
     */
    protected ArrayList<ByteBuffer> directBufferArr;
    protected ByteBuffer currentDirectByteBuffer = null;

    public abstract ByteOrder order();

    /**
     * 构造空的
     */
    public AbstractDoubleBuilder()
    {
        capacity = beginSize/typeSize;
        heap = new double[capacity];
    }

    /**
     * A null arr leaves an empty builder, since append ignores null.
     */
    public AbstractDoubleBuilder(double[] arr)
    {
        this();
        append(arr);
    }

    public AbstractDoubleBuilder(int size)
    {
        capacity = size;
        // Below 131072 elements the data stays on the heap; larger requests get as many 1 MiB
        // direct blocks as size needs, and capacity counts whole blocks.
        if (directApplySizeNum > size)
        {
            heap = new double[size];
        }
        else
        {
            isDirect = true;
            ByteBuffer newBuffer    = ByteBuffer.allocateDirect(directApplySize);
            directBufferArr = new ArrayList<ByteBuffer>(1);
            directBufferArr.add(newBuffer);
            currentDirectByteBuffer = newBuffer;
            // For size 300000 the loop adds a block while capacity is 131072 and again at 262144,
            // ending with three blocks and capacity 393216.
            for (capacity = directApplySizeNum; capacity < size; capacity += directApplySizeNum)
            {
                directBufferArr.add(ByteBuffer.allocateDirect(directApplySize));
            }
        }
    }

    /**
     * Frees a direct buffer's native memory at once through the JDK-internal Cleaner rather than
     * at garbage collection; null and heap buffers are skipped, and a freed buffer must never be
     * touched again.
     */
    private void clean(ByteBuffer byteBuffer)
    {
        if (null != byteBuffer && byteBuffer.isDirect())
        {
            DirectBuffer db = (DirectBuffer) byteBuffer;
            Cleaner cleaner = db.cleaner();
            if (null != cleaner)
            {
                cleaner.clean();
            }
        }
    }

    public Boolean isDirect()
    {
        return isDirect;
    }

    public int size()
    {
        return size;
    }

    /**
     * heap实现
     *
     * @param size 需要添加多少个元素
     */
    private void expansionInHeap(int size)
    {
        //增量随扩容次数线性增长 若单次添加大于该增量 则按添加量扩容
        int applySize = beginSize * expansionHeapTimes / typeSize;
        expansionHeapTimes++;
        // On the first growth from capacity 256, applySize is 256, so adding 1 value gives 512,
        // while adding 1000 gives 1000 + 1000 % 256 + 256 = 1488.
        int newSize = applySize > size ? capacity + applySize : size + (size % applySize) + capacity;
        double[] newHeap    = new double[newSize];
        System.arraycopy(heap, 0, newHeap, 0, this.size);
        heap = newHeap;
        capacity = newSize;

    }

    /**
     * direct 实现
     *
     * @param size 需要添加多少个元素
     */
    private void expansionInDirect(int size)
    {
        // trimToSize cut the last block to the values in it; it takes its full 1 MiB back first.
        ByteBuffer last = directBufferArr.get(directBufferArr.size() - 1);
        if (last.capacity() < directApplySize)
        {
            ByteBuffer newBuffer    = ByteBuffer.allocateDirect(directApplySize);
            // flip limits the copy to the bytes written, and after put the new block's position
            // sits right after them, so relative appends resume where they stopped.
            last.flip();
            newBuffer.put(last);
            clean(last);
            directBufferArr.set(directBufferArr.size() - 1, newBuffer);
            capacity = directBufferArr.size() * directApplySizeNum;
        }
        if (size > directApplySizeNum)// 添加元素比1个DriectApplySize还大 少于2倍的时候会OK的
        {
            // One block more than the whole-block quotient: adding 200000 values gives 200000 /
            // 131072 + 1 = 2 blocks and capacity grows by 262144.
            int times   = size/directApplySizeNum + 1;
            int newCapacity = times * directApplySizeNum;
            while (times-- > 0)
            {
                ByteBuffer newBuffer    = ByteBuffer.allocateDirect(directApplySize);
                directBufferArr.add(newBuffer);
            }
            capacity += newCapacity;
        }
        else // 小于1DriectApplySize
        {
            ByteBuffer newBuffer    = ByteBuffer.allocateDirect(directApplySize);
            directBufferArr.add(newBuffer);
            currentDirectByteBuffer = newBuffer;
            capacity += directApplySizeNum;
        }
    }

    /**
     * 根据index获取 direct的DyteBuffer对象
     * @param index 索引
     * @return 对应的直接内存块
     */
    protected ByteBuffer getByteBuffer(int index)
    {
        index = index / directApplySize;
        return directBufferArr.get(index);
    }

    /**
     * 将heap转化为direct
     */
    private void toDirect(int size)
    {
        isDirect = true;
        int newSize = directApplySize;
        directBufferArr = new ArrayList<>();
        // Sizing uses capacity plus the incoming count, not size; e.g. capacity 256 plus 200000 is
        // 1602048 bytes, giving 1602048 / 1048576 + 1 = 2 blocks and capacity 262144.
        if ((capacity + size) * typeSize > directApplySize)
        {
            int times   = (capacity + size) * typeSize / directApplySize + 1;
            int copyDone = 0; // 已经拷贝的数据位置
            newSize = directApplySize / typeSize * times;// 实际的新的容量和新的大小相等，没有容量浪费
            while (times-- > 0)
            {
                ByteBuffer b    = ByteBuffer.allocateDirect(directApplySize);
                directBufferArr.add(b);

                int directByteBufferSize = directApplySize / typeSize; // 一个directByteBuffer 大小
                if (copyDone < this.size)
                {
                    if (this.size > directByteBufferSize)//添加数据超出原有堆内存大小
                    {
                        putArrIntoDirectByteBuffer(b, heap, copyDone, directByteBufferSize);
                    }
                    else
                    {
                        if (heap.length - copyDone != 0)
                        {
                            putArrIntoDirectByteBuffer(b, heap, copyDone, this.size - copyDone);
                        }
                        currentDirectByteBuffer = b;// 更新堆外引用
                    }
                }
                copyDone += directByteBufferSize;
            }
            capacity = newSize;
        }
        else
        {   /**
             * 每个DirectByteBuffer的大小为1M，
             * 且当前数组大小（原本堆内存的大小）小于1M，且当前数组加上需要添加的数据还是小于1M
             * 扩容之后需要再来收缩整个数组
             */
            capacity = directApplySize / typeSize;
            ByteBuffer newBuffer    = ByteBuffer.allocateDirect(directApplySize);
            directBufferArr.add(newBuffer);
            currentDirectByteBuffer = newBuffer;
            // newSize still holds the 1 MiB byte count here, so capacity ends at 131072 elements,
            // one block's worth.
            capacity = newSize / typeSize;
            putArrIntoDirectByteBuffer(newBuffer, heap, 0, this.size);
        }
    }

    /**
     * Subclasses copy length elements of array from offset into the block at its current position;
     * later relative writes need the block's position advanced past the copied bytes.
     */
    protected abstract void putArrIntoDirectByteBuffer(ByteBuffer dbbBuffer,Object array , int offset,int length);

    /**
     * 仅保留有效区域
     */
    public void trimToSize()
    {
        if (!isDirect)// 如果数据依然存在于Heap中
        {
            double[] newHeap = new double[size];
            System.arraycopy(heap, 0, newHeap, 0, size);
            heap = newHeap;
            capacity = size;
        }
        else
        {
            // Only the block holding the last value is shrunk, to the bytes written so far; flip
            // makes put copy bytes 0 up to the old position, and the old block is freed at once.
            // The empty blocks after it are freed too, so capacity is size.
            int current = Math.max(size - 1, 0) / directApplySizeNum;
            // Math.max keeps size 0 on block 0; size 131072 maps to block 0 and 131073 to block 1.
            currentDirectByteBuffer = directBufferArr.get(current);
            ByteBuffer newBuffer    = ByteBuffer.allocateDirect(currentDirectByteBuffer.position());
            currentDirectByteBuffer.flip();
            newBuffer.put(currentDirectByteBuffer);
            DirectBuffer db = (DirectBuffer) currentDirectByteBuffer;
            db.cleaner().clean();
            directBufferArr.set(current, newBuffer);
            currentDirectByteBuffer = newBuffer;
            while (directBufferArr.size() > current + 1)
            {
                clean(directBufferArr.remove(current + 1));
            }
            capacity = size;
        }
    }

    public double get(int index)
    {
        if (this.isDirect)
        {
            // Absolute reads at byte offset index * 8 leave block positions untouched; index
            // 131073 gives offset 1048584, which is block 1 at byte 8. index is not checked
            // against size.
            index = index * typeSize;
            if (directBufferArr.size() == 1)
            {
                return directBufferArr.get(0).getDouble(index);
            }
            else
            {
                int dataBlockIndex  = index / directApplySize;
                int dbbIndex    = index % directApplySize;
                return directBufferArr.get(dataBlockIndex).getDouble(dbbIndex);
            }
        }
        else
        {
            return heap[index];
        }
    }

    public DoubleBuilder append(double d)
    {
        if (size + 1 > capacity)
        {
            // In direct mode this always adds one 1 MiB block, after first regrowing a last block
            // cut down by trimToSize.
            ensureCapacityInternal(1);
        }

        if (isDirect)
        {
            // Block size / 131072 is picked each time, e.g. size 131072 writes the first value of
            // block 1, and putDouble advances that block's position.
            currentDirectByteBuffer = directBufferArr.get(size / directApplySizeNum);
            currentDirectByteBuffer.putDouble(d);
        }
        else
        {
            heap[size] = d;
        }
        size++;
        return this;
    }

    public void set(int index, double d)
    {
        if (index >= size)
        {
            throw new RuntimeException("out of range");
        }
        if (isDirect)
        {
            // Absolute put at the same block and byte offset that get computes, so it leaves the
            // positions appends depend on unchanged.
            index = index * typeSize;
            int dataBlockIndex  = index / directApplySize;
            int dbbIndex    = index % directApplySize;
            directBufferArr.get(dataBlockIndex).putDouble(dbbIndex, d);
        }
        else
        {
            heap[index] = d;
        }
    }

    /**
     * Frees every direct block's native memory but leaves the list and direct mode in place, so
     * the blocks must not be read or written afterwards; in heap mode nothing happens.
     */
    public void destroy()
    {
        if (isDirect)
        {
            if (directBufferArr != null)
            {
                for (ByteBuffer bf : directBufferArr)
                {
                    clean(bf);
                }
            }
        }
    }

    private void ensureCapacityInternal(int size)
    {
        if (!isDirect)
        {// heap
            // Switches to direct blocks when the bytes after growth plus the next heap increment
            // pass 1 MiB; e.g. capacity 130000, adding 1 with expansionHeapTimes 5 gives 1040008 +
            // 10240 = 1050248 > 1048576.
            if (((capacity + size) * typeSize) + beginSize * expansionHeapTimes > directApplySize)// 扩容之后实现，就超出现有heap
            {
                toDirect(size);
            }
            else
            {
                this.expansionInHeap(size);
            }
        }
        else
        {//direct
            this.expansionInDirect(size);
        }
    }

    public DoubleBuilder append(double[] arr)
    {
        if (arr == null)
        {
            return this;
        }
        this.append(arr, 0, arr.length);
        return this;
    }

    /**
     * length acts as an exclusive end index: length - offset values are copied, so append(arr, 2,
     * 5) copies arr[2], arr[3] and arr[4].
     */
    public DoubleBuilder append(double[] arr, int offset, int length)
    {
        if(arr==null){
            return this;
        }
        if (capacity <= (length - offset + size))
        {
            this.ensureCapacityInternal(length - offset);
        }
        if (isDirect)
        {
            int beginBlockIndex = size / directApplySizeNum;// 从第几块开始 比如第0块，第1块, 从0开始
            int beginSubIndex   = size % directApplySizeNum;// 相对于beginBlockIndex开始位置
            // End is exclusive: after toDirect sizes an empty builder for 200000 values, this is
            // 199999 / 131072 + 1 = 2, block 0 takes 131072 values and block 1 the remaining
            // 68928.
            int endBlockIndex   = (length - offset + size - 1) / directApplySizeNum + 1; // 结束在第n块
            int copyDone        = 0; // 已经拷贝的数据位置
            for (int i = beginBlockIndex; i < endBlockIndex; i++)
            {
                int copyLength  = directApplySizeNum;
                ByteBuffer dbb  = null;
                try
                {
                    dbb = directBufferArr.get(i);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The first block is filled only from beginSubIndex to its end; when it is also
                // the last block, the check below replaces this with the whole count.
                if (i == beginBlockIndex)
                {
                    copyLength = directApplySizeNum - beginSubIndex;
                }
                if (i == endBlockIndex - 1)
                {
                    copyLength = (length - offset) - copyDone;
                }
                putArrIntoDirectByteBuffer(dbb, arr, offset + copyDone, copyLength);
                copyDone += copyLength;
            }
        }
        else
        {
            System.arraycopy(arr, offset, heap, size, length - offset);
        }
        size = size + length - offset;
        return this;
    }

    public DoubleBuilder delete(int start, int end){
        throw new RuntimeException("没有实现");
    }

    public DoubleBuilder deleteAt(int index){
        throw new RuntimeException("没有实现");
    }

    static void checkBounds(int off, int len, int size){
        // The OR is negative if any operand is: negative off or len, off + len overflowing, or a
        // range ending past size; e.g. off 3, len 5, size 6 gives 6 - 8 = -2 and throws.
        if ((off | len | (off + len) | (size - (off + len))) < 0)
        {
            throw new IndexOutOfBoundsException();
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        sb.append("[size=");
        sb.append(size);
        sb.append(" cap=");
        sb.append(capacity);
        sb.append("]");
        return sb.toString();
    }

    /**
     * 转化为heap模式的double
     * @return heap数组
     */
    public double[] toArray()
    {
        if(isDirect){
            throw new RuntimeException("暂时不支持");
        }else
        {
            // Returns the internal array itself, whose length is capacity, so entries past size
            // are padding unless trimToSize ran first, and writes to it change the builder.
            return heap;
        }
    }

    @Override
    public void reset()
    {
        // Size, capacity and the heap array return to the empty-state values, and direct blocks
        // are freed before going back to heap mode.
        size = 0;
        // expansionHeapTimes is not reset, so heap growth resumes with the larger increments
        // reached before.
        capacity = beginSize / typeSize;
        heap = new double[capacity];
        if (isDirect)
        {
            if (directBufferArr != null)
            {
                for (ByteBuffer bf : directBufferArr)
                {
                    clean(bf);
                }
                directBufferArr = new ArrayList<>();
                isDirect = false;
            }
        }
    }
}
