/*
 * Concrete field holder that forwards both constructors unchanged. AbstractBeanHolderImpl builds
 * the property-based form from introspection and the field-based form from public and declared
 * fields.
 */
package com.gartalix.commons.reflect.beanHolder.FieldHoder;

import com.gartalix.commons.reflect.BeanHolder;
import com.gartalix.commons.reflect.FieldHolder;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

public class FieldHolderImpl<T> extends AbstractFieldHolderImpl<T>  implements FieldHolder {
	public FieldHolderImpl(PropertyDescriptor propertyDescriptor,Class<T> clazz,BeanHolder<T> beanHolder){
		super(propertyDescriptor,clazz,beanHolder);
	}
	public FieldHolderImpl(Field field,Class<T> clazz,BeanHolder<T> beanHolder){
		super(field,clazz,beanHolder);
	}
}
