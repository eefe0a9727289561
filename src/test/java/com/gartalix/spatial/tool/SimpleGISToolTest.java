/*
 * Exercises the static geometry helpers of SimpleGISTool directly on raw coordinates, with no
 * shared state between tests. Points are passed as separate x, y arguments, and polygons as flat
 * x, y arrays without a repeated closing point.
 */
package com.gartalix.spatial.tool;

import static com.gartalix.spatial.tool.SimpleGISTool.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SimpleGISToolTest {

    @Test
    void segmentIntersection() {
        // Crossing diagonals of the 2 by 2 square meet at (1, 1). Segments that only touch at a
        // shared endpoint also count, and return that point.
        assertArrayEquals(new double[] { 1, 1 }, LINEINTERSECTS(0, 0, 2, 2, 0, 2, 2, 0));
        assertArrayEquals(new double[] { 1, 1 }, LINEINTERSECTS(0, 0, 1, 1, 1, 1, 2, 0));
        // Parallel horizontal segments one unit apart give null rather than a point.
        assertNull(LINEINTERSECTS(0, 0, 1, 0, 0, 1, 1, 1));
        // the lines meet at (1.5, 1.5), beyond both segments
        assertNull(LINEINTERSECTS(0, 0, 1, 1, 3, 0, 2, 1));
    }

    @Test
    void pointInPolygonWithHole() {
        // The rings come outer first, then a 4 to 6 square hole, so (5, 5) falls in the hole and
        // counts as outside.
        double[][] poly = { { 0, 0, 10, 0, 10, 10, 0, 10 }, { 4, 4, 6, 4, 6, 6, 4, 6 } };
        assertTrue(pointInPolygon(2, 2, poly));
        assertFalse(pointInPolygon(5, 5, poly));
        assertFalse(pointInPolygon(15, 5, poly));
        // Points on the outer edge and on the hole's edge both count as inside.
        assertTrue(pointInPolygon(10, 5, poly));
        assertTrue(pointInPolygon(5, 0, poly));
        assertTrue(pointInPolygon(5, 6, poly));
    }

    @Test
    void polygonWithinPolygon() {
        double[] out = { 0, 0, 10, 0, 10, 10, 0, 10 };
        assertTrue(polyWithin(out, new double[] { 2, 2, 4, 2, 4, 4, 2, 4 }));
        // A square that overlaps the outer polygon only partly is not within it.
        assertFalse(polyWithin(out, new double[] { 8, 8, 12, 8, 12, 12, 8, 12 }));
        assertFalse(polyWithin(out, new double[] { 20, 20, 22, 20, 22, 22, 20, 22 }));
    }

    @Test
    void lengthBoxesRectangles() {
        // Three units across and four up give the 3-4-5 triangle, so the length is 5.
        assertEquals(5, length(1, 1, 4, 5));
        // Boxes are minX, minY, maxX, maxY, so the overlap takes the larger minimums (2, 1) and
        // the smaller maximums (4, 3).
        assertArrayEquals(new double[] { 2, 1, 4, 3 }, bboxIntersect(new double[] { 0, 0, 4, 4 }, new double[] { 2, 1, 6, 3 }));
        assertTrue(isRectangle(new double[] { 0, 2 }, new double[] { 3, 2 }, new double[] { 3, 0 }, new double[] { 0, 0 }));
        // Moving one corner to (1, 2) breaks the right angles.
        assertFalse(isRectangle(new double[] { 1, 2 }, new double[] { 3, 2 }, new double[] { 3, 0 }, new double[] { 0, 0 }));
    }
}
