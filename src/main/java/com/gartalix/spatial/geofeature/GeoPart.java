/*
 * Holds one part of a GeoBuffer: interleaved coordinates plus an optional bounding box, z range
 * and ring type. The owning GeoBuffer's dimension sets the stride for reading the DoubleBuilder.
 * Bounds and the z range are returned as stored when set, and otherwise recomputed from the
 * coordinates on every call.
 */
package com.gartalix.spatial.geofeature;

import com.gartalix.commons.util.DoubleBuilder;

/**
 * <p>
 *      GeoBuffer 的组成部分：一个点集、一条线或一个环的坐标
 * </p>
 */
public class GeoPart {

	public enum RING_TYPE
	{
		outside, inside
	}

	/**
	 * 交错存放的坐标 x,y(,z)
	 */
	DoubleBuilder doubleBuilder;
	/**
	 * 边界框，NaN 表示未给出
	 */
	double minX = Double.NaN;
	double minY = Double.NaN;
	double maxX = Double.NaN;
	double maxY = Double.NaN;
	/**
	 * 面的环类型，点与线为 null
	 */
	RING_TYPE ringType;
	/**
	 * 所属的 GeoBuffer，决定坐标的维度
	 */
	private GeoBuffer geoBuffer;
	private double minZ = Double.NaN;
	private double maxZ = Double.NaN;

	public GeoPart(DoubleBuilder doubleBuilder, GeoBuffer geoBuffer)
	{
		this.doubleBuilder = doubleBuilder;
		this.geoBuffer = geoBuffer;
	}

	public GeoPart(DoubleBuilder doubleBuilder, double minX, double minY, double maxX, double maxY, GeoBuffer geoBuffer)
	{
		this(doubleBuilder, minX, minY, maxX, maxY, geoBuffer, null);
	}

	public GeoPart(DoubleBuilder doubleBuilder, double minX, double minY, double maxX, double maxY, GeoBuffer geoBuffer, RING_TYPE ringType)
	{
		this.doubleBuilder = doubleBuilder;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.geoBuffer = geoBuffer;
		this.ringType = ringType;
	}

	public DoubleBuilder getDoubleBuilder()
	{
		return doubleBuilder;
	}

	public void setDoubleBuilder(DoubleBuilder doubleBuilder)
	{
		this.doubleBuilder = doubleBuilder;
	}

	/**
	 * 坐标个数
	 */
	public int getCoordinateCount()
	{
		// Integer division by the dimension, e.g. 9 values in 3D give 3 coordinates; a trailing
		// partial coordinate is dropped.
		return this.doubleBuilder.size() / this.geoBuffer.getDimension();
	}

	/**
	 * @return [ minX , minY , maxX , maxY ]，未给出边界框时由坐标算出
	 */
	public double[] getBBOX()
	{
		// Only minX is checked, so the stored box is used once minX is set, whatever the other
		// three fields hold.
		if (!Double.isNaN(this.minX))
		{
			return new double[]{minX, minY, maxX, maxY};
		}
		double[] bbox = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
		int dimension = this.geoBuffer.getDimension();
		for (int i = 0; i < this.getCoordinateCount(); i++)
		{
			double x = this.doubleBuilder.get(i * dimension);
			double y = this.doubleBuilder.get(i * dimension + 1);
			// The i == 0 tests seed the box from the first coordinate, since any comparison with
			// NaN is false; an empty part returns four NaN values.
			if (i == 0 || x < bbox[0]) bbox[0] = x;
			if (i == 0 || y < bbox[1]) bbox[1] = y;
			if (i == 0 || x > bbox[2]) bbox[2] = x;
			if (i == 0 || y > bbox[3]) bbox[3] = y;
		}
		return bbox;
	}

	/**
	 * @return [ minZ , maxZ ]，未设置时由 z 值算出，2维时为 NaN
	 */
	public double[] zInterval()
	{
		// Stored values are returned when minZ is set or the part is not 3D; outside 3D they stay
		// NaN unless setZInterval was called.
		if (!Double.isNaN(this.minZ) || this.geoBuffer.getDimension() != 3)
		{
			return new double[]{minZ, maxZ};
		}
		double[] interval = {Double.NaN, Double.NaN};
		for (int i = 0; i < this.getCoordinateCount(); i++)
		{
			// Stride 3 is fixed because this branch is reached only in 3D, where z is the third
			// value of each x, y, z triple.
			double z = this.doubleBuilder.get(i * 3 + 2);
			if (i == 0 || z < interval[0]) interval[0] = z;
			if (i == 0 || z > interval[1]) interval[1] = z;
		}
		return interval;
	}

	public void setZInterval(double minZ, double maxZ)
	{
		this.minZ = minZ;
		this.maxZ = maxZ;
	}

	public RING_TYPE getRingType()
	{
		return ringType;
	}

	public void setMinX(double minX)
	{
		this.minX = minX;
	}

	public void setMinY(double minY)
	{
		this.minY = minY;
	}

	public void setMaxX(double maxX)
	{
		this.maxX = maxX;
	}

	public void setMaxY(double maxY)
	{
		this.maxY = maxY;
	}
}
