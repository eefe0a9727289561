/*
 * Defines a degree-unit quadtree grid labelled esri_degrees_base256, with base 256 and begin level
 * 1. It has fixed default bounds from init and a replaceable per-level resolution table. Levels
 * outside that table are served by halving its first entry once per level.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "esri_degrees_base256")
public class EsriDegrees256 extends QuadtreeImpl {
	/**
	 * Resolution per level. It is null until setResolutions or the bounded constructor supplies an
	 * array.
	 */
	double[] resolution;
	public EsriDegrees256() {
		init(256, 1, Constants.GRID_UNIT.degree);
	}
	/**
	 * Calling init before the assignments lets minx and maxy override its defaults.
	 */
	public EsriDegrees256(int minx,int maxy,double[] res) {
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
		// A table of length n covers levels 0 to n-1. Level n with resolution[0]=0.5 yields
		// 0.5/2^n.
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
}
