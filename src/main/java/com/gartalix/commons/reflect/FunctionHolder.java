/*
 * Contract exposing a function's Method and hash code, with static and non-static type codes.
 */
package com.gartalix.commons.reflect;

import java.lang.reflect.Method;

public interface FunctionHolder {
	public final static int FUNCTION_TYPE_STATIC = 1;
	public final static int FUNCTION_TYPE_NOTSTATIC = 2;
	
	public  Method getInvoker();
	public int getHashCode();
}
