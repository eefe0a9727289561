/*
 * Declares a meter-unit quadtree grid named esri_meter_base512 that passes base 512 and begin
 * level 1 to the inherited init.
 */
package com.gartalix.spatial.grid.impl.quadtreegrid;

import com.gartalix.spatial.grid.Constants;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;

@GridName(name = "esri_meter_base512")
public class EsriMeter512 extends QuadtreeImpl {
   public EsriMeter512() {
      init(512, 1, Constants.GRID_UNIT.meter);
   }
}
