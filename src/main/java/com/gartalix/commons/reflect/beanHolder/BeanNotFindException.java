/*
 * Unchecked exception raised when introspecting a class fails; its message ends with that class's
 * name.
 */
package com.gartalix.commons.reflect.beanHolder;

public class BeanNotFindException extends RuntimeException{
	private static final long serialVersionUID = -4170607739541589334L;
	public BeanNotFindException(String beanName){
		super("没有找到"+beanName);
	}
}
