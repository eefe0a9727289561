package com.gartalix.commons.pipeline;

import com.linkedin.migz.MiGzOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class GzipHandler extends AbstractHandler implements Handler, AutoCloseable {

	/**
	 * 分块大小
	 */
	private Integer blockSize;

	private MiGzOutputStream zipOutputStream;

	private BytesOutputStream outputStream;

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
				if (handler.next != null) {
					handler.next.pushData(out);
				}
			} catch (Exception e) {
				// Wrapped because write may only throw IOException.
				throw new RuntimeException(e);
			}

		}

	}

	@Override
	public void close() throws Exception {
		this.zipOutputStream.close();
	}

}
