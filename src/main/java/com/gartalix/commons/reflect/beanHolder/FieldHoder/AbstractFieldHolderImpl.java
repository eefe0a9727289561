/*
 * Wraps one bean member so it can be read and written in the same way through two Invoker objects.
 * One constructor takes a raw Field and builds invokers that access it directly. The other takes a
 * JavaBeans property, looks for a backing field first in the class and then in its ancestors, and
 * builds its invokers from the property's getter and setter. setValue and getValue only dispatch
 * to these invokers, and fail when the matching one is null. The two int tags record where the
 * backing field was found and whether one exists at all.
 */
package com.gartalix.commons.reflect.beanHolder.FieldHoder;

import com.gartalix.commons.reflect.BeanHolder;
import com.gartalix.commons.reflect.FieldHolder;
import com.gartalix.commons.reflect.Invoker;
import com.gartalix.commons.reflect.Reflect;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFieldHolderImpl<T> implements FieldHolder {
	protected BeanHolder<T> beanHolder;
	/**
	 * Keyed by annotation type and filled only from the backing field's annotations; it stays
	 * empty when there is no field.
	 */
	protected Map<Class<?>,Annotation> annotationMap = new HashMap<Class<?>,Annotation>();
	protected String fieldName ;
	protected Invoker readerInvoker;
	protected Invoker writeInvoker;
	protected Field field;
	protected Class<?> fieldType;
	protected int natureType;/*属于 nature 或者 abstract*/
	protected int classType; /*属于 self或者parent*/
	@SuppressWarnings("unchecked")
	public AbstractFieldHolderImpl(Field field,Class<T> clazz,BeanHolder<T> beanHolder){
		this.beanHolder = beanHolder;
		this.fieldName = field.getName();
		this.classType = FieldHolder.FIELD_TYPE_SELF;
		this.natureType= FieldHolder.FIELD_TYPE_NATURE;
		this.field = field;
		// Lets the invokers below reach private fields.
		this.field.setAccessible(true);
		this.fieldType =field.getType();
		Annotation[] annotations = this.field.getAnnotations();
		for ( Annotation annotation:annotations ){
			this.annotationMap.put(annotation.annotationType(),annotation);
		}
		// Ignores args and reads the field directly from host; method() returns null because no
		// accessor is involved.
		this.readerInvoker=new Invoker(){
			@Override
			public Method method() {
				return null;
			}
			@Override
			public Object invoke(Object host, Object[] args) {
				try {
					return field.get(host);
				} catch ( IllegalArgumentException | IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
		
		this.writeInvoker=new Invoker(){
			@Override
			public Method method() {
				return null;
			}
			@Override
			public Object invoke(Object host, Object[] args) {
				try {
					// Uses only args[0], so callers must pass at least one element, as setValue
					// does.
					field.set(host,args[0]);
				} catch ( Exception e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		};
	}
	@SuppressWarnings("unchecked")
	public AbstractFieldHolderImpl(PropertyDescriptor propertyDescriptor,Class<T> clazz,BeanHolder<T> beanHolder){
		this.beanHolder = beanHolder;
		this.fieldName = propertyDescriptor.getName();
		// First searches clazz alone. A miss marks the property as PARENT and retries up the
		// superclass chain. Example: a property whose field is declared in a superclass ends up
		// PARENT and NATURE.
		Field f = getFieldByName(clazz,false);
		if(f == null)
		{//在该类中找不到变量
			this.classType = FieldHolder.FIELD_TYPE_PARENT;
			f = getFieldByName(clazz.getSuperclass(),true);
		}
		else{
			this.classType = FieldHolder.FIELD_TYPE_SELF;
		}
		if(null == f)
		{
			// No field was found anywhere, so the property exists only through accessors and field
			// and fieldType stay null. Example: getURL() yields the property "URL", which a field
			// named url does not match.
			this.natureType= FieldHolder.FIELD_TYPE_ABSTRACT;
		}
		else{
			this.natureType= FieldHolder.FIELD_TYPE_NATURE;
		}
		// Only the field-backed case takes the type and annotations from the field. In both
		// branches, reading and writing go through the accessors, never through the field.
		if(this.natureType==FieldHolder.FIELD_TYPE_NATURE){//只有这种情况才把变量读出来，否则都是invoke写法
			this.field=f;
			this.fieldType = this.field.getType();

			Annotation[] annotations = this.field.getAnnotations();
			for ( Annotation annotation:annotations ){
				this.annotationMap.put(annotation.annotationType(),annotation);
			}
			Method readMethod = propertyDescriptor.getReadMethod();
			if(readMethod !=null) {
				// Opens the accessor to reflective calls; a missing getter or setter leaves its
				// invoker null.
				readMethod.setAccessible(true);
				this.readerInvoker = Reflect.getInvokerManager().newInvoker(readMethod);
			}
			Method writeMethod = propertyDescriptor.getWriteMethod();
			if(writeMethod != null){
				writeMethod.setAccessible(true);
				this.writeInvoker = Reflect.getInvokerManager().newInvoker(writeMethod);
			}
		}
		else{
			Method readMethod = propertyDescriptor.getReadMethod();
			if(readMethod !=null) {
				readMethod.setAccessible(true);
				this.readerInvoker = Reflect.getInvokerManager().newInvoker(readMethod);
			}
			Method writeMethod = propertyDescriptor.getWriteMethod();
			if(writeMethod != null){
				writeMethod.setAccessible(true);
				this.writeInvoker = Reflect.getInvokerManager().newInvoker(writeMethod);
			}
		}
	}
	/**
	 * Looks up this.fieldName, recursing into superclasses only when findParent is true, and
	 * returns null once past the root.
	 */
	protected  Field getFieldByName(Class<?> clazz,Boolean findParent){
		Field f = null;
		if(clazz == null) return null;
		try {
			f = clazz.getDeclaredField(this.fieldName);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchFieldException e) {
			if(findParent) f = getFieldByName(clazz.getSuperclass(),findParent);
		}
		return f;
	}
	@Override
	public Map<Class<?>, Annotation> getAnnotations() {
		return this.annotationMap;
	}
	@Override
	public BeanHolder<?> getBeanHolder() {
		return beanHolder;
	}
	@Override
	public String getFieldName() {
		return this.fieldName;
	}
	@Override
	public Invoker getReaderInvoker() {
		return this.readerInvoker;
	}
	@Override
	public Invoker getWriteInvoker() {
		return this.writeInvoker;
	}
	@Override
	public <T2 extends Annotation> T2 getAnnotation(Class<T2> annotationClass) {
		// Unchecked cast of the stored annotation; returns null when the field carries none of
		// that type.
		return (T2)this.annotationMap.get(annotationClass);
	}
	@Override
	public Class<?> getFieldType() {
		return this.fieldType;
	}
	@Override
	public Boolean isAbstract() {
		// ABSTRACT is the only other value the constructors assign.
		if(this.natureType==FieldHolder.FIELD_TYPE_NATURE) return false;
		return true;
	}
	@Override
	public void setValue(Object bean, Object value) throws Exception {
		Invoker invoker = this.getWriteInvoker();
		// A null write invoker comes from a property with no setter; holders built from a raw
		// field always have one.
		if(invoker == null) throw new Exception("字段"+this.fieldName+"不支持写入方法");
		invoker.invoke(bean, new Object[] { value });
	}
	@Override
	public Object getValue(Object bean) throws Exception {
		Invoker invoker = this.getReaderInvoker();
		if(invoker == null) throw new Exception("字段"+this.fieldName+"不支持读取方法");
		// Passes null args, which the direct field reader ignores.
		return invoker.invoke(bean, null);
	}
	
}
