/*
 * A quadtree grid of 512-cell tiles measured in meters, in which each level's resolution is half
 * that of the level above it. Every constructor first calls init, which loads the default bounds
 * and sets the begin-level resolution to the longer side divided by 512. Some constructors then
 * replace the origin or bounds, and resetBounds rebuilds a square extent from the top-left corner.
 * Once setResolutions stores an explicit array, getResolution and getResolutions read from it
 * instead of using the halving formula.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.extent.GridExtent;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

/**
 * 以米为单位、瓦片尺寸为 512 的四叉树格网
 */
@GridName(name = "gvtile_meter_base512")
public class GVTileMeter512 extends QuadtreeImpl {
    public final static Integer BASE_SIZE = 512;
    //缺省的左、下、上、右边界值，单位米
    public static Double DEFAULT_LEFT = 0.0d;
    public static Double DEFAULT_BOTTOM = 0.0d;
    public static Double DEFAULT_TOP = 9900000d;
    public static Double DEFAULT_RIGHT = 46000000d;

    private double[] resolutionArray;

    public GVTileMeter512() {
        init(BASE_SIZE, 0, Constants.GRID_UNIT.meter);
    }

    /**
     * The top-left corner and the top resolution are given, so resetBounds derives maxX and minY
     * as that corner plus 512 times the resolution.
     */
    public GVTileMeter512(double minX, double maxY, double topLevelResolution) {
        init(BASE_SIZE, 0, Constants.GRID_UNIT.meter);
        this.minX = minX;
        this.maxY = maxY;
        this.resolutionLevelBegin = topLevelResolution;
        resetBounds();
    }

    public GVTileMeter512(GridExtent extent) {
        this(extent.getLeft(), extent.getTop(), extent.getRight(), extent.getBottom());
    }

    public GVTileMeter512(double left, double top, double right, double bottom) {
        if (right <= left || bottom >= top)
            throw new IllegalArgumentException("不合法的四至范围");
        init(BASE_SIZE, 0, Constants.GRID_UNIT.meter);
        this.minX = left;
        this.maxY = top;
        this.maxX = right;
        this.minY = bottom;
        // The resolution is fitted to the longer side so the whole extent fits one 512-cell tile
        // at the begin level; for example, 4000 m by 2000 m gives 4000/512 = 7.8125 m. Unlike the
        // other constructors, the given bounds are kept and not squared.
        double biggerLength = Math.max(
                this.maxX - this.minX,
                this.maxY - this.minY
        );

        this.resolutionLevelBegin = biggerLength / this.base;
    }

    /**
     * 以基准尺寸、起始级别和单位初始化，并使用缺省范围
     */
    @Override
    protected void init(Integer base, int beginLevel, Constants.GRID_UNIT unit) {
        this.base = base;
        this.unit = unit;
        this.beginLevel = beginLevel;
        this.maxLevel = MAX_TILE_LEVEL;
        // 缺省范围的边界值
        this.minX = DEFAULT_LEFT;
        this.minY = DEFAULT_BOTTOM;
        this.maxX = DEFAULT_RIGHT;
        this.maxY = DEFAULT_TOP;
        double maxLength = Math.max(
                this.maxX - this.minX,
                this.maxY - this.minY
        );
        // With the defaults, the longer side is 46000000, so the begin resolution is 46000000/512
        // = 89843.75 m.
        this.resolutionLevelBegin = maxLength / this.base;
    }

    @Override
    public void setResolutions(double[] resolutions) {
        // A null array, or one too short to hold an entry at beginLevel, is ignored with no error.
        if (null == resolutions || resolutions.length < (beginLevel + 1))
            return;
        this.resolutionArray = resolutions;
        this.resolutionLevelBegin = resolutions[beginLevel];
        this.resetBounds();
    }

    @Override
    public double[] getResolutions() {
        // Arrays of three entries or fewer are not returned here, so computed values replace them,
        // although getResolution still reads such arrays.
        if (null != resolutionArray && resolutionArray.length > 3) return resolutionArray;
        double beginReso = this.resolutionLevelBegin;
        double[] r = new double[maxLevel + 1];
        for (int i = 0; i <= maxLevel; i++) {
            // With a begin resolution of 89843.75 at beginLevel 0, level 1 gets 44921.875 and
            // level 2 gets 22460.9375.
            r[i] = beginReso / Math.pow(2, i - this.beginLevel);
        }
        return r;
    }

    @Override
    public Double getResolution(int level) {
        // Levels outside the array fall back to the halving formula.
        if (null != resolutionArray && level < resolutionArray.length && level >= 0) {
            return resolutionArray[level];
        }
        return resolutionLevelBegin / (Math.pow(2, level - this.beginLevel));
    }

    protected void resetBounds() {
        // The extent is anchored at the top-left corner and spans base times resolution in both
        // directions, so the bounds become square.
        double extent = base * resolutionLevelBegin;
        maxX = minX + extent;
        minY = maxY - extent;
    }

}
