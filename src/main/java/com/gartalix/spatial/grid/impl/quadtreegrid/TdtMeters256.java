/*
 * Declares a meter-unit quadtree grid named tdt_meters_base256 that passes base 256 and begin
 * level 0 to the inherited init.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "tdt_meters_base256")
public class TdtMeters256 extends QuadtreeImpl {
   public TdtMeters256() {
      init(256, 0, Constants.GRID_UNIT.meter);
   }
}
