/*
 * Meter-based quadtree tile grid with base 256 that starts at level 0 and otherwise uses the 512
 * grid's bounds and resolution logic.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;

/** 瓦片网格, 基底 256 米制 */
@GridName(name="gvtile_meter_base256")
public class GVTileMeter256 extends GVTileMeter512 {
    public static final Integer BASE_SIZE_256 =256;

    public GVTileMeter256() {
        // The parent constructor first sets base 512 and level 1, and the init call below
        // overwrites both, so the starting resolution becomes 46000000/256 = 179687.5.
        super();
        // Starts at level 0, as the 512 grid does.
        init(BASE_SIZE_256,0, Constants.GRID_UNIT.meter);
    }

    public GVTileMeter256(double left,double top,double resolution) {
        this();
        minX = left;
        maxY = top;
        resolutionLevelBegin = resolution;
        resetBounds();
    }


}
