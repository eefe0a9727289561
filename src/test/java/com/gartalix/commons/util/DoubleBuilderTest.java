/*
 * Tests DoubleBuilder from BuilderCreator. Each value written equals its index, so readBack can
 * check every position after single appends, array appends, presizing past one block, set,
 * trimToSize, reset, toArray and destroy. Growth is checked against the "direct" buffer pool,
 * counting 1 MiB blocks of 131_072 doubles.
 */
package com.gartalix.commons.util;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;

import org.junit.jupiter.api.Test;

class DoubleBuilderTest {

  // Every value written equals its index, so a read back is checked against the index.
  static void singles(DoubleBuilder b, int to) {
    for (int i = b.size(); i < to; i++) {
      b.append(i);
    }
  }

  static void array(DoubleBuilder b, int n) {
    double[] arr = new double[n];
    for (int k = 0; k < n; k++) {
      // Values continue from the current size, so arr[k] is size + k.
      arr[k] = b.size() + k;
    }
    b.append(arr);
  }

  static void readBack(DoubleBuilder b, int n) {
    assertEquals(n, b.size());
    for (int i = 0; i < n; i++) {
      if (b.get(i) != i) {
        fail("index " + i + " reads " + b.get(i));
      }
    }
  }

  @Test
  void singleAppendsGoDirect() {
    DoubleBuilder b = BuilderCreator.createDouble();
    singles(b, 300_000);
    // Expects 300_000 single appends to move the builder into direct storage.
    assertTrue(b.isDirect());
    readBack(b, 300_000);
    b.destroy();
  }

  @Test
  void arrayThenSingles() {
    DoubleBuilder b = BuilderCreator.createDouble();
    array(b, 200_000);
    singles(b, 300_000);
    readBack(b, 300_000);
    b.destroy();
  }

  @Test
  void singlesArraySingles() {
    long before = directMemoryUsed();
    DoubleBuilder b = BuilderCreator.createDouble();
    singles(b, 140_000);
    array(b, 200_000);
    singles(b, 450_000);
    readBack(b, 450_000);
    // Four 1 MiB blocks hold 524 288 values.
    assertTrue(directMemoryUsed() - before <= 4 << 20);
    b.destroy();
  }

  @Test
  void presizedPastOneBlockGrowsAndSets() {
    long before = directMemoryUsed();
    DoubleBuilder b = BuilderCreator.createDouble(200_000);
    assertTrue(b.isDirect());
    singles(b, 250_000);
    readBack(b, 250_000);
    // 250_000 doubles take 2_000_000 bytes, which fits in two 1 MiB blocks of 262_144 values.
    assertTrue(directMemoryUsed() - before <= 2 << 20);
    b.set(150_000, -1);
    b.set(10, -2);
    assertEquals(-1, b.get(150_000));
    assertEquals(-2, b.get(10));
    assertEquals(150_001, b.get(150_001));
    // An index equal to the size is past the last value, so set must throw.
    assertThrows(RuntimeException.class, () -> b.set(250_000, 0));
    b.destroy();
  }

  @Test
  void directTrimKeepsWhatWasWritten() {
    DoubleBuilder b = BuilderCreator.createDouble(300_000);
    singles(b, 150_000);
    // Trims well below the presized 300_000, then appends singles and arrays before trimming
    // again.
    b.trimToSize();
    readBack(b, 150_000);
    singles(b, 150_010);
    array(b, 1_000);
    readBack(b, 151_010);
    b.trimToSize();
    array(b, 200_000);
    singles(b, 351_020);
    readBack(b, 351_020);
    b.destroy();
  }

  @Test
  void fullBuilderTakesAWholeBlockArray() {
    // 131_072 doubles fill exactly 1 MiB, the array appends a whole second block, and one more
    // single value starts a third.
    DoubleBuilder b = BuilderCreator.createDouble(131_072);
    singles(b, 131_072);
    array(b, 131_072);
    singles(b, 262_145);
    readBack(b, 262_145);
    b.destroy();
  }

  @Test
  void heapTrimToArrayResetAndDestroy() {
    DoubleBuilder b = BuilderCreator.createDouble();
    singles(b, 10);
    b.trimToSize();
    assertEquals(10, b.toArray().length);
    singles(b, 20);
    readBack(b, 20);

    singles(b, 200_000);
    // After 200_000 values toArray is expected to throw, and reset returns the builder to heap
    // storage.
    assertThrows(RuntimeException.class, b::toArray);
    b.reset();
    assertFalse(b.isDirect());
    singles(b, 5);
    readBack(b, 5);

    DoubleBuilder d = BuilderCreator.createDouble();
    singles(d, 300_000);
    long before = directMemoryUsed();
    d.destroy();
    // 300_000 doubles take 2_400_000 bytes, which is three 1 MiB blocks, and destroy must release
    // at least 3 << 20 bytes.
    assertTrue(directMemoryUsed() <= before - (3 << 20));
  }

  @Test
  void resetTakesValuesLikeANewBuilder() {
    DoubleBuilder b = BuilderCreator.createDouble(10);
    singles(b, 5);
    b.reset();
    singles(b, 11);
    readBack(b, 11);

    // Presized to 200_000 and then reset, the builder must still append from index 0.
    DoubleBuilder d = BuilderCreator.createDouble(200_000);
    singles(d, 5);
    d.reset();
    singles(d, 11);
    readBack(d, 11);
  }

  // Direct tests destroy their builders, so no buffer freed later by GC skews these counts.
  static long directMemoryUsed() {
    return ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class).stream()
        .filter(p -> p.getName().equals("direct")).findFirst().get().getMemoryUsed();
  }
}
