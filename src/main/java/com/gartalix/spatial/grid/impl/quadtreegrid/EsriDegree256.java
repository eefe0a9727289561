/*
 * Defines a degree-unit quadtree grid labelled esri_degree_base256, with base 256 and begin level
 * 1. init fixes the extent. The constructor with bounds can then replace minX and maxY.
 * getResolution reads a per-level table that callers may swap through setResolutions, and halves
 * the first entry for levels the table does not cover.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "esri_degree_base256")
public class EsriDegree256 extends QuadtreeImpl {

	/**
	 * Per-level resolution table. It stays null after the no-argument constructor until
	 * setResolutions is called.
	 */
	double[] resolution;
	public EsriDegree256() {
		init(256, 1, Constants.GRID_UNIT.degree);
	}
	/**
	 * init runs first, so the given minx and maxy, widened to double, replace the -400 and 400
	 * bounds it set. res is kept by reference.
	 */
	public EsriDegree256(int minx,int maxy,double[] res) {
		init(256, 1, Constants.GRID_UNIT.degree);
		this.minX = minx;
		this.maxY = maxy;
		this.resolution = res;
	}

	/**
	 * 子类通过此接口配置自己的参数
	 */
	@Override
	protected void init(Integer base, int beginLevel, Constants.GRID_UNIT unit) {
		this.base = base;
		this.unit = unit;
		this.minX = -400.0;
		this.minY = -90.0;
		this.maxX = 180.0;
		this.maxY = 400.0;
		this.beginLevel = beginLevel;
	}

	@Override
	public Double getResolution(int level) {
		// In-range indices are read from the table. Any other level divides resolution[0] by
		// 2^level: with resolution[0]=1.0, level 20 gives about 9.5e-7 and level -1 gives 2.0.
		if( level < this.resolution.length && level >= 0 ) {
			return this.resolution[level];
		}
		return resolution[0] / Math.pow(2,level);
	}

	@Override
	public void setResolutions(double[] resolution) {
		this.resolution = resolution;
	}

	@Override
	public double[] getResolutions() {
		return this.resolution;
	}

   /**
    * Prints what the inherited getExtentByXY returns for 17, 75.75 and 36.0 on a grid built with
    * the default constructor.
    */
   public static void main(String[] args) {
	   EsriDegree256 esriDegree256 = new EsriDegree256();
 	   System.out.print(esriDegree256.getExtentByXY(17,75.75, 36.0));
   }
}
