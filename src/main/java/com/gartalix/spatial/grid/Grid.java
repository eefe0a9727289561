package com.gartalix.spatial.grid;

import com.gartalix.spatial.grid.extent.GridExtent;

import java.util.List;

import org.locationtech.proj4j.CoordinateReferenceSystem;

/**
 * 格网接口
 * 根据X，Y，Level 可得到当前格网的Extent
 *
 */
public interface Grid {

    /**
     * 获取每个格网的Extent
     * @param level 级别
     * @param r 行 x
     * @param c 列 y
     * @return  返回当前格网数据
     */
    @Deprecated
    GridExtent getExtent(int level, int r, int c);

    GridExtent getGridExtentByKey(String key);

    GridExtent getGridExtent(int level, int r, int c);

    int getBeginLevel();

    Constants.GRID_UNIT getUnit();

    @Deprecated
    int getBase();

    /**
     * 瓦片大小
     * @return
     */
    int getBaseTileSize();

    /**
     * CustomGrid returns null for a level it does not define. ScanLine unboxes this value, so
     * every scanned level needs a resolution.
     */
    Double getResolution(int level);

    /**
     * x 转换成瓦片X
     * @param x
     * @param resolution
     * @return
     */
    double calculateX(double resolution,double x);

    /**
     * Y 转换成瓦片Y
     * @param y
     * @param resolution
     * @return
     */
    double calculateY(double resolution,double y);

    /**
     * ScanLine maps x as (x - minX) / resolution and y as (maxY - y) / resolution, so minX and
     * maxY act as the origin.
     */
    double getMinX();

    double getMinY();

    double getMaxX();

    double getMaxY();

    /**
     * By default the array is ignored. GridManager calls this on fresh copies, so only overriding
     * grids take custom resolutions.
     */
    default void setResolutions(double[] resolutions){};


    /**
     * 修改格网偏移量
     * @param minX
     */
    void setMinX(int minX);

    /**
     * 修改格网偏移量
     * @param maxY
     */
    void setMaxY(int maxY);

    /**
     * The default is null, not an empty array.
     */
    default double[] getResolutions(){return null;};

    List<GridExtent> getGridExtentsByBBox(int level, double minX, double minY, double maxX, double maxY);


    GridExtent getPointToTile(double x, double y, int level);

    String getPointToTileString(double x,double y,int level);

    CoordinateReferenceSystem getProj();

    String getBBox();

    /**
     * 根据分辨率集合计算最合适的初始级别，级别从低到高级别分辨率增大，瓦片设计格网越小
     * @param resolutions 瓦片发布分辨率
     * @return 最合适的初始级别
     */
   int getFitableBeginLevel(double[] resolutions);
}
