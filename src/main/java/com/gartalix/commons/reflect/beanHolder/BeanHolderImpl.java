/*
 * Concrete BeanHolder that adds nothing; all the introspection runs in the inherited constructor.
 */
package com.gartalix.commons.reflect.beanHolder;

import com.gartalix.commons.reflect.BeanHolder;

public class BeanHolderImpl<T> extends AbstractBeanHolderImpl<T>  implements BeanHolder<T> {
	public BeanHolderImpl(Class<T> clazz) {
		super(clazz);
	}
	
}
