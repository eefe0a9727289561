/*
 * Defines a degree-unit quadtree grid labelled esri_degrees_base512, with base 512 and begin level
 * 2. It has fixed default bounds from init and a replaceable per-level resolution table. Levels
 * outside that table are served by halving its first entry once per level.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "esri_degrees_base512")
public class EsriDegrees512 extends QuadtreeImpl {
	/**
	 * Resolution per level. It is null until setResolutions or the bounded constructor supplies an
	 * array.
	 */
	double[] resolution;
	public EsriDegrees512() {
		init(512, 2, Constants.GRID_UNIT.degree);
	}
	/**
	 * init runs first, so the given minx and maxy replace its -400 and 400 defaults.
	 */
	public EsriDegrees512(int minx,int maxy,double[] res) {
		init(512, 2, Constants.GRID_UNIT.degree);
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
		// Outside the table, each level halves resolution[0]: for example 2.0 at level 3 becomes
		// 0.25.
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
