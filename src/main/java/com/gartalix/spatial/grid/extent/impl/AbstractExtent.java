/*
 * Holds the four edges of a rectangular extent and derives its other forms from them: an array, a
 * comma string, a WKT polygon and four corner points. The edges are set once by a constructor,
 * either parsed from a comma string or passed in directly, and no method here changes them
 * afterward. Each getter reads the fields as they stand, so all the outputs describe the same
 * rectangle.
 */
package com.gartalix.spatial.grid.extent.impl;

import com.gartalix.spatial.Point;
import com.gartalix.spatial.grid.extent.Extent;

/**
 * Extent的四至及其bbox、WKT、四角坐标
 */
public abstract class AbstractExtent implements Extent {

	protected double left;
	protected double bottom;
	protected double right;
	protected double top;
	// 缓冲大小
	protected Integer bufferSize;

	/**
	 * @param BBOX "left,bottom,right,top"
	 */
	public AbstractExtent(String BBOX) {
		// The string needs at least four comma-separated numbers in left, bottom, right, top
		// order; fewer throw, and fields after the fourth are ignored.
		String[] splits = BBOX.split(",");
		this.left = Double.parseDouble(splits[0]);
		this.bottom = Double.parseDouble(splits[1]);
		this.right = Double.parseDouble(splits[2]);
		this.top = Double.parseDouble(splits[3]);
	}

	public AbstractExtent(double left, double bottom, double right, double top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	@Override
	public double[] bbox() {
		// Same order as the BBOX string, so getBBOX output parses back through the string
		// constructor.
		return new double[] { left, bottom, right, top };
	}

	@Override
	public String getBBOX() {
		return new StringBuilder().append(left).append(',').append(bottom).append(',').append(right).append(',')
				.append(top).toString();
	}

	/**
	 * 闭合环：左下、左上、右上、右下、左下
	 */
	@Override
	public String getWkt() {
		// Example: left 0, bottom 0, right 2, top 1 gives POLYGON((0.0 0.0, 0.0 1.0, 2.0 1.0, 2.0
		// 0.0, 0.0 0.0)).
		return new StringBuilder().append("POLYGON((").append(left).append(' ').append(bottom).append(", ")
				.append(left).append(' ').append(top).append(", ").append(right).append(' ').append(top).append(", ")
				.append(right).append(' ').append(bottom).append(", ").append(left).append(' ').append(bottom)
				.append("))").toString();
	}

	@Override
	public double getLeft() {
		return left;
	}

	@Override
	public double getRight() {
		return right;
	}

	@Override
	public double getTop() {
		return top;
	}

	@Override
	public double getBottom() {
		return bottom;
	}

	@Override
	public Extent4Point getBBoxCoordinates() {
		// Corners follow the WKT ring order, without its closing repeat.
		return new Extent4Point(new Point(left, bottom), new Point(left, top), new Point(right, top),
				new Point(right, bottom));
	}

	public Integer getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(Integer bufferSize) {
		this.bufferSize = bufferSize;
	}
}
