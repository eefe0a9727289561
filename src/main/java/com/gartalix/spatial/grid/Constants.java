/*
 * Enums for grid unit, tile base and grid type; GridManager joins their names into type_unit_base
 * lookup keys.
 */
package com.gartalix.spatial.grid;

public class Constants {

    public static enum GRID_UNIT {
        degree, meter, pixel
    }

    public static enum GRID_BASE {
        base256, base512
    }

    public static enum GRID_TYPE {
        tdt, esri
    }
}
