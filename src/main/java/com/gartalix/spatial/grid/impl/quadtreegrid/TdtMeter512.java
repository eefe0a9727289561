/*
 * Declares a meter-unit quadtree grid named tdt_meter_base512, passing base 512 and begin level 1
 * to the inherited init.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "tdt_meter_base512")
public class TdtMeter512 extends QuadtreeImpl {
   public TdtMeter512() {
      init(512, 1, Constants.GRID_UNIT.meter);
   }
}
