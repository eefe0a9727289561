/*
 * Contract for a growable double sequence: appending values or array slices, indexed reads and
 * writes, trimming, resetting, copying out and release.
 */
package com.gartalix.commons.util;

public interface DoubleBuilder{
  public Boolean isDirect();
  public int size();
  public void trimToSize();
  public double get(int index);
  public DoubleBuilder append(double d);
  public void destroy();
  public DoubleBuilder append(double[] arr);
  public DoubleBuilder append(double[] arr, int offset, int length);
  public double[] toArray();
  public void reset();
  public void set(int index,double d);
}
