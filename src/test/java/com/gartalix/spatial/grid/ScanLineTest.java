package com.gartalix.spatial.grid;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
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
}
