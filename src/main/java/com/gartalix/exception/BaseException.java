/*
 * Checked exception whose message can carry a suffix that the three-argument constructor picks
 * from the name of an exception class.
 */
package com.gartalix.exception;

import com.gartalix.commons.util.StringUtility;

public class BaseException extends Exception {

	/**
	 * Starts empty, so getMessage on the one-argument constructors returns the message followed by
	 * a single space.
	 */
	private String ex = "";

	public BaseException(String msg){
		super(msg);
	}
	
	public BaseException(Throwable e){
		super(e);
	}

	public BaseException(String msg,Class clazz){
		super(msg);
		ex+=getMessageByExceptionName(clazz.toString());
	}

	@Override
	public String getMessage() {

		if(ex != null){
			return super.getMessage() + " " + ex;
		}else{
			return super.getMessage();
		}
	}

	/**
	 * Substring match on a name such as "class java.lang.IllegalAccessException"; the first test
	 * giving something other than -1 wins, and an unmatched name gives "".
	 */
	public String getMessageByExceptionName(String exceptionName){
		
		if(StringUtility.indexOf(exceptionName, "InstantiationException")!=-1){
			return "实例化异常";
		}else if(StringUtility.indexOf(exceptionName, "IllegalAccessException")!=-1){
			return "安全权限异常,请查看是否调用非公有接口";
		}else if(StringUtility.indexOf(exceptionName, "ClassNotFoundException")!=-1){
			return "没有找到该类";
		}else if(StringUtility.indexOf(exceptionName, "NoSuchMethodException")!=-1){
			return "没有找到方法";
		}else if(StringUtility.indexOf(exceptionName, "InvocationTargetException")!=-1){
			return "调用方法或构造方法异常";
		}else if(StringUtility.indexOf(exceptionName, "SecurityException")!=-1){
			return "SecurityException 错误";
		}else if(StringUtility.indexOf(exceptionName, "IllegalArgumentException")!=-1){
			return "参数错误";
		}

		return "";
	}
}
