package com.gartalix.commons.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import sun.misc.Unsafe;

/**
 * Singleton holder for a sun.misc.Unsafe instance, raw array offsets and reflective handles to
 * java.nio.Bits copy methods.
 */
public class UnsafeFuntion {

	private static Unsafe unsafe = null;
	/**
	 * Runs before the static block below, so the constructor must not touch unsafe or the offsets,
	 * which are still unset here. A lookup failure in the constructor fails class loading.
	 */
	private static UnsafeFuntion _UnsafeFuntion = new UnsafeFuntion();
	public static UnsafeFuntion get(){
		return _UnsafeFuntion;
	}

	public static final long byteArrayOffset ;
	public static final long longArrayOffset ;
	public static final long doubleArrayOffset ;
	public static final long charArrayOffset ;
	public static final long StringCharArrayOffset;
	
	static {
		try {
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			unsafe = (Unsafe) field.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Element i of an array lies at base offset + i * element size; e.g. long[] index 3 is at
		// longArrayOffset + 24.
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
	
	private HashMap<String, Method> methodMap = new HashMap<String, Method>();
	public UnsafeFuntion() {
		try {
			copyFromLongArrayMethod();
			copyFromArrayMethod();
			copyFromCharArrayMethod();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static long objectFieldOffset(Field field) {
		return unsafe.objectFieldOffset(field);
	}
	
	/**
	 * Atomic: writes nextc only if the int at that offset still equals c; returns whether it did.
	 */
	public static boolean compareAndSwapInt(Object o, long inputStateOffset, int c, int nextc) {
		return unsafe.compareAndSwapInt(o, inputStateOffset, c, nextc);
	}

	private void copyFromLongArrayMethod() throws NoSuchMethodException, SecurityException, ClassNotFoundException {
		Method method = Class.forName("java.nio.Bits").getDeclaredMethod("copyFromLongArray", Object.class,long.class,long.class,long.class);
		method.setAccessible(true);
		methodMap.put("copyFromLongArray", method);
	}
	
	private void copyFromArrayMethod() throws NoSuchMethodException, SecurityException, ClassNotFoundException {
		Method method = Class.forName("java.nio.Bits").getDeclaredMethod("copyFromArray", Object.class,long.class,long.class,long.class, long.class);
		method.setAccessible(true);
		methodMap.put("copyFromArray", method);
	}
	
	private void copyFromCharArrayMethod() throws NoSuchMethodException, SecurityException, ClassNotFoundException {
		Method method = Class.forName("java.nio.Bits").getDeclaredMethod("copyFromCharArray", Object.class,long.class,long.class,long.class);
		method.setAccessible(true);
		methodMap.put("copyFromCharArray", method);
	}
	
	
	public void copyFromLongArray(Object src, long srcPos, long dstAddr, long length) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// Null receiver because the Bits methods are static; exceptions thrown inside arrive
		// wrapped in InvocationTargetException.
		methodMap.get("copyFromLongArray").invoke(null, src,srcPos,dstAddr,length);
	}
	
	public void copyFromCharArray(Object src, long srcPos, long dstAddr, long length) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		methodMap.get("copyFromCharArray").invoke(null, src,srcPos,dstAddr,length);
	}
	
	/**
	 * dstAddr is a raw memory address, not an array index.
	 */
	public void copyFromArray(Object src, long srcBaseOffset, long srcPos, long dstAddr, long length) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		methodMap.get("copyFromArray").invoke(null, src, srcBaseOffset, srcPos, dstAddr, length);
	}

	
	/**
	 * Returns the reference held in String's value field, not a copy; its array type depends on
	 * the running JVM.
	 */
	public Object string2char(String str) {
		return unsafe.getObject(str, StringCharArrayOffset);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T createInstance(Class<T> clazz){
		try {
			// Skips every constructor, so fields keep their default values.
			return (T) unsafe.allocateInstance(clazz);
		} catch (Exception e) {
			throw new RuntimeException("cannot instantiate "+clazz+" bypassing default constructor");
		}
	}

}
