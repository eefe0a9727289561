/*
 * Contract for getting, creating and registering FunctionHolder objects keyed by owner class,
 * function name and parameter types. Registration takes a flag that decides whether an existing
 * entry is replaced.
 */
package com.gartalix.commons.reflect;

public interface FunctionHolderManager {
	public FunctionHolder getFunctionHolder(@SuppressWarnings("rawtypes") Class ownerClass,String functionName,@SuppressWarnings("rawtypes") Class[] paramTypes);
	public FunctionHolder createFunctionHolder(@SuppressWarnings("rawtypes") Class ownerClass,String functionName,@SuppressWarnings("rawtypes") Class[] paramTypes);
	public void registerFunctionHolder(@SuppressWarnings("rawtypes") Class ownerClass,String functionName,@SuppressWarnings("rawtypes") Class[] paramTypes,FunctionHolder functionHolder,Boolean rewriteIfExists);
}
