/*
 * Declares a degree-unit quadtree grid named tdt_degrees_base256 that passes base 256 and begin
 * level 1 to the inherited init.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "tdt_degrees_base256")
public class TdtDegrees256 extends QuadtreeImpl {
   public TdtDegrees256() {
      init(256, 1, Constants.GRID_UNIT.degree);
   }
}
