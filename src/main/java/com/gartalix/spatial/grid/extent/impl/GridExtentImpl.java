/*
 * Represents one tile of a Grid: its column, row and level, with bounds computed by the grid and
 * resolution read from the grid at construction. Buffers, children and descendants are all derived
 * through the grid's own tile lookup. Equality and hashing use only column, row and level, so
 * tiles of different grids with the same numbers compare equal.
 */
package com.gartalix.spatial.grid.extent.impl;

import com.gartalix.spatial.grid.Grid;
import com.gartalix.spatial.grid.extent.Extent;
import com.gartalix.spatial.grid.extent.GridExtent;

import java.util.LinkedList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GridExtentImpl extends ExtentImpl implements GridExtent {

	protected int x;
	protected int y;
	protected int level;
	protected Grid grid;
	public double resolution;

	public GridExtentImpl(double left, double bottom, double right, double top, int level, Grid grid, int x, int y) {
		super(left, bottom, right, top);
		this.x = x;
		this.y = y;
		this.level = level;
		this.resolution = grid.getResolution(level);
		this.grid = grid;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	public int getL() {
		return grid.getBaseTileSize();
	}

	@Override
	public Extent getExtentByBuffer(int percent) {
		// The buffer is a percentage of one tile's side: with base 256, resolution 0.5 and percent
		// 10, the rectangle grows by 12.8 on every side.
		double buffer = getBuffer(percent);
		double left = this.left - buffer;
		double bottom = this.bottom - buffer;
		double right = this.right + buffer;
		double top = this.top + buffer;
		return new ExtentImpl(left, bottom, right, top);
	}

	@Override
	public GridExtent[] getDown(int downLevel) {

		// Zero or negative depth yields just this tile.
		if (downLevel <= 0) {
			return new GridExtent[] { this };
		}

		LinkedList<GridExtent> list = new LinkedList<GridExtent>();

		int endLevel = level + downLevel;

		buildDownArray(this, list, endLevel);

		// Descendants are collected first; pushing this tile last puts it at index 0 of the
		// result.
		list.push(this);

		return list.toArray(new GridExtent[list.size()]);
	}

	/**
	 * Recursive quadtree walk: the children of (x, y) sit at (2x, 2y) through (2x+1, 2y+1) one
	 * level down, and a child is descended into only while its level is below endLevel. Each child
	 * is pushed after its own subtree, and push inserts at the head, so deeper tiles end up later
	 * in the list.
	 */
	private void buildDownArray(GridExtent extent, LinkedList<GridExtent> list, int endLevel) {

		int x = extent.getX();
		int y = extent.getY();
		int l = extent.getLevel() + 1;

		GridExtent extent0 = grid.getGridExtent(l, x * 2, y * 2);
		if (extent0.getLevel() < endLevel) {
			buildDownArray(extent0, list, endLevel);
		}

		GridExtent extent1 = grid.getGridExtent(l, x * 2 + 1, y * 2);

		if (extent1.getLevel() < endLevel) {
			buildDownArray(extent1, list, endLevel);
		}

		GridExtent extent2 = grid.getGridExtent(l, x * 2, y * 2 + 1);
		if (extent2.getLevel() < endLevel) {
			buildDownArray(extent2, list, endLevel);
		}

		GridExtent extent3 = grid.getGridExtent(l, x * 2 + 1, y * 2 + 1);

		if (extent3.getLevel() < endLevel) {
			buildDownArray(extent3, list, endLevel);
		}

		list.push(extent0);
		list.push(extent1);
		list.push(extent2);
		list.push(extent3);
	}

	@Override
	public GridExtent[] getChildren() {
		LinkedList<GridExtent> list = new LinkedList<GridExtent>();
		// With endLevel one level below this tile no recursion happens, so the list holds just the
		// four children, in the order 3, 2, 1, 0 because of push.
		buildDownArray(this, list, level + 1);
		return list.toArray(new GridExtent[4]);
	}

	public String toString() {
		return "x = " + x + " y = " + y + " level = " + level;
	}

	public String toJSON() {

		return new StringBuilder().append(level).append('_').append(x).append('_').append(y).toString();
	}

	public int getLevel() {
		return this.level;
	}

	public double getResolution() {
		return this.resolution;
	}

	public Grid getGrid() {
		return this.grid;
	}

	public double getBuffer(int percent) {
		return grid.getBaseTileSize() * resolution * percent / 100;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		GridExtentImpl that = (GridExtentImpl) o;

		return new EqualsBuilder().append(x, that.x).append(y, that.y).append(level, that.level).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(x).append(y).append(level).toHashCode();
	}

	@Override
	public String getKey() {
		// Same level_x_y form as toJSON; AbstractGrid.getGridExtentByKey parses it back into a
		// tile.
		return new StringBuilder().append(level).append('_').append(x).append('_').append(y).toString();
	}

}
