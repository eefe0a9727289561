/*
 * Contract for calling a public method by name and for building invokers, either as an Invoker
 * from a Method or as a superClass instance bound to a member of owner.
 */
package com.gartalix.commons.reflect;

import java.lang.reflect.Method;

public interface InvokerManager {
	public Object invokePublic(Object target, String methodName, Object... args) throws NoSuchMethodException;
	
	public Invoker newInvoker(Method m);
	public <T> T newInvoker(Class<T> superClass, Class<?> owner, String name, Class<?>[] parameterTypes, Class<?> returnType);
	public <T> T newInvoker(Class<T> superClass, Class<?> owner, String name);
	public <T> T newInvoker(Class<T> superClass, Class<?> owner);
	
}
