/*
 * Collects doubles in a growable store that starts as a Java array and, once the needed bytes near
 * 1 MiB, moves to a list of 1 MiB direct ByteBuffers. Appends call ensureCapacityInternal when
 * size would reach capacity, and it picks heap growth, the one-time toDirect move or extra direct
 * blocks. After that, isDirect decides how get, set, append and toArray reach the data. In direct
 * mode element i sits at byte i*8, in block i*8/1048576. Subclasses supply the bulk copy into a
 * buffer, and destroy or reset frees the direct blocks explicitly.
 */
package com.gartalix.commons.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import sun.nio.ch.DirectBuffer;

public abstract class AbstractDoubleBuilder extends AbstractBuilder implements
		DoubleBuilder {
	/**
	 * 数组初始容量
	 */
	protected final int beginSize = 2048;
	/**
	 * 队列扩容倍数
	 */
	protected int expansionHeapTimes = 1;
	/**
	 * direct申请内存大小
	 */
	private final int directApplySize = 1024 * 1024;
	/**
	 * 真实数据堆buffer
	 */
	protected double[] heap;
	/**
	 * Counted in doubles: the heap array length, or in direct mode the doubles the blocks can
	 * hold, 131072 per whole block.
	 */
	protected int capacity;
	/**
	 * Number of values appended, which is also the index the next value goes to.
	 */
	protected int size;
	/**
	 * 是否存储在堆外
	 */
	private Boolean isDirect = false;
	/**
	 * 数据类型 所占字节数
	 */
	protected final int typeSize = 8;
	/**
	 * 1048576 / 8 = 131072 doubles per direct block.
	 */
	protected final int directApplySizeNum = directApplySize / typeSize;

	/**
	 * 动态申请堆外,列表
	 */
	protected ArrayList<ByteBuffer> directBufferArr = null;
	/**
	 * 当前使用的dbb
	 */
	protected ByteBuffer currentDirectByteBuffer = null;

	public AbstractDoubleBuilder() {
		this.capacity = this.beginSize / this.typeSize;
		this.heap = new double[this.capacity];
	}

	public abstract ByteOrder order();

	/**
	 * 数组初始化
	 * 
	 * @param arr
	 */
	public AbstractDoubleBuilder(double[] arr) {
		this();
		this.append(arr);
	}

	/**
	 * 如果size 不小于 directApplySize/typeSize 则申请堆外
	 * 
	 * @param size
	 */
	public AbstractDoubleBuilder(int size) {
		this.capacity = size;
		// Below 131072 elements the data stays on the heap. Otherwise it goes into as many 1 MiB
		// direct blocks as size needs, and capacity counts whole blocks.
		if (this.directApplySizeNum > size) {
			this.heap = new double[size];
		} else {
			this.isDirect = true;
			ByteBuffer newBuffer = ByteBuffer.allocateDirect(this.directApplySize);

			this.directBufferArr = new ArrayList<ByteBuffer>(1);
			this.directBufferArr.add(newBuffer);
			this.currentDirectByteBuffer = newBuffer;
			// Example: size 200000 needs two blocks, so capacity becomes 262144.
			for (this.capacity = this.directApplySizeNum; this.capacity < size; this.capacity += this.directApplySizeNum) {
				this.directBufferArr.add(ByteBuffer.allocateDirect(this.directApplySize));
			}
		}
	}

	/**
	 * 清空缓存
	 */
	private void clean(ByteBuffer byteBuffer) {
		// Runs the JDK-internal cleaner so the native memory is freed now rather than at garbage
		// collection; heap buffers are skipped.
		if (byteBuffer.isDirect()) {
			DirectBuffer db = (DirectBuffer) byteBuffer;
			db.cleaner().clean();
		}
	}

	public Boolean isDirect() {
		return this.isDirect;
	}

	public int size() {
		return this.size;
	}

	/**
	 * 在堆内扩容
	 * 
	 * @param size要插入数据大小
	 */
	private void expansionInHeap(int size) {
		// Growth steps rise by 256 doubles each time: a builder at 256 goes to 512, then 1024,
		// then 1792 when appending one value at a time.
		int applySize = this.beginSize * this.expansionHeapTimes / this.typeSize;// 每次分配的内存单位
		this.expansionHeapTimes += 1; // 扩容倍数每次增加1

		// 比较 队列长度，取最大
		int newSize = 0;
		if (applySize > size) {
			newSize = this.capacity + applySize;
		} else {
			// Example: applySize 512 and a request of 600 add 600 + 88 to capacity.
			newSize = size + (size % applySize) + this.capacity;
		}
		// 创建新的堆队列,copy数据
		double[] newHeap = new double[newSize];
		System.arraycopy(this.heap, 0, newHeap, 0, this.size);

		// 释放原堆队列 删除引用
		this.heap = newHeap;
		this.capacity = newSize;

	}

	/**
	 * 在堆外扩容
	 * 
	 * @param size
	 */
	private void expansionInDirect(int size) {
		// A block trimToSize shortened is first made a whole block again, keeping its data.
		ByteBuffer last = this.directBufferArr.get(this.directBufferArr.size() - 1);
		if (last.capacity() < this.directApplySize) {
			ByteBuffer whole = ByteBuffer.allocateDirect(this.directApplySize);
			last.flip();
			whole.put(last);
			this.clean(last);
			this.directBufferArr.set(this.directBufferArr.size() - 1, whole);
			this.capacity += (this.directApplySize - last.capacity()) / this.typeSize;
		}
		// 如果大小大于directApplySize那么直接申请需要内存，如果小于，则现在原先分配的内存上
		if (size > this.directApplySizeNum) {
			// Example: size 300000 gives times 3 and adds 393216 to capacity, allocated as three
			// 1 MiB blocks.
			int times = size / this.directApplySizeNum + 1;
			int newCapacity = this.directApplySizeNum * times;

			while (times-- > 0) {
				ByteBuffer newBuffer = ByteBuffer
						.allocateDirect(this.directApplySize);
				this.directBufferArr.add(newBuffer);
			}
			this.capacity += newCapacity;

		} else {
			// 申请一块新内存
			ByteBuffer newBuffer = ByteBuffer
					.allocateDirect(this.directApplySize);
			this.directBufferArr.add(newBuffer);
			this.currentDirectByteBuffer = newBuffer;
			this.capacity += this.directApplySizeNum;
		}
	}

	/**
	 * 从dbb数组中得到指定位置的buffer
	 * 
	 * @param index
	 *            字节索引
	 * @return 堆外buffer
	 */
	protected ByteBuffer getByteBuffer(int index) {
		// The index is in bytes, so byte 1048576 is the start of block 1.
		int offset = index / this.directApplySize;
		return this.directBufferArr.get(offset);
	}

	/**
	 * 数据从堆内转移到堆外
	 */
	private void toDirect(int size) {
		this.isDirect = true;
		int subBlockSize = directApplySize;

		this.directBufferArr = new ArrayList<ByteBuffer>();
		// 确定需要堆外内存块的块数
		if ((size + this.capacity) * this.typeSize > this.directApplySize) {
			int times = (size + this.capacity) * this.typeSize
					/ this.directApplySize + 1;
			int copyDone = 0;

			int newCapacity = this.directApplySize / this.typeSize * times;
			// 分配times个长度为directApplySize的内存块
			while ((times-- > 0)) {
				ByteBuffer b = ByteBuffer.allocateDirect(this.directApplySize);
				this.directBufferArr.add(b);

				subBlockSize = (this.directApplySize / this.typeSize);
				// 如果需要拷贝的数据大于subBlockSize则不必判断是否越界
				if (copyDone < this.size) {
					if (this.size > subBlockSize) {
						putArrIntoDirectByteBuffer(b, this.heap, copyDone,
								subBlockSize);
					} else {
						if (this.heap.length - copyDone != 0) {
							putArrIntoDirectByteBuffer(b, this.heap,
									copyDone, this.size - copyDone);
						}
						this.currentDirectByteBuffer = b;
					}
				}
				copyDone += subBlockSize;
			}
			this.capacity = newCapacity;
		} else {
			// 申请内存
			this.capacity = this.directApplySize / this.typeSize;
			ByteBuffer newBuffer = ByteBuffer
					.allocateDirect(this.directApplySize);
			this.directBufferArr.add(newBuffer);
			this.currentDirectByteBuffer = newBuffer;
			this.capacity = subBlockSize / this.typeSize;
			putArrIntoDirectByteBuffer(newBuffer, this.heap, 0, this.size);
		}
	}

	/**
	 * 写入buffer
	 * 
	 * @param dbb
	 * @param arr
	 * @param offset
	 * @param length
	 */
	protected abstract void putArrIntoDirectByteBuffer(ByteBuffer dbb,
			Object arr, int offset, int length);

	@Override
	public void trimToSize() {
		if (!this.isDirect) {
			double[] newHeap = new double[this.size];
			System.arraycopy(this.heap, 0, newHeap, 0, this.size);
			this.heap = newHeap;
			this.capacity = this.size;
		} else {
			// 按当前写入位置重新申请内存
			// The block holding the last value written; blocks after it hold nothing yet and are freed.
			int current = Math.max(this.size - 1, 0) / this.directApplySizeNum;
			this.currentDirectByteBuffer = this.directBufferArr.get(current);
			// The block's position is the number of bytes written to it, so the new buffer holds
			// exactly those bytes.
			ByteBuffer newBuffer = ByteBuffer.allocateDirect(this.currentDirectByteBuffer.position());
			this.currentDirectByteBuffer.flip();
			newBuffer.put(this.currentDirectByteBuffer);

			// 清空现在所占buffer
			DirectBuffer db = (DirectBuffer) this.currentDirectByteBuffer;
			db.cleaner().clean();

			this.directBufferArr.set(current, newBuffer);
			this.currentDirectByteBuffer = newBuffer;
			while (this.directBufferArr.size() > current + 1) {
				this.clean(this.directBufferArr.remove(current + 1));
			}
			// Capacity is what is kept, so the next append grows the trimmed block back first.
			this.capacity = this.size;
		}

	}

	@Override
	public double get(int index) {
		if (this.isDirect) {
			// Example: index 131073 is byte 1048584, which is block 1 at offset 8.
			index = index * this.typeSize;
			if (this.directBufferArr.size() == 1) {
				return this.directBufferArr.get(0).getDouble(index);
			} else {
				int dataBlockIndex = index / this.directApplySize;
				int dbbIndex = index % this.directApplySize;
				return this.directBufferArr.get(dataBlockIndex).getDouble(
						dbbIndex);
			}
		} else {
			return this.heap[index];
		}

	}

	@Override
	public DoubleBuilder append(double d) {
		if (this.size + 1 > this.capacity) {
			this.ensureCapacityInternal(1);
		}

		// 如果数据存储在堆外
		if (this.isDirect) {
			// The block is chosen from size, and putDouble writes at that block's own position,
			// which is where its last value ended.
			this.currentDirectByteBuffer = this.directBufferArr.get(this.size / this.directApplySizeNum);
			this.currentDirectByteBuffer.putDouble(d);
		} else {
			// 如果数据存储在堆内
			this.heap[this.size] = d;
		}
		this.size++;
		return this;
	}

	@Override
	public void set(int index, double d) {
		if (index >= this.size) {
			// Only an index below size can be written; set never grows the builder.
			throw new RuntimeException("out of range");
		}
		if (this.isDirect) {
			index = index * this.typeSize;
			int dataBlockIndex = index / this.directApplySize;
			int dbbIndex = index % this.directApplySize;
			this.directBufferArr.get(dataBlockIndex).putDouble(dbbIndex, d);
		} else {
			this.heap[index] = d;
		}
	}

	@Override
	public void destroy() {
		if (this.isDirect) {
			// The list keeps its buffers after they are freed.
			for (ByteBuffer bf : this.directBufferArr) {
				this.clean(bf);
			}
		}
	}

	/**
	 * 确保可以存放下需要插入数据
	 * 
	 * @param size要插入数据大小
	 */
	private void ensureCapacityInternal(int size) {
		if (!this.isDirect) {
			// 所需字节数超过directApplySize时转到堆外
			if ((this.capacity + size) * this.typeSize + this.beginSize * this.expansionHeapTimes > this.directApplySize) {
				this.toDirect(size);
			} else {
				this.expansionInHeap(size);
			}
		} else {
			this.expansionInDirect(size);
		}
	}

	@Override
	public DoubleBuilder append(double[] arr) {
		if (arr == null) {
			return this;
		} else {
			this.append(arr, 0, arr.length);
		}
		return this;
	}

	/**
	 * 向队列插入多个数据
	 */
	@Override
	public DoubleBuilder append(double[] arr, int offset, int length) {
		if (arr == null) {
			return this;
		}

		// The count appended is length - offset, so length acts as an end index: append(arr, 2, 5)
		// adds arr[2], arr[3] and arr[4]. The test uses <=, so growth also happens when the values
		// would fill capacity exactly.
		if (this.capacity <= (length - offset) + this.size) {
			this.ensureCapacityInternal(length - offset);
		}

		if (this.isDirect) {
			int beginBlockIndex = this.size / this.directApplySizeNum;
			int beginSubIndex = this.size % this.directApplySizeNum;
			// 选出需要加完操作后需要写queue的块数
			int endBlockIndex = (length - offset + this.size - 1)
					/ this.directApplySizeNum + 1;
			// 记录已经完成数据复制进DBB的位置
			int copyDone = 0;
			for (int i = beginBlockIndex; i < endBlockIndex; i++) {
				int copyLength = this.directApplySizeNum;
				ByteBuffer dbb = null;
				try {
					dbb = this.directBufferArr.get(i);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				if (i == beginBlockIndex) {
					// The first block only has room left after beginSubIndex: 2 slots in the
					// example above.
					copyLength = this.directApplySizeNum - beginSubIndex;
				}
				if (i == endBlockIndex - 1) {
					// The last block takes whatever remains, 5 - 2 = 3 values in the example.
					copyLength = length - offset - copyDone;
				}
				putArrIntoDirectByteBuffer(dbb, arr, offset + copyDone, copyLength);
				copyDone += copyLength;
			}
		} else {
			// Heap capacity was checked above, so the array has room starting at size.
			System.arraycopy(arr, offset, this.heap, this.size, length
					- offset);
		}
		this.size = this.size + length - offset;
		return this;
	}

	public DoubleBuilder delete(int start, int end) {
		throw new RuntimeException("没有实现");
	}

	public DoubleBuilder deleteAt(int index) {
		throw new RuntimeException("没有实现");
	}

	static void checkBounds(int off, int len, int size) {
		// OR-ing the four values has the sign bit set if any is negative, which also catches off +
		// len overflowing or passing size. Example: off 3, len 4, size 5 makes size - 7 negative
		// and throws.
		if ((off | len | (off + len) | (size - (off + len))) < 0) {
			throw new IndexOutOfBoundsException();
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append("[size=");
		sb.append(this.size);
		sb.append(" cap=");
		sb.append(this.capacity);
		sb.append("]");

		return sb.toString();
	}

	@Override
	public double[] toArray() {
		if (this.isDirect) {
			throw new RuntimeException("暂时不支持");
		}
		// Returns the backing array itself, which is capacity long, so slots from size onward hold
		// no appended data.
		return this.heap;
	}

	@Override
	public void reset() {
		this.size = 0;
		// A fresh starting array, as a new builder has; a presized direct builder holds none.
		this.capacity = this.beginSize / this.typeSize;
		this.heap = new double[this.capacity];
		// Frees every direct block and returns to heap mode, so later appends start from the fresh
		// array.
		if (this.isDirect) {
			for (ByteBuffer bf : this.directBufferArr) {
				this.clean(bf);
			}
			this.directBufferArr = new ArrayList<ByteBuffer>();
			this.isDirect = false;
		}
	}
}
