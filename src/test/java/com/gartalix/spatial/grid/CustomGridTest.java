/*
 * Checks CustomGrid, which is built from a tile size, a unit, a list of levels with resolutions
 * and two corner points. It also checks the GVTile grids, which are built over an extent or from
 * an origin. Tile keys read level_column_row, while getPointToTileString gives column_row_level.
 */
package com.gartalix.spatial.grid;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.spatial.Point;
import com.gartalix.spatial.grid.impl.quadtreegrid.GVTileMeter256;
import com.gartalix.spatial.grid.impl.quadtreegrid.GVTileMeter512;
import com.gartalix.spatial.grid.impl.quadtreegrid.TdtMeter256;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CustomGridTest {

    @Test
    void lodsGiveTheLevels() {
        // The Lod list is given out of order, level 2 before level 0, yet the begin level is still
        // the lowest.
        CustomGrid grid = new CustomGrid(256, Constants.GRID_UNIT.degree,
                new ArrayList<>(Arrays.asList(new Lod(2, 0.5), new Lod(0, 2.0))), new Point(-180, 90), new Point(180, -90));
        assertEquals(0, grid.getBeginLevel());
        // level 2 tiles are 256 * 0.5 = 128 degrees wide, hanging from the top-left origin
        assertArrayEquals(new double[] { -52, -38, 76, 90 }, grid.getGridExtent(2, 1, 0).bbox());
        // Point (0, 0) lies in column floor((0 + 180) / 128) = 1 and row floor((90 - 0) / 128) =
        // 0.
        assertEquals("2_1_0", grid.getPointToTile(0, 0, 2).getKey());
        // This grid has no Lod for level 1, so asking for it throws.
        assertThrows(RuntimeException.class, () -> grid.getGridExtent(1, 0, 0));

        // pixel rows grow downwards from the min corner
        CustomGrid pixels = new CustomGrid(256, Constants.GRID_UNIT.pixel,
                new ArrayList<>(Arrays.asList(new Lod(0, 1))), new Point(0, 0), new Point(1024, 1024));
        // Column 1 spans x 256 to 512 and row 2 spans y 512 to 768.
        assertArrayEquals(new double[] { 256, 768, 512, 512 }, pixels.getGridExtent(0, 1, 2).bbox());
        // Point (300, 600) lies in column 300 / 256 = 1 and row 600 / 256 = 2.
        assertEquals("0_1_2", pixels.getPointToTile(300, 600, 0).getKey());
        assertEquals("1_2_0", pixels.getPointToTileString(300, 600, 0));
        // A pixel grid has no projection to return, so getProj throws.
        assertThrows(RuntimeException.class, pixels::getProj);
    }

    @Test
    void gvTileGridsOverAnExtent() {
        // the level-1 tile (1, 0) of the 256 web mercator grid is the quarter [0, 20037508] x [0, 20037508]
        GVTileMeter512 grid = new GVTileMeter512(new TdtMeter256().getGridExtent(1, 1, 0));
        // The level-0 resolution is the side of the given extent divided by the 512-pixel tile.
        assertEquals(20037508 / 512.0, grid.getResolution(0));
        assertArrayEquals(new double[] { 0, 0, 20037508, 20037508 }, grid.getGridExtent(0, 0, 0).bbox(), 1e-6);
        // level 2 tiles are a quarter of the side
        assertEquals("2_2_3", grid.getPointToTile(15000000, 1000000, 2).getKey());
        assertThrows(IllegalArgumentException.class, () -> new GVTileMeter512(10, 0, 0, 10));

        // The grid is built from an origin and a level-0 resolution: one 256-pixel tile at 2 m is
        // 512 m, hanging down from (1000, 5000).
        GVTileMeter256 grid256 = new GVTileMeter256(1000, 5000, 2);
        assertEquals("1000.0,4488.0,1512.0,5000.0", grid256.getBBox());
        // Each level halves the resolution: 2, 1, 0.5, and then 0.25 at level 3.
        assertEquals(0.25, grid256.getResolution(3));
        // At level 1 the tiles are 256 m, so (1300 - 1000) / 256 = 1 and (5000 - 4700) / 256 = 1.
        assertEquals("1_1_1", grid256.getPointToTile(1300, 4700, 1).getKey());
    }
}
