/*
 * Contract for looking up, creating and registering one BeanHolder per class, with registration
 * optionally replacing an existing entry.
 */
package com.gartalix.commons.reflect;

public interface BeanHolderManager {
	public  <T> BeanHolder<T> getBeanHolder(Class<T> cType);
	public <T> void registerBeanHolder(Class<T> cType, BeanHolder<T> beanHolder, Boolean rewriteIfExists);
	public <T> BeanHolder<T> createBeanHolder(Class<T> cType);
}
