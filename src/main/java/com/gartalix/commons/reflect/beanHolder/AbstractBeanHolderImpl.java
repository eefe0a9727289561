/*
 * Builds per-class bean metadata once, inside the constructor. JavaBeans introspection yields the
 * properties, and public and declared instance fields are then wrapped in FieldHolderImpl objects
 * and stored in two name-keyed maps. The public map takes properties first, so a property shadows
 * a public field with the same name. The private map holds the fields declared on this class plus,
 * through the superclass's holder, those of its ancestors. After construction, lookups only read
 * these maps.
 */
package com.gartalix.commons.reflect.beanHolder;

import com.gartalix.commons.reflect.Bean;
import com.gartalix.commons.reflect.BeanHolder;
import com.gartalix.commons.reflect.FieldHolder;
import com.gartalix.commons.reflect.beanHolder.FieldHoder.FieldHolderImpl;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBeanHolderImpl<T> implements BeanHolder<T> {
	protected Class<T> clazz;
	
	protected BeanInfo beanInfo;
	
	/**
	 * Both maps are returned directly by their getters, so any change made through a getter alters
	 * this holder.
	 */
	protected HashMap<String,FieldHolder> fieldHolderMap=new HashMap<String,FieldHolder>();
	protected HashMap<String,FieldHolder> privateFieldHolderMap=new HashMap<String,FieldHolder>();
	public AbstractBeanHolderImpl(Class<T> clazz){
		this.clazz = clazz;
		try {
			this.beanInfo = Introspector.getBeanInfo(clazz);
		} catch ( IntrospectionException e) {
			e.printStackTrace();
			// An introspection failure becomes the unchecked BeanNotFindException, which names the
			// class.
			throw new BeanNotFindException(clazz.getName());
		}
		PropertyDescriptor[] props = this.beanInfo.getPropertyDescriptors();
		for(PropertyDescriptor propertyDescriptor : props){
			String propertyName = propertyDescriptor.getName();
			// Skips the "class" property that Introspector reports for every bean because of
			// getClass().
			if(propertyName.equalsIgnoreCase("class")) {
				continue;
			}
			FieldHolder fieldHolder=createFieldHolder(propertyDescriptor);
			fieldHolderMap.put(propertyName, fieldHolder);
		}
		// Runs after the property loop, so an entry already made for a property wins over a public
		// field of the same name.
		addPublicFields(fieldHolderMap);
		privateFieldHolderMap(privateFieldHolderMap);
	}
	/**
	 * Collects the non-static fields declared on clazz, then merges in the superclass holder's
	 * map. On a shared name the class's own entry stays.
	 */
	protected void privateFieldHolderMap(HashMap<String,FieldHolder> fieldHolderMap){
		Field[] fieldArray = clazz.getDeclaredFields();
		for(Field field:fieldArray){
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers)) {
				continue;
			}
			
			String name = field.getName();
			// Declared fields within one class never share a name, so this check only matters if
			// the map arrives already filled.
			if(fieldHolderMap.get(name) != null) {
				continue;
			}
			
			FieldHolder fieldHolder=createFieldHolder(field);
			fieldHolderMap.put(name, fieldHolder);
		}
		Class<?> superClass = clazz.getSuperclass();
		if(superClass != null) {
			// 合并父类的非静态字段
			BeanHolderImpl<?> beanHolderImpl = (BeanHolderImpl<?>)Bean.getBeanHolder(superClass);
			beanHolderImpl.privateFieldHolderMap.forEach(privateFieldHolderMap::putIfAbsent);
		}
	}
	protected void addPublicFields(HashMap<String,FieldHolder> fieldHolderMap){
		// getFields returns public fields, including inherited ones, whereas getDeclaredFields
		// returns only this class's fields.
		Field[] fieldArray = clazz.getFields();
		for(Field field:fieldArray){
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers)) {
				continue;
			}
			
			String name = field.getName();
			if(fieldHolderMap.get(name) != null) {
				continue;
			}
			
			FieldHolder fieldHolder=createFieldHolder(field);
			fieldHolderMap.put(name, fieldHolder);
		}
	}
	/**
	 * Each holder keeps this BeanHolder as its owner.
	 */
	protected FieldHolder createFieldHolder(PropertyDescriptor propertyDescriptor){
		return new FieldHolderImpl<T>(propertyDescriptor,this.clazz,this);
	}
	protected FieldHolder createFieldHolder(Field field) {
		return new FieldHolderImpl<T>(field,this.clazz,this);
	}
	/**
	 * Walks up the superclass chain only while findParent is true, and returns null once it passes
	 * the root. findParent is unboxed, so it must not be null.
	 */
	protected Field getFieldByName(Class clazz,String fieldName,Boolean findParent){
		Field f = null;
		if(clazz == null) return null;
		try {
			f = clazz.getDeclaredField(fieldName);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchFieldException e) {
			if(findParent) f = getFieldByName(clazz.getSuperclass(),fieldName,findParent);
		}
		return f;
		
	}
	
	@Override
	public FieldHolder getFieldHolder(String fieldName) {
		return this.getFieldMap().get(fieldName);
	}

	@Override
	public Map<String, FieldHolder> getFieldMap() {
		return this.fieldHolderMap;
	}

	@Override
	public T getNewInstance() {
		try {
			// Needs an accessible no-argument constructor; the two checked reflective failures are
			// rethrown as RuntimeException.
			return this.clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	@Override
	public Map<String, FieldHolder> getPrivateFieldMap() {
		return privateFieldHolderMap;
	}
	/**
	 * Demo: building the holder for Exception also fetches the holders for its superclasses
	 * through the private-map merge.
	 */
	public static void main(String[] args){
		BeanHolder beanHolder = new BeanHolderImpl(Exception.class);
		System.out.print(beanHolder.getPrivateFieldMap());
	}

}
