/*
 * Tests UnsafeFuntion: creating an instance without running any constructor, compare-and-swap on
 * an int field, and byte, long and char copies into a direct buffer's memory at its raw address.
 */
package com.gartalix.commons.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import sun.nio.ch.DirectBuffer;

class UnsafeFuntionTest {

  static class Counter {
    int count = 7;

    Counter() {
      count = 9;
    }
  }

  @Test
  void createInstanceSkipsConstructorAndCasSwapsField() throws Exception {
    Counter c = UnsafeFuntion.get().createInstance(Counter.class);
    // Neither the initializer's 7 nor the constructor's 9 ran, so the field holds 0.
    assertEquals(0, c.count);
    long offset = UnsafeFuntion.objectFieldOffset(Counter.class.getDeclaredField("count"));
    assertTrue(UnsafeFuntion.compareAndSwapInt(c, offset, 0, 5));
    // The swap from 0 succeeded, so the second swap from 0 fails while the field holds 5.
    assertFalse(UnsafeFuntion.compareAndSwapInt(c, offset, 0, 6));
    assertEquals(5, c.count);
  }

  @Test
  void copiesIntoDirectMemory() throws Exception {
    ByteBuffer buf = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
    long addr = ((DirectBuffer) buf).address();
    UnsafeFuntion u = UnsafeFuntion.get();

    byte[] bytes = {1, 2, 3, 4, 5, 6};
    // Copies 3 bytes from index 2, so buffer bytes 0 to 2 hold 3, 4, 5 and byte 3 stays 0.
    u.copyFromArray(bytes, UnsafeFuntion.byteArrayOffset, 2, addr, 3);
    assertEquals(3, buf.get(0));
    assertEquals(5, buf.get(2));
    assertEquals(0, buf.get(3));

    long[] longs = {0x0102030405060708L, 0x1112131415161718L, 0x2122232425262728L};
    // Source offset 8 and length 16 cover longs[1] and longs[2], which must read back byte-swapped
    // in native order.
    u.copyFromLongArray(longs, 8, addr, 16);
    assertEquals(Long.reverseBytes(longs[1]), buf.getLong(0));
    assertEquals(Long.reverseBytes(longs[2]), buf.getLong(8));

    char[] chars = {'a', 'b', 'c'};
    // Offset 2 and length 4 cover 'b' and 'c', which land byte-swapped at buffer bytes 16 and 18.
    u.copyFromCharArray(chars, 2, addr + 16, 4);
    assertEquals(Character.reverseBytes('b'), buf.getChar(16));
    assertEquals(Character.reverseBytes('c'), buf.getChar(18));
  }
}
