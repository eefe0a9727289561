/*
 * Describes an axis-aligned rectangle by its left, bottom, right and top values, which
 * implementations expose as a bbox array, a bbox string, a WKT polygon and four corner points.
 */
package com.gartalix.spatial.grid.extent;

import com.gartalix.spatial.Point;

/**
 * extent是一个4json数组参数，如:[xmin,ymin,xmax,ymax]
 * ，该接口主要包含实体Extent
 * 的四个经纬度值,以及获取完整的bbox字符串和WKT字符串
 * @ClassName: Extent
 * 
 *
 */
public interface Extent {
	/**
	 * 返回bbox数组
	 * 
	 * @return
	 */
	public double[] bbox();
	/**
	 * 
	 * @return	bbox字符串
	 */
	public String getBBOX();
	
	/**
	 * 返回WKT POLYGON 字符串
	 * @return
	 */
	public String getWkt();
	
	public double getLeft();
	public double getRight();
	public double getTop();
	public double getBottom();
	
	/**
	 * 获取Extent得四个角的坐标信息
	 * @return  {@link Extent4Point}
	 */
	public Extent4Point getBBoxCoordinates();
	
	/**
	 * Plain holder for the four corners; the four-argument constructor takes them counterclockwise
	 * from the lower-left, which is not the order the fields are declared in.
	 */
	class Extent4Point{
		public Extent4Point() {}
		public Extent4Point(Point left_bottom,Point left_top,Point right_top,Point right_bottom) {
			this.left_bottom = left_bottom;
			this.left_top = left_top;
			this.right_top = right_top;
			this.right_bottom = right_bottom;
		}
		public Point left_top;
		public Point right_top;
		public Point right_bottom;
		public Point left_bottom;
	}
}
