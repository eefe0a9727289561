/*
 * Wraps sun.misc.Unsafe, read reflectively from its theUnsafe field, for raw copying, filling,
 * freeing, compare-and-swap, field offsets and creating objects without a constructor. Static
 * initialization runs in source order. The singleton is therefore built while unsafe is still
 * null, which works because its constructor only looks up four private static java.nio.Bits copy
 * methods and caches them by name. The instance copy methods then invoke those cached methods
 * reflectively.
 */
package com.gartalix.commons.util;

import com.gartalix.commons.reflect.Bean;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import sun.misc.Unsafe;
import sun.nio.ch.DirectBuffer;

/**
 * UnsafeFuntion
 * 
 * 
 */
@SuppressWarnings("restriction")
public class UnsafeFuntion {
  /**
   * Null until the static block below assigns it, so nothing may use it earlier during class
   * initialization.
   */
  public static sun.misc.Unsafe unsafe = null;
  /**
   * Built before the static block runs; a lookup failure in the constructor makes class
   * initialization fail.
   */
  private static UnsafeFuntion _UnsafeFuntion = new UnsafeFuntion();

  public static UnsafeFuntion get() {
    return _UnsafeFuntion;
  }

  static {
    try {
      // theUnsafe is a private static field, so it is read with get(null) after setAccessible.
      Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
      field.setAccessible(true);
      unsafe = (sun.misc.Unsafe) field.get(null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  /**
   * Byte offset of element 0 inside an array object; element i lies at byteArrayOffset + i, or
   * longArrayOffset + 8*i for long arrays.
   */
  public static final long byteArrayOffset = unsafe.arrayBaseOffset(byte[].class);
  public static final long longArrayOffset = unsafe.arrayBaseOffset(long[].class);
  public static final long doubleArrayOffset = unsafe.arrayBaseOffset(double[].class);
  public static final long charArrayOffset = unsafe.arrayBaseOffset(char[].class);

  /**
   * Filled by the constructor with all four Bits methods, or the constructor throws, so every copy
   * method finds its entry.
   */
  private HashMap<String, Method> methodMap = new HashMap<String, Method>();
  public static final long StringCharArrayOffset;

  static {
    Field valueInString = null;
    try {
      // A failed lookup is printed but not rethrown.
      valueInString = String.class.getDeclaredField("value");
    } catch (NoSuchFieldException | SecurityException e) {
      System.out.println("JVM错误,没有在String中找到字段vlaue[]");
      e.printStackTrace();
    }
    StringCharArrayOffset = unsafe.objectFieldOffset(valueInString);
  }

  public UnsafeFuntion() {
    try {
      this.copyFromLongArrayMethod();
      this.copyFromArrayMethod();
      this.copyFromCharArrayMethod();
      this.copyToArrayMethod();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static long objectFieldOffset(Field field) {
    // The result is the offset expected by compareAndSwapInt below.
    return unsafe.objectFieldOffset(field);
  }

  /**
   * 调用 native 方法 compareAndSwapInt，原子地比较并替换对象中的int字段
   * 
   * @param o
   * @param inputStateOffset
   * @param c
   * @param nextc
   * @return
   */
  public static boolean compareAndSwapInt(final Object o, final long inputStateOffset, final int c,
      final int nextc) {
    // Succeeds only if the int at the offset still equals c: with state 0, swapping 0 to 1 returns
    // true once, and a second identical call returns false.
    return unsafe.compareAndSwapInt(o, inputStateOffset, c, nextc);
  }


  /**
   * 获取copyFromLongArray 方法
   * 
   * @throws NoSuchMethodException
   * @throws SecurityException
   * @throws ClassNotFoundException
   */
  private void copyFromLongArrayMethod() throws NoSuchMethodException, SecurityException,
      ClassNotFoundException {
    // getDeclaredMethod matches the exact parameter types, so a different signature throws
    // NoSuchMethodException.
    Method method =
        Class.forName("java.nio.Bits").getDeclaredMethod("copyFromLongArray", Object.class,
            long.class, long.class, long.class);
    method.setAccessible(true);
    methodMap.put("copyFromLongArray", method);
  }

  /**
   * 获取copyFromArray方法
   * 
   * @throws NoSuchMethodException
   * @throws SecurityException
   * @throws ClassNotFoundException
   */
  private void copyFromArrayMethod() throws NoSuchMethodException, SecurityException,
      ClassNotFoundException {
    Method method =
        Class.forName("java.nio.Bits").getDeclaredMethod("copyFromArray", Object.class, long.class,
            long.class, long.class, long.class);
    method.setAccessible(true);
    methodMap.put("copyFromArray", method);
  }

  /**
   * 获取copyFromCharArray方法
   * 
   * @throws NoSuchMethodException
   * @throws SecurityException
   * @throws ClassNotFoundException
   */
  private void copyFromCharArrayMethod() throws NoSuchMethodException, SecurityException,
      ClassNotFoundException {
    Method method =
        Class.forName("java.nio.Bits").getDeclaredMethod("copyFromCharArray", Object.class,
            long.class, long.class, long.class);
    method.setAccessible(true);
    methodMap.put("copyFromCharArray", method);
  }

  /**
   * 获取copyToArray方法
   * 
   * @throws NoSuchMethodException
   * @throws SecurityException
   * @throws ClassNotFoundException
   */
  private void copyToArrayMethod() throws NoSuchMethodException, SecurityException,
      ClassNotFoundException {
    Method method =
        Class.forName("java.nio.Bits").getDeclaredMethod("copyToArray", long.class, Object.class,
            long.class, long.class, long.class);
    method.setAccessible(true);
    methodMap.put("copyToArray", method);
  }

  public void copyFromLongArray(Object src, long srcPos, long dstAddr, long length)
      throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    // The Bits methods are static, so invoke receives null as its target; exceptions inside them
    // arrive wrapped in InvocationTargetException.
    methodMap.get("copyFromLongArray").invoke(null, src, srcPos, dstAddr, length);
  }

  public void copyFromCharArray(Object src, long srcPos, long dstAddr, long length)
      throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    methodMap.get("copyFromCharArray").invoke(null, src, srcPos, dstAddr, length);
  }

  public void copyFromArray(Object src, long srcBaseOffset, long srcPos, long dstAddr, long length)
      throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    // The arguments are passed to Bits unchanged and in the same order.
    methodMap.get("copyFromArray").invoke(null, src, srcBaseOffset, srcPos, dstAddr, length);
  }

  public void copyToArray(long srcAddr, Object dst, long dstBaseOffset, long dstPos, long length)
      throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    methodMap.get("copyToArray").invoke(null, srcAddr, dst, dstBaseOffset, dstPos, length);
  }

  /**
   * 取出String内部的value数组
   * 
   * @param str
   * @return
   */
  public Object string2char(String str) {
    // Reads the String's value reference in place without copying; it is typed Object, so callers
    // must cast it.
    return unsafe.getObject(str, StringCharArrayOffset);
  }

  /**
   * 跳过构造方法，创建一个实例
   * 
   * @param clazz
   * @return
   */
  public <T> T createInstance(Class<T> clazz) {
    try {
      // allocateInstance runs no constructor or field initializer, so every field holds its
      // default zero, false or null.
      return (T) unsafe.allocateInstance(clazz);
    } catch (Exception e) {
      throw new RuntimeException("cannot instantiate " + clazz
          + " bypassing default constructor");
    }
  }

  /**
   * 设置内存
   * 
   * @param offset
   * @param bytes
   * @param value
   */
  public void setMemory(long offset, long bytes, byte value) {
    unsafe.getAddress(offset);
    // Here offset is an absolute native address, and bytes bytes starting there are set to value.
    unsafe.setMemory(offset, bytes, value);
  }

  /**
   * 拷贝内存
   * 
   * @param srcBase
   * @param srcOffset
   * @param dstBase
   * @param dstOffset
   * @param bytes
   */
  public void copyMemory(Object srcBase, long srcOffset, Object dstBase, long dstOffset, long bytes) {
    // A null base makes its offset an absolute address; with an array base, use a relative offset
    // such as byteArrayOffset + i.
    unsafe.copyMemory(srcBase, srcOffset, dstBase, dstOffset, bytes);
  }

  /**
   * 通过DirectBuffer的cleaner释放对应的堆外内存
   * 
   * @param directBuffer
   */
  public void freeDirectBuffer(DirectBuffer directBuffer) {
    // After freeing, the buffer must not be read or written again. The cleaner runs only once, so
    // the memory is not freed a second time when the buffer is garbage collected.
    directBuffer.cleaner().clean();
  }
  
  /**
   * 释放off heap 内存
   * @param offset
   */
  public void free(long offset) {
    // The argument must be an address from Unsafe.allocateMemory, and it must not be used again
    // after this call.
    unsafe.freeMemory(offset);
  }
}
