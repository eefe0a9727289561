/*
 * Tests ByteBuilder and a char-based AbstractStringBuilder made through BuilderCreator. Each byte
 * written equals its own index cast to byte, so readBack can check every position after a mix of
 * single appends, range appends, presizing, trimToSize, reset and set. Direct-memory growth is
 * measured against the platform "direct" buffer pool. Each test that goes direct calls destroy, so
 * later memory counts are not skewed.
 */
package com.gartalix.commons.collection.builder;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import com.gartalix.commons.util.AbstractStringBuilder;
import com.gartalix.commons.util.BuilderCreator;

class ByteBuilderTest {

  // Every byte written is its index cast to byte.
  static void singles(ByteBuilder b, int to) {
    // Starting at size() lets repeated calls continue the same sequence, and a target at or below
    // the size appends nothing.
    for (int i = b.size(); i < to; i++) {
      b.append((byte) i);
    }
  }

  static void readBack(ByteBuilder b, int n) {
    assertEquals(n, b.size());
    for (int i = 0; i < n; i++) {
      // The cast wraps, so index 300 must read (byte) 300, which is 44.
      if (b.get(i) != (byte) i) {
        fail("index " + i + " reads " + b.get(i));
      }
    }
  }

  @Test
  void singlesRangeSinglesGetAndSet() {
    long before = directMemoryUsed();
    ByteBuilder b = BuilderCreator.createByte();
    singles(b, 1_200_000);
    assertTrue(b.isDirect());
    // Element k will land at position size + k - 3 once the range from index 3 to the array end is
    // appended, which makes 1_100_000 bytes and a size of 2_300_000.
    byte[] arr = new byte[1_100_003];
    for (int k = 3; k < arr.length; k++) {
      arr[k] = (byte) (b.size() + k - 3);
    }
    b.appendRange(arr, 3, arr.length);
    singles(b, 3_200_000);
    readBack(b, 3_200_000);
    // 4 << 20 is 4 MiB, the limit for 3_200_000 bytes.
    assertTrue(directMemoryUsed() - before <= 4 << 20);

    b.set(2_000_000, (byte) -7);
    assertEquals(-7, b.get(2_000_000));
    // set changes only its own position, so the neighbour keeps its index value.
    assertEquals((byte) 2_000_001, b.get(2_000_001));
    b.destroy();
  }

  @Test
  void presizedPastOneBlockGrows() {
    long before = directMemoryUsed();
    ByteBuilder b = BuilderCreator.createByte(1_500_000);
    singles(b, 2_200_000);
    readBack(b, 2_200_000);
    // The builder was presized to 1_500_000 but holds 2_200_000 bytes, which must still fit in 3
    // MiB of new direct memory.
    assertTrue(directMemoryUsed() - before <= 3 << 20);
    b.destroy();

    ByteBuilder t = BuilderCreator.createByte(3_000_000);
    singles(t, 1_200_000);
    t.trimToSize();
    readBack(t, 1_200_000);
    t.destroy();
  }

  @Test
  void resetAndHeapTrimTakeNewValues() {
    ByteBuilder b = BuilderCreator.createByte(100);
    singles(b, 5);
    // readBack passes only if reset brings the size back to 0, because singles restarts from
    // size().
    b.reset();
    singles(b, 101);
    readBack(b, 101);

    ByteBuilder d = BuilderCreator.createByte(2_000_000);
    singles(d, 5);
    d.reset();
    singles(d, 101);
    readBack(d, 101);

    ByteBuilder t = BuilderCreator.createByte();
    singles(t, 7000);
    // Trims at 7000 bytes and then appends once more.
    t.trimToSize();
    singles(t, 7001);
    readBack(t, 7001);
  }

  static byte[] range(int from, int to) {
    // range(from, to) holds the values for indices from to to - 1, so append(range(size, n))
    // continues the sequence.
    byte[] arr = new byte[to - from];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = (byte) (from + i);
    }
    return arr;
  }

  @Test
  void directTrimAndFullBlockTakeMoreValues() {
    ByteBuilder t = BuilderCreator.createByte();
    singles(t, 1_200_000);
    t.trimToSize();
    singles(t, 1_300_000);
    t.trimToSize();
    t.append(range(1_300_000, 2_400_000));
    readBack(t, 2_400_000);
    t.destroy();

    // A presized block filled exactly, then a whole block more in one append.
    ByteBuilder b = BuilderCreator.createByte(1 << 20);
    // 1 << 20 is 1_048_576 bytes, which fills the presized capacity exactly before a second whole
    // block comes in one append.
    singles(b, 1 << 20);
    b.append(range(1 << 20, 2 << 20));
    readBack(b, 2 << 20);
    b.destroy();
  }

  // Chars kept big-endian, as get() reads them.
  static AbstractStringBuilder chars() {
    return new AbstractStringBuilder() {
      public ByteOrder order() {
        return ByteOrder.BIG_ENDIAN;
      }

      public void putArrIntoDirectByteBuffer(ByteBuffer b, Object arr, int offset, int length) {
        // The char view keeps its own position, so the byte buffer's position is moved on by hand,
        // 2 bytes per char.
        b.asCharBuffer().put((char[]) arr, offset, length);
        b.position(b.position() + 2 * length);
      }
    };
  }

  static String text(int from, int to) {
    StringBuilder sb = new StringBuilder();
    for (int i = from; i < to; i++) {
      sb.append((char) ('A' + i));
    }
    return sb.toString();
  }

  static void readBack(AbstractStringBuilder b, int n) {
    // Reads size() chars, so the string comparison also checks the size.
    char[] read = new char[b.size()];
    for (int i = 0; i < read.length; i++) {
      read[i] = b.get(i);
    }
    assertEquals(text(0, n), new String(read));
  }

  @Test
  void stringBuilderHeapAndDirect() {
    AbstractStringBuilder h = chars();
    h.append(text(0, 10));
    h.trimToSize();
    h.append(text(10, 15));
    readBack(h, 15);

    AbstractStringBuilder b = chars();
    b.append(text(0, 100));
    b.append(text(100, 200));
    // Expects 200 chars to have moved the builder into direct storage.
    assertTrue(b.isDirect());
    b.append(text(200, 256));
    b.append(text(256, 556));
    assertTrue(b.capacity() >= b.size());
    b.trimToSize();
    readBack(b, 556);
    b.append(text(556, 566));
    readBack(b, 566);
    b.destroy();
  }

  static long directMemoryUsed() {
    // get() throws if the JVM reports no pool named "direct".
    return ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class).stream()
        .filter(p -> p.getName().equals("direct")).findFirst().get().getMemoryUsed();
  }
}
