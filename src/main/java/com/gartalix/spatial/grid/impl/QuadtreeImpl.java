/*
 * Quadtree grid whose resolution halves with each level past beginLevel, with base, unit and
 * bounds set in init. It also turns a JTS geometry into coordinate rings and covers such rings
 * with tile numbers by scanline rasterization: vertices snap to whole pixels, one scanline runs
 * per pixel row, edge crossings are collected per row, and tiles between each enter and exit pair
 * are marked. Tile numbers are packed into a long by twoInt2Long.
 */
package com.gartalix.spatial.grid.impl;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.QuadtreeGrid;
import com.gartalix.spatial.grid.extent.GridExtent;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public abstract class QuadtreeImpl extends AbstractGrid implements QuadtreeGrid {

	/**
	 * NaN marks a row bound not yet seen in polyRingCover.
	 */
	private static double EMTPY = Double.NaN;

	/**
	 * Pixel and any other unit leave the bounds untouched. The begin resolution is the grid height
	 * over base: degree bounds give 180 / base, for example 0.703125 for base 256.
	 */
	protected void init(Integer base, int beginLevel, Constants.GRID_UNIT unit) {
		// 网格的分割基数
		this.base = base;
		// 网格的单位
		this.unit = unit;
		// 设置网格边界
		switch (unit) {
		case degree: {
			this.minX = -180;
			this.minY = -90;
			this.maxX = 180;
			this.maxY = 90;
		}
			break;
		case meter: {
			this.minX = -20037508;
			this.minY = -20037508;
			this.maxX = 20037508;
			this.maxY = 20037508;
		}
			break;
		default:
		}
		// 开始级层
		this.beginLevel = beginLevel;
		// 设置基础分辨率
		int unitpixel = (int) (maxY - minY);
		this.resolutionLevelBegin = unitpixel / (double) this.base;
	}

	public Double getResolution(int level) {
		// Halves per level: 0.703125 at beginLevel 0 gives 0.3515625 at level 1 and 1.40625 at
		// level -1, so this never returns null.
		return resolutionLevelBegin / Math.pow(2.0, level - beginLevel);
	}

	/**
	 * 
	 * @param bbox
	 * @return
	 */
	public GridExtent isGridExtent(String bbox) {
		return null;
	}

	public String toJson() {
		return null;
	}

	/**
	 * 扫描线方式计算多边形覆盖的行列号
	 * 
	 * @param points 每个环的坐标 x,y,x,y...
	 * @param level
	 * @return 行列号，低32位为列号，高32位为行号
	 */
	private Set<Long> polyRingCover(double[][] points, int level) {
		// First pass: each vertex becomes a whole-pixel column and row at this level (truncated,
		// rows counted down from maxY), and consecutive vertices in the same pixel are kept once.
		// The pixel step is resolution, not resolution times base, so later steps divide by base
		// to reach tile numbers.
		double[][] newPoly = new double[points.length][];
		double resolution = getResolution(level);
		for (int index = 0; index < newPoly.length; index++) {
			double[] doubleArr = points[index];
			double[] parent = new double[] { -1, -1 };
			DoubleBuffer buffer = DoubleBuffer.allocate(doubleArr.length);
			for (int i = 0; i < doubleArr.length / 2; i++) {
				double x = doubleArr[i * 2];
				double y = doubleArr[i * 2 + 1];

				double _x = (int) ((x - getMinX()) / resolution);
				double _y = (int) ((getMaxY() - y) / resolution);
				if (parent[0] == -1 && parent[1] == -1) {
					parent[0] = _x;
					parent[1] = _y;
					buffer.put(_x);
					buffer.put(_y);
				} else {
					if (parent[0] != _x || parent[1] != _y) {
						parent[0] = _x;
						parent[1] = _y;
						buffer.put(_x);
						buffer.put(_y);
					}
				}
			}
			// flip limits reading to what was put, so the copied array is only as long as the kept
			// coordinates.
			buffer.flip();
			double[] newCoordinates = new double[buffer.limit()];
			buffer.get(newCoordinates, 0, newCoordinates.length);
			newPoly[index] = newCoordinates;
		}

		// Second pass finds the lowest and highest pixel rows over all rings, which bound the
		// scanlines.
		double minY = EMTPY;
		double maxY = EMTPY;
		for (int pathIndex = 0; pathIndex < newPoly.length; pathIndex++) {
			double[] subPoints = newPoly[pathIndex];
			for (int i = 0; i < subPoints.length / 2; i++) {
				double y = subPoints[i * 2 + 1];

				if (Double.isNaN(minY)) {
					minY = y;
				}
				if (Double.isNaN(maxY)) {
					maxY = y;
				}
				if (y >= maxY) {
					maxY = y;
				}
				if (y < minY) {
					minY = y;
				}
			}
		}

		double minX = 0;
		double maxX = (int) ((getMaxX() - getMinX()) / resolution);

		HashSet scanXY = new HashSet<>();

		for (double scanlineY = minY; scanlineY <= maxY; scanlineY++) {
			double[][] scanline = new double[][] { { minX, scanlineY }, { maxX, scanlineY } };

			// Pixel row to tile row: with base 256, pixel row 300 is tile row 1.
			int tileY = (int) (scanlineY / getBase());

			ArrayList<Double> scanlineXDoubleArray = new ArrayList<Double>();

			for (int pathIndex = 0; pathIndex < newPoly.length; pathIndex++) {
				double[] subPoints = newPoly[pathIndex];

				// A ring reduced to one pixel adds its tile column as a crossing when it sits on
				// this row.
				if (subPoints.length <= 2) {
					double x = (int) (subPoints[0] / getBase());
					double y = (int) subPoints[1];
					if (y == scanlineY)
						scanlineXDoubleArray.add(x);
				} else {
					for (int i = 0; i < subPoints.length / 2 - 1; i++) {
						double point1x = subPoints[i * 2];
						double point1y = subPoints[i * 2 + 1];
						double point2x = subPoints[i * 2 + 2];
						double point2y = subPoints[i * 2 + 3];

						if (point1y < scanlineY && point2y < scanlineY || point1y > scanlineY && point2y > scanlineY)
							continue;
						// An edge whose lower end (larger row) lies on the scanline is no crossing, so a vertex
						// passed through counts once, an upward tip twice and a downward one not at all. The
						// tiles of that end (of the whole edge if it lies on the scanline) are marked instead.
						if (Math.max(point1y, point2y) == scanlineY) {
							double endX = point1y == scanlineY ? point1x : point2x;
							double otherX = point2y == scanlineY ? point2x : point1x;
							for (int x = (int) (Math.min(endX, otherX) / getBase()); x <= (int) (Math.max(endX, otherX) / getBase()); x++)
								scanXY.add(twoInt2Long(x, tileY));
							continue;
						}
						// The crossing is truncated to a tile column before sorting, so crossings
						// are counted per tile, not per pixel.
						double[] intersection = LINEINTERSECTS(scanline[0][0], scanline[0][1], scanline[1][0],
								scanline[1][1], point1x, point1y, point2x, point2y);
						if (intersection != null) {
							double x = (int) (intersection[0] / getBase());
							scanlineXDoubleArray.add(x);
						}
					}
					// Closing edge from the last kept vertex back to the first, handled like the
					// others; continue here moves to the next ring, not the next scanline.
					double point1x = subPoints[subPoints.length - 2];
					double point1y = subPoints[subPoints.length - 1];
					double point2x = subPoints[0];
					double point2y = subPoints[1];
					if (point1y < scanlineY && point2y < scanlineY || point1y > scanlineY && point2y > scanlineY)
						continue;
					if (Math.max(point1y, point2y) == scanlineY) {
						double endX = point1y == scanlineY ? point1x : point2x;
						double otherX = point2y == scanlineY ? point2x : point1x;
						for (int x = (int) (Math.min(endX, otherX) / getBase()); x <= (int) (Math.max(endX, otherX) / getBase()); x++)
							scanXY.add(twoInt2Long(x, tileY));
						continue;
					}
					double[] intersection = LINEINTERSECTS(scanline[0][0], scanline[0][1], scanline[1][0],
							scanline[1][1], point1x, point1y, point2x, point2y);
					if (intersection != null) {
						double x = (int) (intersection[0] / getBase());
						scanlineXDoubleArray.add(x);
					}
				}
			}

			// Ascending sort. Equal crossings compare as 0, as the Comparator contract asks.
			Collections.sort(scanlineXDoubleArray, new Comparator<Double>() {

				public int compare(Double o1, Double o2) {
					return Double.compare(o1, o2);
				}

			});

			// Crossings pair off as enter at an even index and exit at the next one, and every
			// tile column from enter through exit is marked on this tile row. Example: crossings
			// 2, 5, 7, 9 mark columns 2 to 5 and 7 to 9; an odd last crossing stays unpaired.
			for (int intersectionsIndex = 0; intersectionsIndex < scanlineXDoubleArray.size() - 1; intersectionsIndex++) {
				if (intersectionsIndex % 2 == 0) {
					double intersectionXEnter = scanlineXDoubleArray.get(intersectionsIndex);
					double intersectionXExit = scanlineXDoubleArray.get(intersectionsIndex + 1);
					int exitX = (int) intersectionXExit;
					for (int enterX = (int) intersectionXEnter; enterX <= exitX; enterX++) {
						scanXY.add(twoInt2Long(enterX, tileY));
					}
				}
			}
		}
		// Many pixel rows share one tile row, so the set absorbs repeated marks.
		return scanXY;
	}

	/**
	 * Puts low in the lower 32 bits and high in the upper 32; masking low stops a negative low
	 * from filling the upper half with sign bits. Example: low 3, high 2 give 0x0000000200000003.
	 */
	public static long twoInt2Long(int low, int high) {
		return ((long) low & 0xffffffffL) | (((long) high << 32) & 0xffffffff00000000L);

	}

	public static double[] LINEINTERSECTS(double line1StartX, double line1StartY, double line1EndX, double line1EndY,
			double line2StartX, double line2StartY, double line2EndX, double line2EndY) {
		double[] res = new double[] { Double.MAX_VALUE, Double.MAX_VALUE };

		double denominator = (line2EndY - line2StartY) * (line1EndX - line1StartX)
				- (line2EndX - line2StartX) * (line1EndY - line1StartY);
		if (denominator == 0) {
			if (res[0] != Double.MAX_VALUE && res[1] != Double.MAX_VALUE) {
				return res;
			}
			return null;
		}

		double a = line1StartY - line2StartY;
		double b = line1StartX - line2StartX;
		double numerator1 = ((line2EndX - line2StartX) * a) - ((line2EndY - line2StartY) * b);
		double numerator2 = ((line1EndX - line1StartX) * a) - ((line1EndY - line1StartY) * b);
		a = numerator1 / denominator;
		b = numerator2 / denominator;

		// if line2 is a segment and line1 is infinite, they intersect if:
		if (b >= 0 && b <= 1) {
			res[0] = line1StartX + (a * (line1EndX - line1StartX));
			res[1] = line1StartY + (a * (line1EndY - line1StartY));
		} else {
			return null;
		}

		return res;
	}

	/**
	 * Builds one flat x, y array per geometry part, holding every coordinate JTS returns for that
	 * part.
	 */
	public static double[][] create(Geometry geom) throws Exception {
		int length = geom.getNumGeometries();
		double[][] darr = new double[length][];
		for (int i = 0; i < length; i++) {
			Geometry sub = geom.getGeometryN(i);
			Coordinate[] cc = sub.getCoordinates();
			int cclength = cc.length;
			double[] subArr = new double[cclength * 2];
			for (int j = 0; j < cclength; j++) {
				Coordinate c = sub.getCoordinates()[j];
				subArr[j * 2] = c.x;
				subArr[j * 2 + 1] = c.y;

			}
			darr[i] = subArr;
		}
		return darr;
	}

}
