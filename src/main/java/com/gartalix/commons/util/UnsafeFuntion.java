/*
 * Gets the JVM's Unsafe instance by reflection in the static block, records the base offsets of
 * byte, long, double and char arrays and the offset of String's value field, and exposes them
 * through thin wrappers. The copy methods move data from a Java array into raw memory at an
 * absolute address: copyFromArray as one block, the long and char variants unit by unit with each
 * unit's byte order reversed. Instance methods are reached through get(), static ones directly;
 * all of them rely on the static block having run.
 */
package com.gartalix.commons.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import sun.misc.Unsafe;

/**
 * Singleton holder for a sun.misc.Unsafe instance, raw array offsets and copies from arrays to
 * raw memory.
 */
public class UnsafeFuntion {

	/**
	 * Assigned once in the static block; every wrapper below dereferences it.
	 */
	private static Unsafe unsafe = null;
	/**
	 * Runs before the static block below, so the constructor must not touch unsafe or the offsets,
	 * which are still unset here.
	 */
	private static UnsafeFuntion _UnsafeFuntion = new UnsafeFuntion();
	public static UnsafeFuntion get(){
		return _UnsafeFuntion;
	}

	/**
	 * Each of these is the byte distance from an array object's start to element 0, used as
	 * srcBaseOffset when calling copyFromArray.
	 */
	public static final long byteArrayOffset ;
	public static final long longArrayOffset ;
	public static final long doubleArrayOffset ;
	public static final long charArrayOffset ;
	public static final long StringCharArrayOffset;
	
	static {
		try {
			// theUnsafe is a private static field, so access is forced and get(null) reads it
			// without an instance; any failure aborts class initialisation.
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			unsafe = (Unsafe) field.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		byteArrayOffset = unsafe.arrayBaseOffset(byte[].class);
		longArrayOffset = unsafe.arrayBaseOffset(long[].class);
		doubleArrayOffset = unsafe.arrayBaseOffset(double[].class);
		charArrayOffset = unsafe.arrayBaseOffset(char[].class);
		Field valueInString = null;
		try {
			valueInString = String.class.getDeclaredField("value");
		} catch (NoSuchFieldException | SecurityException e) {
			System.out.println("JVM错误,没有在String中找到字段vlaue[]");
			e.printStackTrace();
		}
		StringCharArrayOffset = unsafe.objectFieldOffset(valueInString);
	}
	
	public static long objectFieldOffset(Field field) {
		return unsafe.objectFieldOffset(field);
	}
	
	public static boolean compareAndSwapInt(Object o, long inputStateOffset, int c, int nextc) {
		return unsafe.compareAndSwapInt(o, inputStateOffset, c, nextc);
	}

	public void copyFromLongArray(Object src, long srcPos, long dstAddr, long length) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// srcPos and length are in bytes from the array's first element; each 8-byte unit is
		// written with its bytes reversed.
		long srcOffset = unsafe.arrayBaseOffset(src.getClass()) + srcPos;
		// Only whole 8-byte units are written, so length 20 writes offsets 0 and 8 and stops at
		// 16.
		for (long i = 0; i + 8 <= length; i += 8) {
			unsafe.putLong(dstAddr + i, Long.reverseBytes(unsafe.getLong(src, srcOffset + i)));
		}
	}
	
	public void copyFromCharArray(Object src, long srcPos, long dstAddr, long length) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		long srcOffset = unsafe.arrayBaseOffset(src.getClass()) + srcPos;
		// Works in 2-byte steps, so length 5 writes bytes 0 to 3 only.
		for (long i = 0; i + 2 <= length; i += 2) {
			unsafe.putChar(dstAddr + i, Character.reverseBytes(unsafe.getChar(src, srcOffset + i)));
		}
	}
	
	public void copyFromArray(Object src, long srcBaseOffset, long srcPos, long dstAddr, long length) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// A null destination object makes dstAddr an absolute address; bytes are copied in place,
		// with no reversal.
		unsafe.copyMemory(src, srcBaseOffset + srcPos, null, dstAddr, length);
	}

	
	public Object string2char(String str) {
		// Returns the reference held in String's value field, typed as Object.
		return unsafe.getObject(str, StringCharArrayOffset);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T createInstance(Class<T> clazz){
		try {
			// allocateInstance runs no constructor, so every field keeps its default value.
			return (T) unsafe.allocateInstance(clazz);
		} catch (Exception e) {
			throw new RuntimeException("cannot instantiate "+clazz+" bypassing default constructor");
		}
	}

}
