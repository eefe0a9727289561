/*
 * Declares a meter-unit quadtree grid named esri_meter_base256 that passes base 256 and begin
 * level 0 to the inherited init.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "esri_meter_base256")
public class EsriMeter256 extends QuadtreeImpl {
   public EsriMeter256() {
      init(256, 0, Constants.GRID_UNIT.meter);
   }
}
