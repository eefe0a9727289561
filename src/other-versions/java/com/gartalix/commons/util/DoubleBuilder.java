/*
 * Declares a growable sequence of doubles: append, indexed access, array export, reset, trimming,
 * release, a direct-memory flag and toWkt output.
 */
package com.gartalix.commons.util;

public interface DoubleBuilder {


  int size();


  void trimToSize();


  double get(int idx);


  DoubleBuilder append(double value);


  void destroy();

  DoubleBuilder append(double[] arr);


  DoubleBuilder append(double[] arr, int offset, int len);

  double[] toArray();

  void reset();


  void set(int idx, double value);

  /**
   * 是不是直接内存
   */
  public Boolean isDirect();

  public String toWkt();
}
