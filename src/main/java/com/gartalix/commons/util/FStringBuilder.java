package com.gartalix.commons.util;

/**
 * 用于 append string 的字符构建器
 * 这个类的作用大概是避免分配一个巨大的数组，导致申请内存十分消耗时间
 * 超出上限后采用Java的 DirectByteBuffer 存储
 */
public interface FStringBuilder {

  /**
   * True once the contents have moved to direct ByteBuffers.
   */
  public Boolean isDirect();
  public int capacity();
  public int size();
  public void trimToSize();
  public char get(int index);
  public FStringBuilder append(String str);
  public void destroy();
}
