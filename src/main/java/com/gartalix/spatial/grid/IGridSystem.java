package com.gartalix.spatial.grid;

import com.gartalix.spatial.grid.extent.GridExtent;

import java.util.List;

import org.locationtech.proj4j.CoordinateReferenceSystem;

/**
 * Contract for tiled grid systems. setResolutions defaults to doing nothing, so an implementation
 * that does not override it ignores new resolutions.
 */
public interface IGridSystem {
    /**
     * 根据tile获得网格信息
     *
     * @param z     层号
     * @param tileY TileY
     * @param tileX TileX
     * @return
     */
    @Deprecated
    public GridExtent getExtent(int z, int tileY, int tileX);

    /**
     * 根据tile的key获得网格信息
     *
     * @return GridExtent
     */
    public GridExtent getGridExtentByKey(String key);

    /**
     * 根据tile的等级、行和列获取网格信息
     *
     * @param level 等级索引
     * @param row   行
     * @param col   列
     * @return GridExtent
     */
    public GridExtent getGridExtent(int level, int row, int col);


    /**
     * 开始等级
     *
     * @return int
     */
    public int getBeginLevel();

    /**
     * 单位
     *
     * @return GRID_UNIT
     */
    public Constants.GRID_UNIT getUnit();

    /**
     * 瓦片的长宽的固定值
     *
     * @return int
     */
    @Deprecated
    public int getBase();

    /**
     * 瓦片的长宽的固定值
     *
     * @return int
     */
    public int getBaseTileSize();

    /**
     * 通过level获取resolution
     *
     * @param level 等级索引
     * @return Double
     */
    public Double getResolution(int level);

    /**
     * 根据X和Y的值计算X
     *
     * @param y Y
     * @param x X
     * @return double
     */
    public double calculateX(double y, double x);

    /**
     * Arguments come in the same order as calculateX: y first, then x.
     */
    public double calculateY(double y, double x);

    /**
     * 获取初始minX
     *
     * @return 初始MinX
     */
    public double getMinX();

    /**
     * 获取初始Y
     *
     * @return 初始MinY
     */
    public double getMinY();

    /**
     * 获取初始MaxX
     *
     * @return 初始MaxX
     */
    public double getMaxX();

    /**
     * 获取初始MaxY
     *
     * @return 初始MaxY
     */
    public double getMaxY();

    /**
     * 通过坐标和等级查找到所在的tile
     *
     * @param x
     * @param y
     * @param level
     * @return
     */
    public GridExtent getPointToTile(double x, double y, int level);

    /**
     * 通过坐标和等级查找到所在的tile，以字符串返回
     *
     * @param x
     * @param y
     * @param level
     * @return
     */
    public String getPointToTileString(double x, double y, int level);

    /**
     * 你所在的投影系统中的范围转换成规定的字符串
     *
     * @return String
     */
    public String getBBox();

    /**
     * 设置多个等级的分辨率
     * @param resolution 新的具体的每个层级的分辨率
     */
    default public void setResolutions(double[] resolution){};

    /**
     * 设置新的X最小值
     *
     * @param minX X最小值
     */
    public void setMinX(int minX);

    /**
     * 设置新的Y最大值
     *
     * @param maxY Y最大值
     */
    public void setMaxY(int maxY);

    /**
     * 获取分辨率数组，等级0作为起始等级，从0开始到30结束
     *
     * @return double[]
     */
    default public double[] getResolutions() {
        // Always 31 levels, 0 through 30, whatever the implementation supports.
        double[] resolutions = new double[31];
        for (int i = 0; i < 31; i++) {
            // getResolution must answer every level 0..30. A null Double throws
            // NullPointerException when unboxed into the array.
            resolutions[i] = this.getResolution(i);
        }
        return resolutions;
    }

    /**
     * 获取指定层级和投影范围的格网数组
     *
     * @param level
     * @param minX
     * @param minY
     * @param maxX
     * @param maxY
     * @return
     */
    List<GridExtent> getGridExtentsByBBox(int level, double minX, double minY, double maxX, double maxY);

    /**
     * 获取 CoordinateReferenceSystem 对象实例
     *
     * @return
     */
    CoordinateReferenceSystem getProj();

    /**
     * 获取要标准格网适配扩展格网的起始等级的索引
     * @param resolutions
     * @return
     */
    int getFitableBeginLevel(double[] resolutions);
}
