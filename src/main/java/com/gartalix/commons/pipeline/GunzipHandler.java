/*
 * Decompresses a byte stream made of separately deflated blocks, inflating blocks in parallel and
 * passing the results to the next handler in input order. pushData gathers input into a 512 KiB
 * buffer; each time it fills, _pushToUnzip cuts out one header and block body after another,
 * carrying a header or body that spans fills in currentHeaderBuffer or currentByteBufferZip. unzip
 * numbers each complete block, counts it on the latch and hands it to the pool, whose workers
 * inflate it into the ordered queue under its number. One output thread takes blocks in order,
 * pushes them on and counts each down, so end() can flush the last partial buffer, wait for every
 * counted block, then end the next handler. The first failure is kept, reported to the pipeline
 * and thrown from unzip or end().
 */
package com.gartalix.commons.pipeline;

import com.concurrentli.SequentialQueue;
import com.gartalix.commons.concurrent.BlockThreadPool;
import com.gartalix.commons.concurrent.DynamicCountDownLatch;
import com.gartalix.commons.util.StringUtility;
import com.gartalix.commons.util.UString;
import com.gartalix.exception.UException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GunzipHandler extends AbstractHandler implements Handler, AutoCloseable {

	/**
	 * Written by _putData, flipped for reading by _pushToUnzip, then reset; its backing array is
	 * read directly with System.arraycopy.
	 */
	ByteBuffer buffer;

	protected Logger logger = LoggerFactory.getLogger(GunzipHandler.class);

	/**
	 * deflate 格式理论上的最大压缩比
	 */
	private static final int MAX_DEFLATE_RATIO = 1032;

	private BlockThreadPool _threadPool;

	/**
	 * 去过解压之后的已经排序的数据块
	 */
	private final SequentialQueue<MiGzBuffer> _decompressedBufferQueue;

	/**
	 * Compressed body length from the header read last; the bytes to gather are this plus 8
	 * trailer bytes.
	 */
	private int currentCompressedSize;
	/**
	 * Bytes of the current block gathered so far, handed to unzip as is once complete.
	 */
	private byte[] currentByteBufferZip;
	/**
	 * 当前字节数组的填充位置
	 */
	private int currentByteBufferZipOffset = 0;

	/**
	 * Kept across calls while currentHeaderBufferOffset is not zero, meaning only that many header
	 * bytes have arrived.
	 */
	private byte[] currentHeaderBuffer;

	private int currentHeaderBufferOffset = 0;

	/**
	 * True once a full header is read while its body is still incomplete, so _pushToUnzip resumes
	 * gathering the body instead of reading a header.
	 */
	private boolean waitUnzipData = false;

	/**
	 * 完成多少个block
	 */
	protected AtomicLong finished;
	/**
	 * 完成的总大小
	 */
	protected AtomicLong finishedSize;

	/**
	 * 申请多少个block
	 */
	protected AtomicLong apply;

	/**
	 * 申请总大小
	 */
	protected AtomicLong applySize;

	int toRead;

	/**
	 * 下一个解压块的顺序编号
	 */
	private long _currentBlock = 0;

	/**
	 * Counts blocks handed to the pool but not yet taken by the output thread; end() waits on it.
	 */
	DynamicCountDownLatch _count;

	/**
	 * 异常
	 */
	AtomicReference<RuntimeException> _exception = new AtomicReference<>(null);

	Thread _outputThread;

	public GunzipHandler(Integer threads) {
		// A block larger than this buffer is collected over several fills.
		this.buffer = ByteBuffer.allocate(512 * 1024);
		int outputBufferCount = 2 * threads;
		// Holds 2 × threads + 1 entries, for example 9 with 4 threads.
		_decompressedBufferQueue = new SequentialQueue<>(outputBufferCount + 1);
		_threadPool = new BlockThreadPool(threads, 100);
		this._count = new DynamicCountDownLatch(0);
		// These counters exist only if debug logging is on at construction; each use checks the
		// same flag.
		if (logger.isDebugEnabled()) {
			this.finished = new AtomicLong(0);
			this.apply = new AtomicLong(0);
			this.applySize = new AtomicLong(0);
			this.finishedSize = new AtomicLong(0);
		}
		this._outputThread = new Thread(() -> {
			try {
				while (true) {
					MiGzBuffer buffer = _decompressedBufferQueue.dequeue();

					// A null from the queue ends the thread.
					if (buffer == null) {
						return;
					}
					if (logger.isDebugEnabled()) {
						long index = finished.getAndIncrement();
						long size = finishedSize.addAndGet(buffer.getLength());
						// Logs blocks 0, 50, 100 and so on.
						if (index % 50 == 0) {
							logger.debug(UString.format("解压块 {} 完成 解压大小 {} ,总共解压 {}", index, StringUtility.getDataSize(buffer.getLength()),
									StringUtility.getDataSize(size)));
						}
					}
					// After a failure the blocks are still taken off the queue, so no worker, and no
					// caller waiting on the full pool, is held up; they are not passed on.
					if (next != null && _exception.get() == null) {
						try {
							next.pushData(buffer.getData());
						} catch (Exception e) {
							UException.printStackTrace(e);
							failed(e);
						}
					}
					// Counted down whether the block was passed on or skipped, so the latch
					// matches the blocks submitted by unzip.
					_count.countDown(1);
				}
			} catch (InterruptedException e) {
				// fall through to return statement
			} catch (Exception e) {
				UException.printStackTrace(e);
				failed(e);
			}
		});
		this._outputThread.start();
	}

	/**
	 * Reads four bytes as a little-endian int: bytes 10 01 00 00 give 16 + 256 = 272.
	 * toUnsignedInt keeps a byte such as 0xFF from sign-extending over the higher bytes; a top
	 * byte of 0x80 or more still gives a negative result, which callers reject.
	 */
	private static int getIntFromLSBByteArray(final byte[] source, int offset) {
		return ((Byte.toUnsignedInt(source[offset])) | (Byte.toUnsignedInt(source[offset + 1]) << 8)
				| (Byte.toUnsignedInt(source[offset + 2]) << 16) | (Byte.toUnsignedInt(source[offset + 3])) << 24);
	}

	/**
	 * Only the first failure is kept. It is reported to the pipeline, and end() is let go, since
	 * the blocks still counted will never be delivered; end() then throws it.
	 */
	private void failed(Exception e) {
		if (_exception.compareAndSet(null, new RuntimeException(e))) {
			_count.countDown(Integer.MAX_VALUE);
			exceptionOccurr(_exception.get());
		}
	}

	private void unzip(byte[] zipBuffer, int compressedSize) throws InterruptedException {
		// After a failure no more blocks go to the workers, which could wait forever for it.
		RuntimeException failure = this._exception.get();
		if (failure != null) {
			throw failure;
		}
		// The inflated size is stored little-endian four bytes after the end of the compressed
		// data.
		int putativeInflatedSize = getIntFromLSBByteArray(zipBuffer, compressedSize + 4);
		// The long cast keeps the product from overflowing: 3,000,000 × 1032 exceeds
		// Integer.MAX_VALUE. With 100 compressed bytes the limit is 103,200.
		if (putativeInflatedSize < 0 || putativeInflatedSize > (long) compressedSize * MAX_DEFLATE_RATIO) {
			throw new IllegalArgumentException("invalid inflated block size: " + putativeInflatedSize);
		}
		final byte[] outputBuffer = new byte[putativeInflatedSize];
		// Numbers follow the order of unzip calls, which is input order; the queue uses them to
		// keep blocks in that order.
		long block = _currentBlock++;
		// Counted before submission, so the latch cannot reach zero while this block is pending.
		this._count.addNum(1);
		if (logger.isDebugEnabled()) {
			long index = apply.getAndIncrement();
			// Adds body plus trailer bytes; the header is not counted.
			long size = applySize.addAndGet(zipBuffer.length);
			if (index % 50 == 0) {
				logger.debug(UString.format("申请解压块 {} ,大小 {} ,总共大小 {}", index, StringUtility.getDataSize(zipBuffer.length),
						StringUtility.getDataSize(size)));
			}
		}
		this._threadPool.execute(() -> {
			// nowrap: the input is raw deflate data without a zlib header or checksum.
			Inflater inflater = new Inflater(true);
			try {
				inflater.reset();
				inflater.setInput(zipBuffer, 0, compressedSize);
				// One inflate call fills at most the declared size; the count written becomes the
				// buffer length.
				int uncompressedSize = inflater.inflate(outputBuffer);
				_decompressedBufferQueue.enqueue(block, new MiGzBuffer(outputBuffer, uncompressedSize));
			} catch (DataFormatException | InterruptedException e) {
				// This block is never enqueued; failed() releases end() instead.
				failed(e);
			} finally {
				// Frees the inflater's native memory on every path.
				inflater.end();
			}
		});
	}

	/**
	 * 解析头标志
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	private boolean _pushToUnzip() throws InterruptedException {
		// 判断是否为新的解压
		if (!waitUnzipData) {
			// 判断待读取字节是否用完
			if (!this.buffer.hasRemaining()) {
				// Nothing left to read; the caller's loop stops.
				return false;
			}
			// 判断是否刚好在头结尾
			if (this.currentHeaderBufferOffset == 0) {
				this.currentHeaderBuffer = new byte[MiGzUtil.GZIP_HEADER_SIZE];
				if (this.buffer.remaining() < MiGzUtil.GZIP_HEADER_SIZE) {
					// 头文件被拆分存在两个字节数组中
					int length = this.buffer.remaining();
					// Takes every remaining byte and advances the position; the next call, after a
					// refill, completes the header from currentHeaderBufferOffset.
					this.buffer.get(this.currentHeaderBuffer, this.currentHeaderBufferOffset, length);
					// 头长度偏移量
					this.currentHeaderBufferOffset = length;
					return false;
				} else {
					this.buffer.get(this.currentHeaderBuffer);
				}
			} else {
				// With a header of H bytes and 3 already held, this reads H − 3 more.
				this.buffer.get(this.currentHeaderBuffer, this.currentHeaderBufferOffset,
						MiGzUtil.GZIP_HEADER_SIZE - this.currentHeaderBufferOffset);
				this.currentHeaderBufferOffset = 0;
			}
			// 获取了完整的头
			this.waitUnzipData = true;
			// The compressed body length is the header's last four bytes.
			this.currentCompressedSize = getIntFromLSBByteArray(currentHeaderBuffer, currentHeaderBuffer.length - 4);
			// The upper bound keeps currentCompressedSize + 8 from overflowing int.
			if (this.currentCompressedSize < 0 || this.currentCompressedSize > Integer.MAX_VALUE - 8) {
				throw new IllegalArgumentException("invalid compressed block size: " + this.currentCompressedSize);
			}
			int toRead = this.currentCompressedSize + 8;
			if (this.buffer.limit() - this.buffer.position() >= toRead) {
				this.currentByteBufferZip = new byte[toRead];
				System.arraycopy(this.buffer.array(), this.buffer.position(), this.currentByteBufferZip, 0, toRead);
				this.buffer.position(this.buffer.position() + toRead);
				// The position already moved past this block, so the caller's loop reads the next
				// header from the same fill.
				this.unzip(currentByteBufferZip, currentCompressedSize);
				// 重置当前数据块
				this.waitUnzipData = false;
				// 这部分不需要重新填充
				return true;
			} else {
				// The position is left unchanged; this copy is what survives the caller's reset of
				// the buffer.
				this.currentByteBufferZip = new byte[this.buffer.limit() - this.buffer.position()];
				System.arraycopy(this.buffer.array(), this.buffer.position(), this.currentByteBufferZip, 0,
						this.buffer.limit() - this.buffer.position());
				this.currentByteBufferZipOffset = this.buffer.limit() - this.buffer.position();
				return false;
			}
		}
		int toRead = this.currentCompressedSize + 8;
		// Example: toRead 1,000, 600 held, 500 in the buffer: 1,100 ≥ 1,000, so 400 bytes are
		// copied and the position moves by 400, leaving 100 for the next header.
		if (this.currentByteBufferZipOffset + this.buffer.limit() - this.buffer.position() >= toRead) {
			// 当前已有部分字节处理
			this.currentByteBufferZip = this._growZipBuffer(toRead, toRead);
			System.arraycopy(this.buffer.array(), this.buffer.position(), this.currentByteBufferZip,
					this.currentByteBufferZipOffset, toRead - this.currentByteBufferZipOffset);
			this.buffer.position(this.buffer.position() + toRead - this.currentByteBufferZipOffset);
			this.unzip(currentByteBufferZip, currentCompressedSize);
			// 重置当前数据块
			this.waitUnzipData = false;
			// 这部分不需要重新填充
			return true;
		} else {
			// Grows to hold the bytes already held plus this whole fill; the position again stays
			// put.
			this.currentByteBufferZip = this._growZipBuffer(
					this.currentByteBufferZipOffset + this.buffer.limit() - this.buffer.position(), toRead);
			System.arraycopy(this.buffer.array(), this.buffer.position(), this.currentByteBufferZip,
					this.currentByteBufferZipOffset, this.buffer.limit() - this.buffer.position());
			// 数据块跨越多个缓冲区时累加填充位置
			this.currentByteBufferZipOffset += this.buffer.limit() - this.buffer.position();
			return false;
		}

	}

	/**
	 * Returns the current array if it already holds required bytes; otherwise doubles it, raised
	 * to required and capped at toRead. Length 300, required 400 and toRead 5,000 give 600; length
	 * 3,000, required 3,500 and toRead 4,000 give 4,000. Arrays.copyOf keeps the bytes gathered so
	 * far.
	 */
	private byte[] _growZipBuffer(int required, int toRead) {
		byte[] current = this.currentByteBufferZip;
		if (current.length >= required) {
			return current;
		}
		int newLength = (int) Math.min(toRead, Math.max(required, (long) current.length * 2));
		return Arrays.copyOf(current, newLength);
	}

	/**
	 * 将数据放入到缓冲区，如果缓冲区被填满，则进行一次解析
	 * 
	 * @param data
	 * @param offset
	 * @param end
	 * @throws Exception
	 */
	private synchronized void _putData(byte[] data, int offset, int end) throws Exception {
		int bufferRemainingSize = buffer.remaining();
		// With >=, input that exactly fills the buffer is processed at once.
		if (end - offset >= bufferRemainingSize) {
			this.buffer.put(data, offset, bufferRemainingSize);
			this.buffer.flip();
			// Extracts blocks until one is incomplete or the buffer is used up.
			while (this._pushToUnzip()) {
			}
			// Every unread byte is already copied into currentHeaderBuffer or
			// currentByteBufferZip, so clear after compact empties the buffer for the next fill.
			this.buffer.compact();
			this.buffer.clear();
			offset = offset + bufferRemainingSize;
			// One recursion per buffer-full of input; once offset reaches end, the call returns
			// at once.
			this._putData(data, offset, end);
		} else {
			if (offset == end) {
				return;
			}
			this.buffer.put(data, offset, end - offset);
		}
	}

	@Override
	public <T> void pushData(T data) throws Exception {
		// Input must be a byte array; other types fail this cast.
		byte[] bytes = (byte[]) data;
		_putData(bytes, 0, bytes.length);

	}

	@Override
	public void end() throws Exception {
		// 将剩余数据进行解压
		this.buffer.flip();
		while (this._pushToUnzip()) {
		}
		// Returns once every counted block is taken by the output thread, or once failed()
		// releases it.
		this._count.await();
		RuntimeException failure = this._exception.get();
		if (failure != null) {
			// The pool and output thread are stopped before the first failure is thrown.
			this.close();
			throw failure;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(UString.format("解压缩完成,一共解压 {} 块，大小 {} ，解压后大小 {}", this.finished.get(),
					StringUtility.getDataSize(applySize.get()), StringUtility.getDataSize(finishedSize.get())));
		}
		if (this.next != null) {
			// Reached only after every block was passed on, so the next handler already has all
			// data.
			this.next.end();
		}
		this._threadPool.shutdown();
		this._outputThread.interrupt();
	}

	@Override
	public void close() throws Exception {
		// Stops the workers and the output thread without waiting on the latch.
		this._threadPool.shutdown();
		this._outputThread.interrupt();
	}

}
