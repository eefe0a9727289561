/*
 * Meter-based quadtree tile grid whose state is a bounding box plus the resolution at its begin
 * level. init sets the default box, and the constructors then move the top-left corner or the
 * edges. Per-level resolutions are derived from the begin level by halving.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.extent.GridExtent;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name="gvtile_meter_base512")
public class GVTileMeter512 extends QuadtreeImpl {


    public static final Integer BASE_SIZE =512;
    public static Double DEFAULT_LEFT=0D;
    public static Double DEFAULT_BOTTOM=0D;
    public static Double DEFAULT_TOP=9900000D;
    public static Double DEFAULT_RIGHT=46000000D;


    public GVTileMeter512() {
        super();
        init(BASE_SIZE,1, Constants.GRID_UNIT.meter);
    }

    public GVTileMeter512(double left,double top,double resolution) {
        super();
        init(BASE_SIZE,1, Constants.GRID_UNIT.meter);
        minX = left;
        maxY = top;
        resolutionLevelBegin = resolution;
        resetBounds();
    }

    public GVTileMeter512(GridExtent gridExtent) {
        this(gridExtent.getLeft(),gridExtent.getTop(),gridExtent.getRight(),gridExtent.getBottom());
    }

    public GVTileMeter512(double left,double top,double right,double bottom) {
        super();
        if(right<=left || bottom>=top) {
            throw new IllegalArgumentException("不合法的四至范围");
        }
        init(BASE_SIZE,1, Constants.GRID_UNIT.meter);
        minX = left;
        maxY = top;
        maxX = right;
        minY = bottom;
        // The given right and bottom are kept here, because resetBounds is not called. The
        // resolution fits the larger span: a box 2048 wide and 1000 tall gives 2048/512 = 4.
        double delta = Math.max((maxX - minX),(maxY - minY));
        resolutionLevelBegin =delta/base;
    }

    @Override
    protected void init(Integer base, int beginLevel, Constants.GRID_UNIT unit) {
        this.base = base;
        this.unit = unit;
        this.beginLevel = beginLevel;
        maxLevel = MAX_TILE_LEVEL;
        minX = GVTileMeter512.DEFAULT_LEFT;
        minY = GVTileMeter512.DEFAULT_BOTTOM;
        maxX = GVTileMeter512.DEFAULT_RIGHT;
        maxY = GVTileMeter512.DEFAULT_TOP;
        // The defaults span 46000000 by 9900000, so the wider span gives 46000000/512 = 89843.75.
        double delta = Math.max((maxX - minX),(maxY - minY));
        resolutionLevelBegin =delta/base;
    }

    @Override
    public void setResolutions(double[] resolutions) {
        // A null array, or one too short to hold an entry at beginLevel, is ignored; only that
        // entry is read.
        if(null == resolutions || resolutions.length<this.beginLevel+1) {
            return;
        }
        this.resolutionLevelBegin = resolutions[this.beginLevel];
        resetBounds();
    }

    @Override
    public double[] getResolutions() {
        double resolution = resolutionLevelBegin;
        int size = this.maxLevel;
        double[] reso = new double[size + 1];
        for(int i=0;i<=size;i++) {
            // Each level halves the one before it, so with beginLevel 1, entry 0 is twice
            // resolutionLevelBegin and entry 2 is half of it.
            reso[i] = resolution/Math.pow(2,(i-this.beginLevel));
        }
        return reso;
    }

    protected void resetBounds() {
        // The box stays square and anchored at the top-left corner, with both sides equal to base
        // times the resolution.
        double extent = this.base * resolutionLevelBegin;
        maxX = minX+extent;
        minY = maxY-extent;
    }

}
