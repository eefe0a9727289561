/*
 * Creates one InvokerManagerImpl when the class loads and hands that same instance to every
 * caller.
 */
package com.gartalix.commons.reflect;

import com.gartalix.commons.reflect.invoker.InvokerManagerImpl;

/**
 * 反射入口
 */
public class Reflect {

	private static final InvokerManager INVOKER_MANAGER = new InvokerManagerImpl();

	/**
	 * 共享的方法调用器管理
	 */
	public static InvokerManager getInvokerManager() {
		return INVOKER_MANAGER;
	}
}
