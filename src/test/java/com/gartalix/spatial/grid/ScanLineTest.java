package com.gartalix.spatial.grid;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

class ScanLineTest {

    @Test
    void tilesATriangleCovers() throws Exception {
        ScanLine scanLine = new ScanLine(1, new Integer[] { 3, 4 }, GridManager.getQuadtreeGrid("tdt_degree_base256"));
        scanLine.calculate(ScanLine.create(new WKTReader().read("POLYGON((100 10, 150 10, 100 50, 100 10))")));
        // level 3 tiles are 45 degrees: the hypotenuse leaves the upper right one (7, 0) out
        assertEquals(new HashSet<>(Arrays.asList("6_0", "6_1", "7_1")), scanLine.getExtents().get(3));
        // level 4 tiles are 22.5 degrees; rows 1..3 reach x 106.25, 134.375 and 150
        assertEquals(new HashSet<>(Arrays.asList("12_1", "12_2", "13_2", "12_3", "13_3", "14_3")), scanLine.getExtents().get(4));
    }

    @Test
    void tilesJtsSaysTheTopVertexTriangleMeets() throws Exception {
        Grid grid = GridManager.getQuadtreeGrid(Constants.GRID_UNIT.degree, Constants.GRID_BASE.base256, Constants.GRID_TYPE.tdt);
        Geometry polygon = new WKTReader().read("POLYGON((60 5, 170 15, 101 61, 60 5))");
        ScanLine scanLine = new ScanLine(1, new Integer[] { 4, 6 }, grid);
        scanLine.calculate(ScanLine.create(polygon));
        for (int level : new int[] { 4, 6 }) {
            // level n has 2^n columns and 2^(n-1) rows
            Set<String> expected = new HashSet<>();
            for (int x = 0; x < 1 << level; x++) {
                for (int y = 0; y < 1 << (level - 1); y++) {
                    if (new WKTReader().read(grid.getGridExtent(level, x, y).getWkt()).intersects(polygon)) {
                        expected.add(x + "_" + y);
                    }
                }
            }
            assertEquals(expected, scanLine.getExtents().get(level), "level " + level);
        }
    }
}
