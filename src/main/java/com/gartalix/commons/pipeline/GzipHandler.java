package com.gartalix.commons.pipeline;

import com.linkedin.migz.MiGzOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

public class GzipHandler extends AbstractHandler implements Handler, AutoCloseable {

	/**
	 * 分块大小
	 */
	private Integer blockSize;

	private MiGzOutputStream zipOutputStream;

	private BytesOutputStream outputStream;

	/**
	 * The first failure of the next handler, thrown by the next pushData or by end()
	 */
	private AtomicReference<RuntimeException> _exception = new AtomicReference<>(null);

	public GzipHandler(Integer threadCount, Integer blockSize, Integer compressionLevel) {
		this.blockSize = blockSize;
		this.outputStream = new BytesOutputStream(this);
		this.zipOutputStream = new MiGzOutputStream(outputStream, threadCount, blockSize)
				.setCompressionLevel(compressionLevel);
	}

	@Override
	public synchronized <T> void pushData(T data) throws Exception {
		byte[] bytes = (byte[]) data;
		try {
			RuntimeException failure = _exception.get();
			if (failure != null) {
				throw failure;
			}
			// Compressed output reaches the next handler through BytesOutputStream.
			zipOutputStream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public synchronized void end() throws Exception {
		this.outputStream.flush();
		// Closing writes the final compressed blocks through to the next handler, so it must come
		// before next.end().
		this.zipOutputStream.close();
		// close() returns once every block has been passed on, so a failure of the next handler is known here.
		RuntimeException failure = _exception.get();
		if (failure != null) {
			throw failure;
		}
		if (this.next != null) {
			this.next.end();
		}
	}

	class BytesOutputStream extends OutputStream {

		GzipHandler handler;

		BytesOutputStream(GzipHandler handler) {
			this.handler = handler;
		}

		@Override
		public void write(int b) throws IOException {
		}

		@Override
		public synchronized void flush() throws IOException {
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) throws IOException {
			// Copied, so the next handler gets its own array, unaffected by later writes into b.
			byte[] out = new byte[len];
			System.arraycopy(b, off, out, 0, len);
			try {
				// After a failure the blocks are still taken, so MiGz's writer goes on returning its buffers to
				// the pool and close() finishes; they are not passed on.
				if (handler.next != null && handler._exception.get() == null) {
					handler.next.pushData(out);
				}
			} catch (Exception e) {
				// Kept, not thrown: thrown on MiGz's writer thread, it would stop every later block, and the
				// caller would wait forever for a free buffer.
				handler._exception.compareAndSet(null, new RuntimeException(e));
			}

		}

	}

	@Override
	public void close() throws Exception {
		this.zipOutputStream.close();
	}

}
