/*
 * Defines an unchecked exception for compilation failures that carries only a message.
 */
package com.gartalix.commons.javacode.compiler;

/**
 * 编译异常
 * 
 */
public class CompilationException extends RuntimeException {

  private static final long serialVersionUID = 5272588827551900536L;

  /**
   * 构造函数
   * 
   * @param msg
   */
  public CompilationException(String msg) {
    super(msg);
  }

}
