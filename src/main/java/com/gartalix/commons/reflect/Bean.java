package com.gartalix.commons.reflect;

import com.gartalix.commons.reflect.beanHolder.BeanHolderImpl;

import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean 工具
 */
public class Bean {

	private static final ConcurrentHashMap<Class<?>, BeanHolder<?>> beanHolderMap = new ConcurrentHashMap<Class<?>, BeanHolder<?>>();

	/**
	 * 获取缓存的BeanHolder。Built outside computeIfAbsent, because building a holder builds its
	 * superclass's holder through this method; two threads may build one, the first stored wins.
	 */
	@SuppressWarnings("unchecked")
	public static <T> BeanHolder<T> getBeanHolder(Class<T> clazz) {
		BeanHolder<?> beanHolder = beanHolderMap.get(clazz);
		if (beanHolder == null) {
			beanHolder = new BeanHolderImpl<T>(clazz);
			BeanHolder<?> old = beanHolderMap.putIfAbsent(clazz, beanHolder);
			if (old != null) {
				beanHolder = old;
			}
		}
		return (BeanHolder<T>) beanHolder;
	}

	/**
	 * clazz 是否继承或实现 superClass; null 不继承任何类
	 */
	public static boolean isExtends(Class<?> clazz, Class<?> superClass) {
		return clazz != null && superClass.isAssignableFrom(clazz);
	}

	/**
	 * 是否为抽象类或接口
	 */
	public static boolean isAbstract(Class<?> clazz) {
		return Modifier.isAbstract(clazz.getModifiers());
	}
}
