package com.gartalix.spatial.grid;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.spatial.Point;

import java.util.ArrayList;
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

    @Test
    void aRingStartingAtAVertexItPassesThroughCountsItOnce() throws Exception {
        // a U whose left side bends at (-2 30), where the ring starts and ends
        Geometry u = new WKTReader().read("POLYGON((-2 30, 0 -80, 110 -80, 110 80, 100 80, 100 -70, 10 -70, 10 80, 0 80, -2 30))");
        ScanLine scanLine = new ScanLine(1, new Integer[] { 3 }, GridManager.getQuadtreeGrid("tdt_degree_base256"));
        scanLine.calculate(ScanLine.create(u));
        // 45-degree tiles: the gap between the arms (column 5) is covered only in row 3, by the base
        assertEquals(new HashSet<>(Arrays.asList("3_0", "3_1", "3_2", "3_3", "4_0", "4_1", "4_2", "4_3", "5_3", "6_0", "6_1", "6_2", "6_3")),
                scanLine.getExtents().get(3));
    }

    @Test
    void pixelGridRowsCountUpFromMinY() throws Exception {
        CustomGrid pixels = new CustomGrid(256, Constants.GRID_UNIT.pixel,
                new ArrayList<>(Arrays.asList(new Lod(0, 1))), new Point(0, 0), new Point(1024, 1024));
        ScanLine scanLine = new ScanLine(1, new Integer[] { 0 }, pixels);
        scanLine.calculate(ScanLine.create(new WKTReader().read("POLYGON((300 10, 600 10, 600 300, 300 300, 300 10))")));
        // rows as getGridExtent has them: row 0 spans y 0 to 256, row 1 y 256 to 512
        assertEquals(new HashSet<>(Arrays.asList("1_0", "2_0", "1_1", "2_1")), scanLine.getExtents().get(0));
    }
}
