/*
 * Converts one point between two coordinate reference systems with proj4j. Its x and y are copied
 * into the library's coordinate type and back out.
 */
package com.gartalix.spatial.proj;

import com.gartalix.spatial.Point;

import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class Proj {
  /**
   * A single factory, created when the class loads, is shared by every call.
   */
  static final CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();

  /**
   *
   * 坐标系之间转换
   * @Param [point:点要素,fomeCrs: 要素自身的坐标系,toCrs:要变成的坐标系]
   * @Return com.gartalix.spatial.Point
   **/
  public static Point coordinateTransform(Point point,CoordinateReferenceSystem fomeCrs,CoordinateReferenceSystem toCrs){
    // A new transform is built on each call, even when the same pair of systems repeats.
    CoordinateTransform trans = ctFactory.createTransform(fomeCrs,toCrs);
    ProjCoordinate fromPoint = new ProjCoordinate();
    fromPoint.x = point.x;
    fromPoint.y= point.y;
    ProjCoordinate toPoint = new ProjCoordinate();
    trans.transform(fromPoint,toPoint);
    // Only x and y are copied into the returned Point, so any z from the transform is dropped.
    return new Point(toPoint.x,toPoint.y);
  }
}
