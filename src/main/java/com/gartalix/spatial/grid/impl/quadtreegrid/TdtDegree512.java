/*
 * Declares a degree-unit quadtree grid named tdt_degree_base512 that passes base 512 and begin
 * level 2 to the inherited init.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "tdt_degree_base512")
public class TdtDegree512 extends QuadtreeImpl {
   public TdtDegree512() {
      init(512, 2, Constants.GRID_UNIT.degree);
   }
}
