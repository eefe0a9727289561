/*
 * Tests Pipeline chains built with pip, where a GzipHandler or GunzipHandler passes its output to
 * a Collect handler. Data enters through push and is flushed by end. One test checks a gzip round
 * trip fed in pieces of uneven sizes. Another checks that the first exception reported through
 * exceptionOccurr reaches the caller. The rest check that failures in inflating or in a later
 * handler come out of push or end as a RuntimeException carrying the original cause. The Timeout
 * annotations turn a hang into a failure.
 */
package com.gartalix.commons.pipeline;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.linkedin.migz.MiGzOutputStream;

class PipelineTest {

	/**
	 * Gathers every pushed byte[] into one stream and records whether end was called.
	 */
	static class Collect extends AbstractHandler {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean ended;

		@Override
		public <T> void pushData(T data) {
			// Assumes each pushed object is a byte[].
			byte[] bytes = (byte[]) data;
			out.write(bytes, 0, bytes.length);
		}

		@Override
		public void end() {
			ended = true;
		}

		@Override
		public void close() {
		}
	}

	/** Pushes data in pieces whose sizes cycle through sizes. */
	static void pushInPieces(Pipeline pipeline, byte[] data, int... sizes) throws Exception {
		// Each piece's length is read with index i before the increment, so the offset advances by
		// that same size. With sizes 100_000, 7, 333_333 the pieces start at 0, 100_000 and
		// 100_007, and Math.min cuts the last piece off at the array end.
		for (int off = 0, i = 0; off < data.length; off += sizes[i++ % sizes.length]) {
			pipeline.push(Arrays.copyOfRange(data, off, Math.min(data.length, off + sizes[i % sizes.length])));
		}
	}

	@Test
	void gzipThenGunzipRoundTrip() throws Exception {
		byte[] input = new byte[3 << 20];
		Random random = new Random(7);
		for (int i = 0; i < input.length; i++) {
			// random stretches between compressible runs
			input[i] = (byte) ((i / 5000) % 3 == 0 ? random.nextInt(256) : i / 7000);
		}
		Collect zipped = new Collect();
		Pipeline gzip = new Pipeline().pip(new GzipHandler(2, 64 * 1024, 6)).pip(zipped);
		pushInPieces(gzip, input, 100_000, 7, 333_333);
		gzip.end();
		assertTrue(zipped.ended);
		byte[] gz = zipped.out.toByteArray();
		// A standard GZIPInputStream must decode the output back to the input.
		assertArrayEquals(input, new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());

		Collect unzipped = new Collect();
		Pipeline gunzip = new Pipeline().pip(new GunzipHandler(2)).pip(unzipped);
		// pieces split headers and blocks, and some overflow the handler's 512 KiB buffer
		pushInPieces(gunzip, gz, 1, 13, 19, 700_001, 6, 40_000, 524_288);
		gunzip.end();
		assertTrue(unzipped.ended);
		assertArrayEquals(input, unzipped.out.toByteArray());
	}

	@Test
	void firstReportedExceptionReachesCaller() {
		RuntimeException first = new RuntimeException("first");
		Pipeline pipeline = new Pipeline().pip(new Collect() {
			@Override
			public <T> void pushData(T data) {
				exceptionOccurr(first);
			}

			@Override
			public void end() {
				exceptionOccurr(new RuntimeException("second"));
			}
		});
		// push throws the first exception. end also throws it, even though end itself reports
		// "second".
		assertSame(first, assertThrows(RuntimeException.class, () -> pipeline.push(new byte[1])));
		assertSame(first, assertThrows(RuntimeException.class, pipeline::end));
	}

	@Test
	@Timeout(10)
	void gunzipFailuresReachCallerAndEndReturns() throws Exception {
		byte[] input = new byte[300_000];
		for (int i = 0; i < input.length; i++) {
			// Each value is i % 7 * (i / 1000), cast to byte.
			input[i] = (byte) (i % 7 * (i / 1000));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Read the way the later test reads MiGz, this splits 300_000 bytes into blocks of
		// 100_000.
		try (MiGzOutputStream migz = new MiGzOutputStream(out, 2, 100_000)) {
			migz.write(input);
		}
		byte[] gz = out.toByteArray();

		// a block that fails to inflate
		byte[] corrupt = gz.clone();
		// Overwrites bytes 30 to 59 of the compressed data with 0xFF.
		Arrays.fill(corrupt, 30, 60, (byte) 0xFF);
		try (Pipeline broken = new Pipeline().pip(new GunzipHandler(2)).pip(new Collect())) {
			RuntimeException thrown = assertThrows(RuntimeException.class, () -> {
				broken.push(corrupt);
				broken.end();
			});
			// The DataFormatException from inflating must come through as the cause.
			assertInstanceOf(DataFormatException.class, thrown.getCause());
		}

		// a handler after GunzipHandler that throws on its second block
		RuntimeException second = new IllegalStateException("second block");
		try (Pipeline failing = new Pipeline().pip(new GunzipHandler(2)).pip(new Collect() {
			int blocks;

			@Override
			public <T> void pushData(T data) {
				// The first block passes and the second throws.
				if (++blocks == 2) {
					throw second;
				}
			}
		})) {
			RuntimeException thrown = assertThrows(RuntimeException.class, () -> {
				failing.push(gz);
				failing.end();
			});
			assertSame(second, thrown.getCause());
		}
	}

	@Test
	@Timeout(20)
	void gunzipCallerBlockedOnFullPoolIsReleasedWhenNextHandlerFails() throws Exception {
		// 400 small blocks, more than the pool's one worker and 100 waiting tasks
		byte[] input = new byte[400_000];
		// Random bytes stay incompressible, so each block holds real data.
		new Random(3).nextBytes(input);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (MiGzOutputStream migz = new MiGzOutputStream(out, 1, 1000)) {
			migz.write(input);
		}
		RuntimeException slow = new IllegalStateException("slow, then failing");
		try (Pipeline failing = new Pipeline().pip(new GunzipHandler(1)).pip(new Collect() {
			@Override
			public <T> void pushData(T data) {
				try {
					// The sleep keeps the caller pushing until the pool is full and the caller
					// blocks, before the failure is thrown.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				throw slow;
			}
		})) {
			RuntimeException thrown = assertThrows(RuntimeException.class, () -> {
				failing.push(out.toByteArray());
				failing.end();
			});
			assertSame(slow, thrown.getCause());
		}
	}

	@Test
	@Timeout(20)
	void gzipFailureOfNextHandlerReachesCaller() throws Exception {
		RuntimeException failure = new IllegalStateException("disk full");
		Pipeline failing = new Pipeline().pip(new GzipHandler(1, 1000, 6)).pip(new Collect() {
			@Override
			public <T> void pushData(T data) {
				throw failure;
			}
		});
		// The failure comes on MiGz's writer thread, so it may reach the caller at a later push or at end().
		RuntimeException thrown = assertThrows(RuntimeException.class, () -> {
			// 20 pushes of 1000 bytes make 20 blocks of 1000.
			for (int i = 0; i < 20; i++) {
				failing.push(new byte[1000]);
			}
			failing.end();
		});
		// Accepts the failure either thrown as it is or wrapped as the cause.
		assertSame(failure, thrown.getCause() == null ? thrown : thrown.getCause());
		// Less than a block: the next handler first fails while end() closes the stream.
		Pipeline failingAtEnd = new Pipeline().pip(new GzipHandler(1, 1000, 6)).pip(new Collect() {
			@Override
			public <T> void pushData(T data) {
				throw failure;
			}
		});
		// 10 bytes is less than one 1000-byte block, so nothing is compressed until end.
		failingAtEnd.push(new byte[10]);
		thrown = assertThrows(RuntimeException.class, failingAtEnd::end);
		assertSame(failure, thrown.getCause());
	}
}
