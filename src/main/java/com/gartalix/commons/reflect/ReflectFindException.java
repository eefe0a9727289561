/*
 * Exception that carries only a message, passed straight to CommonException.
 */
package com.gartalix.commons.reflect;

import com.gartalix.exception.CommonException;

/***
 * 公共错误信息描述类
 * 
 *
 */
public class ReflectFindException extends CommonException{

	public ReflectFindException(String massage) {
		super(massage);
	}

}
