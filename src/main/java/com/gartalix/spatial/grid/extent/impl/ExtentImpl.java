/*
 * Concrete rectangle that takes all its behavior from AbstractExtent, built from a bbox string or
 * four bounds.
 */
package com.gartalix.spatial.grid.extent.impl;

import com.gartalix.spatial.grid.extent.Extent;

public class ExtentImpl extends AbstractExtent implements Extent {

	public ExtentImpl(String BBOX) {
		super(BBOX);
	}

	public ExtentImpl(double left, double bottom, double right, double top) {
		super(left, bottom, right, top);
	}

}
