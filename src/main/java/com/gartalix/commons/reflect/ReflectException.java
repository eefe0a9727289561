/*
 * Exception that forwards each constructor to CommonException: a message, a wrapped cause, or an
 * error number with a class.
 */
package com.gartalix.commons.reflect;

import com.gartalix.exception.CommonException;

/***
 * 公共错误信息描述类
 * 
 *
 */
public class ReflectException extends CommonException{
	private static final long serialVersionUID = 1L;

	public ReflectException(String messaage) {
		super(messaage);
	}

	public ReflectException(Throwable ex) {
		super(ex);
	}
	public ReflectException(String errorNo,Class<?> clazz){
		super(errorNo,clazz);
	}
}
