/*
 * Static factories that create double or byte builders, either empty, filled from an array, or
 * presized for a given element count.
 */
package com.gartalix.commons.util;

import com.gartalix.commons.collection.builder.ByteBuilder;

public class BuilderCreator {
  public static DoubleBuilder createDouble(){
    return new DoubleBuilderImpl();
  }

  public static DoubleBuilder createDouble(double[] arr){
    return new DoubleBuilderImpl(arr);
  }

  public static DoubleBuilder createDouble(int size){
    return new DoubleBuilderImpl(size);
  }

  public static ByteBuilder createByte(){
    return new ByteBuilder();
  }

  public static ByteBuilder createByte(byte[] arr){
    return new ByteBuilder(arr);
  }

  public static ByteBuilder createByte(int size){
    return new ByteBuilder(size);
  }
}
