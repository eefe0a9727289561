/*
 * Unchecked exception whose message is a fixed text followed by the field name.
 */
package com.gartalix.commons.reflect.beanHolder.FieldHoder;

public class FieldNotFindException extends RuntimeException{
	private static final long serialVersionUID = 2629782729639032783L;
	public FieldNotFindException(String fieldName){
		super("没有找到"+fieldName);
	}
}
