/*
 * Shared tile arithmetic for grids defined by bounds, a base tile size and a per-level resolution
 * that subclasses supply through getResolution. A tile's side in grid units is base times
 * resolution; columns count right from minX, and rows count down from maxY except in pixel units,
 * where they count up from minY. Point lookups, key parsing and bbox queries all reduce to column
 * and row numbers and then call getGridExtent, so that method alone defines tile bounds.
 */
package com.gartalix.spatial.grid.impl;

import com.gartalix.exception.Message;
import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.Grid;
import com.gartalix.spatial.grid.extent.GridExtent;
import com.gartalix.spatial.grid.extent.impl.GridExtentImpl;
import com.gartalix.spatial.grid.impl.quadtreegrid.TdtDegrees512;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

public abstract class AbstractGrid implements Grid {

	// 最大瓦片等级
	protected int MAX_TILE_LEVEL = 30;

	protected Constants.GRID_UNIT unit;// 单位
	protected String name;// 网格名称
	protected int base;// 基础分割尺寸
	protected double resolutionLevelBegin;// 基础分辨率
	protected double minX;// 左边界
	protected double minY;// 下边界
	protected double maxX;// 右边界
	protected double maxY;// 上边界
	protected int beginLevel;// 起始级层
	protected int maxLevel;// 最大等级

	@Override
	public Constants.GRID_UNIT getUnit() {
		return unit;
	}

	/**
	 * 
	 * @deprecated 基础瓦片的列数
	 */
	@Deprecated
	public int getBase() {
		return base;
	}

	static final CRSFactory csFactory = new CRSFactory();
	static final String cgcs2000DegreeProj = "+proj=longlat +ellps=GRS80 +no_defs";
	static final String webMercProj = "+proj=merc +a=6378137 +b=6378137 +lat_ts=0.0 +lon_0=0.0 +x_0=0.0 +y_0=0 +k=1.0 +units=m +nadgrids=@null +wktext +no_defs";

	static final CoordinateReferenceSystem cs_cgcs2000Degree = csFactory.createFromParameters("cgcs2000Degree",
			cgcs2000DegreeProj);

	static final CoordinateReferenceSystem cs_webMerc = csFactory.createFromParameters("webMerc", webMercProj);

	/**
	 * 
	 * @param level
	 * @param x
	 * @param y
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public GridExtent getExtent(int level, int x, int y) {
		// 根据级层获取分辨率
		double resolution = getResolution(level);
		// 最小切片的长度
		double standard = base * resolution;
		double left = minX + x * standard;
		double right = minX + (x + 1) * standard;
		double top = maxY - y * standard;
		double bottom = maxY - (y + 1) * standard;
		return new GridExtentImpl(left, bottom, right, top, level, this, x, y);
	}
	/**
	 * Parses a level_x_y key; null or empty gives null, a wrong number of parts throws Message,
	 * and non-numeric parts throw NumberFormatException from Integer.valueOf.
	 */
	public GridExtent getGridExtentByKey(String key) {
		if(StringUtils.isEmpty(key)) {
			return null;
		}
		String[] splits = key.split("_");
		if(splits.length!=3) {
			throw new Message("错误的key："+key);
		}
		int level = Integer.valueOf(splits[0]);
		int x = Integer.valueOf(splits[1]);
		int y = Integer.valueOf(splits[2]);
		return this.getGridExtent(level, x, y);
	}
	@Override
	public GridExtent getGridExtent(int level, int x, int y) {
		// 根据级层获取分辨率
		Double resolution = getResolution(level);
		// getResolution returns a boxed Double, so a subclass can report a level it lacks as null.
		if (resolution == null) {
			throw new RuntimeException("网格没有层级" + level);
		}
		// 最小切片的长度
		double standard = base * resolution;
		double left = minX + x * standard;
		double right = minX + (x + 1) * standard;
		double top;
		double bottom;
		// In pixel units y grows downward from minY, so the tile's bottom value is the larger one.
		if (this.unit == Constants.GRID_UNIT.pixel) {
			bottom = minY + (y + 1) * standard;
			top = minY + y * standard;
		} else {
			top = maxY - y * standard;
			bottom = maxY - (y + 1) * standard;
		}
		return new GridExtentImpl(left, bottom, right, top, level, this, x, y);
	}

	@Override
	public int getBeginLevel() {
		return beginLevel;
	}

	/**
	 * Points outside the grid bounds are first clamped to them, so they map to an edge tile
	 * instead of a negative or out-of-range number.
	 */
	public GridExtent getExtentByXY(int level, double x, double y) {
		// 如果x,y不在原始的坐标系范围内了，纠正x,y
		x = x < minX ? minX : x;
		y = y > maxY ? maxY : y;
		x = x > maxX ? maxX : x;
		y = y < minY ? minY : y;
		double resolution = getResolution(level);
		// After clamping the fractions are non-negative, so the int cast acts as a floor.
		int extentX = (int) calculateX(resolution, x);
		int extentY = (int) calculateY(resolution, y);
		// A point on the right or far edge belongs to the last tile, not to one past the grid.
		extentX = Math.min(extentX, Math.max(0, (int) Math.ceil((maxX - minX) / resolution / base) - 1));
		// Example: width 360, resolution 0.703125 and base 256 give ceil(2) - 1 = 1 as the last
		// column, so x = 180 lands in column 1, not 2.
		extentY = Math.min(extentY, Math.max(0, (int) Math.ceil((maxY - minY) / resolution / base) - 1));
		return getGridExtent(level, extentX, extentY);
	}

	public GridExtent getGridExtentByLonLat(int level, double lon, double lat) {
		return getExtentByXY(level, lon, lat);
	}

	public String getName() {
		return name;
	}

	public double getBeginResolution() {
		return resolutionLevelBegin;
	}

	public int getBaseTileSize() {
		return base;
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	// 通过左边界及格子大小计算X
	public double calculateX(double resolution, double x) {
		return (x - getMinX()) / resolution / base;
	}

	// 通过上边界及格子大小计算Y
	public double calculateY(double resolution, double y) {
		// Fractional row, counted up from minY in pixel units and down from maxY otherwise.
		if (this.unit == Constants.GRID_UNIT.pixel) {
			return (y - minY) / resolution / base;
		}
		return (getMaxY() - y) / resolution / getBase();
	}

	public String getBBox() {
		return new StringBuilder().append(minX).append(',').append(minY).append(',').append(maxX).append(',').append(maxY)
				.toString();
	}

	/**
	 * Walks up from the begin level until a level's resolution drops below the larger bbox side
	 * divided by base, and returns the level before it, the deepest whose tile still spans that
	 * side. Gives beginLevel - 1 if the first level is already too fine, -1 for an inverted bbox
	 * [xmin, ymin, xmax, ymax], and -2 if every level up to MAX_TILE_LEVEL still spans it.
	 */
	public int getFitableBeginLevel(double[] bbox) {
		// 计算bbox中最大长度
		double dx_bbox = bbox[2] - bbox[0];
		double dy_bbox = bbox[3] - bbox[1];

		if (dx_bbox < 0 || dy_bbox < 0) {
			return -1;
		}

		double mark_bbox = Math.max(dy_bbox, dx_bbox);
		// 通过最大的分辨率得出最小级别
		double resolution = mark_bbox / base;
		// 通过层次得出第一层的瓦片分辨率
		int level = getBeginLevel();
		do {
			double resolutionForLevel = getResolution(level);
			if (resolutionForLevel < resolution) {
				return level - 1;
			}
			level++;
		} while (level <= MAX_TILE_LEVEL);

		return -2;
	}

	public void setMinX(int minX) {
		this.minX = minX;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	/**
	 * Gives "x_y_level", which differs from the "level_x_y" key order. Rows count as in
	 * getGridExtent (up from minY in pixel units), and the point is not clamped.
	 */
	@Override
	public String getPointToTileString(double x, double y, int level) {
		double resolution = getResolution(level);
		double _x = (x - minX) / (resolution * base);
		double _y = (this.unit == Constants.GRID_UNIT.pixel ? y - minY : maxY - y) / (resolution * base);
		return (int) _x + "_" + (int) _y + "_" + level;
	}

	@Override
	public GridExtent getPointToTile(double x, double y, int level) {
		double resolution = getResolution(level);
		double _x = (x - minX) / (resolution * base);
		double _y = (this.unit == Constants.GRID_UNIT.pixel ? y - minY : maxY - y) / (resolution * base);
		return getGridExtent(level, (int) _x, (int) _y);
	}

	@Override
	public List<GridExtent> getGridExtentsByBBox(int level, double minX, double minY, double maxX, double maxY) {
		List<GridExtent> extents = new ArrayList<>();

		GridExtent leftBottomExtent;
		GridExtent rightTopExtent;
		if (unit == Constants.GRID_UNIT.pixel) {
			leftBottomExtent = this.getGridExtentByLonLat(level, minX, maxY);
			rightTopExtent = this.getGridExtentByLonLat(level, maxX, minY);
		} else {
			leftBottomExtent = this.getGridExtentByLonLat(level, minX, minY);
			rightTopExtent = this.getGridExtentByLonLat(level, maxX, maxY);
		}
		int minExtentX = leftBottomExtent.getX();
		int maxExtentY = leftBottomExtent.getY();
		int maxExtentX = rightTopExtent.getX();
		int minExtentY = rightTopExtent.getY();
		// Tiles are added row by row from the top row, left to right within a row; an inverted
		// bbox gives an empty list.
		for (int extentY = minExtentY; extentY <= maxExtentY; extentY++) {
			for (int extentX = minExtentX; extentX <= maxExtentX; extentX++) {
				extents.add(this.getGridExtent(level, extentX, extentY));
			}
		}

		return extents;
	}
	public static void main(String[] args) {
		TdtDegrees512 tdtDegree512 = new TdtDegrees512();
		GridExtent gridExtent = tdtDegree512.getExtentByXY(9, 118.21702680400006, 27.83354398000027);
		System.out.println(gridExtent.getX() + " " + gridExtent.getY());
	}
	@Override
	public CoordinateReferenceSystem getProj() {
		if (this.unit == Constants.GRID_UNIT.pixel) {
			throw new RuntimeException("pixel没有proj");
		}
		if (this.unit == Constants.GRID_UNIT.degree) {
			return cs_cgcs2000Degree;
		} else if (this.unit == Constants.GRID_UNIT.meter) {
			return cs_webMerc;
		} else {
			throw new RuntimeException("不支持 " + this.unit + " 获得proj");
		}
	}
}
