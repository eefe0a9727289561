/*
 * Stores one geometry as a type, an SRID, a dimension of 2 or 3 and a list of GeoPart objects,
 * each holding its coordinates as a flat DoubleBuilder of x, y and, in 3D, z per vertex. Parts are
 * added through addPoint or the addPointPart, addLinePart and addPolygonPart methods, and every
 * reader indexes the flat arrays with the dimension as the stride. getBBOX computes the buffer's
 * box on first use and caches it in the min and max fields, with a NaN minX meaning "not yet
 * computed"; setBBOX and project write that cache directly. Dimension changes build a new buffer,
 * project rewrites the parts in place, and WKT and JTS conversion are handed to shared encoder and
 * converter objects.
 */
package com.gartalix.spatial.geofeature;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.wkt.WktEncoder;

import java.util.ArrayList;

import org.locationtech.jts.algorithm.RobustDeterminant;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * <p>
 *      用于几何对象运算的二进制对象
 * </p>
 *
 *
 */
public class GeoBuffer {
	/**
	 * 几何要素的全域数据类型
	 */
	Constants.GEO_TYPE geoType;
	/**
	 * 几何对象的组成部分列表
	 */
	private ArrayList<GeoPart> partList = new ArrayList<>();
	/**
	 * SRID
	 */
	int srid = 0;
	/**
	 * 数据的维度
	 */
	int dimension = 2;
	/**
	 * Copied by dimensionTo2 and dimensionTo3, but getX, getY and getZ ignore these and read the
	 * first part's coordinates.
	 */
	private double x = Double.NaN;
	private double y = Double.NaN;
	private double z = Double.NaN;
	/**
	 * 最小的X值
	 */
	private double minX = Double.NaN;
	/**
	 * 最小的Y值
	 */
	private double minY = Double.NaN;
	/**
	 * 最大的X值
	 */
	private double maxX = Double.NaN;
	/**
	 * 最大的Y值.
	 */
	private double maxY = Double.NaN;

	/**
	 * A 3D buffer gets z = 0; in 2D the NaN passed on is never stored, because z is appended only
	 * when the dimension is 3.
	 */
	public  void  addPoint(double x,double y)
	{
		 if(this.dimension == 2)
		 {
			 addPoint(x,y,Double.NaN);
		 }
		 else
		 {
			 addPoint(x,y,0);
		 }
	}
	// 仅对点与多点类型生效
	public void addPoint(double x, double y, double z) {
		// Calls on any other geometry type are ignored without error.
		if(this.geoType != Constants.GEO_TYPE.POINT 
				&& this.geoType != Constants.GEO_TYPE.MULTIPOINT)
		{
			return;
		}
		if(this.partList != null && this.partList.isEmpty() == false)
		{
			// Later points join the first part, which holds the whole point set.
			GeoPart geoPart = this.partList.get(0);
			DoubleBuilder doubleBuilder = geoPart.getDoubleBuilder();
			doubleBuilder.append(x);
			doubleBuilder.append(y);
			// Appending z only in 3D keeps the stride equal to the dimension.
			if(this.dimension == 3) doubleBuilder.append(z);
		}
		else
		{
			// The first point creates the single part that every later point is appended to.
			DoubleBuilder doubleBuilder = BuilderCreator.createDouble(this.dimension);
			doubleBuilder.append(x);
			doubleBuilder.append(y);
			if(this.dimension == 3) doubleBuilder.append(z);
			GeoPart geoPart = new GeoPart(doubleBuilder, this);
			partList.add(geoPart);
		}
	}
	/**
	 * 将此对象转换为 2维对象
	 * 如果现在已经是2维对象，则直接返回此对象
	 * @return 2维对象
	 */
	public GeoBuffer dimensionTo2() {
		// Returns the same instance, not a copy, so changes to the result also change this buffer.
		if(this.dimension == 2) return this;
		GeoBuffer geoBuffer = new GeoBuffer(this.geoType, this.srid, 2);

		geoBuffer.maxX = this.maxX;
		geoBuffer.minX = this.minX;
		geoBuffer.maxY = this.maxY;
		geoBuffer.minY = this.minY;
		geoBuffer.x = this.x;
		geoBuffer.y = this.y;
		geoBuffer.z = Double.NaN;

		ArrayList<GeoPart> partList = new ArrayList<>(this.partList.size());
		for(GeoPart part : this.partList)
		{
			// The vertex count comes from the 3D stride, e.g. 9 doubles give 3 vertices and 6
			// doubles after z is dropped.
			int size = part.doubleBuilder.size() / 3;
			DoubleBuilder doubleBuilder = BuilderCreator.createDouble(size * 2);
			for(int i = 0;i<size;i++)
			{
				doubleBuilder.append(part.doubleBuilder.get(i * 3));
				doubleBuilder.append(part.doubleBuilder.get(i * 3 + 1));
			}
			// Each part's box and ring type carry over unchanged, so polygon rings keep their
			// outer or inner role.
			GeoPart newPart = new GeoPart(doubleBuilder, part.minX, part.minY, part.maxX, part.maxY, geoBuffer,part.ringType);
			partList.add(newPart);
		}
		geoBuffer.partList = partList;
		return geoBuffer;
	}
	/**
	 * 将此对象转换为 3D
	 * 如果现在已经是3维对象，则直接返回此对象
	 * @return 3维对象
	 */
	public GeoBuffer dimensionTo3() {
		if(this.dimension == 3) return this;
		GeoBuffer geoBuffer = new GeoBuffer(this.geoType, this.srid, 3);

		geoBuffer.maxX = this.maxX;
		geoBuffer.minX = this.minX;
		geoBuffer.maxY = this.maxY;
		geoBuffer.minY = this.minY;
		geoBuffer.x = this.x;
		geoBuffer.y = this.y;
		geoBuffer.z = 0;

		ArrayList<GeoPart> partList = new ArrayList<>(this.partList.size());
		for(GeoPart part : this.partList)
		{
			// Here the stride is 2, e.g. 4 doubles give 2 vertices and 6 doubles once a z of 0.0
			// is added to each.
			int size = part.doubleBuilder.size() / 2;
			DoubleBuilder doubleBuilder = BuilderCreator.createDouble(size * 3);
			for(int i = 0;i<size;i++)
			{
				doubleBuilder.append(part.doubleBuilder.get(i * 2));
				doubleBuilder.append(part.doubleBuilder.get(i * 2 + 1));
				doubleBuilder.append(0.0);
			}
			GeoPart newPart = new GeoPart(doubleBuilder, part.minX, part.minY, part.maxX, part.maxY, geoBuffer,part.ringType);
			partList.add(newPart);
		}
		geoBuffer.partList = partList;
		return geoBuffer;
	}

	/**
	 * 设置边界框数据
	 * @param minX
	 * @param minY
	 * @param maxX
	 * @param maxY
	 */
	public void setBBOX(double minX, double minY, double maxX, double maxY) {
		// While minX is not NaN, getBBOX returns these values as they are and does not recompute
		// them.
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	/**
	 * Returns [minZ, maxZ]: a point gives its own z twice (NaN in 2D), one part passes on its own
	 * interval, and several parts are merged starting from the first part's interval; a non-point
	 * buffer with no parts gives [NaN, NaN].
	 */
	public double [] zInterval()
	{
		double minZ = Double.NaN;
		double maxZ = Double.NaN;
		if(this.geoType == Constants.GEO_TYPE.POINT)
		{
			minZ = maxZ = this.getZ();
		}else {
			int i = 0; 
			if(partList.size() == 1)
			{
				return this.partList.get(0).zInterval(); 
			}
			for(GeoPart part : this.partList)
			{
				double[] subZInterval = part.zInterval();
				if(i == 0)
				{
					minZ = subZInterval[0];
					maxZ = subZInterval[1];
				}
				else {
					if(subZInterval[0] < minZ)
					{
						minZ = subZInterval[0];
					}
					if(subZInterval[1] > maxZ)
					{
						maxZ = subZInterval[1];
					}
				}
				i++;
			}
		}
		
		return new double[]{minZ,maxZ};
	}
	/**
	 * <p>
	 *     获取此几何要素的X值.
	 * </p>
	 * @return 若此对象非点对象，亦或是点对象是一个空对象，那么返回 Double.NaN,否则返回点对象的X值
	 */
	public double getX() {
		// Only POINT is read, so a MULTIPOINT buffer returns NaN even when it holds points.
		if (this.geoType != Constants.GEO_TYPE.POINT
				|| this.partList == null
				|| this.partList.isEmpty()
				) return Double.NaN;
		return this.partList.get(0).getDoubleBuilder().get(0);
	}

	/**
	 * <p>
	 *     获取此几何要素的Y值.
	 * </p>
	 * @return 若此对象非点对象，亦或是点对象是一个空对象，那么返回 Double.NaN,否则返回点对象的Y值
	 */
	public double getY() {
		if (this.geoType != Constants.GEO_TYPE.POINT
				|| this.partList == null
				|| this.partList.isEmpty()
				) return Double.NaN;
		return this.partList.get(0).getDoubleBuilder().get(1);
	}

	/**
	 * <p>
	 *     获取此几何要素的Z值.
	 * </p>
	 * @return 若此对象非点对象，或者是 2 维对象，或者是点对象是一个空对象，那么返回 Double.NaN,否则返回点对象的Z值
	 */
	public double getZ() {
		// A 2D point has no third value, so index 2 is read only in 3D.
		if (this.geoType != Constants.GEO_TYPE.POINT
				|| this.dimension == 2
				|| this.partList == null
				|| this.partList.isEmpty()
				) return Double.NaN;
		return this.partList.get(0).getDoubleBuilder().get(2);
	}
	/**
	 * 点坐标数据个数
	 * @return
	 */
	public int getCoordinateCount()
	{
		int count = 0;
		if(this.geoType == Constants.GEO_TYPE.POINT)
		{
			// A POINT counts as 1 without its parts being checked, even when it is empty.
			return 1;
		}
		for(int i=0;i<this.getPartList().size();i++)
		{
			GeoPart part = this.getPartList().get(i);
			count += part.getCoordinateCount();
		}
		return count;
	}

	/**
	 * 获取此几何要素的边界框数据
	 * @return 数组
	 * [ minX , minY ,  maxX , maxY ]
	 * , 如果是面积或者线性数据，那么会包括所有子要素的数据范围
	 * 如果要找一个面的外边框，请参考 partList 中面的顺序
	 */
	public double[]  getBBOX()
	{
		// The box is computed once and then served from the cache until minX is set back to NaN.
		if(Double.isNaN(minX))
		{
			if(this.geoType == Constants.GEO_TYPE.POINT)
			{
				this.minX = this.maxX = this.getX();
				this.minY = this.maxY = this.getY();
			}else {
				int i = 0;
				// The single-part result is returned without being stored in the cached fields, so
				// it is fetched from the part again on each call.
				if(this.partList.size() == 1)
				{
					return this.partList.get(0).getBBOX();
				}
				for(GeoPart part : this.partList)
				{
					// Inner rings lie inside their outer ring, so skipping them leaves the union
					// unchanged, and i counts only the parts used, so the first non-inner part
					// seeds the box; e.g. outer [0,0,10,10], inner [2,2,4,4] and outer
					// [20,5,30,15] give [0,0,30,15].
					if(part.getRingType() == GeoPart.RING_TYPE.inside)
					{ // 不考虑内边框
						continue;
					}
					double[] subBBOX = part.getBBOX();
					if(i == 0)
					{
						this.minX = subBBOX[0];
						this.minY = subBBOX[1];
						this.maxX = subBBOX[2];
						this.maxY = subBBOX[3];
					}
					else {
						if(subBBOX[0] < this.minX)
						{
							this.minX = subBBOX[0];
						}
						if(subBBOX[1] < this.minY)
						{
							this.minY = subBBOX[1];
						}
						if(subBBOX[2] > this.maxX)
						{
							this.maxX = subBBOX[2];
						}
						if(subBBOX[3] > this.maxY)
						{
							this.maxY = subBBOX[3];
						}

					}
					i++;
				}
			}
		}

		// With no parts, or only inner rings, the fields stay NaN and the next call tries again.
		return new double[]{minX,minY,maxX,maxY};
	}

	/**
	 * 获取有效数据块的长度
	 * @return
	 */
	public Integer getPartSize()
	{
		return this.partList.size();
	}

	/**
	 * 获取数据中点要素的数据值
	 * @return
	 */
	public double[]  getPoint()
	{
		// Reads the first vertex of the first part, which for a multipoint built by addPoint is
		// its first point.
		if(this.partList == null
				|| this.partList.isEmpty()) return null;
		GeoPart part = this.partList.get(0);
		DoubleBuilder doubleBuilder = part.getDoubleBuilder();
		if(this.dimension == 3)
		{
			return new double[]{doubleBuilder.get(0),doubleBuilder.get(1) , doubleBuilder.get(2)};
		}
		return new double[]{doubleBuilder.get(0),doubleBuilder.get(1)};
	}
	/**
	 * 获取数据中第 index 个点要素的数据值
	 * @return
	 */
	public double[]  getPoint( Integer index)
	{
		if(this.partList == null
		|| this.partList.isEmpty()) return null;
		// index counts vertices within the first part, e.g. in 3D index 2 reads doubles 6, 7 and
		// 8.
		GeoPart part = this.partList.get(0);
		DoubleBuilder doubleBuilder = part.getDoubleBuilder();
		if(dimension == 3)
		{
			return new double[]{doubleBuilder.get(index  * 3),
								doubleBuilder.get(index  * 3 + 1)
							, doubleBuilder.get(index  * 3 + 2)};
		}
		return new double[]{doubleBuilder.get(index * 2),
							doubleBuilder.get(index * 2 + 1)};
	}

	public String  toWkt()
	{
		return WktEncoder.ENCODER.fromGeoBuffer(this);
	}
	@Override
	public String toString() {
		return this.toWkt();
	}

	/**
	 *
	 * @param index
	 * @return DoubleBuilder： 第 index 个 part 的坐标数据
	 */
	public DoubleBuilder getData(Integer index)
	{
		// An out-of-range index makes ArrayList.get throw before the null check; null is returned
		// only when a null part was stored.
		GeoPart part = this.partList.get(index);
		if(part == null) return null;
		return part.getDoubleBuilder();
	}
	/**
	 * 返回第 i 个part
	 * @param index
	 * @return
	 */
	public GeoPart getPart(Integer index)
	{
		return this.partList.get(index);
	}

	/**
	 * 当识别到要素数据为单几何要素时，进行类型转换
	 */
	public void tryMultiToSingle() {
		int partSize = this.partList.size();
		// MULTIPOINT is never narrowed, since addPoint keeps all of its points in one part.
		if (this.geoType == Constants.GEO_TYPE.MULTILINESTRING && partSize == 1) this.geoType =Constants.GEO_TYPE.LINESTRING;
		if (this.geoType == Constants.GEO_TYPE.MULTIPOLYGON) {
			// Counting stops at 2 on the second outer ring, so 1 means exactly one outer ring;
			// e.g. outer, inner, inner becomes POLYGON.
			int out_side_occur_times = 0;
			for (GeoPart part : this.partList) {
				if (part.getRingType() != GeoPart.RING_TYPE.outside) continue;
				else if (out_side_occur_times != 0) {
					out_side_occur_times ++; break;
				}
				else out_side_occur_times = 1;
			}
			if (out_side_occur_times == 1) this.geoType = Constants.GEO_TYPE.POLYGON;
		}
	}

	/**
	 * 数据的维度
	 * @return 维度
	 */
	public Integer getDimension()
	{
		return this.dimension;
	}

	/**
	 * GeoBuffer 的SRID值
	 * @return SRID值
	 */
	public Integer getSRID() {
		return srid;
	}
	public void setSRID(Integer srid) {
		// srid is an int, so passing a null Integer throws NullPointerException on unboxing.
		this.srid = srid;
	}
	/**
	 *
	 * @param geoType
	 * @param srid
	 */
	public GeoBuffer(Constants.GEO_TYPE geoType, int srid) {
		// The dimension keeps its default of 2.
		this.geoType = geoType;
		this.srid = srid;
	}
	public GeoBuffer(Constants.GEO_TYPE geoType) {
		this.geoType = geoType;
		this.srid = 0;
	}
		/**
		 * 创建一个Buffer对象
		 * @param geoType 几何类型
		 * @param srid SRID
		 * @param dimension 维度(2D,3D)
		 */
		public GeoBuffer(Constants.GEO_TYPE geoType, int srid, int dimension) {
			this.geoType = geoType;
			this.srid = srid;
			// Every stride calculation in this class assumes 2 or 3, so other values are rejected
			// here.
			if (dimension != 2 && dimension != 3) {
				throw new RuntimeException(String.format("目前不支持维度为%s的Coordinate对象", dimension));
			}
			this.dimension = dimension;
		}

	/**
	 * 修剪缓存的大小到最小
	 */
	public void trimToSize() {
		for(GeoPart part : this.partList)
		{
			part.doubleBuilder.trimToSize();
		}
	}
	/**
	 * 要素类型
	 * @return
	 */
	public Constants.GEO_TYPE getGeoType() {
		return geoType;
	}

	/**
	 * 几何对象的组成部分列表
	 */
	public ArrayList<GeoPart> getPartList() {
		return partList;
	}

	public void setPartList(ArrayList<GeoPart> partList) {
		this.partList = partList;
	}
	public void add(GeoPart part)
	{
		this.partList.add(part);
	}

	/**
	 * 在不适用此 GeoBuffer 对象时，请先 destroy
	 * 释放内部缓存，避免内存泄漏
	 */
	public void destroy() {
		// Releases each part's builder; partList itself and its parts stay in place.
		this.partList.forEach(part -> {
			part.doubleBuilder.destroy();
		});
	}

	/**
	 * 从一个JTS Geometry对象转换为GeoBuffer
	 * @param geometry JTS对象
	 * @return GeoBuffer
	 */
	public static GeoBuffer fromJTSGeometry(Geometry geometry) {
		return GeoBufferJTSConverter.GEO_BUFFER_JTS_CONVERTER.fromGeometry(geometry);
	}

	/**
	 * 将此GeoBuffer对象转换为一个JTS Geometry对象
	 * @return JTS Geometry object
	 */
	public Geometry toJTSGeometry() {
		return GeoBufferJTSConverter.GEO_BUFFER_JTS_CONVERTER.toGeometry(this);
	}



	/**
	 * Unlike addPoint, none of the three add methods below checks the geometry type.
	 */
	public void addPointPart(DoubleBuilder doubleBuilder) {
		GeoPart geoPart = new GeoPart(doubleBuilder,this);
		partList.add(geoPart);
	}

	/**
	 * The box is taken from the caller, not computed from the coordinates.
	 */
	public void addLinePart(DoubleBuilder doubleBuilder, double minX, double minY, double maxX, double maxY) {
		GeoPart geoPart = new GeoPart(doubleBuilder,minX,minY,maxX,maxY,this);
		partList.add(geoPart);
	}

	/**
	 * The ring type given here decides what getBBOX, tryMultiToSingle and isMultiPart treat as
	 * outer or inner.
	 */
	public void addPolygonPart(DoubleBuilder doubleBuilder, double minX, double minY, double maxX, double maxY, GeoPart.RING_TYPE ringType) {
		GeoPart geoPart = new GeoPart(doubleBuilder, minX, minY, maxX, maxY, this, ringType);
		partList.add(geoPart);
	}
	
	/**
	 * 判断一组点数据是否是逆时针
	 *
	 * @param doubleBuilder
	 * @param dimension
	 * @return true if the points are oriented counter-clockwise
	 */
	public static boolean isCCW(DoubleBuilder doubleBuilder, int dimension) {
		// nPts is the last vertex index. In a closed ring the last vertex repeats the first, so
		// indices nPts and 0 name the same point; an open ring closes back to its first point.
		int nPts = doubleBuilder.size() / dimension - 1;
		// For a closed square stored as 5 vertices, nPts is 4 and nWrap is 4, so the forward walk
		// goes from 3 to 0 and skips the repeated point.
		int nWrap = equals2D(doubleBuilder, 0, nPts, dimension) ? nPts : nPts + 1;
	    // Because the loop below uses a strict >, ties on the highest y keep the lowest index.
	    double hiy = doubleBuilder.get(1);
	    int hiIndex = 0;
	    for (int i = 1; i <= nPts; i++) {
	      double y = doubleBuilder.get(i * dimension + 1);
	      // record the top-most point
	      // make sure to pick the highest point with the *lowest* index
	      if (y > hiy) {
	        hiy = y;
	        hiIndex = i;
	      }
	    }
	    // use previous point if current is a horizontal line segment
	    int iPrev = hiIndex;
	    // Steps backwards, wrapping from 0 to nPts, past any vertex equal to the top one; it stops
	    // on returning to hiIndex if every vertex is the same.
	    do {
	      iPrev = iPrev - 1;
	      if (iPrev < 0)
	        iPrev = nPts;
	    } while (equals2D(doubleBuilder,iPrev, hiIndex,dimension) && iPrev != hiIndex);
	    
	    // use next point if current is a horizontal line segment
	    int iNext = hiIndex;
	    do {
	      // Walks forward, wrapping to 0 after the last vertex that is not the closing duplicate.
	      iNext = (iNext + 1) % nWrap;
	    } while (equals2D(doubleBuilder,iNext, hiIndex,dimension) && iNext != hiIndex);
	    
	    // Fewer than three distinct points around the top leave no turn to measure, so false is
	    // returned.
	    if (equals2D(doubleBuilder,iPrev, hiIndex,dimension) || equals2D(doubleBuilder,iNext, hiIndex,dimension) || equals2D(doubleBuilder,iPrev, iNext,dimension)) {
			return false;
		}
	    // A positive sign means a left turn at the top vertex, which is counter-clockwise; e.g.
	    // for (0,0),(1,0),(1,1),(0,1),(0,0) the top is index 2, prev is (1,0), next is (0,1), and
	    // the determinant is 0·0 − 1·(−1) = 1.
	    int disc = computeOrientation(doubleBuilder,dimension,iPrev, hiIndex, iNext);
	    boolean isCCW = false;
	    if ( disc == 0 ) {
	    	// When prev, top and next are collinear, the ring counts as counter-clockwise if prev
	    	// lies to the right of next.
	    	isCCW = doubleBuilder.get(iPrev*dimension)  > doubleBuilder.get(iNext*dimension);
	    } else {
	    	isCCW = disc > 0;
	    }
	    return isCCW;
	}
	/**
	 * Compares only x and y, with exact double equality, so z values are ignored.
	 */
	static boolean equals2D(DoubleBuilder doubleBuilder,int i,int j,int dimension)
	{
		return doubleBuilder.get(i* dimension) == doubleBuilder.get(j * dimension)
				&& doubleBuilder.get(i * dimension + 1) == doubleBuilder.get(j * dimension + 1);
	}
	
	/**
	 * 返回三个连续点的方向
	 * 
	 * @param p1
	 * @param p2
	 * @param q
	 *            the third coordinate
	 * 
	 * @return 1 if q is counter-clockwise (left) from p1-p2
	 * @return -1 if q is clockwise (right) from p1-p2
	 * @return 0 if q is collinear with p1-p2
	 */
	static int computeOrientation(DoubleBuilder doubleBuilder,int dimension,int p1, int p2, int q) {
		// p1, p2 and q are vertex indices, and each is turned into a start offset by multiplying
		// by the dimension.
		double p1x = doubleBuilder.get(p1 * dimension);
		double p1y = doubleBuilder.get(p1 * dimension + 1);
		double p2x = doubleBuilder.get(p2 * dimension);
		double p2y = doubleBuilder.get(p2 * dimension + 1);
		double qx = doubleBuilder.get(q * dimension);
		double qy = doubleBuilder.get(q * dimension + 1);
		
		double dx1 = p2x  - p1x;
		double dy1 = p2y - p1y;
		double dx2 = qx - p2x;
		double dy2 = qy - p2y;
		return RobustDeterminant.signOfDet2x2(dx1, dy1, dx2, dy2); 
	}


	/**
	 * Returns a new builder with the vertex order reversed but each tuple kept intact, e.g. 2D
	 * [1,2,3,4] becomes [3,4,1,2]; the input is left unchanged.
	 */
	public static DoubleBuilder reverseCoordinates(DoubleBuilder doubleBuilder, int dimension) {
		int coordinatesSize = doubleBuilder.size() / dimension;
		DoubleBuilder doubleBuilderReverse = BuilderCreator.createDouble(doubleBuilder.size());
		int last = coordinatesSize -1;
		for(int i = last;i>=0;i--)
		{
			for(int j=0;j< dimension ; j++ )
			{
				doubleBuilderReverse.append(doubleBuilder.get( i  * dimension + j));
			}
		}
		return doubleBuilderReverse;
	}

	/**
	 * 判断对象是否是多几何对象
	 * @return 如果为多几何对象则 true
	 */
	public boolean isMultiPart() {
		int partSize = this.partList.size();
		// Parts are counted, not points, so points that addPoint put into one part count as a
		// single part.
		if (this.geoType == Constants.GEO_TYPE.MULTIPOINT || this.geoType == Constants.GEO_TYPE.MULTILINESTRING) {
			return partSize > 1;
		} else if (this.geoType == Constants.GEO_TYPE.MULTIPOLYGON) {
			// Uses the same outer-ring count as tryMultiToSingle; true needs at least two outer
			// rings, and every other type returns false.
			int out_side_occur_times = 0;
			for (GeoPart part : this.partList) {
				if (part.getRingType() != GeoPart.RING_TYPE.outside) continue;
				else if (out_side_occur_times != 0) {
					out_side_occur_times ++; break;
				}
				else out_side_occur_times = 1;
			}
			return out_side_occur_times > 1;
		}
		return false;
	}

	public void project(CoordinateTransform coordTransfrom) {
		// Reused for each transform, and projectCoord overwrites it every time.
		double[] outxy = new double[2];
		for (GeoPart part : this.partList) {
			DoubleBuilder xys = part.getDoubleBuilder();
			int size = xys.size();
			DoubleBuilder projDoubles = BuilderCreator.createDouble(size);

			// Coordinates are read as flat tuples of the buffer's dimension; z is kept as it is.
			for (int i = 0; i < size / this.dimension; i++) {
				this.projectCoord(coordTransfrom, xys.get(i * this.dimension), xys.get(i * this.dimension + 1), outxy);
				projDoubles.append(outxy[0]);
				projDoubles.append(outxy[1]);
				if (this.dimension == 3) projDoubles.append(xys.get(i * 3 + 2));
			}
			part.setDoubleBuilder(projDoubles);

			// Only the min and max corners are transformed, each as one point, and the part's box
			// becomes the two images.
			this.projectCoord(coordTransfrom, part.minX, part.minY, outxy);
			part.setMinX(outxy[0]);
			part.setMinY(outxy[1]);
			this.projectCoord(coordTransfrom, part.maxX, part.maxY, outxy);
			part.setMaxX(outxy[0]);
			part.setMaxY(outxy[1]);
		}
		// The buffer's box is in the old units: getBBOX merges it again from the projected parts.
		this.minX = Double.NaN;
	}

	public void projectCoord(CoordinateTransform coordTransfrom, double x, double y, double[] outxy) {
		// Only x and y are passed in, so z is never transformed and the srid field is left
		// unchanged by project.
		ProjCoordinate target = new ProjCoordinate();
		coordTransfrom.transform(new ProjCoordinate(x, y), target);
		outxy[0] = target.x;
		outxy[1] = target.y;
	}

	
}
