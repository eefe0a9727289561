/*
 * Contract for one bean member that is read and written through two Invoker objects, exposing its
 * name, type, annotations and owning holder. The int tags below are used in pairs to describe a
 * field.
 */
package com.gartalix.commons.reflect;

import java.lang.annotation.Annotation;
import java.util.Map;

public interface FieldHolder {

	public static enum FIELD_TYPE {FIELD_TYPE_NATURE,FIELD_TYPE_ABSTRACT,FIELD_TYPE_SELF,FIELD_TYPE_PARENT};
	/**
	 * NATURE and SELF are both 0, and ABSTRACT and PARENT are both 1, so a value only has meaning
	 * next to the pair it was compared against.
	 */
	public final static int FIELD_TYPE_NATURE   = 0;
	public final static int FIELD_TYPE_ABSTRACT = 1;
	public final static int FIELD_TYPE_SELF     = 0;
	public final static int FIELD_TYPE_PARENT   = 1;
	

	public Invoker getReaderInvoker();
	public Invoker getWriteInvoker();
	public String getFieldName();
	public BeanHolder<?> getBeanHolder();
	public <T extends Annotation> Map<Class<T> ,Annotation>  getAnnotations();
	public <T extends Annotation> T getAnnotation(Class<T> annotationClass);
	public Class<?> getFieldType();
	public Boolean isAbstract();
	
	public void setValue(Object bean,Object value) throws Exception;
	public Object getValue(Object bean) throws Exception;
}
