/*
 * Extends a rectangle with its place in a tiled grid: column, row, level, owning grid and
 * resolution, plus buffered copies, descendant tiles and a key string naming the cell.
 */
package com.gartalix.spatial.grid.extent;

import com.gartalix.spatial.grid.Grid;

public interface GridExtent extends Extent{
	public int getX();
	public int getY();
	public double getResolution();
	public int getLevel();
	/**
	 * 获取缓冲extent
	 * @param percent	缓冲百分比
	 * @return
	 */
	public Extent getExtentByBuffer(int percent);

	/**
	 * 获取下掏深度为[downLevel]所有的extent元素，
	 * @param downLevel		下掏深度，为0时表现为当前元素，为1时表现为下一层的所有子元素以及自己
	 * @return
	 */
	public GridExtent[] getDown(int downLevel);
	
	/**
	 * 获取子节点，不包括本身
	 * @return
	 */
	public GridExtent[] getChildren();
	
	/**
	 * 以json格式输出行列号
	 * @return
	 */
	public String toJSON();
	
	public Grid getGrid();
	
	public double getBuffer(int percent);
	
	public Integer getBufferSize();
	
	public void setBufferSize(Integer bufferSize);
	
	public String getKey();
	
}
