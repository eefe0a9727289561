/*
 * Contract for per-class bean metadata: new instances, plus public and private field-holder maps
 * keyed by name.
 */
package com.gartalix.commons.reflect;

import java.util.Map;

public interface BeanHolder<T> {
	public T getNewInstance();
	public Map<String,FieldHolder> getFieldMap();
	public FieldHolder getFieldHolder(String fieldName);
	public Map<String,FieldHolder> getPrivateFieldMap();
	
}
