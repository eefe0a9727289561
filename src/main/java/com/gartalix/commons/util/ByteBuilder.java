/*
 * Declares a growable byte sequence with append, indexed get and set, array export, reset,
 * trimming, release and a direct-memory flag.
 */
package com.gartalix.commons.util;

public interface ByteBuilder {


  int size();


  void trimToSize();


  byte get(int idx);


  ByteBuilder append(byte value);


  void destroy();

  ByteBuilder append(byte[] arr);


  ByteBuilder append(byte[] arr, int offset, int len);

  byte[] toArray();

  void reset();


  void set(int idx, byte value);

  /**
   * 是不是直接内存
   */
  public Boolean isDirect();

}
